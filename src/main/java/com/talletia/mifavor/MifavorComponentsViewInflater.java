/*
 * Makes layout inflation create plain AppCompatButton views for buttons instead of the Material
 * button the parent inflater builds; @Keep stops code shrinking from removing or renaming it.
 */
package com.talletia.mifavor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.theme.MaterialComponentsViewInflater;

@Keep
public class MifavorComponentsViewInflater extends MaterialComponentsViewInflater {
    @NonNull
    @Override
    protected AppCompatButton createButton(Context context, AttributeSet attrs) {
        return new AppCompatButton(context, attrs);
    }
}
