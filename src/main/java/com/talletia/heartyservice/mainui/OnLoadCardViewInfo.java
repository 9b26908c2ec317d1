package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Card view interface
 *
 */

public interface OnLoadCardViewInfo {
    /**
     * Card type codes returned by getCardViewType.
     */
    int TYPE_NORMAL= 0;
    int TYPE_PERMANENT = 1;
    int TYPE_APP_LOCKER = 2;
    int TYPE_TEST = 3;

    Drawable getItemIcon();
    String getTitle();
    String getMessage();
    String getButtonText();
    String getItemAddition();
    void onClick(Context context);
    void setWatched(boolean isWatched);
    boolean isWatched();
    /**
     * Whether the card should currently be displayed at all.
     */
    boolean needShow();
    int getCardViewType();
    ArrayList<Drawable> getNeedLockedApps();
    String getCommentsAfterBeingWatched();
    boolean isHandled();

    /**
     * the color is the left color block
     * @return the color of leftBg for this item
     */
    int getItemLeftBgColor();
}
