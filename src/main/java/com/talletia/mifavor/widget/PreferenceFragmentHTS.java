/*
 * Preference fragment whose onCreate only calls the superclass, adding no behavior of its own.
 */
package com.talletia.mifavor.widget;

import android.os.Bundle;

import com.talletia.mifavor.preference.PreferenceFragment;

public class PreferenceFragmentHTS extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
