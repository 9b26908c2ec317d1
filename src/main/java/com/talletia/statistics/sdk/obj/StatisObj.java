package com.talletia.statistics.sdk.obj;

/**
 * A statistics record waiting to be written.
 */
public abstract class StatisObj {
}
