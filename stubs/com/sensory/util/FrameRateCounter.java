// Stand-in for the face SDK's (com.sensory) frame-rate counter over a time window.
package com.sensory.util;

public class FrameRateCounter {
    private final int windowMillis;

    public FrameRateCounter(int windowMillis) {
        this.windowMillis = windowMillis;
    }
}
