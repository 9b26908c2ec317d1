/*
 * Abstract serializable base that gives every subclass a public integer id.
 */
package com.talletia.heartyservice.intercept.Tencent;

import java.io.Serializable;

public abstract class BaseColumn implements Serializable {
    public int id;
}
