/*
 * Holds shared constants for the statistics SDK: AES key and IV pieces, the default collector URL
 * and device id, timing limits, send flags per record kind, and enums for record types and result
 * codes.
 */
package com.talletia.statistics.sdk.comm;

public final class ConstantDefine {
    public static final String AES_KEY_A = "KEYPART1";
    public static final String AES_KEY_B = "KEYPART2";
    public static final String AES_IV_A = "84qIhog8bk";
    public static final String AES_IV_B = "47026T";
    public static final String AES_VERSION_CODE = "00521";
    
    public static String defualtUrl = "https://collector.example:443/dc";
    public static String defualtIMEI = "999999999999999";
    public static String ALI_VERSION = "aliveversion";
    
    /**
     * Unlike the final constants around them, these static fields can be reassigned at runtime.
     */
    public static int sessionTime = 30000;
    public static int recordCapacity = 10000;
    
    /**
     * 1*60*60*24 = 86400, the number of seconds in a day.
     */
    public static final int SDK_INTERNAL = 1*60*60*24;
    
    public static final String NO_SEND_FLAG = "ns";
    public static final String LAUNCH_SEND_FLAG = "la";
    public static final String EVENT_SEND_FLAG = "ev";
    public static final String EXCEPTION_SEND_FLAG = "ex";
    public static final String PV_SEND_FLAG = "pv";
    
    public static final int HTTP_OK = 200;
    public enum RecordType {
        /**
         * Each record type carries the lowercase string used for it; DAILY's "daily" is also the
         * preference key under which PrefercenUtil stores the daily string.
         */
        DEVICE("device"), PAGEVIEW("pv"), LAUNCH("launch"), EVENT("event"), EXCEPTION("exception"), DAILY("daily");
        private final String mTypeValue;

        RecordType(String typeValue) {
            this.mTypeValue = typeValue;
        }

        public String getTypeValue() {
            return mTypeValue;
        }
    }
    public enum RESULT {
    	OK(1), ERR(-1),EMP(0),BUSY(9);
    	private final int result;

    	RESULT(int res) {
            this.result = res;
        }

        public int getResultValue() {
            return result;
        }
    }
}
