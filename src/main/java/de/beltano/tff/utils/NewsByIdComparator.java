package de.beltano.tff.utils;

import de.beltano.tff.data.News;

import java.util.Comparator;

/**
 * Newest news first: a later item has a higher id.
 */
public class NewsByIdComparator implements Comparator<News> {

    @Override
    public int compare(News n1, News n2) {
        return Integer.compare(n2.id, n1.id);
    }
}
