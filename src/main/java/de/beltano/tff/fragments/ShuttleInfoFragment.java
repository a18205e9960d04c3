/*
 * Shows a fixed transit-information web widget in an in-app WebView, with a text view shown while
 * pages load. onCreateView enables JavaScript, zoom gestures and geolocation and starts loading
 * the widget. It then installs a chrome client that grants location only to the widget's own
 * origin, and a page client that keeps navigation inside the WebView. That client's callbacks
 * share the two boolean fields so that a page superseded by a redirect never reveals the WebView.
 */
package de.beltano.tff.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.beltano.tff.R;

public class ShuttleInfoFragment extends Fragment {
    /**
     * Also parsed by isShuttleInfoOrigin to get the only scheme and host allowed location access.
     */
    private static final String SHUTTLE_INFO_URL = "https://auskunft.kombus-online.eu/widget/tff/?tpl=165D206D86C";

    private WebView shuttleInfoWebView;
    private TextView shuttleInfoTextView;
    /**
     * False whenever a page starts or a URL is intercepted, true only after a page finishes with
     * no pending redirect.
     */
    private boolean loadingFinished;
    /**
     * Set when a URL is intercepted before the current page finished; the next onPageFinished
     * consumes it instead of revealing the WebView.
     */
    private boolean redirect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.fragment_webview, container, false );
        shuttleInfoTextView = view.findViewById( R.id.shuttle_info_textview );
        shuttleInfoWebView = view.findViewById( R.id.webview_content );
        shuttleInfoWebView.setWebViewClient( new GeoWebViewClient() );

        shuttleInfoWebView.getSettings().setBuiltInZoomControls(true);
        shuttleInfoWebView.getSettings().setDisplayZoomControls(false);

        shuttleInfoWebView.getSettings().setJavaScriptEnabled( true );
        shuttleInfoWebView.getSettings().setGeolocationEnabled(true);

        shuttleInfoWebView.getSettings().setBuiltInZoomControls(true);
        shuttleInfoWebView.loadUrl(SHUTTLE_INFO_URL);

        shuttleInfoWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The false retain flag means the decision is not stored, so every request is
                // checked again here.
                callback.invoke(origin, isShuttleInfoOrigin(origin), false);
            }
        });

        shuttleInfoWebView.getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        shuttleInfoWebView.setWebViewClient(
                new WebViewClient(){

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // A navigation arriving while a page is still loading counts as a
                        // redirect.
                        if(!loadingFinished)
                            redirect = true;

                        loadingFinished = false;
                        // Loading here and returning true keeps links and redirects inside this
                        // WebView.
                        view.loadUrl(url);
                        return true;
                    }

                    // This is show progress while loading
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        // Each page start hides the WebView behind the text view until
                        // onPageFinished decides the page is final.
                        loadingFinished = false;
                        shuttleInfoWebView.setVisibility(View.GONE);
                        shuttleInfoTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        if(!redirect){
                            loadingFinished = true;
                        }

                        // Example: a page that redirects once is intercepted (redirect true) and
                        // finishes (redirect reset, still hidden); then the target finishes with
                        // redirect false and is shown.
                        if(loadingFinished && !redirect){

                            shuttleInfoWebView.setVisibility(View.VISIBLE);
                            shuttleInfoTextView.setVisibility(View.GONE);

                        } else{
                            redirect = false;
                        }
                    }
                });

        return view;
    }

    /**
     * Null gives false; otherwise scheme and host must match the widget URL case-insensitively,
     * with no port or port 443. The same host on port 8443, or over http, is refused. An origin
     * without scheme or host fails because equalsIgnoreCase returns false for null.
     */
    private static boolean isShuttleInfoOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri originUri = Uri.parse(origin);
        Uri infoUri = Uri.parse(SHUTTLE_INFO_URL);
        return infoUri.getScheme().equalsIgnoreCase(originUri.getScheme())
                && infoUri.getHost().equalsIgnoreCase(originUri.getHost())
                && (originUri.getPort() == -1 || originUri.getPort() == 443);
    }

    private static final class GeoWebViewClient extends WebViewClient {
        //If you will not use this method url links are opened in a new browser not in webview
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

}
