/*
 * Builds the rows of an artist list that mixes section headers with artist entries. getView takes
 * the item at the position, inflates a header or artist row depending on isSection, and fills in
 * the title, optional country, image and description. Each call inflates a new row instead of
 * reusing convertView, so views hidden here never need to be made visible again.
 */
package de.beltano.tff.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.beltano.tff.R;

import java.util.ArrayList;

public class ArtistEntryAdapter extends ArrayAdapter<Item> {
   /**
    * The same list given to the superclass; it must hold only SectionItem and ArtistEntryItem
    * objects or the casts in getView fail.
    */
   private final ArrayList<Item> items;
   private final LayoutInflater layoutInflater;

   public ArtistEntryAdapter(Context context, ArrayList<Item> items) {
      super( context, 0, items );
      this.items = items;
      layoutInflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      Item currentItem = items.get( position );

      // A null entry returns the incoming convertView unchanged, which may itself be null.
      if ( currentItem != null ) {
         if ( currentItem.isSection() ) {
            SectionItem sectionItem = ( SectionItem ) currentItem;
            convertView = layoutInflater.inflate( R.layout.list_item_section, null );

            // Header rows get no click or long-click handlers and cannot be long-pressed.
            convertView.setOnClickListener( null );
            convertView.setOnLongClickListener( null );
            convertView.setLongClickable( false );

            TextView sectionView = convertView.findViewById( R.id.list_item_section_text );
            sectionView.setText( sectionItem.getTitle() );
         } else {
            ArtistEntryItem artistEntryItem = ( ArtistEntryItem ) currentItem;

            convertView = layoutInflater.inflate( R.layout.list_item_entry_artist, null );

            /* Handle TextView and display string from your list */
            ImageView listItemImage = convertView.findViewById( R.id.list_item_entry_artist_drawable );
            TextView listItemTitle = convertView.findViewById( R.id.list_item_entry_artist_title );
            TextView listItemDescription = convertView.findViewById( R.id.list_item_entry_artist_description );

            // Each lookup is null-checked so a layout lacking one view still fills the others; a
            // missing image or description collapses its view with GONE.
            if( listItemImage != null) {
               if( artistEntryItem.currentArtist.imageDrawable != null ) {
                  listItemImage.setImageDrawable( artistEntryItem.currentArtist.imageDrawable );
               } else {
                  listItemImage.setVisibility( View.GONE );
               }
            }

            if( listItemTitle != null ) {
               // Example: title "Band" with country "DE" becomes Band<small> (DE)</small>, showing
               // the country in smaller type; a null or empty country shows the plain title
               // without HTML parsing.
               if( artistEntryItem.currentArtist.country != null && artistEntryItem.currentArtist.country.length() > 0 ) {
                  listItemTitle.setText( Html.fromHtml( artistEntryItem.currentArtist.title + "<small> (" + artistEntryItem.currentArtist.country + ")</small>" ) );
               } else {
                  listItemTitle.setText( artistEntryItem.currentArtist.title );
               }
            }

            if( listItemDescription != null ) {
               if ( artistEntryItem.currentArtist.getDescription() != null ) {
                  listItemDescription.setText( artistEntryItem.currentArtist.getDescription() );
               } else {
                  listItemDescription.setVisibility( View.GONE );
               }
            }
         }
      }

      return convertView;
   }
}
