package player;

/**
 * Told of a video's playback when its player screen returns: c with the played duration, then f.
 */
public interface PlaybackListener {
    void c(float duration);

    void f();
}
