package com.talletia.heartyservice.speedup;

/**
 * The callbacks the junk scan pages' lists give their activity when items are checked or clicked.
 */
public interface ListViewBtnOnClickCallback extends OnClickCallback {
}
