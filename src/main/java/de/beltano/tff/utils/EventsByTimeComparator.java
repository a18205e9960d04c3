package de.beltano.tff.utils;

import de.beltano.tff.data.Event;

import java.util.Comparator;

/**
 * Sorts events by their start time. eventmillisec keeps the calendar day, so an event at 01:30
 * that Event moved back to the day before comes after that day's evening.
 */
public class EventsByTimeComparator implements Comparator<Event> {

    @Override
    public int compare(Event e1, Event e2) {
        return Long.compare(e1.eventmillisec, e2.eventmillisec);
    }
}
