/*
 * Measures sizes for a title layout. The title width is read from dimension resources chosen by
 * screen orientation. Text height and width are measured with one shared Paint, and each measuring
 * call sets that Paint's text size first.
 */
package com.talletia.mifavor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talletia.extres.R;

public class SinkUtils {
    private static final String TAG = "SinkUtils";
    private static final boolean DEBUG = false;
    private static final Paint PAINT_FOR_CALCULATE = new Paint();


    /**
     * 算出title的最大宽度
     */
    public static int calculateTitleViewWidth(Context context) {
        if (context == null) {
            Log.w(TAG, "calculateTitleViewWidth, context is null !!!");
            return 0;
        }
        Resources res = context.getResources();

        // Only ORIENTATION_LANDSCAPE counts as landscape, so portrait and undefined orientations
        // both use the portrait width.
        boolean isLandscape = isLandscape(res);
        int retVal;
        if (!isLandscape) {
            retVal = res.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_title_width);
        } else {
            retVal = res.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_title_width_landscape);
        }
        return retVal;
    }

    public static int calculateTextHeight(float textSizePx) {
        // The text size is set on every call because the Paint is shared with
        // calculateDesiredTextWidth.
        PAINT_FOR_CALCULATE.setTextSize(textSizePx);
        Paint.FontMetrics fm = PAINT_FOR_CALCULATE.getFontMetrics();
        // The height spans the font's full top-to-bottom extent, not a given string's glyphs, and
        // is rounded up: top -11.2 and bottom 3.1 give 14.3, which is returned as 15.
        int textHeight = (int) Math.ceil(fm.bottom - fm.top);
        return textHeight;
    }

    /**
     * 算出text文本的长度
     *
     * @param titleText  标题
     * @param textSizePx 文字大小
     * @return 宽度
     */
    public static int calculateDesiredTextWidth(@NonNull String titleText, float textSizePx
    ) {

        PAINT_FOR_CALCULATE.setTextSize(textSizePx);
        float realDesiredWidth = PAINT_FOR_CALCULATE.measureText(titleText);
        // The cast truncates, so a measured 42.7 px becomes 42.
        int desiredTextWidth = (int) realDesiredWidth;
        return desiredTextWidth;
    }

    /**
     * @param res 访问资源的标识
     * @return true表示处于横屏，反之则处于竖屏
     */
    private static boolean isLandscape(@NonNull Resources res) {
        int ori = res.getConfiguration().orientation;
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }
}
