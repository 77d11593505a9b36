package androidx;

/**
 * Intent extra keys.
 */
public enum pb2 {
    ID("promocao");

    private final String key;

    pb2(String key) {
        this.key = key;
    }

    /** The extra key of a promotion. */
    public String e() {
        return key;
    }
}
