/*
 * Stacks one app icon per list entry in a FrameLayout, each 10 px lower than the previous one. On
 * request, it slides a chosen child down to the container's height while fading it out. Icons are
 * drawn into new bitmaps of a size taken from a dimension resource, using one shared Canvas and
 * Rect held in fields. Removal takes the child index from the caller and reports completion
 * through the caller's listener. Animated views stay in the layout.
 */
package com.talletia.heartyservice.speedup.client;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talletia.heartyservice.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class StackContainer extends FrameLayout {

    /**
     * Removal animation length in milliseconds; the fast removal uses half, 400 ms.
     */
    private static final int DURATION = 800;
    private ArrayList<ImageView> imageViews;
    private int currentIndex;

    /**
     * Reused for every icon drawn. Width and height stay -1 until the dimension is first read.
     */
    private final Canvas sCanvas = new Canvas();
    private int sIconWidth = -1;
    private int sIconHeight = -1;
    private Rect sOldBounds = new Rect();

    public StackContainer(Context context) {
        this(context, null);
    }

    public StackContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;

    public StackContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        imageViews = new ArrayList<ImageView>();

    }

    /**
     * Appends one child per item, in list order, to any existing children. Child i gets a top
     * margin of i * 10, so 4 apps sit at 0, 10, 20 and 30 px, and the last one is drawn on top.
     */
    public void setBackAppList(LinkedList<ShortcutSpeedupItem> backAppList) {
    	int count = backAppList.size();
        for (int i = 0; i < count; i++) {
        	ImageView img = new ImageView(context);
        	ShortcutSpeedupItem item = backAppList.get(i);
        	img.setImageBitmap(createIconBitmap(item.getAppIcon(), context));
        	LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, i * 10, 0, 0);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            addView(img, lp);
        }
    }
    
    /**
     * Fits the drawable into the square target size. With a 48 px target, a 96x64 icon gives ratio
     * 1.5, width 48 and height 32. A 32x32 icon stays 32x32. An oversized square icon stays at
     * 48x48, since neither ratio branch applies. The drawable's own bounds are restored
     * afterwards.
     */
    private Bitmap createIconBitmap(Drawable icon, Context context) {

        if (sIconWidth == -1) {
            sIconWidth = sIconHeight = (int) context.getResources()
                    .getDimension(R.dimen.app_speedup_icon_size);
        }
        int width = sIconWidth;
        int height = sIconHeight;

        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                Paint.FILTER_BITMAP_FLAG));


        if (icon instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) icon;
            painter.setIntrinsicWidth(width);
            painter.setIntrinsicHeight(height);
        } else if (icon instanceof BitmapDrawable) {
            // Ensure the bitmap has a density.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // A bitmap with no density gets the display's density, so its intrinsic size is scaled
            // to the screen.
            if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(context.getResources()
                        .getDisplayMetrics());
            }
        }
        int sourceWidth = icon.getIntrinsicWidth();
        int sourceHeight = icon.getIntrinsicHeight();
        if (sourceWidth > 0 && sourceHeight > 0) {
            // There are intrinsic sizes.
            if (width < sourceWidth || height < sourceHeight) {
                // It's too big, scale it down.
                final float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }
            } else if (sourceWidth < width && sourceHeight < height) {
                // It's small, use the size they gave us.
                width = sourceWidth;
                height = sourceHeight;
            }
        }

        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = sCanvas;
        canvas.setBitmap(bitmap);
        sOldBounds.set(icon.getBounds());
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        icon.setBounds(sOldBounds);
        // Detaches the new bitmap from the shared canvas before returning it.
        canvas.setBitmap(null);

        return bitmap;
    }
    
    /**
     * Adds the given views with the same 10 px stepping. Removal uses getChildAt, so the stored
     * list does not affect which view animates.
     */
    public void setImageViews(ArrayList<ImageView> images) {
        imageViews = images;
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView img = imageViews.get(i);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            lp.setMargins(0, i * 10, 0, 0);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            addView(img, lp);
        }
    }

    public void removeAll() {
    }

    private Animator.AnimatorListener animatorListener = null;

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        animatorListener = listener;
    }

    Handler handler = new Handler();

    /**
     * Moves y from its current value to the container's height, and alpha from 1 to 0, together
     * over 800 ms with a linear interpolator. index must name an existing child, or img is null
     * and getY throws. The listener's onAnimationEnd drives the caller's next step.
     */
    public void startRemove(int index, Animator.AnimatorListener listener) {
        ImageView img = (ImageView) getChildAt(index);
        ObjectAnimator translateAnimator = ObjectAnimator
                .ofFloat(img, "y", img.getY(), getHeight())
                .setDuration((long) (DURATION));
        translateAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator oaAlpha = ObjectAnimator
                .ofFloat(img, "alpha", 1, 0).setDuration((long) (DURATION));
        oaAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimator, oaAlpha);
        set.start();
        set.addListener(listener);

    }

    /**
     * The same slide and fade as startRemove, over 400 ms.
     */
    public void startFastRemove(int index, Animator.AnimatorListener listener) {
        ImageView img = (ImageView) getChildAt(index);
        ObjectAnimator translateAnimator = ObjectAnimator
                .ofFloat(img, "y", img.getY(), getHeight())
                .setDuration((long) (DURATION / 2));
        translateAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator oaAlpha = ObjectAnimator
                .ofFloat(img, "alpha", 1, 0).setDuration((long) (DURATION / 2));
        oaAlpha.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimator, oaAlpha);
        set.start();
        set.addListener(listener);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    public class StackInfo {
        public ImageView img;
        public int index;
    }

}
