/*
 * Routes decrypted push commands to listeners kept in three lists, one per listener type, and
 * checks each command's device filter. notifyPushCommand decrypts the payload and parses it into
 * filter and norm sub-commands. It hands each sub-command to listeners whose isCmdNameMatch
 * accepts it, after checkFilter compares the filter JSON with the device IMEI, product, SDK level
 * and app version code. Payloads that do not parse go unchanged to an origin listener. One lock,
 * sLock, guards singleton creation, every change to the lists and the whole dispatch, so listener
 * callbacks run while it is held.
 */
package com.talletia.heartyservice.push.util;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.push.model.CmdListenerType;
import com.talletia.heartyservice.push.model.CmdValueInfo;
import com.talletia.heartyservice.push.model.PushCmdInfo;
import com.talletia.heartyservice.push.model.PushCmdListener;
import com.talletia.heartyservice.push.model.PushSubCmdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.talletia.heartyservice.push.model.PushCmdNameConstant.CMD_NAME_TYPE_ORG;
import static com.talletia.heartyservice.push.model.PushCmdNameConstant.SUB_FILTER_KEY_DO_WHILE_MATCHING;
import static com.talletia.heartyservice.push.model.PushCmdNameConstant.SUB_FILTER_KEY_HS_VC;
import static com.talletia.heartyservice.push.model.PushCmdNameConstant.SUB_FILTER_KEY_IMEI;
import static com.talletia.heartyservice.push.model.PushCmdNameConstant.SUB_FILTER_KEY_P_MODEL_I;
import static com.talletia.heartyservice.push.model.PushCmdNameConstant.SUB_FILTER_KEY_P_VC;

/**
 * @ClassName: PushCmdUtil
 * @Description: push message operating class
 * the decrypted command will be formatted as this structure:
 * {"filters":[{"name":"...","content":"...","filter":""}] , "norms":[{"name":"T_N_A_L","content":"push your command content","filter":""}]}
 * 
 * filter means if we want to do this command, then we check the param of "filter" content, if current device environment not satisfy the command, we will not do.
 * When the content is not such json, it is passed to the origin listeners as command "T_O_".
 *
 */
public class PushCmdUtil {
    
    private static final String TAG = "PushCmdUtil";
    
    /**
     * Compile-time switch read by Log; when false no debug lines are written, but the Log.e calls
     * in the filter checks still write.
     */
    private static final boolean LOG_ENABLE = true;
    
    public static final boolean ENCRYPT_ENABLE = true;
    
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PushCmdUtil sInstance;
    private static Object sLock = new Object();
    
    /**
     * One list per CmdListenerType, filled by registerPushListener through getListerListByType;
     * notifyPushCommand reads them while holding sLock.
     */
    private List<PushCmdListener> mCmdOrgListeners = new ArrayList<PushCmdListener>();
    private List<PushCmdListener> mCmdFilterListeners = new ArrayList<PushCmdListener>();
    private List<PushCmdListener> mCmdNormListeners = new ArrayList<PushCmdListener>();
    
