/*
 * Clears the accounts list item on the watch: once connected it deletes the item at
 * wear:/wear/accounts, logs the result and disconnects the client.
 */
package nl.branorio.checkforhotmail.module.wear;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

class RemoveAccountsListTask extends WearApiClientTask {

    RemoveAccountsListTask(Context context) {
        super(context);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The path is matched literally, so per-account items under /wear/accounts/<id> are not
        // removed by this call.
        Uri uri = new Uri.Builder()
        .scheme("wear")
                .path("/wear/accounts").build();
        Wearable.DataApi.deleteDataItems(googleApiClient, uri).setResultCallback(this::handleResult);
    }

    private void handleResult(DataApi.DeleteDataItemsResult result) {
        Log.e("Remove AccountsList", result.toString());
        googleApiClient.disconnect();
    }
}
