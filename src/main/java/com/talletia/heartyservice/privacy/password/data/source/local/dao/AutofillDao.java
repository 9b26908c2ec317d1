/*
 * Stores and reads autofill data in three SQLite tables through one shared SQLiteOpenHelper: each
 * package's prompt state, the saved datasets, and the fields that belong to them. Reads either
 * hand back a raw Cursor or map rows into model objects through queryDatasets and queryFields.
 * Writes go straight to the writable database, and insertDataset wraps a dataset and its fields in
 * one transaction. Fields link to a dataset only through their datasetId column, so deleting a
 * dataset and collecting a dataset's fields both match on that id.
 */
package com.talletia.heartyservice.privacy.password.data.source.local.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.heartyservice.privacy.password.model.AutofillDataset;
import com.talletia.heartyservice.privacy.password.model.DatasetWithFilledAutofillFields;
import com.talletia.heartyservice.privacy.password.model.FilledAutofillField;
import com.talletia.heartyservice.privacy.password.model.PackageNameSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the autofill tables.
 */
public class AutofillDao {
    /**
     * The helper opens the database the first time getReadableDatabase or getWritableDatabase is
     * called, and every method below goes through it.
     */
    private final SQLiteOpenHelper mHelper;

    public AutofillDao(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    /**
     * Returns null when no row matches. Because packageName is the primary key, at most one row
     * can match. The column indexes 0, 1 and 2 follow the SELECT order packageName, state, type.
     */
    public PackageNameSet getPackageNameSetByName(String packageName) {
        try (Cursor cur = getPackageNameSetCursorByName(packageName)) {
            if (cur.moveToFirst()) {
                return new PackageNameSet(cur.getString(0), cur.getInt(1), cur.getInt(2));
            }
        }
        return null;
    }

    /**
     * The caller owns the returned Cursor and must close it, as getPackageNameSetByName does with
     * try-with-resources.
     */
    public Cursor getPackageNameSetCursor() {
        return mHelper.getReadableDatabase().rawQuery("SELECT packageName, state, type FROM PackageNameSet", null);
    }

    public Cursor getPackageNameSetCursorByName(String packageName) {
        return mHelper.getReadableDatabase().rawQuery(
                "SELECT packageName, state, type FROM PackageNameSet WHERE packageName = ?", new String[] {packageName});
    }

    /** Returns the new row id, or -1 when the package is already stored. */
    public long insertPackageNameSet(PackageNameSet packageNameSet) {
        ContentValues values = new ContentValues();
        values.put("packageName", packageNameSet.getPackageName());
        values.put("state", packageNameSet.getState());
        values.put("type", packageNameSet.getType());
        return mHelper.getWritableDatabase().insert("PackageNameSet", null, values);
    }

    /**
     * Changes only the state column and leaves type as it was. Returns the number of rows changed,
     * which is 0 when the package was never inserted.
     */
    public int updatePackageNameSet(String packageName, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        return mHelper.getWritableDatabase().update("PackageNameSet", values, "packageName = ?",
                new String[] {packageName});
    }

    /**
     * Returns 1 when the package row existed and 0 otherwise, since packageName is unique.
     */
    public int deletePackageNameSetByName(String packageName) {
        return mHelper.getWritableDatabase().delete("PackageNameSet", "packageName = ?", new String[] {packageName});
    }

    /**
     * Returns an empty list, not null, when the package has no datasets.
     */
    public List<AutofillDataset> getAutofillDataSetByPackageName(String packageName) {
        return queryDatasets("packageName = ?", new String[] {packageName});
    }

    /**
     * DISTINCT lists each package once, even when it owns several datasets.
     */
    public List<String> getPackageNameListFromDataset() {
        List<String> list = new ArrayList<>();
        try (Cursor cur = mHelper.getReadableDatabase().rawQuery(
                "SELECT DISTINCT packageName FROM autofill_dataset", null)) {
            while (cur.moveToNext()) {
                list.add(cur.getString(0));
            }
        }
        return list;
    }

    public FilledAutofillField getFilledAutofillField(String datasetId, String fieldTypeName) {
        // The table's key (datasetId, fieldTypeName) allows at most one matching row, so taking
        // the first result loses nothing.
        List<FilledAutofillField> fields = queryFields("datasetId = ? AND fieldTypeName = ?",
                new String[] {datasetId, fieldTypeName});
        return fields.isEmpty() ? null : fields.get(0);
    }

    public List<FilledAutofillField> getFilledAutofillFieldByDatasetId(String datasetId) {
        return queryFields("datasetId = ?", new String[] {datasetId});
    }

    public int deleteAutofillDataSetById(String datasetId) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Field rows are removed first and their count is dropped. For a dataset with two fields,
        // two field rows are deleted and the method returns 1, the number of dataset rows removed.
        db.delete("filled_autofill_field", "datasetId = ?", new String[] {datasetId});
        return db.delete("autofill_dataset", "id = ?", new String[] {datasetId});
    }

