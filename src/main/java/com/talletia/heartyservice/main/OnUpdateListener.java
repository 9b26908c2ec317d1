/*
 * Callback reporting whether an update succeeded, with its UpdateInfo.
 */
package com.talletia.heartyservice.main;

public interface OnUpdateListener {
    void onUpdate(boolean isSuccess, UpdateInfo info);
}
