/*
 * Resolves id names from the android framework package to view ids through
 * Resources.getIdentifier, caching each result in mMap by name, and finds the matching view in an
 * Activity.
 */
package com.talletia.mifavor.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

public class Identifiers {
    public static final String TAG = "Identifiers";
    private static HashMap<String, Integer> mMap = new HashMap<>();

    private Identifiers() {
    }

    public static final String ACTION_MODE_CLOSE_BUTTON = "action_mode_close_button";
    public static final String ACTION_BAR = "action_bar";

    public static View getView(Activity activity, String idName) {
        int id = getId(activity, idName);
        // getIdentifier yields 0 for an unknown name, so such names give null without calling
        // findViewById.
        return id > 0 ? activity.findViewById(id) : null;
    }

    public static int getId(Context context, String idName) {
        int id = 0;
        if (mMap.containsKey(idName)) {
            id = mMap.get(idName);
        } else if (context == null) {
            id = 0;
        } else {
            id = context.getResources().getIdentifier(idName, "id", "android");
            // A 0 result is cached too, so an unknown name is never looked up again, while a null
            // context returns 0 without caching.
            mMap.put(idName, id);
            Log.d(TAG, "add " + idName + " to buffer.");
        }
        return id;
    }
}
