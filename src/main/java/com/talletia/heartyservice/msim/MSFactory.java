package com.talletia.heartyservice.msim;

import android.content.Context;
import android.os.Build;

/**
 * Picks the multi-SIM delegate of SimManager for this platform, or null on a single-SIM device
 * (SimManager then uses SDK26SimDefault).
 */
public class MSFactory {

    public static MSInterface createInstance(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            return SDK26Interface.checkType() ? new SDK26Interface(context) : null;
        }
        if (Build.VERSION.SDK_INT >= 24 && SDK24Interface.checkType()) {
            return new SDK24Interface(context);
        }
        if (Build.VERSION.SDK_INT >= 22 && SDK22Interface.checkType()) {
            return new SDK22Interface(context);
        }
        if (Build.VERSION.SDK_INT >= 21 && SDK21Interface.checkType()) {
            return new SDK21Interface(context);
        }
        if (QCInterface.checkType()) {
            return new QCInterface(context);
        }
        return null;
    }
}
