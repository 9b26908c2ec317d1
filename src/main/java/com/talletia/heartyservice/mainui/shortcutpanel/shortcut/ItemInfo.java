/*
 * Holds one shortcut panel entry: its id, grid cell and span, container, screen, launch intent,
 * title, icons and a cached notice count. Copies made with the package-private constructor take
 * only the id, intent, cell, span, screen, type and container; every other field keeps its
 * default. The static helpers turn a Bitmap into PNG bytes and store them in the icon column of a
 * ContentValues row.
 */
package com.talletia.heartyservice.mainui.shortcutpanel.shortcut;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talletia.heartyservice.indicator.NoticeProvider;
import com.talletia.heartyservice.mainui.shortcutpanel.HeartyServiceProviderSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ItemInfo implements NoticeProvider.NotifyCallback {
    /**
     * Sentinel for an item with no id yet; a new item's id starts at this value.
     */
    public static final int NO_ID = -1;

    /**
     * Style value: GridView.
     */
    public static final int STYLE_GRID = 0;

    /**
     * Style value: ListView.
     */
    public static final int STYLE_LIST = 1;

    /**
     * Display style of the item: STYLE_GRID or STYLE_LIST.
     */
    public int displayStyle = STYLE_GRID;

    /**
     * Indicates whether to render the grid style item background.
     */
    public boolean needBg = false;

    /**
     * The id of this item
     */
    public long id = NO_ID;

    public int iconColor;

    public int dropPos[] = null;

    public int index;

    /**
     * Title of the item
     */
    public CharSequence title;

    /**
     * Intent (that we launch)
     */
    public Intent intent;

    public int itemType;

    public long container = -100L;

    public int screen = 0;

    public int cellX = -1;

    public int cellY = -1;

    public int spanX = 1;

    public int spanY = 1;

    protected NoticeProvider NP;
    public int minSpanX = 1;

    public int minSpanY = 1;

    public boolean isGesture = false;

    /**
     * Stays -1 until something assigns it; getNotifyCount returns it as is.
     */
    public int cachedNotifyCount = -1;

    public Drawable icon;

    public boolean newVersion = false;

    public Drawable logo;


    /**
     * Only this constructor fetches the NoticeProvider singleton.
     */
    public ItemInfo() {
        NP = NoticeProvider.getInstance();
    }

    /**
     * Does not call the no-arg constructor, so NP stays null in a copy, and title, icon, style and
     * other fields are not copied.
     */
    ItemInfo(ItemInfo info) {
        id = info.id;
        intent = info.intent;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        screen = info.screen;
        itemType = info.itemType;
        container = info.container;
    }

    /**
     * Empty callback body; items that react to notice changes must override it.
     */
    @Override
    public void updateNotice() {
    }

    /**
     * Prefers the intent's explicit package and falls back to its component's package. Returns ""
     * for a null intent or when neither is set, so callers never get null.
     */
    static String getPackageName(Intent intent) {
        if (intent != null) {
            String packageName = intent.getPackage();
            if (packageName == null && intent.getComponent() != null) {
                packageName = (intent.getComponent()).getPackageName();
            }
            if (packageName != null) {
                return packageName;
            }
        }
        return "";
    }

    public int getNotifyCount() {
        return cachedNotifyCount;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * The width*height*4 size is only the stream's starting capacity: a 48x48 bitmap starts at
     * 9216 bytes, and the PNG may be smaller. Returns null if the stream throws, and a null bitmap
     * throws at getWidth.
     */
    static byte[] flattenBitmap(Bitmap bitmap) {
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        byte[] result = null;
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            result = out.toByteArray();
        } catch (IOException e) {
            Log.w("Favorite", "Could not write icon");
        }
        return result;
    }

    /**
     * Leaves values untouched when bitmap is null. Otherwise it stores whatever flattenBitmap
     * returns, null included.
     */
    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            values.put(HeartyServiceProviderSettings.Favorites.ICON, flattenBitmap(bitmap));
        }
    }

    void unbind() {
    }

    /**
     * Dereferences intent directly, so the intent must be set first or a NullPointerException
     * follows.
     */
    public ComponentName getComponent() {
        return intent.getComponent();
    }

    @Override
    public String toString() {
        return "Item(id=" + this.id + " type=" + this.itemType
                + " container=" + this.container + " screen=" + screen
                + " cellX=" + cellX + " cellY=" + cellY
                + " spanX=" + spanX + " spanY=" + spanY
                + " isGesture=" + isGesture + " dropPos=" + dropPos
                + " title=" + title
                + " cachedNotifyCount=" + cachedNotifyCount + ")";
    }
}
