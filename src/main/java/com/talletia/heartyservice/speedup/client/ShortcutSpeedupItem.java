/*
 * A speed-up list entry that also records the app's package name, whether it is running or closed,
 * and whether it is a background or allow-listed app.
 */
package com.talletia.heartyservice.speedup.client;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.speedup.SpeedupListItem;

public class ShortcutSpeedupItem extends SpeedupListItem {

    public static final int STATE_RUNNING = 0X0002;

    public static final int STATE_CLOSED = 0X0003;

    public static final int TYPE_BACKGROUD_APP = 0x00;

    public static final int TYPE_WHITE_LIST_APP = 0x01;

    public String pkgName;

    /**
     * New items start as a running background app until setType or a direct assignment changes
     * them.
     */
    public int type = TYPE_BACKGROUD_APP;

    public int state = STATE_RUNNING;

    public ShortcutSpeedupItem(String refName, Drawable appIcon, Drawable stateIcon, Object tag) {
        super(refName, appIcon, stateIcon, tag);
    }

    public void setType(int type) {
        this.type = type;
    }

}
