/*
 * Single-method callback interface that hands a VirusScanResult to its implementer.
 */
package com.talletia.heartyservice.common.utils;

import com.talletia.heartyservice.common.datatype.VirusScanResult;

public interface CallBack {
    public void cb(VirusScanResult result);

}
