/*
 * Serves the module table to callers as a read-only content provider. query fetches the stored
 * rows with a fixed column list and copies them into an in-memory cursor of six columns. For each
 * row it picks the Chinese or the English title and subtitle from the default locale at query
 * time. insert, update, delete and getType change nothing. The rows themselves come from
 * ModulesInfoDBHelper.
 */
package com.talletia.heartyservice.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;

public class ModulesInfoProvider extends ContentProvider {
    public static final String TAG = "ModulesInfoProvider";
    public static final String AUTHORITY_MODULES_INFO = "com.talletia.heartyservice.modules.infos";
    private static final int ALL = 0;
    /**
     * The table path is registered here, but query never consults the matcher, so the URI passed
     * in does not change the result.
     */
    private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * These are the columns query returns. title and sub_title hold whichever language handleQuery
     * picks, and key_words is not among them.
     */
    private static final String[] COLUMN_NAMES = new String[]{
            "title", "sub_title", "module_icon", "module_intent", "package_name", "class_name"
    };

    private ModulesInfoDBHelper mHelper;

    static {
        mUriMatcher.addURI(AUTHORITY_MODULES_INFO, ModulesInfoDBHelper.TAB_NAME, ALL);
    }

    @Override
    public boolean onCreate() {
        // getInstance constructs the helper if needed, which opens the database, so the table
        // exists by the time this returns; the result is true unless that construction throws.
        mHelper = ModulesInfoDBHelper.getInstance();
        Log.i(TAG, "Robin module mHelper = " + mHelper);
        return mHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The column list is fixed whatever projection is given. selection, selectionArgs and
        // sortOrder go straight to SQLite, so a selection may name any stored column, key_words
        // included.
        return handleQuery(queryInner(projection, selection, selectionArgs, sortOrder));
    }

    // Maps the stored rows to localized columns based on the current default language
    private Cursor handleQuery(Cursor cursor) {
        MatrixCursor newCursor = new MatrixCursor(COLUMN_NAMES);
        boolean bZh = false;
        // The language is decided on each query from the process default locale, so a language
        // change shows in the next query without rewriting the table; for a zh_CN default the
        // language is "zh" and the rows carry title_cn.
        String language = Locale.getDefault().getLanguage();
        bZh = language.contains("zh") ? true : false;
        Log.i(TAG, "Robin handleQuery bZh = " + bZh + ", default = " + language);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title_cn = cursor.getString(cursor.getColumnIndex(ModulesInfoDBHelper.TITLE_CN));
                String title_en = cursor.getString(cursor.getColumnIndex(ModulesInfoDBHelper.TITLE_EN));
                String sub_title_cn = cursor.getString(cursor.getColumnIndex(ModulesInfoDBHelper.SUB_TITLE_CN));
                String sub_title_en = cursor.getString(cursor.getColumnIndex(ModulesInfoDBHelper.SUB_TITLE_EN));
                String pkgName = cursor.getString(cursor.getColumnIndex(ModulesInfoDBHelper.PACKAGE_NAME));
                String className = cursor.getString(cursor.getColumnIndex(ModulesInfoDBHelper.CLASS_NAME));
                String intent = cursor.getString(cursor.getColumnIndex(ModulesInfoDBHelper.MODULE_INTENT));
                byte[] icon = cursor.getBlob(cursor.getColumnIndex(ModulesInfoDBHelper.MODULE_ICON));
                Log.i(TAG, "Robin handleQuery pkg = " + pkgName + ", class = " + className);
                newCursor.addRow(
                        bZh ? new Object[]{title_cn, sub_title_cn, icon, intent, pkgName, className}
                                : new Object[]{title_en, sub_title_en, icon, intent, pkgName, className });
            }
            // The source cursor is closed after copying, and the caller owns only the returned
            // MatrixCursor, which is empty when nothing matched or the query returned null.
            cursor.close();
        }
        return newCursor;
    }

    private Cursor queryInner(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.i(TAG, "Robin module query Inner ");
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor c = db.query(ModulesInfoDBHelper.TAB_NAME, new String[]{
                        ModulesInfoDBHelper.KEY_WORDS,
                        ModulesInfoDBHelper.TITLE_CN, ModulesInfoDBHelper.TITLE_EN,
                        ModulesInfoDBHelper.SUB_TITLE_CN, ModulesInfoDBHelper.SUB_TITLE_EN,
                        ModulesInfoDBHelper.MODULE_ICON, ModulesInfoDBHelper.MODULE_INTENT,
                        ModulesInfoDBHelper.PACKAGE_NAME, ModulesInfoDBHelper.CLASS_NAME,
                },
                selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            Log.i(TAG, "Robin module cursor.size = " + c.getCount());
        }
        return c;
    }

    /**
     * Nothing is written through this provider: insert returns null, delete and update report zero
     * rows, and getType gives no MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
