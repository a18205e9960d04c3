/*
 * Fills the contact and imprint screen from string resources and turns phone numbers in them into
 * tappable tel: links. When setup has supplied the application, it also shows a version line built
 * from the app's version name and the last-modified values stored in shared preferences for the
 * artist, event and news data. That line has the form v:<version>/a:<date>/e:<date>/n:<date>, each
 * date formatted with the pattern from the date_format resource.
 */
package de.beltano.tff.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.TFFApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactFragment extends Fragment {

	private TFFApplication app;
	
	/**
	 * Needed so the framework can recreate the fragment; setup must follow for the version line to
	 * appear.
	 */
	public ContactFragment(){
		
	}
	
	public void setup(TFFApplication app){
		this.app = app;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_contact_details, parent, false);

		TextView contactDetails1 = rootView.findViewById(R.id.contactDetails1TextView);
		contactDetails1.setText(getText(R.string.info_contact_text_1_message));
		addPhoneNumberLinks(contactDetails1);
		
		TextView contactDetails2 = rootView.findViewById(R.id.contactDetails2TextView);
		contactDetails2.setText(getText(R.string.info_contact_text_2_message));
		addPhoneNumberLinks(contactDetails2);
		
		TextView contactDetails3 = rootView.findViewById(R.id.contactDetails3TextView);
		contactDetails3.setText(getText(R.string.info_contact_text_3_message));
		addPhoneNumberLinks(contactDetails3);
		
		TextView impressum = rootView.findViewById(R.id.impressumTextView);
		impressum.setText(getText(R.string.info_impressum_message));
		addPhoneNumberLinks(impressum);
		
		// Without setup, the version text view keeps whatever the layout gives it.
		if (app != null) {
			
			DateFormat df = null;
			
			SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
			
			// The stored text is parsed by the Date(String) constructor; a key that was never
			// stored falls back to the built-in default text.
			Date lastArtistsDataModificationDate = new Date(prefs.getString(Constants.PREF_ARTISTS_LAST_MODIFIED_KEY, "14 Jun 2012 07:00:00 GMT"));
			Date lastEventsDataModificationDate =new Date(prefs.getString(Constants.PREF_EVENTS_LAST_MODIFIED_KEY, "14 Jun 2012 07:00:00 GMT"));
			Date lastNewsDataModificationDate = new Date(prefs.getString(Constants.PREF_NEWS_LAST_MODIFIED_KEY, "14 Jun 2012 07:00:00 GMT"));
			
			String version = "-";
			
			try {
				// Any failure while reading the package info leaves version as "-".
				version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			} catch (Exception e) {
				// version stays "-"
			}
			
            // SimpleDateFormat here uses the device's default locale and time zone.
            df = new SimpleDateFormat(getResources().getString(R.string.date_format) );
		    
		    TextView dataVersionTextView =  rootView.findViewById(R.id.dataVersionTextView);
		    
		    dataVersionTextView.setText("v:" + version + "/a:" + df.format(lastArtistsDataModificationDate) + "/e:" + df.format(lastEventsDataModificationDate) + "/n:" + df.format(lastNewsDataModificationDate));
		    
		}
	    
		return rootView;
	}
	
	private void addPhoneNumberLinks(TextView view){
		// Patterns.PHONE finds candidate numbers, the match filter rejects those with too few
		// digits, and sPhoneNumberTransformFilter normalises the matched text before it is
		// appended to tel:.
		Linkify.addLinks(view, Patterns.PHONE, "tel:", new Linkify.MatchFilter(){
					
                @Override
                public boolean acceptMatch(CharSequence s, int start, int end)
                {
                    // Only digits are counted, so spaces, dashes and slashes are ignored: "12 34
                    // 5" has five digits and is rejected, while "0123 456" is accepted at its
                    // sixth digit.
                    int digitsCount = 0;
                    
                    for (int i = start; i < end; i++)
                    {
                        if (Character.isDigit(s.charAt(i)))
                        {
                            digitsCount++;
                            if (digitsCount >= 6)
                            {
                                return true;
                            }
                        }
                    }
                    
                    return false;

                }
		}, Linkify.sPhoneNumberTransformFilter);	
	}
}
