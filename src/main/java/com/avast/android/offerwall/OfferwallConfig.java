/*
 * Holds the map keys that OfferwallConfigAdapter.parseFrom reads and the getters a configuration
 * offers the SDK. Offerwall.init(Map) uses KEY_LOGGER, KEY_TRACKER and KEY_CALLBACK from the same
 * map to pick its collaborators. The other keys cover product, device, license and network
 * settings.
 */
package com.avast.android.offerwall;

import com.squareup.okhttp.Interceptor;

public interface OfferwallConfig {
    /**
     * used for overriding default content server URL
     */
    String KEY_CONTENT_SERVER_URL = "offerwall.contentServerUrl";
    /**
     * external implementation of {@link com.avast.android.offerwall.OfferwallLogger}
     */
    String KEY_LOGGER = "offerwall.logger";
    /**
     * external implementation of {@link OfferwallTracker}
     */
    String KEY_TRACKER = "offerwall.tracker";
    /**
     * external implementation of {@link com.avast.android.offerwall.OfferwallClient}
     */
    String KEY_CALLBACK = "offerwall.callback";
    /**
     * bitmask of requested modifiers
     *
     * @see com.avast.android.offerwall.Offerwall#FLAG_PARAMETERS_OVERRIDE
     */
    String KEY_MODIFIERS = "offerwall.modifiers";

    /**
     * Identity keys. When one is absent, parseFrom uses 0 for the product ID, a
     * NullGoogleAdIdProvider for the advertising ID source and "" for the rest.
     */
    String KEY_PRODUCT_ID = "offerwall.productId";
    String KEY_INSTALLATION_GUID = "offerwall.installationGuid";
    String KEY_GADID_PROVIDER = "offerwall.gaidProvider";
    String KEY_HARDWARE_ID = "oferwall.hardwareId";
    String KEY_PARTNER_ID = "offerwall.partnerId";

    /**
     * Device and environment keys. When absent, the OS version, model and manufacturer fall back
     * to Build values, and the language, account and carrier fall back to "".
     */
    String KEY_DEVICE_TYPE = "offerwall.deviceType";
    String KEY_LICENSE_TYPE = "offerwall.licenseType";
    String KEY_PROGRAM_LANGUAGE_ISO_CODE = "offerwall.programLanguageIsoCode";
    String KEY_OS_VERSION = "offerwall.osVersion";
    String KEY_SCREEN_DPI = "offerwall.screenDPI";
    String KEY_GOOGLE_ACCOUNT = "offerwall.googleAccount";
    String KEY_DEVICE_MODEL = "offerwall.deviceModel";
    String KEY_DEVICE_MANUFACTURER = "offerwall.deviceManufacturer";
    String KEY_MOBILE_CARRIER = "offerwall.mobileCarrier";
    String KEY_HTTP_INTERCEPTOR = "offerwall.httpInterceptor";

    String getContentServerUrl();

    int getProductId();

    String getPartnerId();

    LicenseType getLicenseType();

    /**
     * Bit set checked by Offerwall.getConfig. When FLAG_PARAMETERS_OVERRIDE (1) is set, as in the
     * value 1 or 3, known keys from a properties file on external storage are copied into the
     * system properties on every getConfig call.
     */
    int getModifiers();

    Interceptor getHttpInterceptor();

    GoogleAdvertisingIdProvider getGoogleAdvertisingIdProvider();

    /**
     * OfferwallConfigAdapter reports premium for every license type except Free, Unknown included.
     */
    boolean isPremium();

    DeviceType getDeviceType();

    String getHardwareId();

    String getInstallationGuid();

    String getOsVersion();

    ScreenDpi getScreenDpi();

    String getGoogleAccount();

    String getProgramLanguageIsoCode();

    String getMobileCarrier();

    String getDeviceManufacturer();

    String getDeviceModel();
}
