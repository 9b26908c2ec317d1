package com.talletia.heartyservice.antivirus.Tencent;

import pelmelix.common.module.qscanner.QScanResultEntity;

/**
 * A threat found by a scan, as the result screens list it: the app or APK file it is in and what
 * the engine says of it.
 */
public class QScanRecordEntity {
    public String softName;
    public String packageName;
    public String path;
    public String discription;
    public int apkType;
    public int type;

    /** status: the callers' record state (0 for a new find); the APK kind is the result's own. */
    public QScanRecordEntity(QScanResultEntity result, int status) {
        this.softName = result.softName;
        this.packageName = result.packageName;
        this.path = result.path;
        this.discription = result.discription;
        this.apkType = result.apkType;
        this.type = result.type;
    }
}
