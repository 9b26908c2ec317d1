package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays a GIF decoded from a file, centred and scaled to fit the view.
 */
public class GifMovieView extends View {
    private Movie mMovie;
    private long mMovieStart;

    public GifMovieView(Context context) {
        super(context);
        // Movie drawing needs a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Decodes the GIF at the path; getMovie() stays null when it cannot be read. */
    public void setMovieResource(String path) {
        setMovie(Movie.decodeFile(path));
    }

    public Movie getMovie() {
        return mMovie;
    }

    public void setMovie(Movie movie) {
        mMovie = movie;
        mMovieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2f, (getHeight() - mMovie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
