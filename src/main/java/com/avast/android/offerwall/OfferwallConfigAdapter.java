/*
 * Holds a configuration read from a parameter map. parseFrom pulls each value through
 * ParametersHelper, using an OfferwallConfig key and, for most fields, a default. The getters only
 * return the stored fields, and the fields are written only inside parseFrom. Offerwall.init(Map)
 * wraps parseFrom in a factory, so each Offerwall.getConfig call builds a new adapter from the
 * same map.
 */
package com.avast.android.offerwall;

import android.os.Build;

import com.avast.android.offerwall.internal.NullGoogleAdIdProvider;
import com.avast.android.offerwall.internal.ParametersHelper;
import com.squareup.okhttp.Interceptor;

import java.util.Map;

/**
 * Extract configuration data from a parameter map for Offerwall Library.
 */
public class OfferwallConfigAdapter implements OfferwallConfig {
    /**
     * The empty default lets Offerwall.getContentServerUrl see that no URL was given and use its
     * built-in server address.
     */
    private static final String CONTENT_SERVER_URL_DEFAULT = "";

    private int mProductId;
    private String mPartnerId;
    private String mInstallationGuid;
    private String mContentServerUrl;
    private GoogleAdvertisingIdProvider mGoogleAdvertisingIdProvider;
    private String mHardwareId;
    private DeviceType mDeviceType;
    private LicenseType mLicenseType;
    private String mProgramLanguageIsoCode;
    private String mOsVersion;
    private ScreenDpi mScreenDPI;
    private String mGoogleAccount;
    private String mDeviceModel;
    private String mDeviceManufacturer;
    private String mMobileCarrier;
    /**
     * Bit set of requested modifiers, 0 unless given; compare with
     * Offerwall.FLAG_PARAMETERS_OVERRIDE.
     */
    private int mModifiers;
    private Interceptor mInterceptor;

    @Override
    public String getContentServerUrl() {
        return mContentServerUrl;
    }

    @Override
    public int getProductId() {
        return mProductId;
    }

    @Override
    public String getPartnerId() {
        return mPartnerId;
    }

    @Override
    public LicenseType getLicenseType() {
        return mLicenseType;
    }

    @Override
    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    @Override
    public ScreenDpi getScreenDpi() {
        return mScreenDPI;
    }

    /**
     * Subscription, OneTimePurchase, Voucher and Unknown all count as premium; only Free does not.
     */
    @Override
    public boolean isPremium() {
        return mLicenseType != LicenseType.Free;
    }

    @Override
    public String getHardwareId() {
        return mHardwareId;
    }

    @Override
    public String getInstallationGuid() {
        return mInstallationGuid;
    }

    @Override
    public String getOsVersion() {
        return mOsVersion;
    }

    @Override
    public String getGoogleAccount() {
        return mGoogleAccount;
    }

    @Override
    public String getProgramLanguageIsoCode() {
        return mProgramLanguageIsoCode;
    }

    @Override
    public String getMobileCarrier() {
        return mMobileCarrier;
    }

    @Override
    public String getDeviceManufacturer() {
        return mDeviceManufacturer;
    }

    @Override
    public String getDeviceModel() {
        return mDeviceModel;
    }

    @Override
    public int getModifiers() {
        return mModifiers;
    }

    @Override
    public Interceptor getHttpInterceptor() {
        return mInterceptor;
    }

    @Override
    public GoogleAdvertisingIdProvider getGoogleAdvertisingIdProvider() {
        return mGoogleAdvertisingIdProvider;
    }

    /**
     * Reads each key on its own, so a missing key only takes the default passed with it. For
     * example, an empty map gives product ID 0, modifiers 0, OS version Build.VERSION.RELEASE, and
     * empty strings for the GUID, hardware ID, partner ID and URL.
     */
    public static final OfferwallConfig parseFrom(Map<String, Object> params)
            throws IllegalArgumentException {
        OfferwallConfigAdapter config = new OfferwallConfigAdapter();

        config.mProductId = ParametersHelper.getInt(params, KEY_PRODUCT_ID, 0);
        config.mInstallationGuid = ParametersHelper.getString(params, KEY_INSTALLATION_GUID, "");
        // Defaults to a NullGoogleAdIdProvider rather than null when no provider is given.
        config.mGoogleAdvertisingIdProvider = ParametersHelper.getGoogleAdIdProvider(params,
                KEY_GADID_PROVIDER,
                new NullGoogleAdIdProvider());
        config.mHardwareId = ParametersHelper.getString(params, KEY_HARDWARE_ID, "");
        config.mPartnerId = ParametersHelper.getString(params, KEY_PARTNER_ID, "");
        config.mContentServerUrl = ParametersHelper
                .getString(params, KEY_CONTENT_SERVER_URL, CONTENT_SERVER_URL_DEFAULT);

        // Device type, license type, screen DPI and interceptor get no default here; what an
        // absent key yields for them is decided inside ParametersHelper.
        config.mDeviceType = ParametersHelper
                .getDeviceType(params, OfferwallConfig.KEY_DEVICE_TYPE);

        config.mLicenseType = ParametersHelper
                .getLicenseType(params, OfferwallConfig.KEY_LICENSE_TYPE);

        config.mProgramLanguageIsoCode = ParametersHelper
                .getString(params, KEY_PROGRAM_LANGUAGE_ISO_CODE, "");

        // Build fields describe the running device, so an unset key reports its actual OS release,
        // model and manufacturer.
        config.mOsVersion = ParametersHelper
                .getString(params, KEY_OS_VERSION, Build.VERSION.RELEASE);

        config.mScreenDPI = ParametersHelper.getScreenDPI(params, KEY_SCREEN_DPI);

        config.mGoogleAccount = ParametersHelper.getString(params, KEY_GOOGLE_ACCOUNT, "");

        config.mDeviceModel = ParametersHelper
                .getString(params, KEY_DEVICE_MODEL, Build.MODEL);

        config.mDeviceManufacturer = ParametersHelper
                .getString(params, KEY_DEVICE_MANUFACTURER, Build.MANUFACTURER);

        // Modifiers default to 0, which leaves the properties-file override in Offerwall.getConfig
        // off.
        config.mModifiers = ParametersHelper.getInt(params, KEY_MODIFIERS, 0);

        config.mMobileCarrier = ParametersHelper.getString(params, KEY_MOBILE_CARRIER, "");

        config.mInterceptor = ParametersHelper.getInterceptor(params, KEY_HTTP_INTERCEPTOR);

        return config;
    }
}
