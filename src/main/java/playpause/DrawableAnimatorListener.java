/*
 * Updates a PlayPauseDrawable's playing flag after an animation finishes, so the flag changes only
 * once the morph is done.
 */
package playpause;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Flips the drawable's playing state once its morph has run.
 */
public class DrawableAnimatorListener extends AnimatorListenerAdapter {
    public final PlayPauseDrawable drawable;

    public DrawableAnimatorListener(PlayPauseDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This toggles rather than sets, so each finished animation counts as exactly one switch.
        drawable.playing = !drawable.playing;
    }
}
