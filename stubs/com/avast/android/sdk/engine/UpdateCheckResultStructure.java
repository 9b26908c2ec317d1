/** Stand-in for the antivirus engine SDK's update-check result (engine not available). */
package com.avast.android.sdk.engine;

public class UpdateCheckResultStructure {

    public enum UpdateCheck {
        RESULT_UPDATE_AVAILABLE,
        RESULT_UP_TO_DATE,
        RESULT_CONNECTION_PROBLEMS
    }

    public final UpdateCheck checkResult;

    public UpdateCheckResultStructure(UpdateCheck checkResult) {
        this.checkResult = checkResult;
    }
}
