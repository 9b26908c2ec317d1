package com.talletia.mifavor.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the mifavor preference fragments: subclasses add their screens from resources in
 * onCreate, after super.
 */
public class PreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
