/*
 * Layout that passes touch state to an optional CoverController: a press asks it to keep showing
 * the cover, and a release or cancel lets it stop.
 */
package com.talletia.heartyservice.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CoverEmptyView extends LinearLayout{
    public interface CoverController {
        public void showCoverContinually(boolean show);
    }
    
    private CoverController controller;
    
    public void setController(CoverController controller) {
        this.controller = controller;
    }

    public CoverEmptyView(Context context) {
        super(context);
    }
    
    public CoverEmptyView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    public CoverEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                if (controller != null) {
                    controller.showCoverContinually(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (controller != null) {
                    controller.showCoverContinually(false);  
                }
                break;
            default:
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps this view receiving the rest
        // of the gesture, so the call with true on a press is matched by a call with false when a
        // controller is set.
        return true;
    }
}
