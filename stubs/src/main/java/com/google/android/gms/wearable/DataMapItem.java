package com.google.android.gms.wearable;

import android.net.Uri;

/** Stand-in for the Wearable DataMapItem (part of the Wearable connection stand-in): a data item read as a DataMap. */
public class DataMapItem {
    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(DataItem item) {
        this.uri = item.getUri();
        this.dataMap = item.getData() == null ? new DataMap() : DataMap.fromByteArray(item.getData());
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem);
    }

    public Uri getUri() {
        return uri;
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
