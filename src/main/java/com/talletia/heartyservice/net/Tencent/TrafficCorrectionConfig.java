/*
 * Mutable holder of four public string ids and a closing day, filled by the five-argument
 * constructor or by assigning the fields directly.
 */
package com.talletia.heartyservice.net.Tencent;

public class TrafficCorrectionConfig  {
    
    public String mProvinceId;
    public String mCityId;
    public String mCarryId;
    public String mBrandId;
    public int mClosingDay;
    /**
     * Leaves every id null and mClosingDay at zero until callers set them.
     */
    public TrafficCorrectionConfig () {
    }
    
    public TrafficCorrectionConfig (String provinceId, String cityId, String carryId, String brandId, int closingDay) {
        mProvinceId = provinceId;
        mCityId = cityId;
        mCarryId = carryId;
        mBrandId = brandId;
        mClosingDay = closingDay;
    }

    public void save() {
    }

    public void read() {
    }
}
