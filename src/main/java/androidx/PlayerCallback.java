package androidx;

/**
 * What the player service tells the screen that listens to it.
 */
public interface PlayerCallback {

    /** The stream plays. */
    void start();

    /** The stream is loading. */
    void loading();

    /** Playback stopped, or the stream failed. */
    void stopped();

    /** The service ends while the screen still listens: the screen closes. */
    void close();
}
