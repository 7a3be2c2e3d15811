package nl.branorio.checkforhotmail.signin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import nl.branorio.checkforhotmail.util.network.ApiUrls;
import rx.android.schedulers.AndroidSchedulers;
import stubs.server.LocalMailServer;

/**
 * The host's part for the sign-in tests: the stand-in server the app is pointed at, the main
 * looper run while background calls finish, and the screens an activity asked for started.
 */
final class SignInHost {

    private SignInHost() {
    }

    /** Starts the stand-in server from the default seed and points the app at it. */
    static LocalMailServer startServer() throws IOException {
        return pointAt(LocalMailServer.start());
    }

    /** Same, with the seed's app API answering the given app version. */
    static LocalMailServer startServerWithAppVersion(String version) throws IOException {
        return startServerWith(json -> json.getAsJsonObject("appApi").addProperty("versionApp", version));
    }

    /** Same, with the seed's Outlook mailbox at the given address. */
    static LocalMailServer startServerWithOutlookEmail(String email) throws IOException {
        return startServerWith(json -> json.getAsJsonObject("outlook").getAsJsonObject("profile")
                .addProperty("EmailAddress", email));
    }

    private static LocalMailServer startServerWith(Consumer<JsonObject> change) throws IOException {
        File seed = LocalMailServer.defaultSeed();
        JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(json);
        File changed = File.createTempFile("server-seed", ".json");
        changed.deleteOnExit();
        Files.write(changed.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        return pointAt(LocalMailServer.start(changed));
    }

    /**
     * Stops the server and takes the setting back, so the next tests reach no closed port. The
     * main-thread scheduler RxAndroid keeps once asked is dropped too, so a later test's hook is
     * read again.
     */
    static void stopServer(LocalMailServer server) throws IOException {
        AndroidSchedulers.reset();
        System.clearProperty(ApiUrls.LOCAL_SERVER);
        ApiUrls.setLocalServer(null);
        if (server != null) {
            server.close();
        }
    }

    private static LocalMailServer pointAt(LocalMailServer server) {
        // Results come back on this test's main looper, whatever scheduler an earlier test left.
        AndroidSchedulers.reset();
        System.setProperty(ApiUrls.LOCAL_SERVER, server.url());
        ApiUrls.setLocalServer(server.url());
        return server;
    }

    /** Runs the main looper until done holds; background calls post their results to it. */
    static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** The screen an activity asked for, started and resumed. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the activity asks for a screen, and answers its intent. */
    static Intent nextStarted(Activity activity) {
        waitUntil("a screen started by " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether a visible text of the dialog contains the given text. */
    static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
