/*
 * Preference activity base whose onCreate only calls through to PreferenceActivityHTS.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Bundle;

import com.talletia.mifavor.widget.PreferenceActivityHTS;

public class ZTEMiFavorPreferenceActivity extends PreferenceActivityHTS {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
