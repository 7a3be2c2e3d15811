package nl.branorio.checkforhotmail.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import nl.branorio.checkforhotmail.data.ConfigNotification;

/**
 * The notification settings the phone wrote under /wear/configNotify. Until the phone has written
 * them there is nothing to honour, so onResult is not called and no notification is shown.
 */
public abstract class GetConfigNotificationAction extends GetDataItemAction<ConfigNotification> {

    public GetConfigNotificationAction(Context context) {
        super(context, "configNotify");
    }

    @Override
    protected ConfigNotification parse(String data) {
        return new Gson().fromJson(data, ConfigNotification.class);
    }

    @Override
    protected void onMissing() {
        Log.e("ConfigNotification", "no notification settings from the phone yet");
    }
}
