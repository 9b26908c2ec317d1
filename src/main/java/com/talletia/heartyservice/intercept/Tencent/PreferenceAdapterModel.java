/*
 * A row model whose title and summary are fixed at construction, while setChecked can flip the
 * check state so an adapter can reflect a toggle in place without building a new model.
 */
package com.talletia.heartyservice.intercept.Tencent;

/**
 * One row of InterceptSettingCustomAdapter: title, summary and check state.
 */
public class PreferenceAdapterModel {
    private String title;
    private String summary;
    private boolean checked;

    public PreferenceAdapterModel(String title, String summary, boolean checked) {
        this.title = title;
        this.summary = summary;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
