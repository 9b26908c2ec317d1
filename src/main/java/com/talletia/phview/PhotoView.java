/*
 * An ImageView that creates a PhotoViewAttacher on itself in its constructor; the attacher then
 * handles touches, layout changes and the image matrix. Setting a drawable or a resource makes the
 * attacher refit the picture and drop any zoom, and the tap listener is handed straight to it.
 */
package com.talletia.phview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that the user can zoom and drag, through a PhotoViewAttacher.
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attacher switches the scale type to MATRIX and installs itself as the touch
        // listener, so a later setOnTouchListener on this view would replace it.
        mAttacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // super's constructor sets a drawable before the attacher exists
        if (mAttacher != null) {
            // Each new drawable resets the zoom and fits the picture to the view again.
            mAttacher.update();
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Refits the picture after the resource has been loaded.
        mAttacher.update();
    }
}
