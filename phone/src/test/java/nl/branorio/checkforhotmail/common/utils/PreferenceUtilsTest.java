/*
 * Checks PreferenceUtils as a typed key-value store on the Robolectric application: booleans, ints
 * and strings read back, missing or removed keys give the caller's default, an empty string does
 * not replace a stored one, and objects are saved as JSON that keeps only fields marked @Expose.
 * Each test starts from an initialised and cleared store set up in setUp.
 */
package nl.branorio.checkforhotmail.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.annotations.Expose;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceUtilsTest {

    static class Scheduled {
        @Expose
        String id;
        String note;
    }

    @Before
    public void setUp() {
        // init must come before any other call, so that clear and the saves below have a store to
        // work on.
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        // Clearing keeps a value saved by an earlier test from standing in for a default that a
        // later assertion expects.
        PreferenceUtils.clear();
    }

    @Test
    public void typedValuesReadBackAndMissingKeysGiveTheDefault() {
        PreferenceUtils.saveBoolean("setting_use_passcode_lock", true);
        PreferenceUtils.saveInt("key_swipe_left_action", 31003);
        PreferenceUtils.saveString("key_code", "1234");

        assertTrue(PreferenceUtils.getBoolean("setting_use_passcode_lock", false));
        assertEquals(31003, PreferenceUtils.getInt("key_swipe_left_action", 0));
        assertEquals("1234", PreferenceUtils.getString("key_code", ""));
        // This key is never saved, so the default of 1380 is what comes back.
        assertEquals(1380, PreferenceUtils.getInt("key_disturb_time_from", 1380));

        PreferenceUtils.remove("key_code");
        // After remove, the key counts as missing again, so the default "none" is returned rather
        // than the old "1234".
        assertEquals("none", PreferenceUtils.getString("key_code", "none"));
    }

    @Test
    public void anEmptyStringKeepsTheStoredOne() {
        PreferenceUtils.saveString("ringtone_name", "Chime");
        // Saving "" over "Chime" is ignored rather than blanking the value, as the read with a
        // null default shows.
        PreferenceUtils.saveString("ringtone_name", "");

        assertEquals("Chime", PreferenceUtils.getString("ringtone_name", null));
    }

    @Test
    public void objectsKeepOnlyExposedFieldsAndNullDeletesThem() {
        Scheduled item = new Scheduled();
        item.id = "m1";
        item.note = "not stored";
        // The note field is set but has no @Expose, so it is not part of what gets stored.
        PreferenceUtils.saveObject("key_scheduled", item);

        Scheduled back = PreferenceUtils.getObject("key_scheduled", "", Scheduled.class);
        assertEquals("m1", back.id);
        assertNull(back.note);

        // Saving null under the key deletes the stored object, so the next read gives null.
        PreferenceUtils.saveObject("key_scheduled", null);
        assertNull(PreferenceUtils.getObject("key_scheduled", "", Scheduled.class));
    }
}
