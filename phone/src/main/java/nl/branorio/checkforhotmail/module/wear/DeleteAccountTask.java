/*
 * Deletes the watch-side data item for one account: once the Wear API client connects it removes
 * the item at wear:/wear/accounts/<accountId>, logs the result and disconnects.
 */
package nl.branorio.checkforhotmail.module.wear;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

class DeleteAccountTask extends WearApiClientTask {
    final String accountId;

    DeleteAccountTask(Context context, String accountId) {
        super(context);
        this.accountId = accountId;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // With no host, this URI matches items with this path from every connected node, not only
        // the local one.
        Uri uri = new Uri.Builder()
        .scheme("wear")
                .path("/wear/accounts/" + accountId).build();
        Wearable.DataApi.deleteDataItems(googleApiClient, uri)
                .setResultCallback(result -> onDeleted(accountId, result));
    }

    final void onDeleted(String id, DataApi.DeleteDataItemsResult result) {
        Log.e("DeleteAccount", id + " " + result);
        googleApiClient.disconnect();
    }

}
