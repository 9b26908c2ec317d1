/*
 * Runtime exception that only passes its message to AndroidRuntimeException.
 */
package com.talletia.mifavor.widget;

import android.util.AndroidRuntimeException;

final class SuperNotCalledException extends AndroidRuntimeException {
    public SuperNotCalledException(String msg) {
        super(msg);
    }
}
