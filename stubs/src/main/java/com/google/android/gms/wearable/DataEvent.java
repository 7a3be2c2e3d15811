package com.google.android.gms.wearable;

/** Stand-in for the Wearable DataEvent (part of the Wearable connection stand-in): a data item changed or deleted. */
public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
