package backend;

/** The back-end stand-in for tests: one server on 127.0.0.1:443 (the name is mapped there by the test JVM). */
public final class TestBackend {
    private static BackendServer server;

    /** A freshly seeded stand-in; the one before it is stopped. */
    public static synchronized BackendServer fresh() throws Exception {
        if (server != null) server.stop();
        server = BackendServer.start(443);
        return server;
    }

    public static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
    }
}
