/*
 * Immutable non-header entry for the event list, bundling an event with its artist and stage.
 * starred holds one of the Constants favourite modes that EventEntryAdapter uses to choose the
 * star, and pastEvent makes the adapter dim the row.
 */
package de.beltano.tff.list;

import de.beltano.tff.data.Artist;
import de.beltano.tff.data.Event;
import de.beltano.tff.data.Stage;

public class EventEntryItem implements Item {
   public final int id;
   public final int starred;
   public final boolean pastEvent;
   public final Artist currentArtist;
   public final Event currentEvent;
   public final Stage currentStage;

   public EventEntryItem( int id, int starred, boolean pastEvent, Artist currentArtist, Event currentEvent, Stage currentStage ) {
      this.id = id;
      this.starred = starred;
      this.pastEvent = pastEvent;
      this.currentArtist = currentArtist;
      this.currentEvent = currentEvent;
      this.currentStage = currentStage;
   }

   @Override
   public boolean isSection() {
      return false;
   }

}
