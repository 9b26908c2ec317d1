/*
 * Callback SinkFrameLayout uses to report its sink offset and gate dragging.
 */
package com.talletia.heartyservice.mainui.sink;

public interface ISinkListener {
    void sinkDistanceY(float distance);

    boolean isToolbarExist();

    void setMaxSinkHeight(int maxSinkHeight);
}