    /** Every dataset that holds a field of one of the given types, with all its fields. */
    public List<DatasetWithFilledAutofillFields> getDatasetsWithFieldTypes(List<String> fieldTypeNames) {
        List<DatasetWithFilledAutofillFields> result = new ArrayList<>();
        // A null selection loads every dataset. Each one then costs one more field query, so N
        // datasets mean N+1 queries.
        for (AutofillDataset dataset : queryDatasets(null, null)) {
            DatasetWithFilledAutofillFields item = new DatasetWithFilledAutofillFields(dataset);
            item.filledAutofillFields.addAll(getFilledAutofillFieldByDatasetId(dataset.getId()));
            for (FilledAutofillField field : item.filledAutofillFields) {
                // The break adds a dataset at most once, however many of its fields match. With
                // ["password"], a dataset holding username and password is added once and keeps
                // both fields. An empty type list gives an empty result.
                if (fieldTypeNames.contains(field.getFieldTypeName())) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }

    public int getDatasetCount() {
        try (Cursor cur = mHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM autofill_dataset", null)) {
            // COUNT(*) always yields one row, so the 0 branch runs only if that row is missing.
            return cur.moveToFirst() ? cur.getInt(0) : 0;
        }
    }

    public void insertDataset(DatasetWithFilledAutofillFields dataset) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Without setTransactionSuccessful, endTransaction rolls back. An exception partway
        // through therefore leaves neither the dataset nor any of its fields written.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("id", dataset.autofillDataset.getId());
            values.put("datasetName", dataset.autofillDataset.getDatasetName());
            values.put("packageName", dataset.autofillDataset.getPackageName());
            // replace is INSERT OR REPLACE, so saving the same id again overwrites that dataset's
            // row.
            db.replace("autofill_dataset", null, values);
            for (FilledAutofillField field : dataset.filledAutofillFields) {
                values = new ContentValues();
                values.put("datasetId", field.getDatasetId());
                values.put("fieldTypeName", field.getFieldTypeName());
                values.put("textValue", field.getTextValue());
                // A field with the same (datasetId, fieldTypeName) as a stored one overwrites it.
                // Stored fields whose types are not in this list stay in the table.
                db.replace("filled_autofill_field", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<AutofillDataset> queryDatasets(String selection, String[] args) {
        List<AutofillDataset> list = new ArrayList<>();
        // Columns are read by index 0 to 2 in the order listed in this projection.
        try (Cursor cur = mHelper.getReadableDatabase().query("autofill_dataset",
                new String[] {"id", "datasetName", "packageName"}, selection, args, null, null, null)) {
            while (cur.moveToNext()) {
                list.add(new AutofillDataset(cur.getString(0), cur.getString(1), cur.getString(2)));
            }
        }
        return list;
    }

    private List<FilledAutofillField> queryFields(String selection, String[] args) {
        List<FilledAutofillField> list = new ArrayList<>();
        try (Cursor cur = mHelper.getReadableDatabase().query("filled_autofill_field",
                new String[] {"datasetId", "fieldTypeName", "textValue"}, selection, args, null, null, null)) {
            while (cur.moveToNext()) {
                list.add(new FilledAutofillField(cur.getString(0), cur.getString(1), cur.getString(2)));
            }
        }
        return list;
    }
}
