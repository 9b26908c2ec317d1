/*
 * Plain holder for restore outcome counts; success starts false and every count starts at zero,
 * and callers in the package assign the fields directly.
 */
package com.talletia.heartyservice.privacy;

public class RestoreResult {
    protected boolean success = false;
    protected int contactCount = 0;
    protected int contactBackupCount = 0;
    protected int smsCount = 0;
    protected int calllogCount = 0;
    protected int passwordRecoutCount = 0;
    protected int fileCount = 0;
}
