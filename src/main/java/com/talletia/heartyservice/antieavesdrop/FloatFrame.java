package com.talletia.heartyservice.antieavesdrop;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A frame shown over other windows through the WindowManager, such as the in-call anti-eavesdrop
 * tip. Its name is kept as the view's tag; a click listener, when given, handles taps on it.
 */
public class FloatFrame extends FrameLayout {

    public FloatFrame(Context context, String name, View.OnClickListener listener) {
        super(context);
        setTag(name);
        if (listener != null) {
            setOnClickListener(listener);
        }
    }

    /**
     * New layout params for a frame at the top left; the caller sets type, position and size.
     */
    public static WindowManager.LayoutParams getWmParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = 0;
        params.y = 0;
        return params;
    }
}
