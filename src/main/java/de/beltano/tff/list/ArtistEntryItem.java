/*
 * Non-header list entry pairing an id with the artist whose image, title, country and description
 * ArtistEntryAdapter shows.
 */
package de.beltano.tff.list;

import de.beltano.tff.data.Artist;

public class ArtistEntryItem implements Item {
   public final int id;
   public final Artist currentArtist;

   public ArtistEntryItem( int id, Artist currentArtist ) {
      this.id = id;
      this.currentArtist = currentArtist;
   }

   @Override
   public boolean isSection() {
      return false;
   }
}
