package nl.branorio.checkforhotmail.module.wear;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStandIn;

/** Reads back a data item the phone put for the watch, as the watch's readers do. */
public final class WatchItems {

    private WatchItems() {
    }

    /** The JSON under "data" of the item at path, or null when there is none. */
    public static String read(Context context, String path) {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        String[] data = new String[1];
        Wearable.DataApi.getDataItems(client, new Uri.Builder().scheme("wear").path(path).build())
                .setResultCallback(items -> {
                    if (items.getCount() > 0) {
                        data[0] = DataMapItem.fromDataItem(items.get(0)).getDataMap().getString("data");
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return data[0];
    }

    /** The last message of this action the phone sent to the watch, or null. */
    public static DataMap lastSent(String action) {
        DataMap found = null;
        for (WearableStandIn.SentMessage sent : WearableStandIn.sentMessages()) {
            if (action.equals(sent.dataMap().getString("action"))) {
                found = sent.dataMap();
            }
        }
        return found;
    }
}
