/** Stand-in for the antivirus engine SDK's progress callback (engine not available). */
package com.avast.android.sdk.engine;

public interface ProgressObserver {
    void onProgressChanged(long done, long total);
}
