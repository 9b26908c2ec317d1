package com.avast.android.sdk.internal;

import android.annotation.TargetApi;

import java.util.Deque;
import java.util.concurrent.BlockingQueue;

/**
 * A deque blocking queue interface.
 */
@TargetApi(9)
public interface DequeBlockingQueue extends Deque, BlockingQueue {
}
