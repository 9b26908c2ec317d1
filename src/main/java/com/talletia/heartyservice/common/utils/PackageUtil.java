/*
 * Inspects an APK archive on disk without installing it. getPackageInfo parses it with the hidden
 * PackageParser, and getAppSnippet loads its label and icon through an ApplicationInfo pointed at
 * the file. initSnippetForNewApp then copies that label and icon into a list item.
 */
package com.talletia.heartyservice.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talletia.heartyservice.apksmanager.AbstractListItem;

import java.io.File;

/**
 * Reads the package, label and icon of an APK archive.
 */
public class PackageUtil {
    private static final String TAG = "PackageUtil";

    /** Label and icon of an archive. */
    public static class AppSnippet {
        CharSequence label;
        Drawable icon;

        public AppSnippet(CharSequence label, Drawable icon) {
            this.label = label;
            this.icon = icon;
        }

        public CharSequence getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }
    }

    /** The parsed archive, or null when it can't be parsed. */
    public static PackageParser.Package getPackageInfo(File sourceFile) {
        try {
            PackageParser parser = new PackageParser();
            // Any failure, including a missing or corrupt file, is logged and turned into null by
            // the catch below.
            return parser.parsePackage(sourceFile, 0);
        } catch (Exception e) {
            Log.w(TAG, "getPackageInfo " + sourceFile + " " + e);
            return null;
        }
    }

    public static AppSnippet getAppSnippet(Context context, ApplicationInfo appInfo, File sourceFile) {
        String path = sourceFile.getAbsolutePath();
        // Pointing both source paths at the archive makes loadLabel and loadIcon read the
        // archive's own resources; the passed ApplicationInfo is changed in place.
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        PackageManager pm = context.getPackageManager();
        CharSequence label = appInfo.loadLabel(pm);
        // Falls back to the file name, such as "app.apk".
        if (label == null) {
            label = sourceFile.getName();
        }
        return new AppSnippet(label, appInfo.loadIcon(pm));
    }

    public static void initSnippetForNewApp(Context context, AppSnippet snippet, AbstractListItem item) {
        // A null label leaves the item's name null instead of throwing.
        item.setAppName(snippet.label == null ? null : snippet.label.toString());
        item.setAppIcon(snippet.icon);
    }
}
