/*
 * Marks list entries; when isSection is true, adapters treat the entry as a SectionItem header.
 */
package de.beltano.tff.list;

public interface Item {
   boolean isSection();
}
