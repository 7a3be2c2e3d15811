package nl.branorio.checkforhotmail.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads one data item the phone wrote under "/wear/" + path (its WearRequest) and hands its "data"
 * string, parsed, to onResult on the main thread. When the phone has not written it, onMissing
 * decides the result.
 */
abstract class GetDataItemAction<T> extends WearClientAction {
    private final String mPath;

    GetDataItemAction(Context context, String path) {
        super(context);
        mPath = "/wear/" + path;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Uri uri = new Uri.Builder().scheme("wear").path(mPath).build();
        Wearable.DataApi.getDataItems(mGoogleApiClient, uri).setResultCallback((DataItemBuffer dataItems) -> {
            String data = null;
            boolean found = dataItems.getStatus().isSuccess() && dataItems.getCount() > 0;
            if (found) {
                data = DataMapItem.fromDataItem(dataItems.get(0)).getDataMap().getString("data");
            }
            dataItems.release();
            disconnect();
            if (found && data != null) {
                onResult(parse(data));
            } else {
                onMissing();
            }
        });
    }

    protected abstract T parse(String data);

    protected void onMissing() {
        onResult(null);
    }

    protected abstract void onResult(T result);
}
