/*
 * Builds the FillResponse that the autofill service returns for a client screen. The first
 * buildResponse locks the whole response behind an authentication sender attached to every
 * fillable view id. The second turns each saved dataset into a Dataset through DatasetAdapter,
 * labelled with the decrypted username or else the dataset name. Both add a save request when the
 * metadata calls for one, and clear drops the references held.
 */
package com.talletia.heartyservice.privacy.password.data.adapter;

import android.content.Context;
import android.content.IntentSender;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveInfo;
import android.widget.RemoteViews;

import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.privacy.password.RemoteViewsHelper;
import com.talletia.heartyservice.privacy.password.data.ClientViewMetadata;
import com.talletia.heartyservice.privacy.password.model.DatasetWithFilledAutofillFields;
import com.talletia.heartyservice.privacy.password.model.FieldTypeWithHeuristics;
import com.talletia.heartyservice.privacy.password.model.FilledAutofillField;

import java.util.HashMap;
import java.util.List;

/**
 * Builds the FillResponse: the saved datasets that fit the client's views, and the SaveInfo that
 * asks to save what the user types.
 */
public class ResponseAdapter {
    private Context mContext;
    private ClientViewMetadata mClientViewMetadata;
    private final String mPackageName;
    private DatasetAdapter mDatasetAdapter;

    public ResponseAdapter(Context context, ClientViewMetadata clientViewMetadata, String packageName,
            DatasetAdapter datasetAdapter) {
        mContext = context;
        mClientViewMetadata = clientViewMetadata;
        mPackageName = packageName;
        mDatasetAdapter = datasetAdapter;
    }

    /** A response locked behind the given authentication. */
    public FillResponse buildResponse(IntentSender sender, RemoteViews remoteViews) {
        FillResponse.Builder builder = new FillResponse.Builder();
        builder.setAuthentication(mClientViewMetadata.getAutofillIds(), sender, remoteViews);
        setSaveInfo(builder);
        return builder.build();
    }

    /** A single dataset that opens the manual choice. */
    public FillResponse buildManualResponse(IntentSender sender, RemoteViews remoteViews) {
        return buildResponse(sender, remoteViews);
    }

    /** Null when there is nothing to fill and nothing to save. */
    public FillResponse buildResponse(HashMap<String, FieldTypeWithHeuristics> fieldTypesByAutofillHint,
            List<DatasetWithFilledAutofillFields> datasets) {
        FillResponse.Builder builder = new FillResponse.Builder();
        boolean hasData = false;
        // Datasets that match no view on this screen are left out rather than shown with nothing
        // to fill.
        for (DatasetWithFilledAutofillFields dataset : datasets) {
            FilledAutofillField userName = dataset.getField("username");
            // The row label is the stored username decrypted to plain text. A dataset without a
            // username, such as one holding only a password, shows its stored name instead, for
            // example dataset-0.
            String label = userName != null ? DesUtils.decryptFill(userName.getTextValue())
                    : dataset.autofillDataset.getDatasetName();
            Dataset item = mDatasetAdapter.buildDataset(fieldTypesByAutofillHint, dataset,
                    RemoteViewsHelper.viewsWithNoAuth(mPackageName, label));
            if (item != null) {
                builder.addDataset(item);
                hasData = true;
            }
        }
        // A response that only asks to save still counts, so the system can offer to save a new
        // login on a screen with no saved data yet. With neither datasets nor a save request, null
        // tells the caller there is nothing to return.
        hasData |= setSaveInfo(builder);
        return hasData ? builder.build() : null;
    }

    private boolean setSaveInfo(FillResponse.Builder builder) {
        // SaveInfo needs a nonzero type, and SaveInfo.Builder rejects an empty id array. When
        // either is missing, no save request is added and false leaves hasData unchanged.
        if (mClientViewMetadata.getSaveType() == 0 || mClientViewMetadata.getAutofillIds().length == 0) {
            return false;
        }
        builder.setSaveInfo(new SaveInfo.Builder(mClientViewMetadata.getSaveType(),
                mClientViewMetadata.getAutofillIds()).build());
        return true;
    }

    public void clear() {
        mContext = null;
        mClientViewMetadata = null;
        mDatasetAdapter = null;
    }
}
