package com.avast.android.sdk.offerwall;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import com.avast.android.common.hardware.HardwareIdProvider;
import com.avast.android.common.partner.PartnerIdProvider;
import com.avast.android.offerwall.DeviceType;
import com.avast.android.offerwall.Offerwall;
import com.avast.android.offerwall.OfferwallLogger;
import com.avast.android.offerwall.internal.NullGoogleAdIdProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OfferwallSdk {

    /**
     * IPM's specific product id constant
     */
    private static final int PRODUCT_ID = 31;

    private static final String DEFAULT_CONTENT_SERVER_URL = "https://ipm-provider.example";

    private static Resources sResources;

    private OfferwallSdk() {

    }

    /**
     * This method initializes Offerwall SDK.
     *
     * @param context application context
     * @param parametersBuilder collection of parameters provided for init
     * @param resources visual resources used by the offerwall, must not be null
     */
    public final static void init(Context context, ParametersBuilder parametersBuilder,
            Resources resources) {
        if (resources == null) {
            throw new IllegalArgumentException("Resources can't be null");
        }

        // Stored before the parameters are built and merged, so these resources remain set even if
        // that step throws.
        sResources = resources;
        // parameters are merged with set of default parameters
        Offerwall.init(mergeDefaultParameters(context, parametersBuilder.build()));
    }

    /**
     * Merges default parameters read from resources/deviceInfo with supplied parameters
     * 
     * @param context application context
     * @param parameters user supplied parameters
     * @return unmodifiable map of merged parameters
     */
    private static Map<String, Object> mergeDefaultParameters(Context context,
            Map<String, Object> parameters) {
        // if no parameters are supplied method raise an exception
        if ((parameters != null) && !parameters.isEmpty()) {

            // create default parameters map
            Map<String, Object> map = new HashMap<String, Object>();

            // put all user supplied parameters
            map.putAll(parameters);

            // if user supplied none of the required parameters throw an exception
            if (!map.containsKey("offerwall.installationGuid")) {
                throw new IllegalArgumentException(
                        String.format("Parameter \"offerwall.installationGuid\" is required! Initialization failed"));
            }

            // try to find out default program language iso2 code
            if (!map.containsKey("offerwall.programLanguageIsoCode")) {
                // Defaults fill only keys the caller left out. An empty builder code is never
                // stored, so it also falls back to the default locale's language.
                map.put("offerwall.programLanguageIsoCode", Locale.getDefault().getLanguage());
            }

            // add default Google Advertisement id provider to the default parameters
            if (!map.containsKey("offerwall.gaidProvider")) {
                map.put("offerwall.gaidProvider", new NullGoogleAdIdProvider());
            }

            // add product id
            if (!map.containsKey("offerwall.productId")) {
                map.put("offerwall.productId", PRODUCT_ID);
            }

            // add partner id
            if (!map.containsKey("offerwall.partnerId")) {
                map.put("offerwall.partnerId", PartnerIdProvider.getPartnerId(context));
            }
            
            // Unlike the defaults above, this entry and the device entries below are put
            // unconditionally and replace any value already in the map.
            map.put("offerwall.contentServerUrl", DEFAULT_CONTENT_SERVER_URL);

            // calculate device physical type
            int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Only the size bits are compared, so LARGE and XLARGE count as tablets and SMALL,
            // NORMAL and UNDEFINED as phones; for example, masked 4 (xlarge) gives Tablet and 2
            // (normal) gives Phone.
            int deviceType = (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? DeviceType.Tablet.mIPMCode : DeviceType.Phone.mIPMCode;
            
            map.put("offerwall.deviceType", deviceType);
            
            map.put("offerwall.osVersion", Build.VERSION.RELEASE);
            
            map.put("offerwall.screenDPI", context.getResources().getDisplayMetrics().densityDpi);
            
            map.put("offerwall.googleAccount", getGoogleAccountsNonValidated(context));
            
            map.put("oferwall.hardwareId", HardwareIdProvider.getHardwareId(context)); 
            
            map.put("offerwall.deviceManufacturer", Build.MANUFACTURER);
            
            map.put("offerwall.deviceModel", Build.MODEL);
            
            // Callers get a read-only view, so entries cannot be added or changed through the
            // returned map.
            return Collections.unmodifiableMap(map);

        } else {
            // throw an exception
            throw new IllegalArgumentException(
                    String.format("No parameters given! Initialization failed."));

        }
    }

    /**
     * Returns null until init has reached the point where the resources are stored.
     */
    public static Resources getResources() {
        return sResources;
    }

    /**
     * Collects caller values. Only the installation guid is required; the language code and logger
     * are optional.
     */
    public static final class ParametersBuilder {

        private String mGuid;

        private String mProgramLanguageIsoCode;

        private OfferwallLogger mLogger;

        /**
         * Set installation guid.
         * 
         * @param installationGuid Installation guid.
         */
        public ParametersBuilder(String installationGuid) {
            // Not checked here; a null or empty guid only fails when build runs during init.
            mGuid = installationGuid;
        }

        /**
         * Optional. Set user's program language. Example: en, cz
         * 
         * @param iso2Code User's program language.
         */
        public ParametersBuilder programLanguageIsoCode(String iso2Code) {
            mProgramLanguageIsoCode = iso2Code;
            return this;
        }

        /**
         * Optional.
         * 
         * @param logger Engine logger.
         */
        public ParametersBuilder logger(OfferwallLogger logger) {
            mLogger = logger;
            return this;
        }

        /**
         * Get current set of all application defined parameters
         * 
         * @return map of the set parameters
         */
        public Map<String, Object> build() {
            Map<String, Object> pmap = new HashMap<String, Object>();

            // installation guid is a required parameter an exception should be raised if invalid
            // parameter is supplied
            if (!TextUtils.isEmpty(mGuid)) {
                pmap.put("offerwall.installationGuid", mGuid);
            } else {
                throw new IllegalArgumentException("Installation guid is required parameter!");
            }

            if (!TextUtils.isEmpty(mProgramLanguageIsoCode)) {
                pmap.put("offerwall.programLanguageIsoCode", mProgramLanguageIsoCode);
            }

            if (mLogger != null) {
                pmap.put("offerwall.logger", mLogger);
            }

            return pmap;
        }
    }
    
    /**
     * Returns the name of the first account of type "com.google" in AccountManager order, or an
     * empty string when there is none. The name is not checked any further.
     */
    private static String getGoogleAccountsNonValidated(Context context) {
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] googleAccounts = accountManager.getAccounts();
        for (Account googleAccount : googleAccounts) {
            if (googleAccount.type.equals("com.google")) {
                return googleAccount.name;
            }
        }
        return "";
    }

    public static interface Resources {

        public int backgroundColor();

        public int progressBarColor();

        public String errorMessageText();

        public float errorMessageTextSize();

        public Typeface errorMessageTypeface();

        public int errorMessageTextColor();
    }

}
