/*
 * An AndroidX ListFragment subclass whose onCreate only defers to the superclass.
 */
package com.talletia.mifavor.widget;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;

public class ListFragmentHTS extends ListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
