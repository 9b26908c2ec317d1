/*
 * Holds the mutable fields of one autofill list row: app name and icon, package, dataset id and
 * name, field type, and the user name and password.
 */
package com.talletia.heartyservice.privacy.password.ui;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.privacy.password.common.CommonListItem;

/**
 * A row of the autofill screens: an app with its saved datasets, one dataset, or one field of it
 * (fieldType 0 user name, 1 password).
 */
public class PasswordRecord extends CommonListItem {
    private String appName;
    private Drawable appIcon;
    private String packageName;
    private String datasetId;
    private String datasetName;
    /**
     * An int defaults to 0, so a record whose type is never set reads as the user-name type.
     */
    private int fieldType;
    /**
     * userName and password are independent fields, and no setter here derives one from the other.
     */
    private String userName;
    private String password;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
        // The app name is also passed to CommonListItem as its reference name. Setting appName any
        // other way would leave the two out of step.
        setRefName(appName);
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
