package com.zendalia.ssp.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 绘制相关工具
 */
public class DrawableUtils {

    /**
     * The touch area of a drawn element: its rect grown by extra pixels on each side, kept inside
     * the view.
     */
    public static RectF getArea(View view, RectF rect, int extra) {
        return new RectF(Math.max(0, rect.left - extra), Math.max(0, rect.top - extra),
                Math.min(view.getWidth(), rect.right + extra), Math.min(view.getHeight(), rect.bottom + extra));
    }

    /**
     * A copy of the bitmap with rounded corners of the given radius.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 广告显示时的淡入动画
     */
    public static Animation getDisplayAnim() {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        return anim;
    }
}
