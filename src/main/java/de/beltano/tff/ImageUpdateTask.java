/*
 * Downloads one artist's thumbnail and full-size image in the background. Files go into
 * app-specific external storage under a folder named after CURRENT_YEAR, with images/thumbs and
 * images/full subfolders created on first use. After a thumbnail is saved, it is decoded into a
 * Drawable and stored on the artist object found in the application's artist map by id. The URL
 * arguments passed to execute are ignored; remote paths come from IMAGE_URL and the artist's image
 * name. The task always returns null and swallows failures, so callers get no success signal.
 */
package de.beltano.tff;

import static de.beltano.tff.Constants.CURRENT_YEAR;
import static de.beltano.tff.Constants.IMAGE_URL;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;

import de.beltano.tff.data.Artist;
import de.beltano.tff.utils.WebUtilities;

import java.io.File;
import java.io.FileInputStream;

public class ImageUpdateTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "ImageUpdateTask";

    private TFFApplication app;
    private Artist artist;

    public ImageUpdateTask(TFFApplication app, Artist artist) {
        this.app = app;
        this.artist = artist;
    }

    @Override
    protected String doInBackground(String... urls) {

        WebUtilities webUtilities = new WebUtilities();
        // Work happens only when this directory is non-null and storage is mounted; otherwise the
        // task does nothing and returns null.
        File mExternalDir = app.getApplicationContext().getExternalFilesDir(null);
        String extStorageState = Environment.getExternalStorageState();

        if (mExternalDir != null && extStorageState.equals(Environment.MEDIA_MOUNTED)) {

            // prepare storage

            File imageStorageDir = new File(mExternalDir, String.valueOf(CURRENT_YEAR));

            // mkdir creates a single level, so the year folder must exist before images, and
            // images before thumbs and full.
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdir();
            }

            File imageStorageSubDir = new File(imageStorageDir, "images");
            if (!imageStorageSubDir.exists()) {
                imageStorageSubDir.mkdir();
            }

            imageStorageSubDir = new File(imageStorageDir, "images" + File.separator + "thumbs");
            // The .nomedia marker, which keeps the media scanner away, is written only in the run
            // that creates this directory.
            if (!imageStorageSubDir.exists()) {
                imageStorageSubDir.mkdir();
                try {
                    File nomediaFile = new File(imageStorageDir, "images" + File.separator + "thumbs" + File.separator + ".nomedia");
                    nomediaFile.createNewFile();
                } catch (Exception e) {
                    // could not create .nomedia
                }
            }

            imageStorageSubDir = new File(imageStorageDir, "images" + File.separator + "full");
            if (!imageStorageSubDir.exists()) {
                imageStorageSubDir.mkdir();
                try {
                    File nomediaFile = new File(imageStorageDir, "images" + File.separator + "full" + File.separator + ".nomedia");
                    nomediaFile.createNewFile();
                } catch (Exception e) {
                    // could not create .nomedia
                }
            }

            try {

                // pull thumbnail

                String remoteThumbnailUrl = IMAGE_URL + "thumbs/" + artist.imageName;
                // The local path mirrors the remote layout. For image name "a.jpg", the remote
                // IMAGE_URL + "thumbs/a.jpg" is saved as <external
                // dir>/<year>/images/thumbs/a.jpg.
                String localThumbnailUrl = imageStorageDir + File.separator + "images" + File.separator + "thumbs" + File.separator + artist.imageName;
                boolean downloaded = webUtilities.downloadImage(remoteThumbnailUrl,localThumbnailUrl);

                if (downloaded) {
                    File thumbFile = new File(localThumbnailUrl);
                    try (FileInputStream fstream = new FileInputStream(thumbFile)) {
                        // The update goes to the instance held in the app's map, not the artist
                        // passed in. If the lookup yields null, the exception is caught below and
                        // the full image is still attempted.
                        Artist artist2update = app.getArtistsMap().get(artist.id);
                        artist2update.imageDrawable = Drawable.createFromStream(fstream, artist.imageName);
                    }
                }

            } catch (Exception e) {
                // unable to download thumbnail
            }

            // A separate try block, so a thumbnail failure does not prevent the full-size
            // download.
            try {

                // pull image

                String remoteImageUrl = IMAGE_URL + "full/" + artist.imageName;
                String localImageUrl = imageStorageDir + File.separator + "images" + File.separator + "full" + File.separator + artist.imageName;
                // The result is not checked; the full image is only saved to disk, never decoded.
                webUtilities.downloadImage(remoteImageUrl,localImageUrl);

            } catch (Exception e) {

                // unable to download image
            }

        }

        return null;
    }
}
