/*
 * Draws a filled circle in the current colour and lays the play/pause drawable over the largest
 * centred square. It repaints whenever the colour property is set or the drawable invalidates
 * itself.
 */
package walking.workout.weightloss.play_pause_button;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import playpause.PlayPauseDrawable;

/**
 * A round play/pause button: a circle in COLOR with a PlayPauseDrawable on it.
 */
public class PlayPauseView extends View {
    /**
     * Exposes the colour to property animators; the setter invalidates so that each animated value
     * gets drawn.
     */
    public static final Property<PlayPauseView, Integer> COLOR = new Property<PlayPauseView, Integer>(Integer.class, "color") {
        @Override
        public Integer get(PlayPauseView view) {
            return view.color;
        }

        @Override
        public void set(PlayPauseView view, Integer value) {
            view.color = value;
            view.invalidate();
        }
    };

    public final PlayPauseDrawable drawable = new PlayPauseDrawable();
    public AnimatorSet animatorSet;
    public int playingColor = Color.rgb(46, 125, 50);
    public int pausedColor = Color.rgb(198, 40, 40);
    /**
     * Copied from pausedColor when the view is built, so changing pausedColor later does not
     * recolour the view by itself.
     */
    public int color = pausedColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering the view as callback, together with verifyDrawable accepting the drawable,
        // lets the drawable's own invalidations redraw this view.
        drawable.setCallback(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fits a square of the shorter side: in a 200 by 100 view the circle has radius 50 and the
        // drawable bounds are (50, 0, 150, 100).
        int size = Math.min(getWidth(), getHeight());
        paint.setColor(color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
        drawable.setBounds((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }
}
