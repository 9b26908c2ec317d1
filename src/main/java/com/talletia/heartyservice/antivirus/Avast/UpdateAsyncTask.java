/*
 * Runs the SDK's engine update off the main thread and reports to an optional callback.
 * onStartUpdate is called before the work begins, and showUpdateResult receives the result after
 * it ends. Both run on the main thread through AsyncTask's pre and post hooks. Progress from the
 * SDK, as a current and a total, goes only to logcat.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.avast.android.sdk.engine.EngineInterface;
import com.avast.android.sdk.engine.ProgressObserver;
import com.avast.android.sdk.engine.UpdateResultStructure;

public class UpdateAsyncTask extends AsyncTask<Void, Long, UpdateResultStructure> {

    private static final String TAG = "UpdateAsyncTask";
    private Context mContext;

    public interface UpdateCallback {
        void onStartUpdate();

        void showUpdateResult(UpdateResultStructure updateResult);
    }

    private UpdateCallback mUpdateCallback;

    /**
     * The callback may be null, since each hook checks it before calling.
     */
    public UpdateAsyncTask(Context context, UpdateCallback callback) {
        mContext = context;

        mUpdateCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mUpdateCallback != null) {
            mUpdateCallback.onStartUpdate();
        }
    }

    @Override
    protected UpdateResultStructure doInBackground(Void... params) {

        // The observer forwards each pair of numbers, such as 512 and 2048, to onProgressUpdate,
        // which logs "512 / 2048".
        ProgressObserver progressObserver = new ProgressObserver() {
            @Override
            public void onProgressChanged(long l, long l2) {
                onProgressUpdate(l, l2);
            }
        };

        return EngineInterface.update(mContext, progressObserver);

    }

    @Override
    protected void onPostExecute(UpdateResultStructure updateResult) {
        super.onPostExecute(updateResult);

        // Logs the new VPS value and the result name before handing the structure to the callback.
        Log.v(TAG, "VPS contextID: " + updateResult.newVps);
        Log.v(TAG, "result: " + updateResult.result.name());

        if (mUpdateCallback != null) {
            mUpdateCallback.showUpdateResult(updateResult);
        }

    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);

        Log.v(TAG, "onProgressChanged: " + values[0] + " / " + values[1]);
    }

}
