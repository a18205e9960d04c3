/*
 * Builds the rows of a location list that mixes section headers with stage entries. getView
 * inflates a header row or a location row depending on isSection. A location row shows the stage
 * title and, for stages with a positive colorId, the stage number on a background chosen by that
 * colorId. Rows are inflated fresh on every call.
 */
package de.beltano.tff.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.beltano.tff.R;

import java.util.ArrayList;

public class LocationEntryAdapter extends ArrayAdapter<Item>  {
   /**
    * Must hold only SectionItem and LocationEntryItem objects for the casts in getView.
    */
   private final ArrayList<Item> items;
   private final LayoutInflater layoutInflater;

   public LocationEntryAdapter(Context context, ArrayList<Item> items) {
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
            LocationEntryItem locationEntryItem = ( LocationEntryItem ) currentItem;

            convertView = layoutInflater.inflate( R.layout.list_item_entry_location, null );

            /* Handle TextView and display string from your list */
            TextView locationItemNumber = convertView.findViewById( R.id.list_item_entry_location_number );
            TextView locationItemTitle = convertView.findViewById( R.id.list_item_entry_location_title );

            if( locationItemNumber != null ) {
               // colorId 1 picks the all-stages background, 2 the city background, and any other
               // positive value the service background.
               if ( locationEntryItem.currentStage.colorId > 0 ) {
                  locationItemNumber.setText( String.valueOf( locationEntryItem.currentStage.number ) );
                  int colorId = locationEntryItem.currentStage.colorId;
                  if ( colorId != 1 ) {
                     if ( colorId != 2 ) {
                        locationItemNumber.setBackgroundResource( R.drawable.stage_service_background );
                     } else {
                        locationItemNumber.setBackgroundResource( R.drawable.stage_city_background );
                     }
                  } else {
                     locationItemNumber.setBackgroundResource( R.drawable.stage_all_background );
                  }
               } else {
                  // INVISIBLE, unlike GONE in the other adapters, keeps the badge's space in the
                  // layout.
                  locationItemNumber.setVisibility( View.INVISIBLE );
               }
            }

            if( locationItemTitle != null ) {
               locationItemTitle.setText( locationEntryItem.currentStage.getTitle() );
            }
         }
      }

      return convertView;
   }

}
