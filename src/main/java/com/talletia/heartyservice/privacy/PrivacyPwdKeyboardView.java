/*
 * Replaces KeyboardView's key painting without calling the superclass draw: each key of the
 * attached keyboard gets a background fill, then a centered label or a centered backspace bitmap.
 * Keys with an empty label get only the unpressed background, while labeled keys and icon keys
 * switch background on key.pressed. Keys with neither a label nor an icon are not drawn.
 * setContext must be called before the first draw, since every helper reads resources through
 * mContext.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;

import com.talletia.heartyservice.R;

import java.util.List;

public class PrivacyPwdKeyboardView extends KeyboardView{
    private final static String TAG = "PrivacyCommTag";
    /**
     * Set only by setContext, never by the constructor.
     */
    private Context mContext;

    public PrivacyPwdKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.label != null) {
                if (key.label.equals("")) {
                    resetGrayBtn(key, canvas);
                } else {
                    resetKeyButton(key, canvas, key.pressed);
                }
            } else if (key.icon != null) {
                resetKeyDrawable(key, canvas, key.pressed);
            }
        }
    }

    private void resetGrayBtn(Keyboard.Key key, Canvas canvas) {
        // Empty-label keys always get the unpressed color.
        ColorDrawable npd = (ColorDrawable) mContext.getResources().getDrawable(R.color.keyboard_bg_color);
        npd.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        npd.draw(canvas);
    }

    /** 修改键盘文字区域的样式 */
    private void resetKeyButton(Keyboard.Key key, Canvas canvas, boolean pressed) {
        drawKeyboardBackground(key, canvas, pressed);

        // 文字区域
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(6);
        // The paint and the asset typeface are created on every draw of every key; if loading
        // fails, the default typeface stays.
        paint.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_32dp));
        paint.setColor(mContext.getResources().getColor(R.color.keyboard_text_color));
        try {
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/zdigit_medium_v03.ttf");
            paint.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // top is negative: for key.y 0, height 100, top -30 and bottom 8 the baseline is 50 + 11 =
        // 61, which centers the glyphs in the key.
        int baseline = key.y + key.height / 2 - (fontMetrics.top + fontMetrics.bottom) / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(key.label.toString(),
                key.x + key.width / 2, baseline, paint);
    }

    private void drawKeyboardBackground(Keyboard.Key key, Canvas canvas, boolean pressed) {
        ColorDrawable npd;
        // Keys held down get the pressed color.
        if (pressed) {
            npd = (ColorDrawable) mContext.getResources().getDrawable(R.color.keyboard_bg_color_pressed, mContext.getTheme());
        } else {
            npd = (ColorDrawable) mContext.getResources().getDrawable(R.color.keyboard_bg_color, mContext.getTheme());
        }
        npd.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        npd.draw(canvas);
    }

    /** 修改键盘图片按钮区域的样式 */
    private void resetKeyDrawable(Keyboard.Key key, Canvas canvas, boolean pressed) {
        drawKeyboardBackground(key, canvas, pressed);

        // 删除按钮
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The bitmap is rebuilt on each draw and centered; a 48 px bitmap on a 120 px key starts
        // 36 px in.
        Bitmap bitmap = PrivacyPwdKeyboardView.getBitmap(mContext, R.drawable.ic_private_space_backspace);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        canvas.drawBitmap(bitmap, key.x + (key.width - width) / 2,
                key.y + (key.height - height) / 2, paint);
    }

    private static Bitmap getBitmap(Context context, int vectorDrawableId) {
        Bitmap bitmap;
        // From Lollipop on the drawable is rendered into a bitmap at its intrinsic size. Older
        // releases decode the resource directly with BitmapFactory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // createBitmap needs positive intrinsic sizes; the drawable's bounds match the bitmap,
            // so it fills the bitmap exactly.
            Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }
        return bitmap;
    }
}
