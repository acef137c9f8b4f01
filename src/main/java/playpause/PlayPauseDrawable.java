/*
 * Draws a filled white icon that blends from pause bars to a play triangle by linear interpolation
 * of eight corner points. The PROGRESS property lets an animator drive the blend and redraws on
 * each set. playing is kept separately and flipped by DrawableAnimatorListener.
 */
package playpause;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * A white shape that morphs from two pause bars (progress 0) to a play triangle (progress 1).
 */
public class PlayPauseDrawable extends Drawable {
    public static final Property<PlayPauseDrawable, Float> PROGRESS = new Property<PlayPauseDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(PlayPauseDrawable drawable) {
            return drawable.progress;
        }

        @Override
        public void set(PlayPauseDrawable drawable, Float value) {
            drawable.progress = value;
            drawable.invalidateSelf();
        }
    };
    // x, y pairs of the two quads in a unit square: the pause bars, then the halves of the triangle
    private static final float[] PAUSE = {0.25f, 0.2f, 0.42f, 0.2f, 0.42f, 0.8f, 0.25f, 0.8f, 0.58f, 0.2f, 0.75f, 0.2f, 0.75f, 0.8f, 0.58f, 0.8f};
    private static final float[] PLAY = {0.3f, 0.2f, 0.55f, 0.35f, 0.55f, 0.65f, 0.3f, 0.8f, 0.55f, 0.35f, 0.8f, 0.5f, 0.8f, 0.5f, 0.55f, 0.65f};

    public boolean playing = true;
    /**
     * progress starts at 1, so a new drawable shows the play triangle while playing starts true.
     */
    public float progress = 1.0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        path.reset();
        for (int i = 0; i < PAUSE.length; i += 2) {
            // Each point moves linearly. At progress 0.5 the first x is 0.25 + (0.3 - 0.25) * 0.5
            // = 0.275 of the width, offset by bounds.left.
            float x = bounds.left + bounds.width() * (PAUSE[i] + (PLAY[i] - PAUSE[i]) * progress);
            float y = bounds.top + bounds.height() * (PAUSE[i + 1] + (PLAY[i + 1] - PAUSE[i + 1]) * progress);
            // Indexes 0 and 8 start new subpaths, giving two separate quads in one path. The
            // default FILL style closes and fills each one.
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only the shape is painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
