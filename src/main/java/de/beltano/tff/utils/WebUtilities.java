/*
 * Fetches data files over HTTP as UTF-8 text and saves images to disk. Both public methods open
 * their connection through open, so they share the same connect and read timeouts, and each
 * disconnects in a finally block whatever the outcome. executeHttpGet also records the server's
 * Last-Modified value in the "de.beltano.tff" preferences. A caller can pass that value back as
 * ifModifiedSince on a later call and gets an empty string when nothing changed.
 */
package de.beltano.tff.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.beltano.tff.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * HTTP GETs for the data files and the artist images.
 */
public class WebUtilities {

    /**
     * Sends If-Modified-Since when given. On 200 the Last-Modified header is stored under
     * lastModifiedKey in the "de.beltano.tff" preferences and the body is returned; on 304 the
     * result is "". Any other status throws.
     */
    public String executeHttpGet(Context context, String url, String ifModifiedSince, String lastModifiedKey) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            if (ifModifiedSince != null) {
                connection.setRequestProperty("If-Modified-Since", ifModifiedSince);
            }
            // getResponseCode sends the request, so the If-Modified-Since header must be set
            // before this call to have any effect.
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // The empty string is the not-modified result, and the preferences are not touched
                // in this case, so the stored Last-Modified value stays as it was.
                return "";
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME_TFF, Context.MODE_PRIVATE);
            // The header is stored only after the whole body was read, so a read that throws
            // leaves the old value and the next request downloads in full again; a missing header
            // stores null under the key.
            settings.edit().putString(lastModifiedKey, connection.getHeaderField("Last-Modified")).apply();
            return body;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Saves the body of a 200 answer at localPath; returns whether it did.
     */
    public boolean downloadImage(String url, String localPath) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            // Any other answer, 304 included, returns false before the file is created, so no
            // partial or empty image file is left behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(localPath))) {
                IOUtils.copy(in, out);
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(Constants.HTTP_TIMEOUT);
        connection.setReadTimeout(Constants.HTTP_TIMEOUT);
        return connection;
    }
}