    /**
     * The null check and creation share sLock with the listener methods, so two threads calling at
     * once get the same instance.
     */
    public static PushCmdUtil getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new PushCmdUtil ();
            }
        }
        return sInstance;
    }
    
    /**
     * Maps a type to its list; any type without a case gives null, which register and unregister
     * treat as nothing to do.
     */
    private List<PushCmdListener> getListerListByType (CmdListenerType type) {
        List<PushCmdListener> listerList = null;
        switch (type) {
        case ORG:
            listerList = mCmdOrgListeners;
            break;
        case FILTER:
            listerList = mCmdFilterListeners;
            break;
        case NORM:
            listerList = mCmdNormListeners;
            break;
        default:
            break;
        }
        return listerList;
    }
    
    /**
     * A listener with a null type is ignored, and one already in its list (by equals, through
     * contains) is not added again, so each appears at most once per list.
     */
    public void registerPushListener (PushCmdListener listener) {
        synchronized (sLock) {
            if (listener != null && listener.getType() != null) {
                List<PushCmdListener> listerList = getListerListByType(listener.getType());
                if (listerList != null && !listerList.contains(listener)) {
                    listerList.add(listener);
                }
            }
        }
    }
    
    /**
     * Removes the first equal entry from the list of the listener's type; a listener that was
     * never registered leaves the list unchanged.
     */
    public void unregisterPushListener (PushCmdListener listener) {
        synchronized (sLock) {
            if (listener != null && listener.getType() != null) {
                List<PushCmdListener> listerList = getListerListByType(listener.getType());
                if (listerList != null) {
                    listerList.remove (listener);
                }
            }
        }
    }
    
    /**
     * Waits for sLock, so a dispatch already running finishes with the listeners it had before the
     * lists are emptied.
     */
    public void unregisterAllPushListener () {
        synchronized (sLock) {
            mCmdOrgListeners.clear();
            mCmdFilterListeners.clear();
            mCmdNormListeners.clear();
        }
    }
    
    /**
     * notify and do the push command
     * @param cmdId
     * @param appIds
     * @param jsonFormatedCmdInfo
     * @return true if a listener took the command
     */
    public boolean notifyPushCommand (String cmdId, String appIds, String jsonFormatedCmdInfo) {
        synchronized (sLock) {

            Log(TAG, "test debug push notifyPushCommand in 000,msgSN =" +cmdId+ ",msgId=" +appIds+",extra="+jsonFormatedCmdInfo);
            boolean isAnyNormCommandParse = false;
            // A null payload returns false before any decryption, and no listener is told.
            if (jsonFormatedCmdInfo == null) {
                Log(TAG, "test debug push notifyPushCommand extra 111,null!!!,msgSN =" +cmdId+ ",msgId=" +appIds);
                return false;
            } else {
                // The decrypted text is what gets parsed; if it is null, pushCmdInfo stays null
                // and the payload takes the origin path below.
                String content = DesUtils.decrypt(jsonFormatedCmdInfo);
                Log(TAG, "test debug push notifyPushCommand 222,extra =" +jsonFormatedCmdInfo+ ",decryptStr="+content);
                PushCmdInfo pushCmdInfo = null;
                if (content != null) {
                    pushCmdInfo = PushCmdInfo.jsonToPushCmdInfo(content);
                }
                // A payload that does not decrypt or parse into any sub-command goes to the origin
                // listeners. If that list is non-empty but holds only null entries, no branch
                // returns here and the method ends with false.
                if (pushCmdInfo == null || pushCmdInfo.isEmpty()) {
                    if (mCmdOrgListeners.size() > 0) {
                        for (PushCmdListener listener : mCmdOrgListeners) {
                            if (listener != null) {
                                Log(TAG, "test debug push notifyPushCommand org 333,not json,return true,msgSN =" +cmdId+ ",msgId=" +appIds+",extra="+jsonFormatedCmdInfo);
                                // Only the first non-null origin listener is called, and it gets
                                // the raw encrypted payload rather than the decrypted content; its
                                // return value is ignored.
                                listener.onPushCommand (cmdId, appIds, CMD_NAME_TYPE_ORG, jsonFormatedCmdInfo);
                                return true;
                            }
                        }
                    } else {
                        Log(TAG, "test debug push notifyPushCommand org 444,fail not json,return false,msgSN =" +cmdId+ ",msgId=" +appIds+",extra="+jsonFormatedCmdInfo);
                        return false;
                    }
                } else {
                    // The size test holds for any list, so this stage runs whenever the command
                    // carries filters. Sub-commands are tried in order against every filter
                    // listener. The first listener that yields true ends the whole method with
                    // true; otherwise the norm stage still runs.
                    if (mCmdFilterListeners.size() >= 0 && pushCmdInfo.hasFilters()) {
                        List<PushSubCmdInfo> filters = pushCmdInfo.getFilters();
                        for (PushSubCmdInfo pushSubCmdInfo : filters) {
                            if (pushSubCmdInfo != null) {
                                for (PushCmdListener listener : mCmdFilterListeners) {
                                    if (listener != null) {
                                        try {
                                            if (listener.isCmdNameMatch (pushSubCmdInfo.name, pushSubCmdInfo.filter)) {
                                                // a filter that does not match the device stops the command, as does a listener that took it
                                                boolean doListener = !checkFilter (pushSubCmdInfo.filter)
                                                        || listener.onPushCommand (cmdId, appIds, pushSubCmdInfo.name, pushSubCmdInfo.content);
                                                // Because of the ||, onPushCommand is invoked only
                                                // when checkFilter passes. A failed filter yields
                                                // true without calling the listener, while a passed
                                                // filter lets the listener's result decide. A
                                                // listener returning false lets the loops go on to
                                                // the next listener and filter.
                                                if (doListener) {
                                                    Log(TAG, "test debug push notifyPushCommand filter 666, not match,return true,name="+pushSubCmdInfo.name + ",content =" + pushSubCmdInfo.content +",filter =" +pushSubCmdInfo.filter
                                                    + ",msgSN =" +cmdId+ ",msgId=" +appIds+",decryptStr="+content);
                                                    return true;
                                                }
                                            }
                                        } catch (Exception e) {
                                            // An exception from name matching, the filter check or
                                            // the listener is logged, and the loop moves on to the
                                            // next listener.
                                            Log(TAG, "test debug push notifyPushCommand filter  777, fail,name="+pushSubCmdInfo.name + ",content =" + pushSubCmdInfo.content +",filter =" +pushSubCmdInfo.filter
                                            + ",msgSN =" +cmdId+ ",msgId=" +appIds+",decryptStr="+content + ",exception=" +e);
                                        }
                                    }
                                }
                            } else {
                                Log(TAG, "test debug push notifyPushCommand filter 555, filterInfo null!!!,msgSN =" +cmdId+ ",msgId=" +appIds+",decryptStr="+content);
                            }
                        }
                    }
                    // Every matching norm listener is called for every norm whose filter passes;
                    // dispatch does not stop after the first call.
                    if (mCmdNormListeners.size() >= 0 && pushCmdInfo.hasNorms()) {
                        List<PushSubCmdInfo> norms = pushCmdInfo.getNorms();
                        for (PushSubCmdInfo pushSubCmdInfo : norms) {
                            if (pushSubCmdInfo != null) {
                                for (PushCmdListener listener : mCmdNormListeners) {
                                    if (listener.isCmdNameMatch (pushSubCmdInfo.name, pushSubCmdInfo.filter)) {
                                        if (checkFilter (pushSubCmdInfo.filter)) {
                                            try {
                                                Log(TAG, "test debug push notifyPushCommand norm 999, match listener,name="+pushSubCmdInfo.name + ",content =" + pushSubCmdInfo.content +",filter =" +pushSubCmdInfo.filter
                                                + ",msgSN =" +cmdId+ ",msgId=" +appIds+",decryptStr="+content);
                                                listener.onPushCommand (cmdId, appIds, pushSubCmdInfo.name, pushSubCmdInfo.content);
                                                // Set once a call returns without throwing, whatever
                                                // the listener itself returned.
                                                isAnyNormCommandParse = true;
                                            } catch (Exception e) {
                                                Log(TAG, "test debug push notifyPushCommand norm 1000, fail,name="+pushSubCmdInfo.name + ",content =" + pushSubCmdInfo.content +",filter =" +pushSubCmdInfo.filter
                                                + ",msgSN =" +cmdId+ ",msgId=" +appIds+",decryptStr="+content + ",exception=" +e);
                                            }
                                        }
                                    }
                                }
                            } else {
                                Log(TAG, "test debug push notifyPushCommand norm 888, normInfo null!!!,msgSN =" +cmdId+ ",msgId=" +appIds+",decryptStr="+content);
                            }
                        }
                    }
                }
            }
            // True only when at least one norm listener was invoked without an exception. This
            // line is also reached from the filter stage when no filter listener took the command.
            return isAnyNormCommandParse;
        }
    }
    
    /**
     * Returns null for null input or unparseable JSON. Otherwise it gives a map of every top-level
     * key to its value read with getString, so values are Strings even though the map type allows
     * Object. A key whose read throws is logged with its position i and skipped, and the other
     * keys stay in the map.
     */
    public static HashMap<String, Object> jsonToMap (String jsonStr) {
        HashMap<String, Object> map = null;
        if (jsonStr != null) {
            JSONObject jsonObject = null ;
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (Exception e) {
                jsonObject = null ;
                Log(TAG, "test debug push jsonToMap 000 fail  e ="+e);
            }
            if (jsonObject != null) {
                map = new HashMap<String, Object> ();
                Iterator<String> keys = jsonObject.keys();
                int i=0;
                if (keys != null) {
                    while (keys.hasNext()) {
                        try {
                            String key = keys.next();
                            String value = jsonObject.getString(key) ;
                            map.put(key, value);
                        } catch (Exception e) {
                            Log(TAG, "test debug push jsonToMap 333 fail"+ " index=" +i+",e="+e);
                        } 
                        i++;
                    }
                }
            }
        }
        return map;
    }
    
    /**
     * A missing key is logged and gives null, as does a key mapped to null; any other value comes
     * back through toString. The map itself must not be null, since containsKey is called on it
     * first.
     */
    public static String extractMapInfo (String key, HashMap<String, Object> cmdParamMap) {
        String result = null;
        if (!cmdParamMap.containsKey(key)) {
            Log(TAG, "test debug push error extractMapInfo,miss key pgkName,key ="+key);
        } else {
            Object info = cmdParamMap.get(key);
            if (info != null) {
                result = info.toString();
            }
        }
        return result;
    }
    
    /**
     * Null when extractMapInfo finds no value; otherwise the text is handed to
     * CmdValueInfo.parseCmdString.
     */
    public static CmdValueInfo extractMapInfoToValueInfo (String key, HashMap<String, Object> cmdParamMap) {
        String cmdName = extractMapInfo(key, cmdParamMap);
        if (cmdName == null) {
            return null;
        } else {
            return CmdValueInfo.parseCmdString (cmdName);
        }
    }
    
    public static boolean isNotNull (Object obj) {
        return obj != null;
    }
    
    public static boolean isArrayEmpty (Object [] objArray) {
        return objArray == null || objArray.length == 0;
    }
    
    public static boolean isMapEmpty (HashMap map) {
        return map == null || map.size() == 0;
    }
    
    public static void Log(String tag, String message) {
        if (LOG_ENABLE) {
            Log.d(tag, message);
        }
    }
    
    /**
     * A new Gson is built on each call, and its output replaces the initial empty string.
     */
    public static String toJson(Object obj) {
        String json = "";
        Gson gson = new Gson();
        json = gson.toJson(obj);
        return json;
    }
    
    /**
     * A filter with no text, or an empty JSON object, passes. Otherwise the device match isMatch
     * is computed and compared with the wanted outcome isMatchDoing, and the filter passes only
     * when the two agree. Any JSON error or other exception makes it fail, such as a value under
     * SUB_FILTER_KEY_DO_WHILE_MATCHING that is not a boolean.
     */
    protected static boolean checkFilter (String filter) {
        boolean result = true;
        if (StringUtils.hasText(filter)) {
            try {
                JSONObject jsFilter = new JSONObject(filter);
                if (jsFilter.length() <= 0) {
                    return result;
                }
                boolean isMatch = false;
                // 检查IMEI
                if (jsFilter.has(SUB_FILTER_KEY_IMEI)) {
                    // When the IMEI key is present it alone decides isMatch; the product and
                    // version keys are not read.
                    String imei = jsFilter.getString(SUB_FILTER_KEY_IMEI);
                    isMatch = imei.equals(StandardInterfaceUtils.getImei());
                } else {
                        // 检查机型是否满足
                    if (hasPropertyAndMatchIt(jsFilter, SUB_FILTER_KEY_P_MODEL_I, Build.PRODUCT)) {
                        // 检查系统版本是否满足
                        if (checkFilterVersion(jsFilter, SUB_FILTER_KEY_P_VC, Build.VERSION.SDK_INT)) {
                            // 检查移动卫士版本是否满足
                            if (checkFilterVersion(jsFilter, SUB_FILTER_KEY_HS_VC, AppUtils.getVersionCode("com.talletia.heartyservice"))) {
                                // Reached only when all three checks pass, and each check passes
                                // on its own when its key is absent. For example, a filter holding
                                // only SUB_FILTER_KEY_P_VC set to "21-28" matches a device at SDK
                                // 23 but not one at SDK 30.
                                isMatch = true;
                            }
                        }
                    }
                }
                // 判断是否满足执行条件
                boolean isMatchDoing = false;
                // isMatchDoing is true when SUB_FILTER_KEY_DO_WHILE_MATCHING is absent or true,
                // and false only when it is present and false.
                if (!jsFilter.has(SUB_FILTER_KEY_DO_WHILE_MATCHING)
                    || (jsFilter.has(SUB_FILTER_KEY_DO_WHILE_MATCHING)
                        && jsFilter.getBoolean(SUB_FILTER_KEY_DO_WHILE_MATCHING))) {
                    isMatchDoing = true;
                }
                Log(TAG, "checkFilter result=" + isMatch + " isMatchDoing=" + isMatchDoing);
                // Setting SUB_FILTER_KEY_DO_WHILE_MATCHING to false inverts the filter. A device
                // whose IMEI equals the filter's gives isMatch true against isMatchDoing false, so
                // result becomes false, while any other device passes.
                if (isMatch != isMatchDoing) {
                    result = false;
                }
            } catch (JSONException ex1) {
                result = false;
                Log.e(TAG, "checkFilter ex1", ex1);
            } catch (Exception ex2) {
                result = false;
                Log.e(TAG, "checkFilter ex2", ex2);
            }
        }
        return result;
    }
    
    // json对象没有key=keyWord这一项, 或其值等于value时满足
    protected static boolean hasPropertyAndMatchIt(JSONObject jsFilter, final String keyWord, final String value) throws JSONException {
        // An absent key passes; a present key passes only when its string equals value exactly,
        // case included, for instance Build.PRODUCT.
        return !jsFilter.has(keyWord) || (jsFilter.has(keyWord) && jsFilter.getString(keyWord).equals(value));
    }
    
    // 检查版本过滤条件是否满足
    protected static boolean checkFilterVersion(JSONObject jsFilter, final String keyWord, int curentVersion) throws JSONException {
        boolean result = true;
        // A missing or blank version key passes with result true.
        if (jsFilter.has(keyWord) && StringUtils.hasText(jsFilter.getString(keyWord))) {
            final String filterVersion = jsFilter.getString(keyWord);
            try {
                if (filterVersion.contains("-")) {
                    String[] versions = filterVersion.split("-");
                    // A "low-high" range is inclusive at both ends: with "21-28", 21 and 28 pass
                    // and 29 fails. Text ending in a lone dash such as "21-" splits into one
                    // element. The index exception that follows leaves this method and is caught
                    // as a generic failure in checkFilter.
                    if (Integer.parseInt(versions[0]) > curentVersion || curentVersion > Integer.parseInt(versions[1])) {
                        result = false;
                    }
                } else {
                    // Without a dash, the current version must equal the value exactly.
                    if (curentVersion != Integer.parseInt(filterVersion)) {
                        result = false;
                    }
                }
            } catch (NumberFormatException e) {
                // Non-numeric bounds count as a mismatch rather than passing.
                result = false;
                Log.e(TAG, "NumberFormatException e=", e);
            }
        }
        Log(TAG, "test debug push checkVersion key=" + keyWord + " result=" + result + " curentVersion=" + curentVersion);
        return result;
    }
}
