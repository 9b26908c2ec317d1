package com.talletia.heartyservice.mainui.shortcutpanel;

/**
 * Drives a drag of the shortcut panel; the main screen has none, so none is made.
 */
public class DragController {
}
