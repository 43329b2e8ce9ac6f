package server;

import java.io.IOException;

/** Test access to the back-end replacement: starts it once and points the app's setting at it. */
public final class TestServer {
    private TestServer() {
    }

    /** Starts the server (once per class loader) and sets friendly.server before the app reads it. */
    public static synchronized void start() {
        try {
            Server.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("friendly.server", Server.base());
    }

    /** A registered user, as /register leaves him. */
    public static Store.User user(String mobile, String password) {
        Store.User u = Store.user(mobile);
        return u != null ? u : Store.addUser(mobile, password);
    }

    /** The SMS code last sent to this phone, as the console shows it. */
    public static String code(String mobile) {
        synchronized (Store.class) {
            return Store.codes.get(mobile);
        }
    }

    /** The user registered with this phone, or null. */
    public static Store.User registered(String mobile) {
        return Store.user(mobile);
    }

    /** The user whose session the app's cookie string names, or null. */
    public static Store.User session(String cookie) {
        return Store.session(cookie);
    }
}
