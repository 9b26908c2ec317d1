/*
 * Owns the single SQLite file that holds the autofill tables and the one AutofillDao that reads
 * and writes them. getInstance builds it lazily from the application context, and every caller
 * shares it.
 */
package com.talletia.heartyservice.privacy.password.data.source.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.password.data.source.local.dao.AutofillDao;

/**
 * The autofill database: saved datasets, their fields and each package's prompt state.
 */
public class AbstractAutofillDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "AutofillSample.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Set by getInstance under the class lock, so concurrent first calls still create only one
     * helper.
     */
    private static AbstractAutofillDatabase sInstance;
    private final AutofillDao mAutofillDao;

    private AbstractAutofillDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The DAO keeps this helper, so DAO calls and direct helper use open the same database.
        mAutofillDao = new AutofillDao(this);
    }

    public static synchronized AbstractAutofillDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new AbstractAutofillDatabase(HeartyServiceApp.getContext());
        }
        return sInstance;
    }

    public AutofillDao autofillDao() {
        return mAutofillDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet.
        db.execSQL("CREATE TABLE autofill_dataset (id TEXT PRIMARY KEY NOT NULL, datasetName TEXT, "
                + "packageName TEXT)");
        // The composite key allows one field of each type per dataset. This is why AutofillDao's
        // replace overwrites a field of the same type.
        db.execSQL("CREATE TABLE filled_autofill_field (datasetId TEXT NOT NULL, fieldTypeName TEXT NOT NULL, "
                + "textValue TEXT, PRIMARY KEY (datasetId, fieldTypeName))");
        db.execSQL("CREATE TABLE PackageNameSet (packageName TEXT PRIMARY KEY NOT NULL, state INTEGER, "
                + "type INTEGER)");
    }

    /**
     * Raising DATABASE_VERSION calls this method, which leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
