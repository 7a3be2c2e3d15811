package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the Wearable DataEventBuffer (part of the Wearable connection stand-in): the data changes delivered at once. */
public class DataEventBuffer implements Iterable<DataEvent> {
    private List<DataEvent> events;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    public int getCount() {
        return events.size();
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public void release() {
        events = new ArrayList<>();
    }
}
