/** Stand-in for the antivirus engine SDK's virus-definition info (engine not available). */
package com.avast.android.sdk.engine;

import java.util.Date;

public class VpsInformation {
    /** Creation time of the definitions. */
    public Date gmtCreateTime;

    /** Version of the engine stand-in; it carries no definitions. */
    public static String getVersion() {
        return "stand-in";
    }
}
