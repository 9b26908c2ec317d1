/*
 * Estimates how long the battery lasts, either overall or for one activity, by dividing the charge
 * left (capacity times percent) by a summed current draw. The draw starts from fixed defaults,
 * which may be replaced once from a semicolon-separated customization value. The features enabled
 * in the active power-mode row, read from a content provider, add to it. The row index is kept in
 * powerMode, set through setPowerMode or loaded from shared preferences, and the idle draw derived
 * from that row is cached in idleConsumption until setPowerMode recomputes it.
 */
package com.talletia.heartyservice.power;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.android.internal.os.PowerProfile;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

public class RemainingTimeCalculate {
    private static final String TAG = "RemainingTimeCalculate";
	private static final boolean debug = true;

    /**
     * Single shared instance, built on the first getInstance call; later calls ignore their
     * Context argument.
     */
    private static RemainingTimeCalculate instance = null;

    public static int OPERATION_CALL = 0;
    public static int OPERATION_MUSIC = 1;
    public static int OPERATION_INTERNET = 2;
    public static int OPERATION_VIDEO = 3;
    public static int OPERATION_IDLE = 4;

    public static final int POWER_MODE_1 = 0;
    public static final int POWER_MODE_2 = 1;
    public static final int POWER_MODE_3 = 2;
    public static final int POWER_MODE_4 = 3;

    /**
     * Key passed to XmlParseUtils.parseCustomizeFile to fetch the semicolon-separated overrides
     * read by initConsumption.
     */
    private static final String COMSUMPTION_KEY = "powersaving_consumption";

    private static double CONSUMPTION_CALL = 200;
    private static double CONSUMPTION_MUSIC = 43;
    private static double CONSUMPTION_INTERNET = 246;
    private static double CONSUMPTION_VIDEO = 283;
    private static double CONSUMPTION_IDLE = 6;


    /**
     * Per-feature draws added in getConsumption when the matching mode column is 1; the two
     * backlight values bound a range that brightness interpolates.
     */
    private static double CONSUMPTION_NETWORK = 6;
    private static double CONSUMPTION_MOBILEDATA = 10;
    private static double CONSUMPTION_WIFI = 15;
    private static double CONSUMPTION_GPS =15;
    private static double CONSUMPTION_BACKLIGHT_0 = 30;
    private static double CONSUMPTION_BACKLIGHT_100 = 400;
    private static double CONSUMPTION_LOCKWAITING_RATIO = 1;
    private static double CONSUMPTION_FEEDBACK = 5;
    private static double CONSUMPTION_BLUETOOTH = 15;
    private static double CONSUMPTION_AUTOSYNC = 10;
	private static double continuationRatio = 0.05;// 通话、上网、视频、音乐使用留存的比例
	private static double awakeRatio = 0.3;// 待机时长的比例
	private static String consumptionValues = null;
	private static final int consumptionCount = 17;

    /**
     * Indexed by the OPERATION_* codes 0 to 3; it holds copies of the values, so it must be
     * rebuilt after the fields are overridden.
     */
    private static double[] consumptionArray = {CONSUMPTION_CALL, CONSUMPTION_MUSIC, CONSUMPTION_INTERNET, CONSUMPTION_VIDEO, CONSUMPTION_IDLE};

    /**
     * Default capacity; the constructor only raises it to the PowerProfile value when that is
     * larger, so a reported 0 keeps 1800.
     */
    private int batteryCapacity = 1800;
    /**
     * Zero-based row in the modes cursor; -1 means unset, which makes getConsumption load it from
     * preferences.
     */
    private int powerMode = -1;
    /**
     * Cached draw of the current mode; 0 means not computed yet.
     */
    private double idleConsumption = 0.0;
    private Context mContext;

    public static RemainingTimeCalculate getInstance(Context context) {
        if (instance == null) {
            instance = new RemainingTimeCalculate(context);
        }

        return instance;
    }

    /**
     * Keeps the application context so the singleton does not hold on to the caller's context.
     */
    private RemainingTimeCalculate(Context context) {
        this.mContext = context.getApplicationContext();
        int capacity = (int) new PowerProfile(mContext).getBatteryCapacity();
        if (capacity > batteryCapacity)
        {
        	batteryCapacity = capacity;
        }
        initConsumption();
    }

