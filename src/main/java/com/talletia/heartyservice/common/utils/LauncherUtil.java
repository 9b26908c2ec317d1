/*
 * Checks whether a home-screen favorite with exactly the given title exists by querying known
 * launcher settings providers in turn until one answers.
 */
package com.talletia.heartyservice.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Asks the launcher's favorites provider whether a shortcut of a title is on the home screen.
 */
public class LauncherUtil {
    private static final String TAG = "LauncherUtil";
    private static final String[] AUTHORITIES = {
            "com.android.launcher3.settings", "com.android.launcher2.settings", "com.android.launcher.settings" };

    public static boolean isShortCutExist(Context context, String title) {
        // Providers are tried in array order; the first that returns a cursor decides, even when
        // that cursor is empty.
        for (String authority : AUTHORITIES) {
            Cursor c = null;
            try {
                Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
                c = context.getContentResolver().query(uri, new String[] { "title" }, "title=?",
                        new String[] { title }, null);
                if (c != null) {
                    return c.getCount() > 0;
                }
            } catch (Exception e) {
                // A provider that refuses the query, for example for lack of permission, is logged
                // and the next one is tried.
                Log.w(TAG, "isShortCutExist " + authority + " " + e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // Reached only when no provider returned a cursor.
        return false;
    }
}
