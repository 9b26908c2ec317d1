/*
 * Builds colour lists for view states, and turns image files or bitmaps into centre-cropped
 * bitmaps with rounded corners and an optional border. The two toRoundRect entry points each get a
 * source bitmap, either by sampled decoding of a file or as given. Both then share one drawing
 * routine.
 */
package com.talletia.heartyservice.common.utils;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Bitmap decoding (thumbnails, rounded rectangles) and colour lists for themed views.
 */
public class DecodeUtils {

    /** Colours for the normal, pressed, focused and disabled states. */
    public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
        // A ColorStateList uses the first state set a view matches, so order decides the colour.
        // Enabled states come first. A focused view that is not enabled gets the focused colour, a
        // disabled view in a focused window gets unable, and the empty set gives normal for every
        // other case.
        int[] colors = new int[] { pressed, focused, normal, focused, unable, normal };
        int[][] states = new int[6][];
        states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
        states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
        states[2] = new int[] { android.R.attr.state_enabled };
        states[3] = new int[] { android.R.attr.state_focused };
        states[4] = new int[] { android.R.attr.state_window_focused };
        states[5] = new int[] {};
        return new ColorStateList(states, colors);
    }

    /** One colour whether enabled or not. */
    public static ColorStateList createEnabledColorStateList(int color) {
        return new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled }, new int[] {} },
                new int[] { color, color });
    }

    /** Decodes path scaled down so that its shorter side is about targetSize pixels. */
    public static Bitmap decodeThumbnail(String path, BitmapFactory.Options options, int targetSize) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // The first pass reads only the size into outWidth and outHeight. A caller's options
        // object is changed here and reused for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int sample = 1;
        // Doubling stops before the shorter side would drop under targetSize: 4000x3000 with
        // target 500 gives sample 4 and about 1000x750. An unreadable file leaves the size
        // non-positive, so sample stays 1.
        while (w > 0 && h > 0 && Math.min(w, h) / (sample * 2) >= targetSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap toRoundRectByPath(RoundRect roundRect) {
        // Targeting the longer output side keeps both decoded sides at least that large when the
        // file allows, so the crop is only scaled down.
        Bitmap source = decodeThumbnail(roundRect.path, null, Math.max(roundRect.outWidth, roundRect.outHeight));
        if (source == null) {
            return null;
        }
        return toRoundRect(source, roundRect);
    }

    public static Bitmap toRoundRectByBitmap(RoundRect roundRect) {
        if (roundRect.bitmap == null) {
            return null;
        }
        return toRoundRect(roundRect.bitmap, roundRect);
    }

    /** Crops the centre of source to the out size, rounds its corners and draws the stroke. */
    private static Bitmap toRoundRect(Bitmap source, RoundRect roundRect) {
        int outW = roundRect.outWidth;
        int outH = roundRect.outHeight;
        Bitmap output = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, outW, outH);
        Path clip = new Path();
        clip.addRoundRect(rect, roundRect.cornerRadius, roundRect.cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        // The larger ratio makes the image cover the whole output. For example, a 200x100 source
        // drawn into 100x100 gives scale 1 and a shift of -50, which shows the middle.
        float scale = Math.max((float) outW / source.getWidth(), (float) outH / source.getHeight());
        canvas.translate((outW - source.getWidth() * scale) / 2, (outH - source.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(source, 0, 0, paint);
        // Restoring drops the clip and the scaling, so the border is drawn in output pixels.
        canvas.restore();
        if (roundRect.strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(roundRect.strokeWidth);
            paint.setColor(roundRect.strokeColor);
            float half = roundRect.strokeWidth / 2;
            canvas.drawRoundRect(new RectF(half, half, outW - half, outH - half),
                    roundRect.cornerRadius, roundRect.cornerRadius, paint);
        }
        return output;
    }
}
