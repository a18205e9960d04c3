package de.beltano.tff.list;

/**
 * A header row: the letter, hour, stage or area that the entries below it share.
 */
public class SectionItem implements Item {
   private final String title;

   public SectionItem( String title ) {
      this.title = title;
   }

   public String getTitle() {
      return title;
   }

   @Override
   public boolean isSection() {
      return true;
   }
}
