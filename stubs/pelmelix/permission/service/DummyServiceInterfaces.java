// Stand-in for the security-engine SDK's table of the system services it intercepts: each holder names the service's binder descriptor and its transaction codes, read from the platform's own Stub classes (null / -1 where this platform lacks them).
package pelmelix.permission.service;

import java.lang.reflect.Field;

final class DummyServiceInterfaces {
    private DummyServiceInterfaces() {
    }

    /** The Stub's DESCRIPTOR, or null when the platform has no such service interface. */
    static String descriptor(String stub) {
        try {
            return (String) field(stub, "DESCRIPTOR").get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The Stub's TRANSACTION_ code of that method, or -1 when the platform has no such call. */
    static int code(String stub, String method) {
        try {
            return field(stub, "TRANSACTION_" + method).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    private static Field field(String stub, String name) throws Exception {
        Field field = Class.forName(stub).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static final class ActivityManager {
        private static final String STUB = "android.app.IActivityManager$Stub";
        static final String DESCRIPTOR = descriptor(STUB);
        static final int getContentProvider = code(STUB, "getContentProvider");
        static final int startActivity = code(STUB, "startActivity");
        static final int startService = code(STUB, "startService");
        static final int forceStopPackage = code(STUB, "forceStopPackage");
    }

    /** Its service is unnamed in the callers and has no counterpart here: not registered. */
    static final class Message {
        static final String DESCRIPTOR = null;
        static final int stringListCall = -1;
        static final int secondStringListCall = -1;
        static final int stringCall = -1;
        static final int voidCall = -1;
        static final int secondVoidCall = -1;
        static final int intCall = -1;
        static final int secondIntCall = -1;
        static final int thirdIntCall = -1;
    }

    static final class Location {
        private static final String STUB = "android.location.ILocationManager$Stub";
        static final String DESCRIPTOR = descriptor(STUB);
        static final int requestLocationUpdates = code(STUB, "requestLocationUpdates");
    }

    static final class Phone {
        private static final String STUB = "com.android.internal.telephony.ITelephony$Stub";
        static final String DESCRIPTOR = descriptor(STUB);
        static final int call = code(STUB, "call");
        static final int dial = code(STUB, "dial");
        static final int endCall = code(STUB, "endCall");
        static final int answerRingingCall = code(STUB, "answerRingingCall");
        static final int silenceRinger = code(STUB, "silenceRinger");
    }

    static final class DeviceInfo {
        private static final String STUB = "com.android.internal.telephony.IPhoneSubInfo$Stub";
        static final String DESCRIPTOR = descriptor(STUB);
        static final int getDeviceId = code(STUB, "getDeviceId");
        static final int getSubscriberId = code(STUB, "getSubscriberId");
        static final int getLine1Number = code(STUB, "getLine1Number");
        /** The SIM serial number is the ICC serial number. */
        static final int getSimSerialNumber = code(STUB, "getIccSerialNumber");
    }

    static final class Sms {
        private static final String STUB = "com.android.internal.telephony.ISms$Stub";
        static final String DESCRIPTOR = descriptor(STUB);
        static final int getAllMessagesFromIccEf = code(STUB, "getAllMessagesFromIccEf");
        static final int sendData = code(STUB, "sendData");
        static final int sendText = code(STUB, "sendText");
        static final int sendMultipartText = code(STUB, "sendMultipartText");
    }

    static final class Network {
        private static final String STUB = "android.net.wifi.IWifiManager$Stub";
        static final String DESCRIPTOR = descriptor(STUB);
        static final int getConnectionInfo = code(STUB, "getConnectionInfo");
    }
}
