/*
 * Plain data holder for one card: an icon with a caption, a title and message, an Intent, a type
 * flag and a list of drawables. createTestList builds sample cards from the app's own resources.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.R;

import java.util.ArrayList;

public class CardViewInfo {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_APP_LOCKER = 1;

    public Drawable itemIcon;
    public String itemAddition;

    public String title;
    public String message;

    public Intent intent;
    /**
     * Either TYPE_NORMAL or TYPE_APP_LOCKER; new cards start as TYPE_NORMAL.
     */
    public int infoType = TYPE_NORMAL;
    public ArrayList<Drawable> needLockApps;

    /**
     * Every card is filled from the same four resources, so all entries show the same content, and
     * intent and needLockApps stay null; a count of zero or less gives an empty list.
     */
    public static ArrayList<CardViewInfo> createTestList(Context ctx, int count) {

        ArrayList<CardViewInfo> infos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CardViewInfo info = new CardViewInfo();
            Resources res = ctx.getResources();
            info.itemIcon = res.getDrawable(R.drawable.app_icon);
            info.itemAddition = res.getString(R.string.app_name);
            info.title = res.getString(R.string.installed_permission_label);
            info.message =
                    res.getString(R.string.finish_hs_message);

            infos.add(info);
        }
        return infos;
    }
}
