package com.talletia.mifavor.preference;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the mifavor preference screens, which show PreferenceFragments.
 */
public class PreferenceActivity extends FragmentActivity {
}
