/*
 * Names the one intent extra key under which a Promotion is passed between screens.
 */
package androidx;

/**
 * Intent extra keys.
 */
public enum IntentExtra {
    ID("promocao");

    private final String key;

    IntentExtra(String key) {
        this.key = key;
    }

    /** The extra key of a promotion. */
    public String key() {
        return key;
    }
}
