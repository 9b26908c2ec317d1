/*
 * Answers the Android autofill framework's fill and save requests. A fill request is rejected
 * early when the requesting package has a stored state above zero. Otherwise the
 * hint-to-field-type map is loaded asynchronously, the request's view structures are parsed into
 * metadata, and a ResponseAdapter kept in a field turns that package's stored datasets into a
 * FillResponse. A save request follows the same load-and-parse path, keeps a
 * ClientAutofillDataBuilder in a field and writes the datasets it builds to local storage. Both
 * paths check the package signatures before answering, and every outcome is reported through
 * helpers that skip a null callback and catch callback exceptions.
 */
package com.talletia.heartyservice.privacy.password;

import android.app.assist.AssistStructure;
import android.content.IntentSender;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.privacy.password.data.AutofillDataBuilder;
import com.talletia.heartyservice.privacy.password.data.ClientAutofillDataBuilder;
import com.talletia.heartyservice.privacy.password.data.ClientViewMetadata;
import com.talletia.heartyservice.privacy.password.data.ClientViewMetadataBuilder;
import com.talletia.heartyservice.privacy.password.data.DataCallback;
import com.talletia.heartyservice.privacy.password.data.adapter.DatasetAdapter;
import com.talletia.heartyservice.privacy.password.data.adapter.ResponseAdapter;
import com.talletia.heartyservice.privacy.password.data.source.PackageVerificationDataSource;
import com.talletia.heartyservice.privacy.password.data.source.local.LocalAutofillDataSource;
import com.talletia.heartyservice.privacy.password.data.source.local.SharedPrefsPackageVerificationRepository;
import com.talletia.heartyservice.privacy.password.data.source.local.dao.AutofillDao;
import com.talletia.heartyservice.privacy.password.data.source.local.db.AbstractAutofillDatabase;
import com.talletia.heartyservice.privacy.password.model.DatasetWithFilledAutofillFields;
import com.talletia.heartyservice.privacy.password.model.FieldTypeWithHeuristics;
import com.talletia.heartyservice.privacy.password.model.PackageNameSet;
import com.talletia.heartyservice.privacy.password.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class MyAutofillService extends AutofillService {

    public static final String TAG = "AutofillSample-Service";

    /**
     * Repository for storing {@link PackageVerificationInfo}. Storing the app's package
     * information and its corresponding signatures for a tighter security check.
     */
    private PackageVerificationDataSource mPackageVerificationRepository;
    /**
     * Created on each fill request inside the hint-map callback and read later by
     * fetchDataAndGenerateResponse and its dataset callback. A response can only be built after
     * that callback has set it; onDestroy clears it.
     */
    private ResponseAdapter mResponseAdapter;
    /**
     * Set on each save request before buildAndSaveAutofillData reads it; onDestroy drops it.
     */
    private AutofillDataBuilder mAutofillDataBuilder;

    @Override
    public void onCreate() {
        Util.logd(TAG + " onCreate");
        super.onCreate();
        // The repository is created here, before any request arrives; if it is null, the signature
        // checks in both request paths are skipped.
        mPackageVerificationRepository = SharedPrefsPackageVerificationRepository.getInstance(this);
    }

    @Override
    public void onFillRequest(@NonNull FillRequest request, @NonNull CancellationSignal cancellationSignal,
                              @NonNull FillCallback callback) {
        Util.logd("onFillRequest....");
        List<FillContext> fillContexts = request.getFillContexts();
        // Structures from all fill contexts go to the parser, so fields seen on earlier screens of
        // the same flow are included.
        final List<AssistStructure> structures = fillContexts.stream()
                .map(FillContext::getStructure)
                .collect(Collectors.toList());
        // The last context holds the current screen, and only its activity package is used to
        // identify the requesting app.
        AssistStructure latestStructure = fillContexts.get(fillContexts.size() - 1)
                .getStructure();
        final String packageName = latestStructure.getActivityComponent().getPackageName();
        Util.logd("onFillRequest pakcagename = " + packageName);
        //check PackageName State
        AutofillDao autofillDao = AbstractAutofillDatabase.getInstance().autofillDao();
        PackageNameSet packageNameSet = autofillDao.getPackageNameSetByName(packageName);
        // A stored state above zero blocks autofill for this package. For example, state 1 fails
        // the request with "never" before any data is loaded, while a missing row or state 0 lets
        // it continue.
        if (packageNameSet != null && packageNameSet.getState() > 0) {
            onFillRequestFailureCallback(callback, "never");
            return;
        }
        // Passed on as requestPinnedDatasets; with false, finding no stored datasets does not
        // switch to the manual-entry response.
        final boolean manual = false;
        // Field types are loaded asynchronously, so everything that needs them, including building
        // the response adapter, happens inside onLoaded.
        LocalAutofillDataSource.getInstance().getFieldTypeByAutofillHints(new DataCallback<HashMap<String, FieldTypeWithHeuristics>>() {
            @Override
            public void onLoaded(HashMap<String, FieldTypeWithHeuristics> fieldTypesByAutofillHint) {
                try {
                    ClientParser parser = new ClientParser(structures);
                    DatasetAdapter datasetAdapter = new DatasetAdapter(parser);
                    ClientViewMetadataBuilder clientViewMetadataBuilder = new ClientViewMetadataBuilder(parser, fieldTypesByAutofillHint);
                    ClientViewMetadata mClientViewMetadata = clientViewMetadataBuilder.buildClientViewMetadata();
                    // The adapter is stored in the shared field because
                    // fetchDataAndGenerateResponse and its dataset callback read it from there
                    // rather than receiving it as a parameter.
                    mResponseAdapter = new ResponseAdapter(MyAutofillService.this, mClientViewMetadata, getPackageName(), datasetAdapter);
                    // When putPackageSignatures returns false, the package's signatures did not
                    // pass the repository's check, and the request fails with the
                    // invalid-signature message instead of offering data.
                    if (mPackageVerificationRepository != null && !mPackageVerificationRepository.putPackageSignatures(packageName)) {
                        onFillRequestFailureCallback(callback,
                                getString(R.string.invalid_package_signature));
                        return;
                    }
                    // If the framework cancels the request, the listener reports a failure; the
                    // failure helper catches any exception raised if a result was already
                    // delivered.
                    if (cancellationSignal != null) {
                        cancellationSignal.setOnCancelListener(() -> {
                            MyAutofillService.this.onFillRequestFailureCallback(callback, "cancellationSignal");
                            Util.logw("Cancel autofill not implemented in this sample.");
                        });
                    }
                    // Only datasets matching the hints found on this screen are requested from
                    // storage.
                    List<String> allHints = mClientViewMetadata.getAllHints();
                    fetchDataAndGenerateResponse(fieldTypesByAutofillHint, manual, callback, packageName, allHints);
                } catch (Exception e) {
                    onFillRequestFailureCallback(callback, "FillRequestFailure = " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataNotAvailable(String msg, Object... params) {
                // Without the hint map nothing can be parsed, so the request fails.
                onFillRequestFailureCallback(callback, "onDataNotAvailable");
            }
        });
    }

    /**
     * ResponseAdapter requires data to generate FillResponse. Here we fetch the user's saved
     * Autofill data and send the data to ResponseAdapter.
     */
    private void fetchDataAndGenerateResponse(HashMap<String, FieldTypeWithHeuristics> appPredictedHintMap,
                                              boolean requestPinnedDatasets, FillCallback callback, String fillRequsetPackageName, List<String> allHints) {

        // A missing hint map, hint list or package name ends the request with a failure before
        // storage is queried.
        if (appPredictedHintMap == null || allHints == null || TextUtils.isEmpty(fillRequsetPackageName)) {
            onFillRequestFailureCallback(callback, "fetchDataAndGenerateResponse");
            return;
        }
        boolean responseAuth = false;
        // With response authentication, the response is built from the auth activity's intent
        // sender and a sign-in prompt view rather than from stored datasets.
        if (responseAuth) {
            IntentSender sender = AuthActivity.getAuthIntentSenderForResponse(this);
            RemoteViews remoteViews =
                    RemoteViewsHelper.viewsWithAuth(getPackageName(), getString(R.string.autofill_sign_in_prompt));
            if (mResponseAdapter != null) {
                FillResponse response = mResponseAdapter.buildResponse(sender, remoteViews);
                onFillRequestSuccessCallback(callback, response);
            }
        } else {
            LocalAutofillDataSource.getInstance().getAutofillDatasets(allHints, new DataCallback<List<DatasetWithFilledAutofillFields>>() {
                @Override
                public void onLoaded(List<DatasetWithFilledAutofillFields> datasets) {
                    // When no dataset was found and pinned datasets were requested, a manual-entry
                    // response is returned instead, built from the manual activity's intent sender
                    // and a prompt view.
                    if ((datasets == null || datasets.isEmpty()) && requestPinnedDatasets) {
                        IntentSender sender = ManualActivity.
                                getManualIntentSenderForResponse(MyAutofillService.this);
                        RemoteViews remoteViews =
                                RemoteViewsHelper.viewsWithNoAuth(getPackageName(),
                                        getString(R.string.autofill_manual_prompt));
                        if (mResponseAdapter != null) {
                            FillResponse response = mResponseAdapter.buildManualResponse(sender, remoteViews);
                            onFillRequestSuccessCallback(callback, response);
                        }
                        return;
                    }
                    // Datasets are kept only when their stored package name equals the requesting
                    // package. This way, datasets saved for one app are not offered to another
                    // even when the hints match.
                    List<DatasetWithFilledAutofillFields> newDataSets = datasets.stream().filter(dataset ->
                            fillRequsetPackageName.equals(dataset.autofillDataset.getPackageName())).collect(Collectors.toList());

                    if (mResponseAdapter != null) {
                        FillResponse response = mResponseAdapter.buildResponse(appPredictedHintMap, newDataSets);
                        Log.d("AutofillSample", "(response == null) is " + (response == null));
                        // The response is passed to the callback even when the adapter returned
                        // null, as the log line above records.
                        onFillRequestSuccessCallback(callback, response);
                    } else {
                        onFillRequestFailureCallback(callback, "mResponseAdapter is null 2");
                    }

                }

                @Override
                public void onDataNotAvailable(String msg, Object... params) {
                    // The storage message is a format string, and its params are formatted into
                    // the failure text.
                    Util.logw(msg, params);
                    onFillRequestFailureCallback(callback, String.format(msg, params));
                }
            });
        }
    }


    /**
     * Does nothing for a null callback; exceptions thrown by onSuccess are printed and not
     * rethrown.
     */
    private void onFillRequestSuccessCallback(FillCallback callback,
                                              FillResponse response) {
        if (callback != null) {
            try {
                callback.onSuccess(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A null message is replaced with "failure" so the framework always receives a text.
     */
    private void onFillRequestFailureCallback(FillCallback callback, String message) {
        try {
            if (callback != null)
                callback.onFailure(message == null ? "failure" : message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveRequest(@NonNull SaveRequest request, @NonNull SaveCallback callback) {
        Util.loge("onSaveRequest...");
        java.util.List<FillContext> fillContexts = request.getFillContexts();
        // As in onFillRequest, all contexts feed the parser while the latest one supplies the
        // package name.
        final List<AssistStructure> structures = fillContexts.stream()
                .map(FillContext::getStructure)
                .collect(Collectors.toList());
        final AssistStructure latestStructure = fillContexts.get(fillContexts.size() - 1)
                .getStructure();
        LocalAutofillDataSource.getInstance().getFieldTypeByAutofillHints(
                new DataCallback<HashMap<String, FieldTypeWithHeuristics>>() {
                    @Override
                    public void onLoaded(HashMap<String, FieldTypeWithHeuristics> fieldTypeHashMap) {
                        try {
                            String packageName = latestStructure.getActivityComponent().getPackageName();
                            ClientParser parser = new ClientParser(structures);
                            // The builder must be stored here before
                            // checkWebDomainAndBuildAutofillData runs, since
                            // buildAndSaveAutofillData reads it from this field.
                            mAutofillDataBuilder = new ClientAutofillDataBuilder(fieldTypeHashMap, packageName, parser);
                            // Saving is refused with the invalid-signature message when the
                            // package signatures fail the repository check.
                            if (mPackageVerificationRepository != null && !mPackageVerificationRepository.putPackageSignatures(packageName)) {
                                onSaveRequestFailureCallback(callback, getString(R.string.invalid_package_signature));
                            } else {
                                checkWebDomainAndBuildAutofillData(callback);
                            }
                        } catch (Exception e) {
                            onSaveRequestFailureCallback(callback, "onSaveRequest failure = " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onDataNotAvailable(String msg, Object... params) {
                        onSaveRequestFailureCallback(callback, "onSaveRequest onDataNotAvailable");
                        Util.loge("Should not happen - could not find field types.");
                    }
                });
    }

    /**
     * Saves first and then reports success. The save step catches its own exceptions, so success
     * is reported whether or not the datasets were written.
     */
    private void checkWebDomainAndBuildAutofillData(SaveCallback callback) {
        buildAndSaveAutofillData();
        onSaveRequestSuccessCallback(callback);
    }

    private void onSaveRequestSuccessCallback(SaveCallback callback) {
        if (callback != null) {
            try {
                callback.onSuccess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors the fill failure helper: a null callback is skipped and a null message becomes
     * "failure".
     */
    private void onSaveRequestFailureCallback(SaveCallback callback, String message) {
        try {
            if (callback != null)
                callback.onFailure(message == null ? "failure" : message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildAndSaveAutofillData() {
        try {
            // The current dataset number from local storage is passed as the partition number. The
            // builder turns the parsed save request into datasets, which are written back through
            // the same data source.
            int partitionNumberOfResponse = LocalAutofillDataSource.getInstance().getDatasetNumber();
            List<DatasetWithFilledAutofillFields> datasetsWithFilledAutofillFields =
                    mAutofillDataBuilder.buildDatasetsByPartition(partitionNumberOfResponse);
            LocalAutofillDataSource.getInstance().saveAutofillDatasets(datasetsWithFilledAutofillFields);
        } catch (Exception e) {
            // The exception is printed and not rethrown, so the caller continues to the success
            // report.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        Util.logd("onConnected");
    }

    @Override
    public void onDisconnected() {
        Util.logd("AutofillSample-Service onDisconnected");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.logd(TAG + " onDestroy");
        // Clean the data in the adapters.
        mAutofillDataBuilder = null;
        // clear() is called before the reference is dropped; a later fill request builds a fresh
        // adapter.
        if (mResponseAdapter != null) {
            mResponseAdapter.clear();
            mResponseAdapter = null;
        }
    }


}
