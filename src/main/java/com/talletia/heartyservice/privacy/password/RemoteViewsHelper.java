/*
 * Makes the drop-down row for an autofill suggestion: the platform's one-line list item layout,
 * with the given label in its text view. The auth and no-auth variants produce identical rows.
 */
package com.talletia.heartyservice.privacy.password;

import android.widget.RemoteViews;

/**
 * The rows the autofill drop-down shows.
 */
public final class RemoteViewsHelper {
    private RemoteViewsHelper() {
    }

    public static RemoteViews viewsWithAuth(String packageName, String text) {
        return simpleRemoteViews(packageName, text);
    }

    public static RemoteViews viewsWithNoAuth(String packageName, String text) {
        return simpleRemoteViews(packageName, text);
    }

    private static RemoteViews simpleRemoteViews(String packageName, String text) {
        RemoteViews presentation = new RemoteViews(packageName, android.R.layout.simple_list_item_1);
        presentation.setTextViewText(android.R.id.text1, text);
        return presentation;
    }
}