	private void initConsumption() {
		// The parsed string is static, so the customization value is read once per process.
		if (consumptionValues == null) {
			consumptionValues = XmlParseUtils.parseCustomizeFile(COMSUMPTION_KEY);
		}
		if (consumptionValues != null) {
			String[] cValues = consumptionValues.split(";");
			// Fields are taken by position, so the string needs exactly 17 entries in the order
			// assigned below; any other count leaves all defaults. If one value fails to parse,
			// the fields before it keep their new values and the later ones keep theirs.
			if (cValues.length == consumptionCount) {
				try {
					CONSUMPTION_CALL = Double.valueOf(cValues[0]);
					CONSUMPTION_MUSIC = Double.valueOf(cValues[1]);
					CONSUMPTION_INTERNET = Double.valueOf(cValues[2]);
					CONSUMPTION_VIDEO = Double.valueOf(cValues[3]);
					CONSUMPTION_IDLE = Double.valueOf(cValues[4]);
					CONSUMPTION_NETWORK = Double.valueOf(cValues[5]);
					CONSUMPTION_MOBILEDATA = Double.valueOf(cValues[6]);
					CONSUMPTION_WIFI = Double.valueOf(cValues[7]);
					CONSUMPTION_GPS = Double.valueOf(cValues[8]);
					CONSUMPTION_BACKLIGHT_0 = Double.valueOf(cValues[9]);
					CONSUMPTION_BACKLIGHT_100 = Double.valueOf(cValues[10]);
					CONSUMPTION_LOCKWAITING_RATIO = Double.valueOf(cValues[11]);
					CONSUMPTION_FEEDBACK = Double.valueOf(cValues[12]);
					CONSUMPTION_BLUETOOTH = Double.valueOf(cValues[13]);
					CONSUMPTION_AUTOSYNC = Double.valueOf(cValues[14]);
					continuationRatio = Double.valueOf(cValues[15]);
					awakeRatio = Double.valueOf(cValues[16]);
				} catch (Exception e) {
				}
				consumptionArray = new double[] {CONSUMPTION_CALL, CONSUMPTION_MUSIC, CONSUMPTION_INTERNET, CONSUMPTION_VIDEO, CONSUMPTION_IDLE};
			}
		}
	}

    public void setBatteryCapacity(int capacity) {
        batteryCapacity = capacity;
    }

    /**
     * Takes a one-based mode id, as stored under current_mode_id, and converts it to a cursor row:
     * mode 4 selects row 3.
     */
    public void setPowerMode(int mode) {
        powerMode = mode - 1;
        idleConsumption = getConsumption();
    }
    /**
     * Uses mode id 4 (row 3) when no mode is stored; unlike setPowerMode it does not refresh
     * idleConsumption.
     */
    public void loadPowerMode(){
    	SharedPreferences mModeSettings = mContext.getSharedPreferences("powermanager", Context.MODE_PRIVATE);
    	int id = mModeSettings.getInt("current_mode_id", 4);
    	powerMode = id - 1;
    }

    public double getOperationTime(int batteryLevel, int operation) {
        double time = 0;
        // The product is divided as integers before widening to double, so the fraction is
        // dropped: 1800 * 57 / 100 gives 1026.
        double battery = batteryCapacity * batteryLevel / 100;
        double tmpConsumption = 0;
        // Idle adds nothing here because the idle base is already the starting value inside
        // getConsumption.
        if(operation != OPERATION_IDLE){
            tmpConsumption = consumptionArray[operation];
        }
        // Computes the mode draw lazily on first use when setPowerMode has not run.
        if(idleConsumption <= 0){
        	idleConsumption = getConsumption();
        }
        // With defaults, 50% of 1800 is 900; internet 246 plus an idle draw of 6 gives 252, so the
        // result is about 3.57.
        tmpConsumption += idleConsumption;
        if(tmpConsumption > 0){
            time = battery / tmpConsumption;
        }
        return time;
    }

