/*
 * Pairs one app's long usage amount with its PackageInfo, both filled in by the constructor.
 */
package com.talletia.heartyservice.floater;

import android.content.pm.PackageInfo;

class AppUsedData{
    AppUsedData(long used,PackageInfo packageInfo){
        usedData=used;
        usedPackageInfo=packageInfo;
    }
    long usedData;
    PackageInfo usedPackageInfo;
};
