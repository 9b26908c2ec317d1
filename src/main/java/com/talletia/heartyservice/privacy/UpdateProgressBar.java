/*
 * Callback that reports a total count with number and message text.
 */
package com.talletia.heartyservice.privacy;

public interface UpdateProgressBar {
    public void updatePDMsg(int totalCount, String numberString, String messageString);
}
