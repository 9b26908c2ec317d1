/*
 * A single callback that is handed the Canvas to draw on.
 */
package com.zendalia.ssp.base.core.frame.listeners;

import android.graphics.Canvas;

public interface AdInnerViewOnDrawListener {
    void onAdDraw(Canvas canvas);
}
