/*
 * Removes the schedule folder id item kept for one account on the watch: once the client connects
 * it deletes wear:/wear/accounts/<accountId>/scheduleFolderId, logs the result and disconnects.
 */
package nl.branorio.checkforhotmail.module.wear;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

class DeleteScheduleTask extends WearApiClientTask {
    final String accountId;

    DeleteScheduleTask(Context context, String accountId) {
        super(context);
        this.accountId = accountId;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Uri uri = new Uri.Builder()
        .scheme("wear")
                .path("/wear/accounts/" + accountId + "/scheduleFolderId").build();
        // Without a filter argument the path is matched literally, so only this exact item is
        // removed.
        Wearable.DataApi.deleteDataItems(googleApiClient, uri)
                .setResultCallback(result -> onDeleted(accountId, result));
    }

    final void onDeleted(String id, DataApi.DeleteDataItemsResult result) {
        Log.e("DeleteAccount", id + " " + result);
        googleApiClient.disconnect();
    }

}
