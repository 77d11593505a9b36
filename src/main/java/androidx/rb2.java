package androidx;

/**
 * What the player service tells the screen that listens to it.
 */
public interface rb2 {

    /** The stream plays. */
    void start();

    /** The stream is loading. */
    void e();

    /** Playback stopped, or the stream failed. */
    void d();

    /** The service ends while the screen still listens: the screen closes. */
    void close();
}
