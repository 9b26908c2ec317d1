/*
 * Declares a single callback through which four integer values are pushed to an implementer.
 */
package com.talletia.heartyservice.privacy;

public interface BackupProgressBar {
    public void updatePDMsg(int num, int num2, int num3, int num4);
}
