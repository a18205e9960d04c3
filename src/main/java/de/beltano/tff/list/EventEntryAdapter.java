/*
 * Builds the rows of a programme list that mixes section headers with event entries. An event row
 * combines the artist's image and title, the event's time and tags, and the stage's number badge
 * and title, dimming each part of a past event to 45% opacity. The star reflects the entry's
 * favourite mode and, when visible, toggles the event's favourite state in the application object
 * on tap. Rows are inflated anew on every call instead of reusing convertView.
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

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.TFFApplication;

import java.util.ArrayList;

public class EventEntryAdapter extends ArrayAdapter<Item> {
   /**
    * Holds the favourite ids and tag names; read on every star tap and for every stage label.
    */
   private final TFFApplication app;
   /**
    * Shared with the superclass; must hold only SectionItem and EventEntryItem objects for the
    * casts in getView.
    */
   private final ArrayList<Item> items;
   private final LayoutInflater layoutInflater;

   public EventEntryAdapter( Context context, TFFApplication app, ArrayList<Item> items ) {
      super( context, 0, items );
      this.app = app;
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
            final EventEntryItem eventEntryItem = ( EventEntryItem ) currentItem;

            convertView = layoutInflater.inflate( R.layout.list_item_entry_event, null );

            /* Handle TextView and display string from your list */
            ImageView eventItemImage = convertView.findViewById( R.id.list_item_entry_event_drawable );
            ImageView eventItemFav = convertView.findViewById( R.id.list_item_entry_event_fav );
            TextView eventItemTime = convertView.findViewById( R.id.list_item_entry_event_time );
            TextView eventItemTitle = convertView.findViewById( R.id.list_item_entry_event_title );
            TextView eventItemNumber = convertView.findViewById( R.id.list_item_entry_event_number );
            TextView eventItemStage = convertView.findViewById( R.id.list_item_entry_event_stage );

            if( eventItemImage != null) {
               if( eventEntryItem.currentArtist.imageDrawable != null ) {
                  eventItemImage.setImageDrawable( eventEntryItem.currentArtist.imageDrawable );
               } else {
                  eventItemImage.setVisibility( View.GONE );
               }
               if ( eventEntryItem.pastEvent ) {
                  // 0.45 is the opacity used for every part of a row whose event is in the past.
                  eventItemImage.setAlpha( 0.45F );
               }
            }


            if ( eventItemFav != null ) {
               // FAV_MODE_HIDDEN removes the star; FAV_MODE_ENABLED shows the filled star and any
               // other mode the disabled one.
               if ( eventEntryItem.starred == Constants.FAV_MODE_HIDDEN ) {
                  eventItemFav.setVisibility( View.GONE );
               } else {
                  eventItemFav.setVisibility( View.VISIBLE );
                  if ( eventEntryItem.starred == Constants.FAV_MODE_ENABLED ) {
                     eventItemFav.setImageResource(R.drawable.ic_fav);
                  } else {
                     eventItemFav.setImageResource( R.drawable.ic_fav_disabled );
                  }

                  eventItemFav.setOnClickListener( new View.OnClickListener() {
                     @Override
                     public void onClick( View view ) {
                        Integer eventId = eventEntryItem.currentEvent.id;
                        // The toggle checks the application's current favourites, not the item's
                        // starred field, so repeated taps alternate between add and remove while
                        // starred keeps its constructed value.
                        if ( app.getFavs().contains( eventId ) ) {
                           app.removeFavorite( eventId );
                           eventItemFav.setImageResource( R.drawable.ic_fav_disabled );
                        } else {
                           app.addFavorite( eventId );
                           eventItemFav.setImageResource( R.drawable.ic_fav );
                        }
                     }
                  } );
               }
               // Applied whether or not the star is visible.
               if ( eventEntryItem.pastEvent ) {
                  eventItemFav.setAlpha( 0.45F );
               }
            }

            if( eventItemTime != null ) {
               eventItemTime.setText( eventEntryItem.currentEvent.time );
               if ( eventEntryItem.pastEvent ) {
                  eventItemTime.setAlpha( 0.45F );
               }
            }

            if ( eventItemTitle != null ) {
               if ( eventEntryItem.currentArtist.country != null && eventEntryItem.currentArtist.country.length() > 0 ) {
                  eventItemTitle.setText( Html.fromHtml( eventEntryItem.currentArtist.title + "<small> (" + eventEntryItem.currentArtist.country + ")</small>" ) );
               } else {
                  eventItemTitle.setText( eventEntryItem.currentArtist.title );
               }
               if ( eventEntryItem.pastEvent ) {
                  eventItemTitle.setAlpha( 0.45F );
               }
            }

            if( eventItemNumber != null ) {
               // A colorId of zero or less hides the badge; 1 picks the all-stages background, 2
               // the city background, and any other positive value the service background, so
               // colorId 3 gets the service look.
               if ( eventEntryItem.currentStage.colorId > 0 ) {
                  eventItemNumber.setText( String.valueOf( eventEntryItem.currentStage.number ) );
                  int colorId = eventEntryItem.currentStage.colorId;
                  if ( colorId != 1 ) {
                     if ( colorId != 2 ) {
                        eventItemNumber.setBackgroundResource( R.drawable.stage_service_background );
                     } else {
                        eventItemNumber.setBackgroundResource( R.drawable.stage_city_background );
                     }
                  } else {
                     eventItemNumber.setBackgroundResource( R.drawable.stage_all_background );
                  }
                  if ( eventEntryItem.pastEvent ) {
                     eventItemNumber.setAlpha( 0.45F );
                  }
               } else {
                  eventItemNumber.setVisibility( View.GONE );
               }
            }

            if( eventItemStage != null ) {
               // The label is the stage title, then, if the event has tags, " - " and each tag
               // name in order. The second argument to getTagNameForId is true only for the last
               // tag: for tagIds {4, 7} the calls are (4, false) then (7, true). An empty tag
               // array leaves just the title.
               StringBuilder s = new StringBuilder( eventEntryItem.currentStage.getTitle() );
               if ( eventEntryItem.currentEvent.tagIds.length > 0 ) {
                  s.append( " - " );
                  for ( int i = 0; i < eventEntryItem.currentEvent.tagIds.length; i++ ) {
                     s.append( app.getTagNameForId( eventEntryItem.currentEvent.tagIds[i], i >= eventEntryItem.currentEvent.tagIds.length - 1 ) );
                  }
               }
               eventItemStage.setText( s.toString() );
               if ( eventEntryItem.pastEvent ) {
                  eventItemStage.setAlpha( 0.45F );
               }
            }
         }
      }

      return convertView;
   }
}
