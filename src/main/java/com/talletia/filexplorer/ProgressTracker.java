/*
 * Callback pair for reporting text progress messages and a final completion signal.
 */
package com.talletia.filexplorer;

public interface ProgressTracker {

    void onComplete();

    void onProgress(String message);

}
