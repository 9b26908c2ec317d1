/*
 * A SlideUpViewLinear whose touch interception can be turned off, so that child views receive
 * every touch while sliding is disabled.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talletia.heartyservice.common.ui.SlideUpViewLinear;

/**
 * SlideUpViewLinear whose touch interception can be switched off
 */
public class VirusSlideUpViewLinear extends SlideUpViewLinear {

    private boolean SlideUpEnabled = true;

    public VirusSlideUpViewLinear(Context context) {
        super(context);
    }

    public VirusSlideUpViewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideUpEnabled(boolean enable) {
        SlideUpEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, returns false so touches go straight to the children and the parent's
        // slide handling never intercepts them.
        return SlideUpEnabled ? super.onInterceptTouchEvent(ev) : false;
    }
}
