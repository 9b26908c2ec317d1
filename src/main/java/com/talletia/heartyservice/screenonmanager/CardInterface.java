package com.talletia.heartyservice.screenonmanager;

/**
 * Interfaces that refresh the page need to be implemented.
 */
@SuppressWarnings("ALL")
public interface CardInterface {
    /**
     * Version number of this callback contract.
     */
    final int VERISON = 1;
    
    /**
     * Is the content ready? If the content is not ready, the view is not displayed.
     *
     * Note: To achieve better performance, this method will be called before the control is drawn, and the control will be painted only when it returns true.
     *
     */
    boolean isContentReady();
    /**
     * After the control is inserted into the page, the callback method is called back (the method of overwriting the control is not called continuously).
     * You can refresh the data in this method.
     */
    void onCardInited();

    /**
     * Remove the control after a callback.
     */
    void onCardRemoved();

    /**
     * Call back after screen switching (page visible or no longer visible).
     * You can refresh the data in this method.
     */
    void onSlideIn();
    /**
     * Counterpart of onSlideIn, called when the page is no longer visible.
     */
    void onSlideOut();

    /**
     * The control is destroyed and is used to do some resources release, such as closing the database, closing the thread, and so on.
     */
    void onDestroy();

    /**
     * After the user manually or periodically refreshes, this method is called back.
     */
    void onRefresh();
    
     /**
     * After the network status changes, will trigger the call to this method.
     * @param isConnect true indicates that the network is connected, and false indicates that the network is not connected.
     */
    void onNetStateChanged(boolean isConnect);
    /**
     * Implementations may refresh their data here, as BoardCardView does.
     */
    void  onResume();

}
