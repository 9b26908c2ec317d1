/*
 * Generic single-method listener that hands a value of type T back.
 */
package com.talletia.heartyservice.intercept.Tencent;

public interface Callback<T> {
    public void onCallback (T params) ;
}
