package evvavik.momisure;

/**
 * A pairing with a push source: the id and secret that the server gave this phone for the
 * pairing code that the source showed.
 */
public class PushPair {
    private final String id;
    private final String secret;

    public PushPair(String id, String secret) {
        this.id = id;
        this.secret = secret;
    }

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * The device that shows a pairing code and receives this phone's messages.
     */
    public static class Source {
        private final String name;

        public Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
