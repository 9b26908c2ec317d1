/*
 * A single no-argument callback; it carries no result, only completion.
 */
package com.zendalia.ssp.base.core.frame.listeners;

/**
 * 一批监播发送结束时回调
 */
public interface TrackerTaskListener {
    void onTrackersReturn();
}
