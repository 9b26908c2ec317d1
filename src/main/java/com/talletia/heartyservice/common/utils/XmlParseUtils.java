/*
 * Reads device customization settings from two XML files on the system partition and exposes them
 * as static getters and two static maps. Each getter asks parseCustomizeFile for one attribute of
 * the config file's first "config" element, then usually caches the answer in a static field. The
 * cached value or a sentinel decides whether later calls re-read the file. initPermCustomize fills
 * the whitelist and blacklist maps from the permission file, using parsePermList for each list
 * element's items.
 */
package com.talletia.heartyservice.common.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.talletia.heartyservice.common.porting.PortFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParseUtils {
    /**
     * Read only by the no-argument initPermCustomize, and only when the file exists.
     */
    private static final String SYS_CONTROL_PERMISSION_FILE = "/etc/security/syscontrolpems.xml";
    /**
     * Every parseCustomizeFile lookup reads this path.
     */
    private static String CONFIG_PATH = "/etc/hs_customize/hs_customize.xml";
    /**
     * Maps each whitelist element's permName to its item packages; its emptiness is the only
     * "already loaded" check in initPermCustomize.
     */
    public static final Map<String, List<String>> PM_WHITE_LIST_LOCK_SHOW = new HashMap<String, List<String>>();
    /**
     * Filled like the whitelist map, but initPermCustomize never tests whether it is empty.
     */
    public static final Map<String, List<String>> PM_BLACK_LIST_BG_START = new HashMap<String, List<String>>();
    private static String TAG = "XmlParseUtils";
    private static String autoRunSwitch = null;
    private static String deviceType = null;
    private static String carrier = null;
    private static String version = null;

    private static String SECURITY_TEST_TAG = "security_test";
    private static String security_test = null;

    private static String SMS_SMART_INTERCEPT_TAG = "no_sms_smart_intercept";
    private static String no_sms_smart_intercept = null;

    private static String NET_TRAFFIC_BUY_TAG = "no_net_traffic_buy";
    private static String no_net_traffic_buy = null;

    private static String NEED_MARK_FUNCTION = "need_mark_function";
    private static String need_mark_function = null;

    private static int periodId = -1;
    private static String sHandService = null;
    /**
     * -2 means not read yet; after the first getter call it holds a value of 0 or more, or -1.
     */
    private static int sAntiEavesdropTipY = -2;
    /**
     * -2000 means not read yet; after the first getter call it holds any parsed value or -1.
     */
    private static int sAntiEavesdropTipX = -2000;
    private static String sRefuseCallMode = null;
    private static String sNotEncrySmsCallogOfCard2 = null;
    private static String sRestoreEncryContacts = null;

    private static String sSupportEconomizeTraffic = null;

    private static File getXmlFile(String path) {
        return new File(path);
    }

    /**
     * Reopens and reparses the file on every call, which is why callers cache. It returns null
     * when the file is missing or malformed, has no config element, or lacks the attribute.
     */
    public static String parseCustomizeFile(String name) {
        String ret = null;
        try (FileInputStream stream = new FileInputStream(getXmlFile(CONFIG_PATH))) {
            XmlPullParser parser = Xml.newPullParser();

            // A null encoding lets the parser detect the file's encoding itself.
            parser.setInput(stream, null);

            // Non-tag events have no name, so only elements can match "config".
            int eventType = parser.next();
            String tagName;
            do {
                tagName = parser.getName();
                if ("config".equals(tagName)) {
                    // Only the first config element is consulted; try-with-resources closes the
                    // stream on this early return.
                    return parser.getAttributeValue(null, name);
                }
                eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (XmlPullParserException e) {
            // malformed customize file: treat the key as absent
        } catch (IOException e) {
            // missing customize file: treat the key as absent
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ret is never assigned, so every path that reaches here returns null.
        return ret;
    }

    public static boolean isEnterNetVersion() {
        // When the key is absent the result stays null, so the file is re-read on every call; the
        // same holds in isAutoRunSettingOn.
        if (version == null) {
            version = parseCustomizeFile("version");
        }
        return "enter_net".equals(version);
    }

    public static boolean isAutoRunSettingOn() {
        if (autoRunSwitch == null) {
            autoRunSwitch = parseCustomizeFile("autorun_setting");
        }
        // The match is exact and case-sensitive, so "ON" counts as off.
        return "on".equals(autoRunSwitch);
    }

    public static String getDeviceType() {
        return android.os.Build.MODEL;
    }

    public static String getCarrier(){
        if (carrier != null) {
            return carrier;
        }
        // A value that StringUtils.hasText rejects is replaced by the fixed default below. After
        // the first call the field is therefore never null, and the carrier checks see the default
        // instead of re-reading.
        carrier = parseCustomizeFile("carrier");
        if (!StringUtils.hasText(carrier)) {
            carrier = "china_unicom";
        }
        return carrier;

    }

    public static boolean isChinaMobileFeature() {
        // The second getCarrier call returns the cached field.
        return getCarrier() != null && getCarrier().equals("china_mobile");
    }

    /**
     * Only the exact text "true" gives true. A missing or empty value is stored as "false" so the
     * file is not re-read. Any other text, such as "yes", is cached as-is and also gives false.
     */
    private static boolean needMarkFunctionXml() {
        boolean result = false;
        if (need_mark_function == null) {
            need_mark_function = parseCustomizeFile(NEED_MARK_FUNCTION);
        }
        if(StringUtils.hasText(need_mark_function)){
            if(need_mark_function.equals("true")){
                result = true;
            }
        } else {
            need_mark_function = "false";
        }
        return result;
    }

    public static boolean needMarkFunction() {

        // Evaluated left to right with short-circuiting: the XML flag first, then the carrier and
        // platform check, and finally the negated SysInfo.isMFV4_0UP result.
        return needMarkFunctionXml() || (isChinaMobileFeature() && PortFunction.isQualcommPlat())
                || !SysInfo.isMFV4_0UP();

    }

    public static boolean autoUpdateVirusDb() { //cmcc auto update the virus db, not for cuctcc
        return isCMVersion();
    }


    public static boolean isCMVersion() {
        // getCarrier fills the carrier field as a side effect; its return value is not needed
        // here.
        if (carrier == null) getCarrier();
        return "china_mobile".equals(carrier);
    }

    public static boolean isCUVersion() {
        if (carrier == null) getCarrier();
        return "china_unicom".equals(carrier);
    }

    public static boolean isCTVersion() {
        if (carrier == null) getCarrier();
        return "china_telecom".equals(carrier);
    }

    /**
     * Both checks share the single cached carrier value.
     */
    public static boolean isCTCUVersion() {
        return isCUVersion() || isCTVersion();
    }

    public static boolean isPresetCTVersion() {
        if(!isCTVersion());
        return false;
    }

    /**
     * Same pattern as needMarkFunctionXml: only "true" counts, and a missing value is cached as
     * "false".
     */
    public static boolean isSecurityTestVersion() {
        boolean result = false;
        if (security_test == null) {
            security_test = parseCustomizeFile(SECURITY_TEST_TAG);
        }
        if(StringUtils.hasText(security_test)) {
            if(security_test.equals("true")) {
                result = true;
            }
        } else {
            security_test = "false";
        }
        return result;
    }

    /**
     * Same caching and matching as isSecurityTestVersion, keyed on the no_sms_smart_intercept
     * attribute.
     */
    public static boolean notNeedSMSSmartIntercept() {
        boolean result = false;
        if (no_sms_smart_intercept == null) {
            no_sms_smart_intercept = parseCustomizeFile(SMS_SMART_INTERCEPT_TAG);
        }
        if(StringUtils.hasText(no_sms_smart_intercept)) {
            if(no_sms_smart_intercept.equals("true")) {
                result = true;
            }
        } else {
            no_sms_smart_intercept = "false";
        }
        return result;
    }

    public static boolean isForeignVersion() {
        if (carrier == null) getCarrier();
        return "foreign".equals(carrier);
    }

    public static boolean isHandServiceEnable(){
        if(sHandService == null){
            sHandService = parseCustomizeFile("handservice");
            // Turning null into "" makes the field non-null, so the file is read once even when
            // the key is absent; the getters below use the same pattern.
            if(TextUtils.isEmpty(sHandService)){
                sHandService = "";
            }
        }
        return "enable".equals(sHandService);
    }

    public static int getAntiEavesdropTipY(){
        // Example: "120" caches 120; "-5" caches -1; a missing key makes Integer.valueOf(null)
        // throw, which is swallowed, so -1 is cached.
        if(sAntiEavesdropTipY == -2){
            int result = -1;
            try {
                result = Integer.valueOf(parseCustomizeFile("anti_eavesdrop_tip_y"));
            }catch(Exception e){}
            if(result >= 0){
                sAntiEavesdropTipY = result;
            }else{
                sAntiEavesdropTipY = -1;
            }
        }
        return sAntiEavesdropTipY;
    }

    public static int getAntiEavesdropTipX(){
        // Unlike Y, negative values are kept. Example: "-30" caches -30, while a missing or
        // unparsable value leaves result at -2000, which becomes -1; the literal "-2000" also
        // yields -1.
        if(sAntiEavesdropTipX == -2000){
            int result = -2000;
            try {
                result = Integer.valueOf(parseCustomizeFile("anti_eavesdrop_tip_x"));
            }catch(Exception e){}
            if(result == -2000){
                sAntiEavesdropTipX = -1;
            }else{
                sAntiEavesdropTipX = result;
            }
        }
        return sAntiEavesdropTipX;
    }

    public static boolean isRefuseCallModeEnable(){
        if(sRefuseCallMode == null){
            sRefuseCallMode = parseCustomizeFile("refusecall_mode");
            if(TextUtils.isEmpty(sRefuseCallMode)){
                sRefuseCallMode = "";
            }
        }
        // The check is inverted: the mode counts as enabled unless the value is exactly "disable",
        // so a missing key ("") gives true.
        return !"disable".equals(sRefuseCallMode);
    }

    public static boolean isNotEncrySmsCallogOfCard2(){
        if(sNotEncrySmsCallogOfCard2 == null){
            sNotEncrySmsCallogOfCard2 = parseCustomizeFile("not_encry_sms_callog");
            if(TextUtils.isEmpty(sNotEncrySmsCallogOfCard2)){
                sNotEncrySmsCallogOfCard2 = "";
            }
        }
        return "on".equals(sNotEncrySmsCallogOfCard2);
    }

    public static boolean isRestoreEncryContacts(){
        if(sRestoreEncryContacts == null){
            sRestoreEncryContacts = parseCustomizeFile("restore_encry_contacts");
            if(TextUtils.isEmpty(sRestoreEncryContacts)){
                sRestoreEncryContacts = "";
            }
        }
        return "on".equals(sRestoreEncryContacts);
    }


    public static boolean isSupportEconomizeTraffic() {
        if (sSupportEconomizeTraffic == null) {
            sSupportEconomizeTraffic = parseCustomizeFile("support_economize_traffic");
            if (TextUtils.isEmpty(sSupportEconomizeTraffic)) {
                sSupportEconomizeTraffic = "";
            }
        }
        // Only the exact string "true" enables this; "on" does not.
        return "true".equals(sSupportEconomizeTraffic);
    }
    public static void initPermCustomize() {
        // A file holding only blacklist entries leaves the whitelist empty, so each later call
        // parses again; the containsKey checks keep those repeat parses from overwriting blacklist
        // entries.
        if (!PM_WHITE_LIST_LOCK_SHOW.isEmpty()) {
            return;
        }
        File permFile = new File(SYS_CONTROL_PERMISSION_FILE);
        // When the file is absent both maps stay empty.
        if (permFile.exists()) {
            initPermCustomize(permFile);

        }
    }

    public static void initPermCustomize(File permFile) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(permFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);

            int type;
            // Skips the prolog and lands on the root start tag, or ends on an empty document.
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                // Do nothing until we reach the first start tag.
            }

            do {
                if (type == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("whitelist".equals(tagName)) {

                        String permName = parser.getAttributeValue(null, "permName");
                        Log.d(TAG, "whitelist:permName=" + permName);
                        // The first element for a permName wins. A later duplicate is not passed
                        // to parsePermList, so the outer loop walks its items and ignores them,
                        // since they are neither whitelist nor blacklist.
                        if (!PM_WHITE_LIST_LOCK_SHOW.containsKey(permName)) {
                            // parsePermList consumes everything up to this element's end tag, so
                            // the outer next() resumes after it.
                            PM_WHITE_LIST_LOCK_SHOW.put(permName, parsePermList(parser));
                        }

                    } else if ("blacklist".equals(tagName)) {

                        String permName = parser.getAttributeValue(null, "permName");
                        Log.d(TAG, "blacklist:permName=" + permName);
                        if (!PM_BLACK_LIST_BG_START.containsKey(permName)) {
                            PM_BLACK_LIST_BG_START.put(permName, parsePermList(parser));
                        }

                    }
                }
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }

            } while ((type = parser.next()) != XmlPullParser.END_DOCUMENT);

        } catch (NullPointerException e) {
            Log.w(TAG, "failed parsing " + permFile, e);
        } catch (NumberFormatException e) {
            Log.w(TAG, "failed parsing " + permFile, e);
        } catch (XmlPullParserException e) {
            Log.w(TAG, "failed parsing " + permFile, e);
        } catch (IOException e) {
            Log.w(TAG, "failed parsing " + permFile, e);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "failed parsing " + permFile, e);
        }
        // The stream is closed after both normal and failed parses.
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
        }
    }

    /**
     * a list of protected-components list
     */
    public static List<String> parsePermList(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Example: a whitelist element with item children whose package attributes are "a" and "b"
        // yields [a, b]. An item without a package attribute adds null, and on a parse error the
        // list gathered so far is returned.
        List<String> pacList = new ArrayList<String>();
        try {

            int outerDepth = parser.getDepth();
            int type;
            // Stops at the END_TAG back at the starting depth, so item elements nested at any
            // depth below are collected.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {

                // next() reports only start tags, end tags, text and end of document, so what
                // passes this check is a start tag with a name.
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                String tagName = parser.getName();
                if (tagName.equals("item")) {
                    String packageName = parser.getAttributeValue(null, "package");
                    pacList.add(packageName);
                }
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error parsePermList", e);
        } catch (IOException e) {
            Log.e(TAG, "Error parsePermList", e);
        }
        return pacList;
    }

}
