/*
 * Callback that receives the AsyncCopier instance whose task has completed.
 */
package com.talletia.filexplorer;

public interface OnTaskCompleteListener {
    void onTaskComplete(AsyncCopier completedTask);
}
