package com.talletia.heartyservice.mainui.shortcutpanel;

/**
 * A place of the shortcut panel a dragged item can be dropped on.
 */
public interface DropTarget {

    /** What is being dragged, and from where. */
    class DragObject {
        public int x = -1;
        public int y = -1;
        public Object dragInfo = null;
        public DragSource dragSource = null;
    }
}
