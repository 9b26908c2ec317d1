package com.talletia.heartyservice.privacy.password.data;

import android.view.autofill.AutofillId;

import java.util.List;

/**
 * What the service learned of the client's views: the hints it can fill, the ids to save and the
 * SaveInfo type flags.
 */
public class ClientViewMetadata {
    private final List<String> mAllHints;
    private final int mSaveType;
    private final AutofillId[] mAutofillIds;

    public ClientViewMetadata(List<String> allHints, int saveType, AutofillId[] autofillIds) {
        mAllHints = allHints;
        mSaveType = saveType;
        mAutofillIds = autofillIds;
    }

    public List<String> getAllHints() {
        return mAllHints;
    }

    public int getSaveType() {
        return mSaveType;
    }

    public AutofillId[] getAutofillIds() {
        return mAutofillIds;
    }
}
