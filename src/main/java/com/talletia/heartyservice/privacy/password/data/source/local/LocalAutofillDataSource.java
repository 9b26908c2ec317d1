/*
 * A process-wide singleton that serves the service's two known field types and reads and writes
 * saved datasets through the autofill database's DAO. Field types come from a fixed table rather
 * than storage and reach the caller through DataCallback. Dataset lookups filter by the field type
 * names the current screen needs, and each DAO call looks up the database singleton again.
 */
package com.talletia.heartyservice.privacy.password.data.source.local;

import android.view.View;

import com.talletia.heartyservice.privacy.password.data.DataCallback;
import com.talletia.heartyservice.privacy.password.data.source.local.dao.AutofillDao;
import com.talletia.heartyservice.privacy.password.data.source.local.db.AbstractAutofillDatabase;
import com.talletia.heartyservice.privacy.password.model.DatasetWithFilledAutofillFields;
import com.talletia.heartyservice.privacy.password.model.FieldTypeWithHeuristics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The saved autofill data, and the field types the service knows by autofill hint.
 */
public class LocalAutofillDataSource {
    /**
     * Each entry ties a type name to the autofill hints that select it and to the words getHint's
     * heuristics search for in view ids and hint text. A hint should appear in only one entry,
     * because the hint map keeps the last type put for a hint.
     */
    private static final FieldTypeWithHeuristics[] FIELD_TYPES = {
            new FieldTypeWithHeuristics("username",
                    new String[] {View.AUTOFILL_HINT_USERNAME, View.AUTOFILL_HINT_EMAIL_ADDRESS,
                            View.AUTOFILL_HINT_PHONE},
                    new String[] {"user", "account", "login", "email", "phone", "name"}),
            new FieldTypeWithHeuristics("password",
                    new String[] {View.AUTOFILL_HINT_PASSWORD},
                    new String[] {"password", "pwd", "passwd"})
    };
    private static LocalAutofillDataSource sInstance;

    public static synchronized LocalAutofillDataSource getInstance() {
        if (sInstance == null) {
            sInstance = new LocalAutofillDataSource();
        }
        return sInstance;
    }

    private AutofillDao dao() {
        return AbstractAutofillDatabase.getInstance().autofillDao();
    }

    public void getFieldTypeByAutofillHints(DataCallback<HashMap<String, FieldTypeWithHeuristics>> callback) {
        HashMap<String, FieldTypeWithHeuristics> map = new HashMap<>();
        for (FieldTypeWithHeuristics fieldType : FIELD_TYPES) {
            for (String hint : fieldType.getAutofillHints()) {
                map.put(hint, fieldType);
            }
        }
        callback.onLoaded(map);
    }

    /** The datasets holding a value for one of the hints' field types; an empty list when none. */
    public void getAutofillDatasets(List<String> allAutofillHints,
            DataCallback<List<DatasetWithFilledAutofillFields>> callback) {
        // The client's hints become distinct type names in table order. For example, the hints
        // password and emailAddress give [username, password], and unknown hints add nothing.
        List<String> typeNames = new ArrayList<>();
        for (FieldTypeWithHeuristics fieldType : FIELD_TYPES) {
            for (String hint : allAutofillHints) {
                if (fieldType.getAutofillHints().contains(hint) && !typeNames.contains(fieldType.getTypeName())) {
                    typeNames.add(fieldType.getTypeName());
                }
            }
        }
        // Any failure of the query goes to the callback's not-available path with the exception
        // message instead of being thrown.
        try {
            callback.onLoaded(dao().getDatasetsWithFieldTypes(typeNames));
        } catch (Exception e) {
            callback.onDataNotAvailable("Could not load datasets: %s", e.getMessage());
        }
    }

    public int getDatasetNumber() {
        return dao().getDatasetCount();
    }

    public void saveAutofillDatasets(List<DatasetWithFilledAutofillFields> datasets) {
        for (DatasetWithFilledAutofillFields dataset : datasets) {
            dao().insertDataset(dataset);
        }
    }
}
