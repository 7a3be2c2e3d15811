package nl.branorio.checkforhotmail.start;

import java.io.IOException;

import stubs.server.LocalMailServer;

/**
 * Run by the start harness (StartScreen) before the launcher starts: starts the stand-in server
 * (stubs.server.LocalMailServer, seeded from stubs/data/server-seed.json) and points the app at it with the
 * local-server setting (ApiUrls.LOCAL_SERVER, "amos.local.server"). The Application already exists here, so
 * the setting is also handed to ApiUrls.setLocalServer when that class is built.
 */
public class StartHook implements Runnable {
    static final String LOCAL_SERVER = "amos.local.server";

    @Override
    public void run() {
        LocalMailServer server;
        try {
            server = LocalMailServer.start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        }
        System.setProperty(LOCAL_SERVER, server.url());
        try {
            Class.forName("nl.branorio.checkforhotmail.util.network.ApiUrls")
                    .getMethod("setLocalServer", String.class).invoke(null, server.url());
        } catch (ClassNotFoundException e) {
            // ApiUrls is not in the build yet: the property alone is the setting.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("START: stand-in server at " + server.url());
        // Asked with -Dstart.signin=true: sign in through onboarding first, as a user would.
        if (Boolean.getBoolean("start.signin")) {
            try {
                ((Runnable) Class.forName("nl.branorio.checkforhotmail.start.SignInFirst")
                        .getDeclaredConstructor().newInstance()).run();
            } catch (ClassNotFoundException e) {
                System.out.println("START: sign-in first is not in the build yet (phone/src/test/pending)");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
