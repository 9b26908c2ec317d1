package com.talletia.heartyservice.privacy.password.model;

/**
 * One saved account of an app: its id, a name and the app's package.
 */
public class AutofillDataset {
    private final String id;
    private final String datasetName;
    private final String packageName;

    public AutofillDataset(String id, String datasetName, String packageName) {
        this.id = id;
        this.datasetName = datasetName;
        this.packageName = packageName;
    }

    public String getId() {
        return id;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public String getPackageName() {
        return packageName;
    }
}
