/*
 * Builds the region lists used for traffic correction and sends the correction query SMS.
 * getProvinceCityList asks getCodeNameList for provinces and then for each province's cities, and
 * caches the resulting tree, which findLocationByCityName searches. sendSms sends the query with a
 * sent-result PendingIntent aimed at TrafficCorrectionReceiver. It then starts that receiver so
 * the reply SMS can be matched to the code that was sent.
 */
package com.talletia.heartyservice.net;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;
import java.util.List;

public class TrafficCorrectionAPI {

    /**
     * These type selectors choose which list getCodeNameList and the other type-based methods work
     * on.
     */
    public static final int PROVINCES = 0;
    public static final int CITIES = 1;
    public static final int CARRIERS = 2;
    public static final int BRANDS = 3;

    /**
     * A non-static inner class, so each node also holds a reference to the TrafficCorrectionAPI
     * that created it. The package-private constructor limits creation to this package.
     */
    public class ProvinceCityNode {
        public final CodeNameItem mProvince;
        public final List<CodeNameItem> mCityList;

        ProvinceCityNode(CodeNameItem province, List<CodeNameItem> cityList) {
            mProvince = province;
            mCityList = cityList;
        }
    }

    /**
     * Filled on the first call to getProvinceCityList and reused after that; later calls never
     * rebuild it.
     */
    private List<ProvinceCityNode> mProvinceCityList = null;

    public List<ProvinceCityNode> getProvinceCityList() {
        if (mProvinceCityList == null) {
            // Provinces are requested with an empty parent code. Each province's mCode then serves
            // as the parent code for its cities. For example, two provinces cost three
            // getCodeNameList calls and yield two nodes.
            List<CodeNameItem> provincesList = getCodeNameList(PROVINCES, "");
            mProvinceCityList = new ArrayList<ProvinceCityNode>(provincesList.size());
            for (CodeNameItem province : provincesList) {
                ProvinceCityNode provinceCityNode = new ProvinceCityNode(province,
                        getCodeNameList(CITIES, province.mCode));
                mProvinceCityList.add(provinceCityNode);
            }
        }
        return mProvinceCityList;
    }

    /**
     * Returns null for a null or empty name, or when no city matches. Because the labelled break
     * leaves both loops, the first match in province order wins when a city name appears twice.
     */
    public LocationNode findLocationByCityName(String cityName){
        LocationNode location = null;
        if(!TextUtils.isEmpty(cityName)) {
            List<ProvinceCityNode> nodes = getProvinceCityList();
            provinceCityNodeLoop: for (ProvinceCityNode provinceCityNode : nodes) {
                // Nodes with a null province or city list are skipped rather than dereferenced.
                if (provinceCityNode.mProvince != null && provinceCityNode.mCityList != null) {
                    for (CodeNameItem city : provinceCityNode.mCityList) {
                        if (cityName.equals(city.mName)) {
                            location = new LocationNode();
                            location.mProvince = provinceCityNode.mProvince;
                            location.mCity = city;
                            break provinceCityNodeLoop;
                        }
                    }
                }
            }
        }
        return location;
    }
    public List<CodeNameItem> getCodeNameList(int type, String code) {
        return new ArrayList<CodeNameItem>();
    }

    public CodeNameItem getCurCodeNameItem(int type) {
        return null;
    }

    public CodeNameItem checkItemCode(int type, String code, String arg) {
        return null;
    }

    public boolean setConfig(int subscription, CodeNameItem province, CodeNameItem city, CodeNameItem carrier,
            CodeNameItem brand) {
        return false;
    }

    public boolean setConfig(int subscription, CodeNameItem province, CodeNameItem city, CodeNameItem carrier,
            CodeNameItem brand, int closingDay) {
        return false;
    }

    public void startCorrection() {
        startCorrection(-1);
    }

    public CodeNameItem getCurCodeNameItem(int subscription, int type) {
        return null;
    }

    public void setConfigSim(int subscription) {

    }

    public void cleanConfigSim(int subscription) {

    }

    public boolean isLastConfigSim(int subscription) {
        return false;
    }

    public boolean switchConfig(int subscription) {
        return false;
    }

    public boolean hasSavedConfig(int subscription) {
        return false;
    }

    public void saveConfig(int subscription, CodeNameItem province, CodeNameItem city, CodeNameItem carrier,
            CodeNameItem brand) {

    }

    public void saveConfig(int subscription, CodeNameItem province, CodeNameItem city, CodeNameItem carrier,
            CodeNameItem brand, int closingDay) {

    }

    public boolean resetConfig(int subscription) {
        return false;
    }

    public void startCorrection(int subscription) {

    }

    public void requestProfile(int subscription) {

    }

    public void trafficCorrectionWithConfig(String phonenum, String msg, int subscription) {

    }

    public static void sendSms(String phonenum, String regCode, int subscription) {
        SmsManager.getDefault();
        
        
        // Putting the number and code into the data URI makes each query's Intent distinct under
        // Intent.filterEquals, so PendingIntents for different queries are not merged. Its
        // SMS_INFO scheme is also what the receiver's filter requires. Example: number 123 and
        // code ABC give SMS_INFO:123/ABC.
        Intent meIntent = new Intent(TrafficCorrectionReceiver.SENT_SMS_ACTION, Uri.parse(TrafficCorrectionReceiver.SMS_INFO_SCHEME + ":" + phonenum + "/" + regCode));
        meIntent.putExtra(TrafficCorrectionReceiver.SENT_SMS_NUM, phonenum);
        meIntent.putExtra(TrafficCorrectionReceiver.SENT_SMS_MSG,  regCode);
       
        // With request code 0 and no flags, an existing matching PendingIntent is reused. Since
        // the number and code are part of the match, its extras still hold the same values.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(HeartyServiceApp.getDefault(), 0,
                meIntent, 0);
        // Only a sent-result intent is supplied, so the receiver learns whether sending succeeded,
        // not whether the message was delivered.
        SimManager.getInstance().sendTextMessage(phonenum, null, regCode, mPendingIntent, null,
                subscription);
        
        // Note the argument order: regCode becomes the query code and phonenum becomes the port.
        // Replies are later looked up by their sender address, so only a reply from phonenum finds
        // this code. startReceiver checks the calling thread through
        // HeartyServiceApp.checkThreadValid, so callers of sendSms carry the same thread
        // requirement.
        TrafficCorrectionReceiver.startReceiver(subscription, regCode, phonenum);
    }

}
