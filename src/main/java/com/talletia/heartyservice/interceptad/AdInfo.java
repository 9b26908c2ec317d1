package com.talletia.heartyservice.interceptad;

/**
 * One row of the ad-feature database (ads.db, table "ads"): an ad SDK, the class-name prefixes
 * that reveal it, and how its components are switched off (interceptType with keyword, see
 * ApplicationAdInfo.setBlock).
 */
public class AdInfo {
    public int _id;
    public String name;
    public String version;
    public String[] feature;
    public int flag;
    public int interceptType;
    public String keyword;
}
