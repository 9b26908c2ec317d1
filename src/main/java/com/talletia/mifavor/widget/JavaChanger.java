package com.talletia.mifavor.widget;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Recolours widget bitmaps.
 */
public class JavaChanger {

    /**
     * Returns a copy of the bitmap drawn in the given colour, keeping each pixel's alpha; a
     * disabled widget is drawn at 1/8 of it.
     */
    public static Bitmap setColorWidget(Bitmap src, int color, boolean disable) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int rgb = color & 0x00ffffff;
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(pixels[i]) * Color.alpha(color) / 255;
            if (disable) {
                alpha /= 8;
            }
            pixels[i] = (alpha << 24) | rgb;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
