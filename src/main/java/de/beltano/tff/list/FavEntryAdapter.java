/*
 * Builds the rows of a favourites list in which every item is an event row and there are no
 * section headers. A row shows the event's weekday and time, the stage number badge, the stage
 * title with tags, and a star that follows the item's favourite mode. Parts of past events are
 * dimmed to 45% opacity. Unlike the event list, the star here has no tap handler, and each call
 * inflates a new row instead of reusing convertView.
 */
package de.beltano.tff.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.TFFApplication;

import java.util.ArrayList;

public class FavEntryAdapter extends ArrayAdapter<FavEntryItem> {
   /**
    * Passed to Event.getWeekday to produce the weekday label.
    */
   private final Context context;
   private final TFFApplication app;
   private final ArrayList<FavEntryItem> favEntryItems;
   private final LayoutInflater layoutInflater;

   public FavEntryAdapter(Context context, TFFApplication app, ArrayList<FavEntryItem> favEntryItems) {
      super( context, 0, favEntryItems );
      this.context = context;
      this.app = app;
      this.favEntryItems = favEntryItems;
      layoutInflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      FavEntryItem currentItem = favEntryItems.get( position );

      // A null entry returns convertView unchanged.
      if ( currentItem != null ) {
         convertView = layoutInflater.inflate( R.layout.list_item_entry_fav, null );

         /* Handle TextView and display string from your list */
         TextView favItemWeekday = convertView.findViewById( R.id.list_item_entry_fav_weekday );
         TextView favItemTime = convertView.findViewById( R.id.list_item_entry_fav_time );
         TextView favItemNumber = convertView.findViewById( R.id.list_item_entry_fav_number );
         TextView favItemStage = convertView.findViewById( R.id.list_item_entry_fav_stage );
         ImageView favItemFav = convertView.findViewById( R.id.list_item_entry_fav_fav );

         if ( favItemWeekday != null ) {
            favItemWeekday.setText( currentItem.currentEvent.getWeekday( context ) );
            if ( currentItem.pastEvent ) {
               favItemWeekday.setAlpha( 0.45F );
            }
         }

         if( favItemTime != null ) {
            // The time is framed by bars, so "20:00" shows as "| 20:00 |".
            favItemTime.setText( "| " + currentItem.currentEvent.time + " |" );
            if ( currentItem.pastEvent ) {
               favItemTime.setAlpha( 0.45F );
            }
         }

         if( favItemNumber != null ) {
            // Same badge rule as the event list: colorId of zero or less hides it, 1 and 2 choose
            // their own backgrounds, and any other positive value the service background.
            if ( currentItem.currentStage.colorId > 0 ) {
               favItemNumber.setText( String.valueOf( currentItem.currentStage.number ) );
               int colorId = currentItem.currentStage.colorId;
               if ( colorId != 1 ) {
                  if ( colorId != 2 ) {
                     favItemNumber.setBackgroundResource( R.drawable.stage_service_background );
                  } else {
                     favItemNumber.setBackgroundResource( R.drawable.stage_city_background );
                  }
               } else {
                  favItemNumber.setBackgroundResource( R.drawable.stage_all_background );
               }
               if ( currentItem.pastEvent ) {
                  favItemNumber.setAlpha( 0.45F );
               }
            } else {
               favItemNumber.setVisibility( View.GONE );
            }
         }

         if( favItemStage != null ) {
            StringBuilder s = new StringBuilder( currentItem.currentStage.getTitle() );
            if ( currentItem.currentEvent.tagIds.length > 0 ) {
               s.append( " - " );
               for ( int i = 0; i < currentItem.currentEvent.tagIds.length; i++ ) {
                  // The last-tag flag is true only on the final index, e.g. only i = 2 when there
                  // are three tags.
                  s.append( app.getTagNameForId( currentItem.currentEvent.tagIds[i], i >= currentItem.currentEvent.tagIds.length - 1 ) );
               }
            }
            favItemStage.setText( s.toString() );
            if ( currentItem.pastEvent ) {
               favItemStage.setAlpha( 0.45F );
            }
         }

         if ( favItemFav != null ) {
            // Hidden mode removes the star, enabled mode shows it filled, and any other mode shows
            // the disabled icon.
            if ( currentItem.starred == Constants.FAV_MODE_HIDDEN ) {
               favItemFav.setVisibility( View.GONE );
            } else {
               favItemFav.setVisibility( View.VISIBLE );
               if ( currentItem.starred == Constants.FAV_MODE_ENABLED ) {
                  favItemFav.setImageResource(R.drawable.ic_fav);
               } else {
                  favItemFav.setImageResource( R.drawable.ic_fav_disabled );
               }
            }
            // Dimming applies to the star whether or not it is shown.
            if ( currentItem.pastEvent ) {
               favItemFav.setAlpha( 0.45F );
            }
         }
      }

      return convertView;
   }
}
