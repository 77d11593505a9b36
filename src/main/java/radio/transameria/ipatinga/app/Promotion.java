/*
 * Immutable record of one promotion; it is Serializable so that it can travel as an intent extra
 * to DetailsActivity and on to ParticipateActivity.
 */
package radio.transameria.ipatinga.app;

import java.io.Serializable;

/**
 * One promotion of the station, as the devapi lists it.
 */
public class Promotion implements Serializable {

    public final String title;
    public final String description;
    public final String date;

    public Promotion(String title, String description, String date) {
        this.title = title;
        this.description = description;
        this.date = date;
    }
}
