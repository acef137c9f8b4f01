/*
 * Lets the opener of a video learn how long it played once its screen closes.
 */
package player;

/**
 * Told when a video's player screen returns: first the duration played there, then the return itself.
 */
public interface PlaybackListener {
    void onPlayedDuration(float duration);

    void onPlaybackReturned();
}
