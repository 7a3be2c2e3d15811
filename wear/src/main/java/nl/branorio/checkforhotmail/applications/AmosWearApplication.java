/*
 * Sets up the wear app's process. onCreate records the application as the static instance, sets
 * the default Calligraphy font and initializes PreferenceUtils with the application as context.
 */
package nl.branorio.checkforhotmail.applications;

import android.app.Application;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AmosWearApplication extends Application {

    private static final Object instanceLock = new Object();
    private static AmosWearApplication instance = null;

    public void setInstance(AmosWearApplication inst) {
        synchronized (instanceLock) {
            instance = inst;
        }
    }

    public static AmosWearApplication getInstance() {
        // Returns null until onCreate has run setInstance.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(AmosWearApplication.this);
        initCustomFont();
        PreferenceUtils.init(this);
    }

    private void initCustomFont() {
        // Views without their own fontPath attribute get the Source Sans Pro regular font from
        // assets.
        CalligraphyConfig calligraphyConfig = new CalligraphyConfig.Builder().setDefaultFontPath("fonts/SourceSansPro-Regular.ttf")
                .setFontAttrId(R.attr.fontPath).build();
        CalligraphyConfig.initDefault(calligraphyConfig);
    }

}
