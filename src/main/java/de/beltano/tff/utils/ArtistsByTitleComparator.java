package de.beltano.tff.utils;

import de.beltano.tff.data.Artist;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Sorts artists by title as a German reader would, so accented letters such as 'Ç' stand beside
 * their base letter and the A-Z sections of the artist list stay together.
 */
public class ArtistsByTitleComparator implements Comparator<Artist> {

    private final Collator collator = Collator.getInstance(Locale.GERMAN);

    @Override
    public int compare(Artist a1, Artist a2) {
        return collator.compare(a1.title, a2.title);
    }
}
