/*
 * Requests ad configuration for one slot. It builds a JSON object describing the app bundle, the
 * slot, the timestamp, the device and its identifiers, encrypts it with the device cuid, and puts
 * the encoded result into the config URL together with the timestamp. Common parameters are
 * appended, and the body is empty.
 */
package com.zendalia.ssp.base.core.request.ad;

import android.text.TextUtils;

import com.zendalia.ssp.base.HttpUrlSetting;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ParameterInfoProducer;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.utils.CuidUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RequestAdConfigTask extends AbsNetTask {
    /**
     * The constructor always overwrites this default, so a null adslotId ends up here as null.
     */
    private String mAdSlotId = "";
    String mPkgName;

    public RequestAdConfigTask(ReqType reqType, String adslotId, String pkgname) {
        super(reqType);
        this.mAdSlotId = adslotId;
        this.mPkgName = pkgname;

    }

    @Override
    protected byte[] getEntity() {
        return new byte[0];
    }

    @Override
    protected String getUrl() throws Exception {
        JSONObject reqjson = new JSONObject();
        // The API version is sent only inside the encrypted JSON, not as a URL parameter.
        String API_VERSION = "1.3.2";
        reqjson.put("api_version", API_VERSION);
        String bundle = mPkgName;
        // TextUtils.isEmpty is true for both null and "", so either value falls back to the app's
        // own package name when a Context is available. Without a Context, bundle keeps the
        // caller's value.
        if (TextUtils.isEmpty(mPkgName)
                && Utils.getContext() != null) {
            bundle = Utils.getContext().getPackageName();
        }
        reqjson.put("bundle", bundle);
        reqjson.put("adslot_id", mAdSlotId);
        // The same millisecond value is used in the JSON and as the first format argument of the
        // URL.
        long time = System.currentTimeMillis();
        reqjson.put("timestamp", time);

        String model = Config.getDeviceModel();
        reqjson.put("model", model);
        String device_type = String.valueOf(Config.getDeviceType());
        reqjson.put("device_type", device_type);
        String os_version = Config.getOSVersion();
        reqjson.put("os_version", os_version);
        String vendor = Config.getVendor();
        reqjson.put("vendor", vendor);

        // With org.json, putting a null value removes the key, so any identifier getter that
        // returns null simply leaves its field out of the request.
        String android_id = Config.getAndroidID();
        reqjson.put("android_id", android_id);

        String vaid = Config.getVaid();
        reqjson.put("vaid", vaid);

        String oaid = Config.getOaid();
        reqjson.put("oaid", oaid);
        String udid = Config.getUdid();
        reqjson.put("udid", udid);

        String imei = Config.getIMEI();
        reqjson.put("imei", imei);

        LogUtils.i("getAdConfig reqjson:" + reqjson.toString());
        String key = KeyUtil.encryptAES(CuidUtils.getCuid(), reqjson.toString());

        // The template must have three specifiers, filled in this order: timestamp, sign and
        // encrypted payload.
        String u = String.format(HttpUrlSetting.getAdConfigUrl(), time, "YOUR_AD_CONFIG_SIGN", URLEncoder.encode(key, "utf-8"));
        return u + ParameterInfoProducer.appendCommonParameter();
    }

    @Override
    protected void onAddHeaders(HttpURLConnection urlConnection) {

    }


    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.REPLACE_OLD;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
