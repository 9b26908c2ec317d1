/*
 * Plain holder of three public mutable fields: a linked flag, maxAge text and debugString text.
 */
package com.talletia.heartyservice.privacy.password.model;

public class DalCheck {
    public boolean linked;
    public String maxAge;
    public String debugString;
}
