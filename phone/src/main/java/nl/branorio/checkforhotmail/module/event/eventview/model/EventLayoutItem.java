package nl.branorio.checkforhotmail.module.event.eventview.model;

import android.support.annotation.NonNull;

import nl.branorio.checkforhotmail.data.model.item.EventItem;

/**
 * An event placed in the day or week grid. A timed event is bounded by its day (dayStart,
 * dayEnd); one that spans days is bounded by the week (rangeStart, rangeEnd). The fragments
 * mark it drawn and keep the left, width and height they gave its view.
 */
public class EventLayoutItem implements Comparable<EventLayoutItem> {

    public EventItem event;
    public boolean drawn;
    public int left;
    public int width;
    public int height;
    public int dayStart;
    public int dayEnd;
    public int rangeStart;
    public int rangeEnd;

    public EventLayoutItem(EventItem event, int dayStart, int dayEnd) {
        this.event = event;
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
    }

    public EventLayoutItem(int rangeStart, int rangeEnd, EventItem event) {
        this.event = event;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    /** Earlier start first; of two with one start, the longer first. */
    @Override
    public int compareTo(@NonNull EventLayoutItem other) {
        int start = event.start.getTimeInSecond(), otherStart = other.event.start.getTimeInSecond();
        if (start != otherStart) {
            return start < otherStart ? -1 : 1;
        }
        int length = event.end.getTimeInSecond() - start;
        int otherLength = other.event.end.getTimeInSecond() - otherStart;
        return Integer.compare(otherLength, length);
    }
}
