// Stand-in for the face SDK's (com.sensory) recognizer: it takes the frames but has no face model, so it recognizes no one.
package com.sensory.smma;

import com.sensory.smma.param.AuthParams;

public class MultiAuthenticator {
    private final AuthParams params;
    private boolean started;
    private Object modeDescriptor;
    private long frames;

    public MultiAuthenticator(AuthParams params) {
        this.params = params;
    }

    public synchronized void start() {
        started = true;
        frames = 0;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void setModeDescriptor(int mode, Object descriptor) {
        modeDescriptor = descriptor;
    }

    public synchronized void processData(int mode, long timeMillis, byte[] data) {
        if (!started || modeDescriptor == null) {
            throw new IllegalStateException("recognizer not started for mode " + mode);
        }
        frames++;
    }

    public AuthenticationResult getAuthenticationResult() {
        return new AuthenticationResult("");
    }
}
