/*
 * ImageView that plays an animated GIF decoded from bytes with Movie and loops it by elapsed
 * uptime. When no GIF is set, or it has no positive size, drawing falls back to plain ImageView.
 * While not paused, onDraw asks for the next frame by invalidating itself, which keeps the
 * animation going.
 */
package com.zendalia.ssp.base.core.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可播放GIF的ImageView；普通图片按ImageView显示。
 */
public class GifView extends ImageView {

    /**
     * How a GIF shows while it decodes: WAIT_FINISH after decoding, SYNC_DECODER frame by frame,
     * COVER the first frame at once.
     */
    public enum GifImageType {
        WAIT_FINISH, SYNC_DECODER, COVER
    }

    private Movie mMovie;
    private long mMovieStart;
    private GifImageType mImageType = GifImageType.SYNC_DECODER;
    private int mShowWidth = -1;
    private int mShowHeight = -1;
    private boolean mPaused;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageType(GifImageType type) {
        mImageType = type;
    }

    /**
     * The size the GIF is drawn at; -1 draws it at its own size.
     */
    public void setShowDimension(int width, int height) {
        // Non-positive values are ignored and the previous size is kept, so once set, the size
        // cannot be returned to -1 through this method.
        if (width > 0 && height > 0) {
            mShowWidth = width;
            mShowHeight = height;
        }
    }

    public void setGifImage(byte[] data) {
        // A null array clears the GIF; resetting the start makes a new GIF begin at frame 0 on its
        // next draw.
        mMovie = data == null ? null : Movie.decodeByteArray(data, 0, data.length);
        mMovieStart = 0;
        invalidate();
    }

    /**
     * 停在第一帧
     */
    public void showCover() {
        mPaused = true;
        invalidate();
    }

    /**
     * 继续播放动画
     */
    public void showAnimation() {
        mPaused = false;
        invalidate();
    }

    /**
     * 释放GIF数据
     */
    public void free() {
        // There is no invalidate here, so the old frame stays on screen until something else
        // redraws the view.
        mMovie = null;
        mMovieStart = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A start of 0 means not started yet; the first draw after loading records the current
        // time.
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A GIF reporting duration 0 loops over 1000 ms instead, which avoids a modulo by zero
        // below.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        // Only COVER changes drawing here: it shows frame 0 on the first draw, when the start was
        // just set to now; when paused, frame 0 is always shown.
        boolean cover = mPaused || (mImageType == GifImageType.COVER && mMovieStart == now);
        // Example: start 1000, now 3500 and duration 1000 give (3500 - 1000) % 1000 = 500 ms into
        // the loop.
        mMovie.setTime(cover ? 0 : (int) ((now - mMovieStart) % duration));
        canvas.save();
        if (mShowWidth > 0) {
            // Width and height scale separately, e.g. a 100x50 GIF shown at 200x200 scales by 2
            // and 4, so the aspect ratio is not kept.
            canvas.scale((float) mShowWidth / mMovie.width(), (float) mShowHeight / mMovie.height());
        }
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // When paused, the redraw loop stops; showAnimation restarts it through its own
        // invalidate.
        if (!mPaused) {
            invalidate();
        }
    }
}
