/*
 * Base activity that shows a tinted, indeterminate loading view and hides it half a second after
 * loading ends. Subclasses call initCommonProgressBar after setting a layout that contains
 * loading_view and loading_progress, then call hideProgressLayout when done.
 */
package com.talletia.heartyservice.permission;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.mifavor.widget.ProgressDrawable;

public class PermissionCommonHost extends ZTEMiFavorFragmentActivity {

    protected View loadingView;
    private static final int HIDE_PROGRESS_BAR = 2424;
    private int mLoadCount = 0;

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_PROGRESS_BAR: {
                    // Removing queued duplicates here means several hideProgressLayout calls in a
                    // row hide the view only once.
                    mHandler.removeMessages(HIDE_PROGRESS_BAR);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    protected void initCommonProgressBar() {
        loadingView = findViewById(R.id.loading_view);
        // findViewById returns null if the current layout lacks these ids, and the next call then
        // throws.
        loadingView.setVisibility(View.VISIBLE);

        ProgressBar loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
    }

    public void hideProgressLayout() {
        mLoadCount++;
        // The 500 ms delay keeps the spinner visible briefly even when loading finishes instantly.
        mHandler.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR, 500);
    }

    @Override
    protected void onDestroy() {
        mLoadCount = 0;
        // Dropping the pending message stops the handler from touching the view after the activity
        // is destroyed.
        mHandler.removeMessages(HIDE_PROGRESS_BAR);
        super.onDestroy();
    }

}
