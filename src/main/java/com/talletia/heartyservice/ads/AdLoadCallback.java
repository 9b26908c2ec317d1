package com.talletia.heartyservice.ads;

import android.graphics.Bitmap;

/**
 * Receives the outcome of loading an ad and its icon bitmap.
 */
public interface AdLoadCallback {
	void onAdLoadSucceeded();
    void onAdLoadFailed();
    void onAdLoadImage(Bitmap imageIcon);
}
