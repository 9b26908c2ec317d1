/*
 * Popup menu wrapper that offers a window type setter and a positioned show call; the constructor
 * and both methods have empty bodies, so calls change nothing.
 */
package com.talletia.mifavor.widget;

import android.widget.PopupMenu;

public class PopupMenuMifavor {
    public static final int TYPE_DISPLAY_OVERLAY = 2026; // value of WindowManager.LayoutParams.TYPE_DISPLAY_OVERLAY

    public PopupMenuMifavor(PopupMenu popupMenu) {

    }

    public void setPopupWindowType(int type) {

    }

    public void show(int toX, int toY) {

    }
}
