package com.talletia.heartyservice.mainui.shortcutpanel;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 * 
 */
public interface DragSource {

    /**
     * Handles an event that originated at this DragSource.
     */
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success,
            boolean isFlingToDelete);

    /**
     * Whether this source supports flinging an item off screen to delete it.
     */
    public boolean supportsFlingToDelete();
    
    /**
     * Handle and event that occured when the user flings an item off screen.
     */
    public void onFlingToDeleteCompleted();
}
