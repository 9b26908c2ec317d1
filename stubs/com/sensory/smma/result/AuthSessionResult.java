// Stand-in for the face SDK's (com.sensory) record of one authentication session.
package com.sensory.smma.result;

import com.sensory.smma.MultiAuthenticator;
import com.sensory.smma.param.AuthParams;
import com.sensory.smma.session.ExitReason;

public class AuthSessionResult {
    private final AuthParams params;
    private ExitReason exitReason;
    private MultiAuthenticator recognizer;

    public AuthSessionResult(AuthParams params) {
        this.params = params;
    }

    public void setExitReason(ExitReason exitReason) {
        this.exitReason = exitReason;
    }

    public void setRecognizer(MultiAuthenticator recognizer) {
        this.recognizer = recognizer;
    }
}
