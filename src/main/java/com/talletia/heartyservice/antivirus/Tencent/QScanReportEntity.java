/*
 * Holds one scan report as public mutable fields: a long id, integer counts per finding type and a
 * date kept as text. Each field has a matching public string constant.
 */
package com.talletia.heartyservice.antivirus.Tencent;

public final class QScanReportEntity {
    public long mID;

    public int mScanMode;

    public int mVirusFound;

    public int mVirusCured;

    public int mWaitingDealing;

    public int mADFound;

    /**
     * The constructor does not set this, so it stays null until assigned.
     */
    public String mScanDate;

    public int mRiskFound;

    public int mNotOfficialFound;

    public int mRiskPayFound;

    public int mRiskStealAccountFound;

    public int mTrojanFound;

    /**
     * Sets every numeric field to zero, matching Java's defaults for fields.
     */
    public QScanReportEntity() {
        this.mID = 0;
        this.mScanMode = 0;
        this.mVirusFound = 0;
        this.mVirusCured = 0;
        this.mWaitingDealing = 0;
        this.mADFound = 0;
        this.mRiskFound = 0;
        this.mNotOfficialFound = 0;
        this.mRiskPayFound = 0;
        this.mRiskStealAccountFound = 0;
        this.mTrojanFound = 0;
    }

    /**
     * The twelve constants match the twelve fields one to one. ID and SCAN_MODE use snake case,
     * and the rest use camel case.
     */
    public static final String ID = "id";

    public static final String SCAN_MODE = "scan_mode";

    public static final String VIRUS_FOUND = "virusFound";

    public static final String VIRUS_CURED = "virusCured";

    public static final String WAIT_DEALING = "waitingDealing";

    public static final String AD_FOUND = "adFound";

    public static final String RISK_FOUND = "riskFound";

    public static final String NOT_OFFICIAL_FOUND = "notOfficialFound";

    public static final String RISK_PAY_FOUND = "riskPayFound";

    public static final String RISK_STEALACCOUNT_FOUND = "riskStealAccountFound";

    /**
     * Unlike the other constants, this value starts with a capital letter.
     */
    public static final String TROJAN_FOUND = "TrojanFound";

    public static final String SCAN_DATE = "scanDate";
}
