/*
 * Plays a GIF resource through android.graphics.Movie and falls back to an ordinary Drawable when
 * the bytes are not a usable GIF; a cover bitmap, when set, replaces both. setGifImage decodes the
 * resource and resets the playback clock, and then onMeasure and onDraw each pick the cover first,
 * then the movie, then the drawable. Movie frames come from currentTime, which either derives a
 * looping position from movieStart or returns the frozen pausedTime. onDraw re-posts itself every
 * frame while playing, and play and pause switch between the two clocks. The many one-line methods
 * only forward to setGifSize, play, pause or showCover.
 */
package com.telvivia.eask.control.GivView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shows a drawable resource given by setGifImage. A resource that decodes as a GIF is played with
 * android.graphics.Movie; any other drawable is drawn as it is (an AnimationDrawable is started
 * and stopped like a GIF). The view is sized by setGifSize (and its other names) or else by the
 * image itself, and the image is stretched to the view. showCover puts a still bitmap in place of
 * the image until the next setGifImage.
 */
public class GifView extends View {

    /**
     * After setGifImage returns normally, exactly one of movie and drawable is set: movie when the
     * bytes decode as a GIF with a positive size, drawable otherwise.
     */
    private Movie movie;
    private Drawable drawable;
    /**
     * When non-null, cover wins over movie and drawable in both onMeasure and onDraw.
     */
    private Bitmap cover;
    /**
     * -1 means unset; onMeasure treats either value at zero or below as unset and then takes both
     * sizes from the image.
     */
    private int showWidth = -1;
    private int showHeight = -1;
    /**
     * paused survives setGifImage, so an image set while paused shows its first frame and its
     * AnimationDrawable is not started.
     */
    private boolean paused = false;
    /**
     * Uptime at which loop position 0 was shown; 0 means not started yet, and currentTime fills it
     * in on the first frame drawn.
     */
    private long movieStart = 0;
    /**
     * Position in milliseconds within one loop, captured by pause and reused by play to resume.
     */
    private int pausedTime = 0;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie drawing relies on a software-rendered layer; under hardware acceleration its
        // frames may not appear.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImage(int resId) {
        // The previous image is cleared first; detaching the old drawable's callback stops its
        // frame updates from invalidating this view.
        movie = null;
        cover = null;
        if (drawable != null) {
            drawable.setCallback(null);
            drawable = null;
        }
        try {
            InputStream in = getResources().openRawResource(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole resource is read into memory so the header can be checked and Movie can
            // decode from a byte array.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            // Only a real GIF file ("GIF8...") is handed to Movie.
            if (data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
                movie = Movie.decodeByteArray(data, 0, data.length);
                // A movie with no width or height would leave onDraw with no finite scale, so it
                // is dropped in favour of the drawable path.
                if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
                    movie = null;
                }
            }
        } catch (Exception e) {
            // Any read or decode failure falls back to the drawable path; a missing resource
            // therefore throws from getDrawable below instead.
            movie = null;
        }
        if (movie == null) {
            drawable = getResources().getDrawable(resId);
            drawable.setCallback(this);
            // A frame animation starts here only if the view is not paused; otherwise play starts
            // it later.
            if (drawable instanceof AnimationDrawable && !paused) {
                ((AnimationDrawable) drawable).start();
            }
        }
        // Resetting the clock makes a new movie begin at frame 0, or show frame 0 while paused.
        movieStart = 0;
        pausedTime = 0;
        requestLayout();
        invalidate();
    }

    public void setGifSize(int width, int height) {
        showWidth = width;
        showHeight = height;
        requestLayout();
        invalidate();
    }

    public void setDisplaySize(int width, int height) {
        setGifSize(width, height);
    }

    public void setShowDimension(int width, int height) {
        setGifSize(width, height);
    }

    public void setSize(int width, int height) {
        setGifSize(width, height);
    }

    /**
     * Forwards to setGifSize, like setDisplaySize, setShowDimension and setSize.
     */
    public void a(int width, int height) {
        setGifSize(width, height);
    }

    public void play() {
        // Shifting movieStart back by pausedTime makes currentTime continue from it: paused at 700
        // ms and resumed at uptime 10000 gives movieStart 9300, so a frame drawn at 10050 shows
        // position 750.
        if (paused) {
            paused = false;
            // carry on from the frame shown when paused
            movieStart = SystemClock.uptimeMillis() - pausedTime;
        }
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        // This invalidate restarts onDraw's self-posting loop, which stops while paused.
        invalidate();
    }

    public void playGif() {
        play();
    }

    public void start() {
        play();
    }

    public void startPlaying() {
        play();
    }

    public void startGif() {
        play();
    }

    public void startGifAnimation() {
        play();
    }

    public void startAnimation() {
        play();
    }

    public void showAnimation() {
        play();
    }

    public void b() {
        play();
    }

    public void pause() {
        // pausedTime is read before paused is set, because currentTime returns pausedTime once
        // paused is true; a second pause keeps the first position, and with no movie the position
        // is 0.
        if (!paused) {
            pausedTime = currentTime();
            paused = true;
        }
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        invalidate();
    }

    public void pauseGif() {
        pause();
    }

    public void stop() {
        pause();
    }

    public void stopGif() {
        pause();
    }

    public void showCover(Bitmap bitmap) {
        cover = bitmap;
        requestLayout();
        invalidate();
    }

    public void setStaticBitmap(Bitmap bitmap) {
        showCover(bitmap);
    }

    private int currentTime() {
        if (movie == null) {
            return 0;
        }
        int duration = movie.duration();
        // A zero or unknown duration is treated as one second, so the modulo below never divides
        // by zero.
        if (duration <= 0) {
            duration = 1000;
        }
        if (paused) {
            return pausedTime;
        }
        long now = SystemClock.uptimeMillis();
        // The clock starts on the first call, normally the first onDraw, not at setGifImage.
        if (movieStart == 0) {
            movieStart = now;
        }
        // Example: a duration of 1200 and 3500 ms since movieStart give 3500 % 1200 = 1100, so the
        // animation loops.
        return (int) ((now - movieStart) % duration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = showWidth;
        int height = showHeight;
        // Both sizes come from the content when either set size is missing: setGifSize(0, 100) on
        // a 40×30 GIF measures 40×30 plus padding.
        if (width <= 0 || height <= 0) {
            if (cover != null) {
                width = cover.getWidth();
                height = cover.getHeight();
            } else if (movie != null) {
                width = movie.width();
                height = movie.height();
            } else if (drawable != null) {
                // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no
                // intrinsic size, so they are clamped to 0.
                width = Math.max(drawable.getIntrinsicWidth(), 0);
                height = Math.max(drawable.getIntrinsicHeight(), 0);
            } else {
                width = 0;
                height = 0;
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY spec override the wanted size and caps it under AT_MOST.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // An empty content box draws nothing and also skips the re-post, so a movie stops
        // advancing until something invalidates the view again.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (cover != null) {
            canvas.drawBitmap(cover, null, new Rect(left, top, left + width, top + height), null);
        } else if (movie != null) {
            movie.setTime(currentTime());
            // save and restoreToCount confine the translate and scale to the movie, so later
            // drawing is unaffected.
            int save = canvas.save();
            canvas.translate(left, top);
            // The image is stretched without keeping its aspect: a 100×50 movie in a 200×200 box
            // scales by 2 and 4.
            canvas.scale((float) width / movie.width(), (float) height / movie.height());
            movie.draw(canvas, 0, 0);
            canvas.restoreToCount(save);
            // The next frame is scheduled only while playing and visible; pausing, or any other
            // visibility, ends the loop.
            if (!paused && getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        } else if (drawable != null) {
            // Bounds are reset on each draw so the drawable follows size and padding changes.
            drawable.setBounds(left, top, left + width, top + height);
            drawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // invalidateSelf reaches this view through the callback set in setGifImage, and View only
        // redraws for drawables it verifies, so this keeps AnimationDrawable frames advancing.
        return who == drawable || super.verifyDrawable(who);
    }
}
