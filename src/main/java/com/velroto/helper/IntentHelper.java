/*
 * Static helpers that build an implicit or explicit Intent from string parts, check whether any
 * activity resolves it, and start it with an optional title extra.
 */
package com.velroto.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class IntentHelper {

    public static boolean matchIntent(Context context, Intent intent) {
        // A null intent gives false; otherwise true only when the package manager resolves an
        // activity that supports the default category.
        return intent == null ? false : context
                .getApplicationContext()
                .getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static Intent createIntent(String action, String category, String data, String type,
                                      String pkg) {
        Intent in = new Intent();
        if (!TextUtils.isEmpty(action)) {
            in.setAction(action);
        }
        if (!TextUtils.isEmpty(category)) {
            in.addCategory(category);
        }
        // setData and setType each clear the other field, so when both are given they must be set
        // together through setDataAndType.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(type)) {
            // The fixed prefix is stripped before parsing, so only the remainder becomes the URI.
            in.setDataAndType(Uri.parse(data.replace("yulorepage-list:", "")), type);
        } else {
            if (!TextUtils.isEmpty(data)) {
                in.setData(Uri.parse(data.replace("yulorepage-list:", "")));
            }
            if (!TextUtils.isEmpty(type)) {
                in.setType(type);
            }
        }
        if (!TextUtils.isEmpty(pkg)) {
            in.setPackage(pkg);
        }
        return in;
    }

    public static void startActivity(Context context, Intent intent, String title) {
        // Any failure, such as no matching activity, is printed and swallowed, so callers get no
        // signal.
        try {
            if (!TextUtils.isEmpty(title)) {
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                intent.putExtras(bundle);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
