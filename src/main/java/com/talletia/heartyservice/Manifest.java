/*
 * Holds, as string constants in the nested permission class, the names of permissions the app
 * defines or requests. Some use the app's own package namespace and others the android.permission
 * prefix, so code can refer to them without repeating the literals.
 */
package com.talletia.heartyservice;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_SYN_SERVICE="com.tencent.tmsecure.permission.ACCESS_SYN_SERVICE";

        public static final String AUTO_FILL="com.talletia.heartyservice.permission.AUTO_FILL";

        public static final String PUSH_MESSAGE="zte.permission.PUSH_MESSAGE.b5d866f";

        public static final String READ_SETTINGS="com.talletia.heartyservice.permission.READ_SETTINGS";

        public static final String WRITE_SETTINGS="com.talletia.heartyservice.permission.WRITE_SETTINGS";

        public static final String ZTE_HEARTYSERVICE_MANAGEMENT="android.permission.ZTE_HEARTYSERVICE_MANAGEMENT";

        public static final String ZTE_HELP_SERVICE="android.permission.ZTE_HELP_SERVICE";

        public static final String ZTE_HS_INTERFACE="android.permission.ZTE_HS_INTERFACE";

        public static final String ZTE_MANAGE_NETWORK_POLICY="android.permission.ZTE_MANAGE_NETWORK_POLICY";

        public static final String ZTE_MANAGE_NOTIFICATION="android.permission.ZTE_MANAGE_NOTIFICATION";
    }
}
