/*
 * Builds the rows of a news list that mixes section headers with news entries. A news row shows
 * the title and teaser parsed as HTML and the date and time joined by a space. All three are
 * dimmed to 45% opacity once the item is marked as already read. A new row is inflated on every
 * call instead of reusing convertView.
 */
package de.beltano.tff.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.beltano.tff.R;

import java.util.ArrayList;

public class NewsEntryAdapter extends ArrayAdapter<Item> {
   /**
    * Must hold only SectionItem and NewsEntryItem objects for the casts in getView.
    */
   private final ArrayList<Item> items;
   private final LayoutInflater layoutInflater;

   public NewsEntryAdapter(Context context, ArrayList<Item> items) {
      super( context, 0, items );
      this.items = items;
      layoutInflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      Item currentItem = items.get( position );

      // A null entry returns convertView unchanged.
      if ( currentItem != null ) {
         if ( currentItem.isSection() ) {
            SectionItem sectionItem = ( SectionItem ) currentItem;
            convertView = layoutInflater.inflate( R.layout.list_item_section, null );

            convertView.setOnClickListener( null );
            convertView.setOnLongClickListener( null );
            convertView.setLongClickable( false );

            TextView sectionView = convertView.findViewById( R.id.list_item_section_text );
            sectionView.setText( sectionItem.getTitle() );
         } else {
            NewsEntryItem newsEntryItem = ( NewsEntryItem ) currentItem;

            convertView = layoutInflater.inflate( R.layout.list_item_entry_news, null );

            /* Handle TextView and display string from your list */
            TextView listItemTitle = convertView.findViewById( R.id.list_item_entry_news_title );
            TextView listItemDateTime = convertView.findViewById( R.id.list_item_entry_news_date_time );
            TextView listItemTeaser = convertView.findViewById( R.id.list_item_entry_news_teaser );

            if( listItemTitle != null ) {
               // Title and teaser go through Html.fromHtml, so markup in them is rendered rather
               // than shown as text.
               listItemTitle.setText( Html.fromHtml( newsEntryItem.currentNews.title ) );
               if ( newsEntryItem.alreadyRead ) {
                  listItemTitle.setAlpha( 0.45F );
               }
            }

            if( listItemDateTime != null ) {
               // Date and time are joined by a single space with no further formatting.
               listItemDateTime.setText( newsEntryItem.currentNews.date + " " + newsEntryItem.currentNews.time );
               if ( newsEntryItem.alreadyRead ) {
                  listItemDateTime.setAlpha( 0.45F );
               }
            }

            if( listItemTeaser != null ) {
               listItemTeaser.setText( Html.fromHtml( newsEntryItem.currentNews.teaser ) );
               if ( newsEntryItem.alreadyRead ) {
                  listItemTeaser.setAlpha( 0.45F );
               }
            }
         }
      }

      return convertView;
   }
}
