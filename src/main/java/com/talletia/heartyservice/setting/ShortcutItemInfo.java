/*
 * Plain data holder for one shortcut entry: its title, logo, launch intent and pinned flag.
 */
package com.talletia.heartyservice.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ShortcutItemInfo {
    public CharSequence title;
    public int logoId;
    public Drawable logo;
    public Intent intent;
    public boolean pinned;
}
