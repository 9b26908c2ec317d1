package com.talletia.heartyservice.mainui;

/**
 * This interface is to help get some BaseData
 */

public interface MainUIModelInterface {
    /**
     * Registers a card view data listener. removeOnLoadCardViewListener reverses this.
     */
    void registerOnLoadCardViewListener(OnLoadCardViewInfo listener);
    void removeOnLoadCardViewListener(OnLoadCardViewInfo listener);
}
