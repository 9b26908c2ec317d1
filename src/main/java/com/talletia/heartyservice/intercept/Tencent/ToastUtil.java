package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts of the list and rule screens.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void ShowShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * With fromWorker true the toast is posted to the main thread, for callers on a worker thread.
     */
    public static void ShowShortToast(final Context context, final String text, boolean fromWorker) {
        if (!fromWorker) {
            ShowShortToast(context, text);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShowShortToast(context, text);
            }
        });
    }
}
