/*
 * Captures a snapshot of client and device details and serializes it as a protobuf
 * ClientParameters message. The constructor reads the package name, version and non-system
 * installed packages from the Context, takes most other values from OfferwallConfig, and finds the
 * SDK version by reflection. Most getters first check a JVM system property named after the
 * parameter and fall back to the stored value, so a property set at any time changes what later
 * output contains. toByteArray and toString both read through those getters: the first via
 * createClientParametersBuilder, which drops empty values, the second as readable text.
 */
package com.avast.android.offerwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.avast.android.offerwall.internal.proto.OfferwallProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class RequestParameters {

    /**
     * getElement returns the first value and getAction the second, and every message carries both.
     */
    private static final long IPM_OFFERWALL_PRODUCT = 231;
    private static final long IPM_OFFERWALL_ACTION = 1;

    private static final String IPV4_REGEX = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
    /**
     * Compiled once and shared by all instances through isIpAddress.
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile(IPV4_REGEX);

    static final String PRODUCT_ID_PARAMETER = "productId";

    /**
     * getPartnerId reads a JVM system property under this key, and when it is set it replaces the
     * configured partner id.
     */
    static final String PARTNER_ID_PARAMETER = "partnerId";

    static final String CONTENT_SERVER_URL_PARAMETER = "ContentServerUrl";

    /**
     * The keys from here through InstalledPackageNames are also system property names. Each
     * matching getter checks its key on every call, so a property set any time before
     * serialization overrides the stored field.
     */
    static final String GOOGLE_ACCOUNT_PARAMETER = "GoogleAccount";

    static final String ANDROID_HARDWARE_ID_PARAMETER = "AndroidHardwareId";

    static final String AMS_GUID_PARAMETER = "AmsGuid";

    static final String LICENSE_TYPE_PARAMETER = "LicenseType";

    static final String PROGRAM_LANGUAGE_ISO_CODE_PARAMETER = "ProgramLanguageIsoCode";

    static final String OS_VERSION_PARAMETER = "OsVersion";

    static final String GOOGLE_ADVERTISING_ID_PARAMETER = "GoogleAdvertisingId";

    static final String GOOGLE_ADVERTISING_LIMITED_TRACKING_ENABLED_PARAMETER = "GoogleAdvertisingLimitedTrackingEnabled";

    /**
     * Has no stored field behind it, so the client IP comes only from this property.
     */
    static final String CLIENT_IP_PARAMETER = "ClientIp";

    /**
     * The property value is a comma-separated list of package names.
     */
    static final String INSTALLED_PACKAGE_NAMES_PARAMETER = "InstalledPackageNames";

    /**
     * Looked up by name at runtime. If the class or its VERSION_NAME field cannot be read, the
     * offerwall version stays null and is left out of the message.
     */
    private static final String OFFERWALL_SDK_BUILD_CONFIG_CLASS = "com.avast.android.sdk.offerwall.BuildConfig";


    /**
     * Wall-clock milliseconds taken once in the constructor, so repeated serialization sends the
     * same timestamp.
     */
    private final long mTimestamp;

    private final long mProductId;

    private final String mPartnerId;

    private final String mGoogleAccount;
    private String mHardwareId;

    private String mAmsGuid;
    private String mProgramLanguageIsoCode;
    private String mOsVersion;
    private final DeviceType mDeviceType;
    private final LicenseType mLicenseType;
    /**
     * Stays 0 when the package lookup fails. The builder writes only positive values, so 0 means
     * the field is omitted.
     */
    private long mInternalVersion;
    private String mMarketingVersion;
    private String mOfferwallVersion;
    private String mMobileCarrier;
    private String mDeviceManufacturer;
    private String mDeviceModel;
    private String mGoogleAdvertisingId;
    /**
     * Stays false unless an advertising id provider is configured and answers.
     */
    private boolean mIsGoogleAdvertisingLimitedTrackingEnabled;
    private final ScreenDpi mScreenDpi;
    /**
     * Captured once. The getter hands out a clone, so callers cannot change this array.
     */
    private final String[] mInstalledPackageNames;
    /**
     * Stays null when the package name is empty, and then no application id is sent.
     */
    private String mApplicationId;

    /**
     * Config values are copied here once, so later changes to the config object are not seen,
     * while system property overrides still apply whenever a getter runs.
     */
    public RequestParameters(Context context, OfferwallConfig config) throws IOException {
        mTimestamp = System.currentTimeMillis();

        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            mApplicationId = packageName;
        }

        PackageManager pm = context.getPackageManager();
        try {
            // The lookup uses the package name even when it is empty. A NameNotFoundException is
            // swallowed, leaving version 0 and a null marketing version.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            mInternalVersion = packageInfo.versionCode;
            mMarketingVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Get list of installed packages
        mInstalledPackageNames = getInstalledPackageNames(context);

        mScreenDpi = config.getScreenDpi();
        mProductId = config.getProductId();
        mPartnerId = config.getPartnerId();
        mGoogleAccount = config.getGoogleAccount();
        mHardwareId = config.getHardwareId();
        mAmsGuid = config.getInstallationGuid();
        mProgramLanguageIsoCode = config.getProgramLanguageIsoCode();
        mOsVersion = config.getOsVersion();
        try {
            // An UnsupportedOperationException from the provider is swallowed. If getId succeeds
            // but the tracking query throws, the id is kept and the flag stays false.
            GoogleAdvertisingIdProvider informationProvider = config.getGoogleAdvertisingIdProvider();
            if (informationProvider != null) {
                mGoogleAdvertisingId = informationProvider.getId();
                mIsGoogleAdvertisingLimitedTrackingEnabled = informationProvider.isLimitedTrackingEnabled();
            }
        } catch (UnsupportedOperationException e) {
        }
        mDeviceModel = config.getDeviceModel();
        mMobileCarrier = config.getMobileCarrier();
        mDeviceManufacturer = config.getDeviceManufacturer();
        mDeviceType = config.getDeviceType();

        // Only premium configs keep their license type. A non-premium config is always reported as
        // Free, whatever getLicenseType returns.
        mLicenseType = (config.isPremium()) ? config.getLicenseType() : LicenseType.Free;

        // get offerwall SDK version
        mOfferwallVersion = getOfferwallSdkVersion();
    }

    // get offerwall SDK version using reflection
    private String getOfferwallSdkVersion() {
        // Returns null on any failure: missing class, missing field, a non-static field, or a
        // value that is not a String (the cast error is caught too).
        String version = null;
        try {
            Class<?> clazz = Class.forName(OFFERWALL_SDK_BUILD_CONFIG_CLASS);
            // Passing null to get reads the static field.
            version = (String) clazz.getField("VERSION_NAME").get(null);
        } catch (Exception e) {
            // we don't really care about this exception
        }

        return version;
    }

    public long getAction() {
        return IPM_OFFERWALL_ACTION;
    }

    public long getElement() {
        return IPM_OFFERWALL_PRODUCT;
    }

    public long getProductId() {
        return mProductId;
    }

    /**
     * @return Timestamp of {@link RequestParameters} creation
     */
    public long getActualTimestamp() {
        return mTimestamp;
    }

    /**
     * getValueString replaces the field only when the property is non-null. Setting a property to
     * "" therefore yields "", which the builder treats as empty, and the field is omitted from the
     * message.
     */
    public String getGoogleAccount() {
        return getValueString(GOOGLE_ACCOUNT_PARAMETER, mGoogleAccount);
    }

    public String getAndroidHardwareId() {
        return getValueString(ANDROID_HARDWARE_ID_PARAMETER, mHardwareId);
    }

    public String getAmsGuid() {
        return getValueString(AMS_GUID_PARAMETER, mAmsGuid);
    }

    public String getPartnerId() {
        return getValueString(PARTNER_ID_PARAMETER, mPartnerId);
    }

    public LicenseType getLicenseType() {
        return getValueLicenseType(LICENSE_TYPE_PARAMETER, mLicenseType);
    }

    public String getProgramLanguageIsoCode() {
        return getValueString(PROGRAM_LANGUAGE_ISO_CODE_PARAMETER, mProgramLanguageIsoCode);
    }

    public String getOsVersion() {
        return getValueString(OS_VERSION_PARAMETER, mOsVersion);
    }

    public long getInternalVersion() {
        return mInternalVersion;
    }

    public String getMarketingVersion() {
        return mMarketingVersion;
    }

    public String getOfferwallVersion() {
        return mOfferwallVersion;
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    public String getGoogleAdvertisingId() {
        return getValueString(GOOGLE_ADVERTISING_ID_PARAMETER, mGoogleAdvertisingId);
    }

    public boolean isGoogleAdvertisingLimitedTrackingEnabled() {
        // The flag goes through a string, so an override counts as true only when it is exactly
        // "true". "TRUE" or "1", for example, give false.
        return getValueString(GOOGLE_ADVERTISING_LIMITED_TRACKING_ENABLED_PARAMETER, mIsGoogleAdvertisingLimitedTrackingEnabled ? "true" : "false").equals("true");
    }

    public String getClientIp() {
        // Returns null when the property is absent, and isIpAddress then rejects it.
        return getValueString(CLIENT_IP_PARAMETER, null);
    }

    public String getMobileCarrier() {
        return mMobileCarrier;
    }

    public String getDeviceManufacturer() {
        return mDeviceManufacturer;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String[] getInstalledPackageNames() {
        String value = System.getProperty(INSTALLED_PACKAGE_NAMES_PARAMETER);
        // The override is split on literal commas, so "a,,b" gives ["a", "", "b"], and the builder
        // later skips the empty entry. Without the property, a copy of the captured list is
        // returned.
        return (!TextUtils.isEmpty(value)) ? value.split(Pattern.quote(",")) : mInstalledPackageNames.clone();
    }

    public ScreenDpi getScreenDpi() {
        return mScreenDpi;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    /**
     * Action, element, timestamp, license type, product, device type and screen dpi are always
     * set. Every other field is set only when its value is non-empty, or positive for the internal
     * version.
     */
    private OfferwallProto.ClientParameters.Builder createClientParametersBuilder() {
        OfferwallProto.ClientParameters.Builder builder = OfferwallProto.ClientParameters.newBuilder();

        builder.setActionType(getAction());
        builder.setElement(getElement());
        builder.setActualTimestamp(getActualTimestamp());

        String partnerId = getPartnerId();
        if (!TextUtils.isEmpty(partnerId)) {
            builder.setMobilePartnerID(partnerId);
        }

        String googleAccount = getGoogleAccount();
        if (!TextUtils.isEmpty(googleAccount)) {
            builder.setGoogleAccount(googleAccount);
        }

        String androidHardwareId = getAndroidHardwareId();
        if (!TextUtils.isEmpty(androidHardwareId)) {
            builder.setAndroidHardwareId(androidHardwareId);
        }

        String amsGuid = getAmsGuid();
        if (!TextUtils.isEmpty(amsGuid)) {
            builder.setAmsGuid(amsGuid);
        }

        // Sends the enum's numeric code, not its name.
        builder.setLicenseType(getLicenseType().mIPMCode);

        String programLanguageIsoCode = getProgramLanguageIsoCode();
        if (!TextUtils.isEmpty(programLanguageIsoCode)) {
            builder.setProgramLanguageIsoCode(programLanguageIsoCode);
        }

        builder.setProduct(getProductId());

        long internalVersion = getInternalVersion();
        if (internalVersion > 0) {
            builder.setInternalVersion(internalVersion);
        }

        String marketingVersion = getMarketingVersion();
        if (!TextUtils.isEmpty(marketingVersion)) {
            builder.setMarketingVersion(marketingVersion);
        }

        String offerwallVersion = getOfferwallVersion();
        if (!TextUtils.isEmpty(offerwallVersion)) {
            builder.setOfferwallVersion(offerwallVersion);
        }

        builder.setDeviceType(getDeviceType().mIPMCode);

        String googleAdvertisingId = getGoogleAdvertisingId();
        // The limited tracking flag is sent only together with a non-empty advertising id, never
        // on its own.
        if (!TextUtils.isEmpty(googleAdvertisingId)) {
            builder.setGoogleAdvertisingId(googleAdvertisingId);
            builder.setGoogleAdvertisingLimitedTrackingEnabled(isGoogleAdvertisingLimitedTrackingEnabled());
        }


        String mobileCarrier = getMobileCarrier();
        if (!TextUtils.isEmpty(mobileCarrier)) {
            builder.setMobileCarrier(mobileCarrier);
        }

        String manufacturer = getDeviceManufacturer();
        if (!TextUtils.isEmpty(manufacturer)) {
            builder.setDeviceManufacturer(manufacturer);
        }

        String model = getDeviceModel();
        if (!TextUtils.isEmpty(model)) {
            builder.setDeviceModel(model);
        }

        // screen dpi
        builder.setScreenDpi(getScreenDpi().mIPMCode);

        // client ip
        String clientIp = getClientIp();
        // Only a full dotted-quad IPv4 string is sent. Anything else, including null, is dropped
        // without an error.
        if (isIpAddress(clientIp)) {
            builder.setSetClientIp(clientIp);
        }

        // installed packages
        String[] installedPackageNames = getInstalledPackageNames();
        if (installedPackageNames != null && installedPackageNames.length > 0) {
            for (String packageName : installedPackageNames) {
                // Empty entries, such as those from consecutive commas in the override property,
                // are skipped.
                if (!TextUtils.isEmpty(packageName)) {
                    builder.addInstalledAndroidPackages(packageName);
                }
            }
        }

        // app Id
        String applicationId = getApplicationId();
        if (!TextUtils.isEmpty(applicationId)) {
            builder.setApplicationId(applicationId);
        }

        return builder;
    }

    /**
     * Builds a fresh builder on every call, so each serialization re-reads all property overrides.
     */
    byte[] toByteArray() {
        return createClientParametersBuilder().build().toByteArray();
    }

    @Override
    public String toString() {
        // Uses the same getters as the builder, so overrides show up here too. Empty strings are
        // left out, but the internal version is always printed, even when it is 0.
        StringBuilder sb = new StringBuilder();

        sb.append("Action: " + getAction());
        sb.append("\nElement: " + getElement());
        sb.append("\nTimestamp: " + getActualTimestamp());
        sb.append("\nProduct: " + getProductId());

        appendNotEmpty(sb, "\nPartner Id: \"%s\"", getPartnerId());
        appendNotEmpty(sb, "\nApplication Id: \"%s\"", getApplicationId());
        appendNotEmpty(sb, "\nGoogleAccount: \"%s\"", getGoogleAccount());
        appendNotEmpty(sb, "\nAndroidHardwareId: \"%s\"", getAndroidHardwareId());
        appendNotEmpty(sb, "\nGuid: \"%s\"", getAmsGuid());
        sb.append("\nLicenseType: " + getLicenseType().name());
        appendNotEmpty(sb, "\nProgramLanguageIsoCode: \"%s\"", getProgramLanguageIsoCode());
        appendNotEmpty(sb, "\nOSVersion: \"%s\"", getOsVersion());
        sb.append("\nInternalVersion:" + getInternalVersion());
        appendNotEmpty(sb, "\nMarketingVersion: \"%s\"", getMarketingVersion());
        appendNotEmpty(sb, "\nOfferwallVersion: \"%s\"", getOfferwallVersion());
        sb.append("\nDeviceType: " + getDeviceType().name());
        appendNotEmpty(sb, "\nGoogleAdvertisingId: \"%s\"", getGoogleAdvertisingId());
        sb.append("\nGoogleAdvertisingLimitedTrackingEnabled: " + isGoogleAdvertisingLimitedTrackingEnabled());
        appendNotEmpty(sb, "\nMobileCarries: \"%s\"", getMobileCarrier());
        appendNotEmpty(sb, "\nDeviceManufacturer: \"%s\"", getDeviceManufacturer());
        appendNotEmpty(sb, "\nDevice model: \"%s\"", getDeviceModel());
        sb.append("\nScreenDpi: " + getScreenDpi().name());
        appendNotEmpty(sb, "\nClientIp: \"%s\"", getClientIp());
        sb.append("\n[ ");
        String[] installedPackageNames = getInstalledPackageNames();
        if (installedPackageNames != null && installedPackageNames.length > 0) {
            for (String packageName : installedPackageNames) {
                // An empty entry adds no text, but the following space is still appended.
                appendNotEmpty(sb, "%s", packageName);
                sb.append(' ');
            }
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Get long value for specified key.
     *
     * @param key          Key
     * @param defaultValue Default value to be returned
     * @return The value or default in case that this value isn't found.
     */
    private long getValueLong(String key, long defaultValue) {
        // When the property is absent, parseLong receives null and throws NumberFormatException,
        // so the default is returned. The same happens for any non-numeric text.
        long value = defaultValue;
        String stringValue = System.getProperty(key);
        try {
            value = Long.parseLong(stringValue);
        } catch (NumberFormatException e) {
        }

        return value;
    }

    /**
     * Get string value for specified key.
     *
     * @param key          Key
     * @param defaultValue Default value to be returned
     * @return The value or default in case that this value isn't found.
     */
    private String getValueString(String key, String defaultValue) {
        // Only null counts as "not found", so an empty property string overrides the default.
        String value = defaultValue;
        String stringValue = System.getProperty(key);
        if (stringValue != null) {
            value = stringValue;
        }

        return value;
    }

    /**
     * Get license type value for specified key.
     *
     * @param key          Key
     * @param defaultValue Default value to be returned
     * @return The value or default in case that this value isn't found.
     */
    private LicenseType getValueLicenseType(String key, LicenseType defaultValue) {
        LicenseType value = defaultValue;
        String stringValue = System.getProperty(key);
        try {
            // The property must match a constant name exactly, case included. An unknown name
            // (IllegalArgumentException) or a missing property (NullPointerException) both fall
            // back to the default.
            value = LicenseType.valueOf(stringValue);
        } catch (Exception e) {
        }

        return value;
    }

    private void appendNotEmpty(StringBuilder sb, String format, String stringValue) {
        // Both null and "" skip the format entirely, so the label is not written either.
        if (!TextUtils.isEmpty(stringValue)) {
            sb.append(String.format(format, stringValue));
        }
    }

    private static String[] getInstalledPackageNames(Context context) {
        List<String> result = new ArrayList<String>();

        final PackageManager pm = context.getPackageManager();
        // Called with no flags, so each ApplicationInfo has only basic fields.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            // Apps whose source path starts with "/system" are excluded, so a path under
            // "/data/app" is kept while preinstalled system apps are not.
            if (!packageInfo.sourceDir.startsWith("/system")) {
                result.add(packageInfo.packageName);
            }
        }

        return result.toArray(new String[result.size()]);
    }

    private static boolean isIpAddress(final String ip) {
        // Checks for null or empty before running the regex, so the matcher never sees null.
        return !TextUtils.isEmpty(ip) && IPV4_PATTERN.matcher(ip).matches();
    }

}
