/** Stand-in for the antivirus engine SDK's update result (engine not available). */
package com.avast.android.sdk.engine;

public class UpdateResultStructure {

    public enum UpdateResult {
        RESULT_UPDATED,
        RESULT_UP_TO_DATE,
        RESULT_CONNECTION_PROBLEMS
    }

    public final UpdateResult result;
    /** Version of the definitions after the update, null when nothing was installed. */
    public final String newVps;

    public UpdateResultStructure(UpdateResult result, String newVps) {
        this.result = result;
        this.newVps = newVps;
    }
}
