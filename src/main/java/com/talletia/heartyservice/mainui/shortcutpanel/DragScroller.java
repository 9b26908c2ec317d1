package com.talletia.heartyservice.mainui.shortcutpanel;

/**
 * Represents a drag event that can be scrolled.
 * 
 */
public interface DragScroller {
    // return true if the event has been handled and should not propagate
    // to other listeners
    public boolean onEnterScrollArea(int x, int y, int direction);

    // return true if the event has been handled and should not propagate
    // to other listeners
    public boolean onExitScrollArea();

    /**
     * Scroll commands sent to the implementer. The meaning of the direction value passed to
     * onEnterScrollArea is set by the callers and implementers.
     */
    public void scrollLeft();

    public void scrollRight();
}
