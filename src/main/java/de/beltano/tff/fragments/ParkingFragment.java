/*
 * Shows two fixed texts from string resources, for navigation and for the shuttle, each parsed as
 * HTML with tappable links.
 */
package de.beltano.tff.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.beltano.tff.R;

public class ParkingFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parking_details, container, false);

        TextView naviDetailsTextView = v.findViewById(R.id.naviDetailsTextView);
        // The movement method must be set for the link spans produced by `Html.fromHtml` to react
        // to taps.
        naviDetailsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The resource text is flattened to a raw string so that its markup is parsed rather than
        // shown as plain text.
        naviDetailsTextView.setText(Html.fromHtml(getText(R.string.info_navi_message).toString()));

        TextView shuttleDetailsTextView = v.findViewById(R.id.shuttleDetailsTextView);
        shuttleDetailsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        shuttleDetailsTextView.setText(Html.fromHtml(getText(R.string.info_shuttle_message).toString()));

        return v;
    }

}
