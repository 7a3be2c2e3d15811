package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the Wearable DataEventBuffer (part of the Wearable connection stand-in): the data changes delivered at once. */
public class DataEventBuffer implements Result, Iterable<DataEvent> {
    private List<DataEvent> events;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    @Override
    public Status getStatus() {
        return new Status(Status.SUCCESS);
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int position) {
        return events.get(position);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public void release() {
        events = new ArrayList<>();
    }
}
