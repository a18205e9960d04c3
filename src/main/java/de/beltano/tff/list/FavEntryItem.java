/*
 * Entry for the favourites list, pairing an event with its stage, a Constants favourite mode for
 * the star, and a past-event flag that dims the row.
 */
package de.beltano.tff.list;

import de.beltano.tff.data.Event;
import de.beltano.tff.data.Stage;

public class FavEntryItem {
   public final boolean pastEvent;
   public int starred;
   public Event currentEvent;
   public Stage currentStage;

   public FavEntryItem(Event currentEvent, Stage currentStage, int starred, boolean pastEvent) {
      this.currentEvent = currentEvent;
      this.currentStage = currentStage;
      this.starred = starred;
      this.pastEvent = pastEvent;
   }
}
