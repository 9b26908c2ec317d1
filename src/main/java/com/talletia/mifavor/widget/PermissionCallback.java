/*
 * Callbacks a permission request flow uses to check a permission, flag a dialog request, report
 * success or failure and reach the activity.
 */
package com.talletia.mifavor.widget;

import android.app.Activity;

public interface PermissionCallback {
    public int checkSelfPermission(String permission);
    public void setHasRequestFrmPermissionDialog(boolean request);
    public void doWhileAfterRequestSuccess();
    public void doWhileAfterRequestFailure();
    public Activity getContext();
}
