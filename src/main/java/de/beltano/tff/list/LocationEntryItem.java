/*
 * Non-header entry for the location list; LocationEntryAdapter reads the stage's number, colorId
 * and title from it.
 */
package de.beltano.tff.list;

import de.beltano.tff.data.Stage;

public class LocationEntryItem implements Item {
   public final Stage currentStage;

   public LocationEntryItem( Stage currentStage ) {
      this.currentStage = currentStage;
   }

   @Override
   public boolean isSection() {
      return false;
   }

}
