/*
 * Implementation of OfferwallLogger in which every method, with or without a Throwable, has an
 * empty body, so messages passed to it are dropped and callers can log through it without checking
 * for a null logger.
 */
package com.avast.android.offerwall.internal;

import com.avast.android.offerwall.OfferwallLogger;

public class NullLogger implements OfferwallLogger {

    @Override
    public void v(String msg) {

    }

    @Override
    public void v(String msg, Throwable tr) {

    }

    @Override
    public void d(String msg) {

    }

    @Override
    public void d(String msg, Throwable tr) {

    }

    @Override
    public void i(String msg) {

    }

    @Override
    public void i(String msg, Throwable tr) {

    }

    @Override
    public void w(String msg) {

    }

    @Override
    public void w(String msg, Throwable tr) {

    }

    @Override
    public void e(String msg) {

    }

    @Override
    public void e(String msg, Throwable tr) {

    }
}
