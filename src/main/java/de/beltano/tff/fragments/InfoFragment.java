/*
 * Shows two fixed information texts taken from string resources, each parsed as HTML so that any
 * links in them can be tapped.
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

public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info_details, container, false);

        TextView infoDetailsTextView = v.findViewById(R.id.infoDetailsTextView);
        // `LinkMovementMethod` lets link spans react to taps; it is set on both views so the links
        // produced by `Html.fromHtml` can be followed.
        infoDetailsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // `getText` returns the styled resource, and `toString()` flattens it to raw markup before
        // `Html.fromHtml` parses the tags into spans.
        infoDetailsTextView.setText(Html.fromHtml(getText(R.string.info_main_message).toString()));

        TextView info_main_message_extra = v.findViewById(R.id.info_main_message_extra);
        info_main_message_extra.setMovementMethod(LinkMovementMethod.getInstance());
        info_main_message_extra.setText(Html.fromHtml(getText(R.string.info_main_message_extra).toString()));

        return v;
    }

}
