package de.beltano.tff.utils;

import de.beltano.tff.TFFApplication;
import de.beltano.tff.data.Stage;

import java.util.Comparator;

/**
 * Sorts stages by their map number; stages without a number (0) come last, ties by title.
 */
public class StagesByNumberComparator implements Comparator<Stage> {

    public StagesByNumberComparator(TFFApplication app) {
    }

    @Override
    public int compare(Stage s1, Stage s2) {
        if (s1.number != s2.number) {
            if (s1.number == 0) return 1;
            if (s2.number == 0) return -1;
            return Integer.compare(s1.number, s2.number);
        }
        return String.valueOf(s1.getTitle()).compareTo(String.valueOf(s2.getTitle()));
    }
}
