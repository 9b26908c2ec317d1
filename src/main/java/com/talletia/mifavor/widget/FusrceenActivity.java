package com.talletia.mifavor.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Under a translucent status bar the window does not resize for the soft keyboard: this keeps the
 * content's height to the visible part of the window.
 */
public class FusrceenActivity {
    private final View mChild;
    private final FrameLayout.LayoutParams mParams;
    private int mUsableHeight;

    public static void assistActivity(Activity activity) {
        new FusrceenActivity(activity);
    }

    private FusrceenActivity(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChild = content.getChildAt(0);
        mParams = (FrameLayout.LayoutParams) mChild.getLayoutParams();
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect visible = new Rect();
        mChild.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        if (usableHeight != mUsableHeight) {
            int fullHeight = mChild.getRootView().getHeight();
            // The keyboard takes more than a quarter of the screen: shrink to what is left.
            mParams.height = fullHeight - usableHeight > fullHeight / 4
                    ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
            mChild.requestLayout();
            mUsableHeight = usableHeight;
        }
    }
}
