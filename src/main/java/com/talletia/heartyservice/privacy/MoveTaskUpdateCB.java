/*
 * Callbacks that show, update and dismiss a progress display.
 */
package com.talletia.heartyservice.privacy;

public interface MoveTaskUpdateCB {
    void showPD(int max, int style);
    void updatePD(int encryStatus);
    void updatePDMsg(int finished, int total);
    void dissmissPD();
}
