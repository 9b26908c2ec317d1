package com.talletia.heartyservice.examination;

/**
 * One row under an exam group: its title and the layout it is shown with.
 */
public class ExamChild {

    private String mTitle;
    private int mType;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setType(int type) {
        // ExamItemsAdapter inflates this value as the row's layout resource id.
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
