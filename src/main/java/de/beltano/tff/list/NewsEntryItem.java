/*
 * Non-header entry for the news list, holding a news record and whether it has been read, which
 * makes NewsEntryAdapter dim its row.
 */
package de.beltano.tff.list;

import de.beltano.tff.data.News;

public class NewsEntryItem implements Item {
   public final boolean alreadyRead;
   public final News currentNews;

   public NewsEntryItem( News currentNews, boolean alreadyRead ) {
      this.currentNews = currentNews;
      this.alreadyRead = alreadyRead;
   }

   @Override
   public boolean isSection() {
      return false;
   }
}
