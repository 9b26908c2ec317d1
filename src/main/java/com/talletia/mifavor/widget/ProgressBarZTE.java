/*
 * ProgressBar subclass whose constructors pass straight to the superclass. Its SetColor overloads
 * take colors, a drawable and a bitmap but return without touching the bar, so it keeps the look
 * from its style.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarZTE extends ProgressBar {
    public ProgressBarZTE(Context context) {
        super(context);
    }

    public ProgressBarZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressBarZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void SetColor(int colorOutLine, int colorinLine, int colorOutside, int colorInside) {
        //Nothing
    }

    public void SetColor(int colorOutsidem, int colorInside) {
        //Nothing
    }

    public void SetColor(int colorInside) {
        //Nothing
    }

    public void SetColor(int color, Drawable roundDrawable, Bitmap outSideBitmap) {
        //Nothing
    }
}
