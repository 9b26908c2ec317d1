/*
 * Interface for a card that also supplies a title and message.
 */
package com.talletia.heartyservice.mainui;

/**
 * 加载积分卡片中需要得到的信息
 */

public interface OnLoadStatisticsCardInfo extends BottomCardViewInfo{
    String getTitle();
    String getMessage();
}
