package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the Wearable DataItemBuffer (part of the Wearable connection stand-in): the items a query found. */
public class DataItemBuffer implements Result, Iterable<DataItem> {
    private final Status status;
    private List<DataItem> items;

    DataItemBuffer(Status status, List<DataItem> items) {
        this.status = status;
        this.items = new ArrayList<>(items);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public DataItem get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<DataItem> iterator() {
        return items.iterator();
    }

    /** Frees the buffer; its items are gone afterwards, as with the real one. */
    public void release() {
        items = new ArrayList<>();
    }
}
