/*
 * Activity base whose onCreate only calls through to ActivityHTS.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Bundle;

import com.talletia.mifavor.widget.ActivityHTS;

public class ZTEMiFavorActivity extends ActivityHTS {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
