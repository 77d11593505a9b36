/*
 * Application subclass that holds one static reference to the player service, so any screen can
 * reach it.
 */
package radio.transameria.ipatinga.app;

import android.app.Application;

import radio.transameria.ipatinga.app.services.MediaPlayerService;

public class Applications extends Application {

    // Set by MainActivity once the player service is bound; null until then.
    public static MediaPlayerService mediaPlayerService;
}