    /**
     * Starts from CONSUMPTION_IDLE and adds the cost of each feature flagged 1 in the current mode
     * row; if that row cannot be reached, the bare idle base is returned.
     */
    public double getConsumption() {
        Cursor cursor = null;
        double consumption = CONSUMPTION_IDLE;
        try {
            cursor = mContext.getContentResolver().query(
                    Modes.ModeColumns.CONTENT_URI, null, null, null, null);

            // An out-of-range or unset row index is replaced by the id stored in preferences
            // before the cursor is positioned.
            if (cursor.getCount() > powerMode && powerMode >= 0) {
            } else {
				loadPowerMode();
            }

            if (!cursor.moveToPosition(powerMode)) {
                return consumption;
            }

            boolean n_network = cursor.getInt(cursor.getColumnIndexOrThrow("base_net")) == 1;
            if (n_network) {
                consumption += CONSUMPTION_NETWORK;
                if(debug){
				    android.util.Log.d(TAG, "consumption + CONSUMPTION_NETWORK:" + CONSUMPTION_NETWORK);
                }
            }

            boolean net_data = cursor.getInt(cursor.getColumnIndexOrThrow("net_data")) == 1;
            if (net_data) {
                consumption += CONSUMPTION_MOBILEDATA;
                if(debug){
				    android.util.Log.d(TAG, "consumption + CONSUMPTION_MOBILEDATA:" + CONSUMPTION_MOBILEDATA);
                }
            }

            boolean wifi = cursor.getInt(cursor.getColumnIndexOrThrow("wifi")) == 1;
            if (wifi) {
                consumption += CONSUMPTION_WIFI;
                if(debug){
				    android.util.Log.d(TAG, "consumption + CONSUMPTION_WIFI:" + CONSUMPTION_WIFI);
                }
            }
            boolean gps = cursor.getInt(cursor.getColumnIndexOrThrow("gps")) == 1;
            if (gps) {
                consumption += CONSUMPTION_GPS;
                if(debug){
				    android.util.Log.d(TAG, "consumption + CONSUMPTION_GPS:" + CONSUMPTION_GPS);
                }
            }

            double ratio = 0;
            int time_out = cursor.getInt(cursor.getColumnIndexOrThrow("timeout"));

            if(debug){
			    android.util.Log.d(TAG, "consumption timeout:" + time_out);          
            }
            // Timeouts outside 1 to 1800000 leave ratio at 0, which removes the backlight term
            // entirely.
            if (time_out > 0 && time_out <= 1800000) {
                // With defaults, a timeout of 60000 gives 60000 / 540000, about 0.11; any timeout
                // of 540000 or more is capped at 1.
                ratio = CONSUMPTION_LOCKWAITING_RATIO * time_out / (1800000 * awakeRatio);
                if(ratio > 1){
                    ratio = 1;
                }
            }

            int backLight = cursor.getInt(cursor.getColumnIndexOrThrow("brightness"));
            android.util.Log.e(TAG, "consumption backLight:" + backLight);   
            // Automatic brightness is costed at the midpoint of the backlight range: 30 + 370 / 2
            // = 215, scaled by ratio.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("brightness_auto")) == 1) {
                consumption += (CONSUMPTION_BACKLIGHT_0 + (CONSUMPTION_BACKLIGHT_100 - CONSUMPTION_BACKLIGHT_0) / 2D) * ratio;
            	android.util.Log.e(TAG, "consumption + CONSUMPTION_BACKLIGHT:" + (CONSUMPTION_BACKLIGHT_0 + (CONSUMPTION_BACKLIGHT_100 - CONSUMPTION_BACKLIGHT_0) / 2D) * ratio);
            } else if (backLight >= 0) {
                // Manual brightness on a 0 to 255 scale interpolates linearly: 128 gives 30 + 370
                // * 128 / 255, about 215.7, scaled by ratio; a negative value adds nothing.
                consumption += (CONSUMPTION_BACKLIGHT_0 + (CONSUMPTION_BACKLIGHT_100 - CONSUMPTION_BACKLIGHT_0) * backLight / 255D) * ratio;
                if(debug){
                    android.util.Log.d(TAG, "consumption + CONSUMPTION_BACKLIGHT:" + (CONSUMPTION_BACKLIGHT_0 + (CONSUMPTION_BACKLIGHT_100 - CONSUMPTION_BACKLIGHT_0) * backLight / 255D) * ratio);
                }
            }

            boolean feedback = cursor.getInt(cursor.getColumnIndexOrThrow("feedback")) == 1;
            if (feedback) {
                consumption += CONSUMPTION_FEEDBACK;
				android.util.Log.d(TAG, "consumption + CONSUMPTION_FEEDBACK:" + CONSUMPTION_FEEDBACK);
            }

            boolean bluetooth = cursor.getInt(cursor.getColumnIndexOrThrow("bluetooth")) == 1;
            if (bluetooth) {
                consumption += CONSUMPTION_BLUETOOTH;
                if(debug){
				    android.util.Log.d(TAG, "consumption + CONSUMPTION_BLUETOOTH:" + CONSUMPTION_BLUETOOTH);
                }
            }

            boolean autoSync = cursor.getInt(cursor.getColumnIndexOrThrow("sync")) == 1;
            if (autoSync) {
                consumption += CONSUMPTION_AUTOSYNC;
                if(debug){
				    android.util.Log.d(TAG, "consumption + CONSUMPTION_AUTOSYNC:" + CONSUMPTION_AUTOSYNC);
                }
            }


            if(debug){
			    android.util.Log.e(TAG, "jdoe debug consumption:" + consumption);
            }

        } finally {
            // Closes the cursor on every exit, including the early return when the row is missing.
            if (cursor != null)
                cursor.close();
        }
        return consumption;
    }

	/**
	 * Overall estimate: the idle draw plus a continuationRatio share of the four activity draws.
	 * With defaults, (200 + 43 + 246 + 283) * 0.05 = 38.6; with an idle draw of 6, a charge of 900
	 * lasts about 20.2.
	 */
	public double getRemainingTime(int batteryLevel) {

		double time = 0;
		// Drops the fraction with integer division, as in getOperationTime.
		double battery = batteryCapacity * batteryLevel / 100;
		if (idleConsumption <= 0)
			idleConsumption = getConsumption();
		if (idleConsumption > 0)
			time = battery
					/ (idleConsumption
							+ (CONSUMPTION_CALL + CONSUMPTION_MUSIC
									+ CONSUMPTION_INTERNET + CONSUMPTION_VIDEO)
							* continuationRatio);
		return time;
	}
}
