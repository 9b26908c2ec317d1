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

    public QScanRecordEntity(QScanResultEntity result, int apkType) {
        this.softName = result.softName;
        this.packageName = result.packageName;
        this.path = result.path;
        this.discription = result.discription;
        this.apkType = apkType;
        this.type = result.type;
    }
}
