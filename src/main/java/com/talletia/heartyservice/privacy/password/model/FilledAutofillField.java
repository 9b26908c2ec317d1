package com.talletia.heartyservice.privacy.password.model;

/**
 * One saved value of a dataset: the field type it fills ("username", "password") and its text,
 * stored encrypted (DesUtils.decryptFill reads it).
 */
public class FilledAutofillField {
    private final String datasetId;
    private final String fieldTypeName;
    private final String textValue;

    public FilledAutofillField(String datasetId, String fieldTypeName, String textValue) {
        this.datasetId = datasetId;
        this.fieldTypeName = fieldTypeName;
        this.textValue = textValue;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public String getFieldTypeName() {
        return fieldTypeName;
    }

    public String getTextValue() {
        return textValue;
    }
}
