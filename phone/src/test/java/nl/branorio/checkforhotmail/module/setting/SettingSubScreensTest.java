package nl.branorio.checkforhotmail.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.android.gms.wearable.WearableStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.item.QuickReplyItem;
import nl.branorio.checkforhotmail.module.setting.disturb.DisturbSettingActivity;
import nl.branorio.checkforhotmail.module.setting.opensource.OpenSourceActivity;
import nl.branorio.checkforhotmail.module.setting.quickreply.QuickReplyActivity;
import nl.branorio.checkforhotmail.module.setting.webview.WebViewActivity;
import nl.branorio.checkforhotmail.module.wear.WatchItems;
import nl.branorio.checkforhotmail.module.wear.WearService;

/**
 * The settings sub-screens as the app runs them: what they store reaches the watch's data items,
 * the legal pages load from the app's site, the licences are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingSubScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WearableStandIn.reset();
        WearableStandIn.addConnectedNode("watch");
    }

    /** Runs the WearService commands the screen started, as the system would. */
    private void runWearService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (WearService.class.getName().equals(started.getComponent().getClassName())) {
                WearService service = Robolectric.buildService(WearService.class, started).create().get();
                service.onStartCommand(started, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void doNotDisturbOnReachesTheWatchNotifyConfig() {
        PreferenceUtils.saveInt("key_disturb_time_from", 1320);
        PreferenceUtils.saveInt("key_disturb_time_to", 360);
        DisturbSettingActivity screen = Robolectric.buildActivity(DisturbSettingActivity.class).setup().get();

        screen.findViewById(R.id.cbDontDisturb).performClick();
        runWearService();

        JsonObject disturb = new JsonParser().parse(WatchItems.read(app, "/wear/configNotify")).getAsJsonObject()
                .getAsJsonObject("disturb");
        assertTrue(disturb.get("isOn").getAsBoolean());
        assertEquals(1320, disturb.get("timeFrom").getAsInt());
        assertEquals(360, disturb.get("timeTo").getAsInt());
    }

    @Test
    public void quickRepliesSavedReachTheWatch() {
        QuickReplyActivity screen = Robolectric.buildActivity(QuickReplyActivity.class).setup().get();

        screen.presenter.saveItems(new ArrayList<>(Arrays.asList(new QuickReplyItem("On my way"),
                new QuickReplyItem("Call me later"))));
        runWearService();

        String replies = WatchItems.read(app, "/wear/replies");
        assertNotNull(replies);
        assertTrue(replies.contains("On my way"));
        assertTrue(replies.contains("Call me later"));
    }

    @Test
    public void eachLegalPageLoadsFromTheAppSite() {
        int[] types = {5001, 5002, 5003};
        String[] pages = {"terms.html", "privacy.html", "license.html"};
        for (int i = 0; i < types.length; i++) {
            Intent intent = new Intent(app, WebViewActivity.class).putExtra("extra_type", types[i]);
            WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            String loaded = shadowOf((android.webkit.WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(loaded, loaded.endsWith("/" + pages[i]));
        }
    }

    @Test
    public void licencesAreListed() {
        OpenSourceActivity screen = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvListOpenSource);
        assertTrue(list.getAdapter().getItemCount() > 10);
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
