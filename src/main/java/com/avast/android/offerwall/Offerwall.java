package com.avast.android.offerwall;

import android.os.Environment;
import android.text.TextUtils;

import com.avast.android.offerwall.internal.LogcatTracker;
import com.avast.android.offerwall.internal.NullLogger;
import com.avast.android.offerwall.internal.ParametersHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Global settings holder for the whole SDK.
 * You have to initialize it before using it.
 */
public class Offerwall {
    public static final String TAG = Offerwall.class.getName();

    private static OfferwallLogger sLogger;
    private static OfferwallTracker sTracker;
    private static OfferwallClient sCallback;
    private static OfferwallConfigFactory sConfigFactory;
    private static boolean sInitDone = false;

    private static final String OFFERWALL_PROPERTIES = "offerwall.properties";

    public static final String FLAG_OFFERWALL_DISABLED = "flag_offerwall_disabled";
    public static final int FLAG_PARAMETERS_OVERRIDE = 1;

    /**
     * Sets up the Offerwall with callbacks for Tracking, Logging and onPage* events.
     *
     * @param offerwallTracker object implementing tracking operations defined in OfferwallTracker interface
     *                         or null for default implementation.
     * @param offerwallLogger  object for logging events or null for no logging.
     * @param offerwallClient  object implementing webview callbacks defined in OfferwallClient interface
     *                         or null if no webview lifecycle operations are needed.
     * @param configFactory    configuration used by this instance of Offerwall define various aspects
     *                         of its behavior.
     */
    public static synchronized void init(OfferwallTracker offerwallTracker,
            OfferwallLogger offerwallLogger, OfferwallClient offerwallClient,
            OfferwallConfigFactory configFactory) {

        // A second init throws unless the offerwall_in_test system property is present, which lets
        // tests initialize again.
        if (sInitDone && !System.getProperties().containsKey("offerwall_in_test")) {
            throw new IllegalStateException("Library already initialized");
        }

        // sets defaults if arguments are null
        sTracker = (offerwallTracker != null) ? offerwallTracker : new LogcatTracker();
        sLogger = (offerwallLogger != null) ? offerwallLogger : new NullLogger();
        sCallback = offerwallClient; // null is accepted as argument for OfferwallClient
        // Not null-checked. getConfig and getContentServerUrl dereference it, so a null factory
        // fails there.
        sConfigFactory = configFactory;

        sInitDone = true;

        sLogger.v("Offerwall initialized");
    }

    public static synchronized void init(OfferwallTracker offerwallTracker,
            OfferwallLogger offerwallLogger, OfferwallConfigFactory configFactory) {
        init(offerwallTracker, offerwallLogger, null, configFactory);
    }

    public static synchronized void init(OfferwallConfigFactory configFactory) {
        init(null, null, null, configFactory);
    }

    /**
     * Initializes the library from a parameter map.
     *
     * @param parameters logger, tracker, callback and configuration values keyed by OfferwallConfig keys.
     */
    public static synchronized void init(final Map<String, Object> parameters) {
        // Missing logger or tracker entries fall back to NullLogger and LogcatTracker, the same
        // defaults the four-argument init uses.
        OfferwallLogger logger = ParametersHelper
                .getOfferwallLogger(parameters, OfferwallConfig.KEY_LOGGER,
                        new NullLogger());

        OfferwallTracker tracker = ParametersHelper
                .getOfferwallTracker(parameters, OfferwallConfig.KEY_TRACKER,
                        new LogcatTracker());

        OfferwallClient client = ParametersHelper
                .getOfferwallClient(parameters, OfferwallConfig.KEY_CALLBACK);

        // The map is kept by reference and parsed again on every getConfig call. A new config
        // object is built each time, and later changes to the map are seen.
        init(tracker, logger, client, new OfferwallConfigFactory() {
            @Override
            public OfferwallConfig getConfig() {
                return OfferwallConfigAdapter.parseFrom(parameters);
            }
        });
    }

    public static boolean isInitialized() {
        return sInitDone;
    }

    private static final String OFFERWALL_PRODUCTION_SERVER_ADDRESS = "https://ipm-provider.example";

    public static OfferwallTracker getTracker() {
        return sTracker;
    }

    public static OfferwallLogger getLogger() {
        return sLogger;
    }

    public static OfferwallClient getClient() {
        return sCallback;
    }

    /**
     * A null or empty configured URL falls back to the production address.
     */
    public static String getContentServerUrl() {
        String contentServerUrl = getConfig().getContentServerUrl();
        if (TextUtils.isEmpty(contentServerUrl)) {
            return OFFERWALL_PRODUCTION_SERVER_ADDRESS;
        } else {
            return contentServerUrl;
        }
    }

    /**
     * Throws NullPointerException before init, since sConfigFactory is still null.
     */
    public static OfferwallConfig getConfig() {
        OfferwallConfig config = sConfigFactory.getConfig();
        int modifiers = config.getModifiers();

        // With the override bit set, every call reads offerwall.properties again from the external
        // storage root. Only the listed keys are copied, and they go into JVM-wide System
        // properties. The returned config itself is unchanged, and copied values stay after the
        // file is removed.
        if ((modifiers & FLAG_PARAMETERS_OVERRIDE) == FLAG_PARAMETERS_OVERRIDE) {
            File propertiesFile = new File(Environment.getExternalStorageDirectory(), OFFERWALL_PROPERTIES);

            if (propertiesFile.exists()) {
                try {
                    Properties properties = new Properties();
                    InputStream in = new FileInputStream(propertiesFile);
                    try {
                        properties.load(in);
                    } finally {
                        in.close();
                    }

                    if (properties.size() > 0) {
                        Properties systemProperties = System.getProperties();

                        Set<Map.Entry<Object, Object>> entries = properties.entrySet();

                        for (Map.Entry<Object, Object> entry : entries) {
                            // Properties.load produces String keys and values, so these casts
                            // hold.
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();

                            // only known keys are copied into the system properties
                            if ("GoogleAccount".equals(key)
                                    || "GoogleAdvertisingId".equals(key)
                                    || "GoogleAdvertisingLimitedTrackingEnabled".equals(key)
                                    || "AndroidHardwareId".equals(key)
                                    || "AmsGuid".equals(key)
                                    || "LicenseType".equals(key)
                                    || "OsVersion".equals(key)
                                    || "ProgramLanguageIsoCode".equals(key)
                                    || "ContentServerUrl".equals(key)
                                    || "ClientIp".equals(key)
                                    || "InstalledPackageNames".equals(key)
                                    || "partnerId".equals(key)
                                    || "productId".equals(key)) {
                                systemProperties.put(key, value);
                            }
                        }
                    }

                    // Logged even when the file has no entries.
                    sLogger.v("Offerwall parameters override active.");
                } catch (IOException e) {
                    // nothing is overridden when the file can't be read
                }
            }
        }

        return config;
    }

    private Offerwall() {
    }
}
