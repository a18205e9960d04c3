package de.beltano.tff.utils;

import de.beltano.tff.TFFApplication;
import de.beltano.tff.data.Event;
import de.beltano.tff.data.Stage;

import java.util.Comparator;

/**
 * Sorts events by stage, in the stages' number order, and within a stage by start time. Events of
 * one stage stay together, so the programme's stage mode gives each stage a single header; events
 * of an unknown stage come last.
 */
public class EventsByStageAndTimeComparator implements Comparator<Event> {

    private final TFFApplication app;
    private final StagesByNumberComparator stagesComparator;
    private final EventsByTimeComparator timeComparator = new EventsByTimeComparator();

    public EventsByStageAndTimeComparator(TFFApplication app) {
        this.app = app;
        this.stagesComparator = new StagesByNumberComparator(app);
    }

    @Override
    public int compare(Event e1, Event e2) {
        if (e1.stagesId == e2.stagesId) {
            return timeComparator.compare(e1, e2);
        }
        Stage s1 = app.getStagesMap().get(e1.stagesId);
        Stage s2 = app.getStagesMap().get(e2.stagesId);
        int result;
        if (s1 == null || s2 == null) {
            result = Boolean.compare(s1 == null, s2 == null);
        } else {
            result = stagesComparator.compare(s1, s2);
        }
        return result != 0 ? result : Integer.compare(e1.stagesId, e2.stagesId);
    }
}
