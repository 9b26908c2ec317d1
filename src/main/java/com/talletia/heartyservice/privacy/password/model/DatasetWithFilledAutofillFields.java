/*
 * Joins one AutofillDataset to a mutable list of its fields, which AutofillDao fills from the
 * field table. getField looks up one field type in that list.
 */
package com.talletia.heartyservice.privacy.password.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A dataset with its saved fields.
 */
public class DatasetWithFilledAutofillFields {
    public AutofillDataset autofillDataset;
    /**
     * Starts empty, so getField returns null until fields are added.
     */
    public List<FilledAutofillField> filledAutofillFields = new ArrayList<>();

    public DatasetWithFilledAutofillFields(AutofillDataset autofillDataset) {
        this.autofillDataset = autofillDataset;
    }

    /** The field of the given type, or null. */
    public FilledAutofillField getField(String fieldTypeName) {
        // Scans in list order and returns the first match. Any later field of the same type is
        // never returned.
        for (FilledAutofillField field : filledAutofillFields) {
            if (field.getFieldTypeName().equals(fieldTypeName)) {
                return field;
            }
        }
        return null;
    }
}
