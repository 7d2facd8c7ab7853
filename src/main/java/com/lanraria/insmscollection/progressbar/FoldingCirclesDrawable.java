/*
 * Draws four circles, one in each quarter of a square, each with a radius of a quarter of the
 * shorter side. start records the start time and schedules run, and run redraws and reschedules
 * itself every FRAME_DELAY while running is set. draw works out from the elapsed time which circle
 * folds and how far. stop clears running and unschedules, so the next draw shows every circle
 * whole. Scheduling goes through the drawable's callback, so frames advance only while a view
 * hosts it.
 */
package com.lanraria.insmscollection.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The app's indeterminate progress drawable: four coloured circles in a square, each folding
 * (shrinking to nothing and growing back) in turn while the drawable runs.
 */
public class FoldingCirclesDrawable extends Drawable implements Animatable, Runnable {

    /**
     * Opaque colours; the drawable's alpha is applied separately in draw.
     */
    private static final int[] COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};
    // Time one circle takes to fold and unfold.
    private static final long FOLD_DURATION = 400;
    /**
     * 16 ms between redraws, about 60 frames a second.
     */
    private static final long FRAME_DELAY = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;
    private long startTime;
    private boolean running;

    private FoldingCirclesDrawable() {
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // With a radius of a quarter of the side, two circles side by side fill the square: bounds
        // of 100 by 60 give size 60, radius 15 and centres 15 from the middle.
        float size = Math.min(bounds.width(), bounds.height());
        float radius = size / 4;
        // When stopped, elapsed is 0, so circle 0 has fraction 0 and scale 1 and every circle is
        // drawn whole.
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        // With elapsed 1000, 1000 / 400 = 2 picks circle 2 (bottom right), and fraction is 200 /
        // 400 = 0.5.
        int folding = (int) ((elapsed / FOLD_DURATION) % COLORS.length);
        float fraction = (elapsed % FOLD_DURATION) / (float) FOLD_DURATION;
        for (int i = 0; i < COLORS.length; i++) {
            // Clockwise from the top left: 0 top left, 1 top right, 2 bottom right, 3 bottom left.
            float cx = bounds.exactCenterX() + (i == 1 || i == 2 ? radius : -radius);
            float cy = bounds.exactCenterY() + (i >= 2 ? radius : -radius);
            // Scale runs from 1 at fraction 0 to 0 at 0.5 and back toward 1, so at 0.5 the folding
            // circle disappears.
            float scale = i == folding ? Math.abs(1 - 2 * fraction) : 1;
            paint.setColor(COLORS[i]);
            // setColor also sets the paint's alpha from the colour, so the alpha has to be set
            // again after it.
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, radius * scale, paint);
        }
    }

    @Override
    public void start() {
        // The guard keeps a second start from resetting the clock or scheduling a second chain of
        // frames.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // After stop, a run already under way still redraws but schedules nothing more.
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners and the gaps between circles are left undrawn and the
        // alpha can be lowered.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Each call returns a new drawable that is not yet running.
         */
        public FoldingCirclesDrawable build() {
            return new FoldingCirclesDrawable();
        }
    }
}
