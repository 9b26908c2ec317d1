package com.zendalia.ssp.base.core.frame.schedule;

/**
 * A unit of work run by a thread pool. Tasks of the same name with REPLACE_OLD replace each other
 * in a TaskManager.
 */
public interface ITask extends Runnable {

    enum LaunchMode {
        REPLACE_OLD, ADD_NEW
    }

    String getName();

    LaunchMode getLaunchMode();
}
