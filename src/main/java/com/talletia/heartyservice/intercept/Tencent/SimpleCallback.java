package com.talletia.heartyservice.intercept.Tencent;

import com.talletia.heartyservice.intercept.Common.DBHelper;

/**
 * Work run inside DBHelper.execTransaction; it receives the helper whose transaction it joins.
 */
public interface SimpleCallback extends Callback<DBHelper> {
}
