/*
 * Turns one "~"-separated artist record into public fields and resolves a thumbnail drawable. The
 * thumbnail comes from the bundled assets if present, otherwise from the per-year downloaded
 * images folder, otherwise a placeholder. Fields are read by position, and any trailing field that
 * is absent keeps its default value. The description getter picks German or English from the
 * app_language resource, using German whenever English is empty.
 */
package de.beltano.tff.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Artist {

	private static final String TAG = Artist.class.getSimpleName();

	/**
	 * Field 0 of the record; required and must be numeric.
	 */
	public int id;

	/**
	 * Compared against the ARTIST_CATEGORY constants by the is...() methods below.
	 */
	public int category;

	public boolean hideArtist;
	public String title;
	public String country;
	public String web;
	public String facebookId;
	public String youtubeId;
	public Drawable imageDrawable;
	public String imageName;
	/**
	 * True once a real thumbnail or the empty-name placeholder has been set. It stays false when
	 * the fallback placeholder is used.
	 */
	public boolean imageInternal;
	private String descriptionDe;
	private String descriptionEn;

	private final Context context;

	public Artist(Context context, String artistDataString) {

		this.context = context;

		String[] splittedResult = StringUtils.splitByWholeSeparatorPreserveAllTokens(artistDataString, "~");

		// Field order: id, category, hide flag, title, country, web, facebook id, youtube id,
		// thumbnail file name, German description, English description.
		id = Integer.parseInt(splittedResult[0]);

		if (splittedResult.length > 1) {
			category = Integer.parseInt(splittedResult[1]);
		}
		if (splittedResult.length > 2) {
			// Only the exact string "1" hides the artist; an empty field or "0" leaves it visible.
			hideArtist = "1".equals(splittedResult[2]);
		}
		if (splittedResult.length > 3) {
			title = splittedResult[3];
		}
		if (splittedResult.length > 4) {
			country = splittedResult[4];
		}
		if (splittedResult.length > 5) {
			web = splittedResult[5];
			if (web != null && web.length() > 0 && !web.startsWith("http")) {
				web = "http://" + web;
			}
		}
		if (splittedResult.length > 6) {
			facebookId = splittedResult[6];
		}
		if (splittedResult.length > 7) {
			youtubeId = splittedResult[7];
		}
		if (splittedResult.length > 8) {
			try {
				// An empty image field means no image, and the placeholder counts as internal.
				if (splittedResult[8].length() == 0) {
					imageDrawable = context.getResources().getDrawable(R.drawable.no_image);
					imageInternal = true;
				}
                else {
					imageName = splittedResult[8];

					imageInternal = false;
					// Bundled thumbnails are tried first, under assets/thumbs/ with the same file
					// name.
					try (InputStream thumbStream = context.getAssets().open("thumbs/" + splittedResult[8])) {
						imageDrawable = Drawable.createFromStream(thumbStream, splittedResult[8]);
						imageInternal = true;
					} catch (Exception e) {
						// not bundled in the assets, fall back to the downloaded thumbnail
						File externalStorageDirectory = context.getExternalFilesDir(null);
						String externalStorageStatus = Environment.getExternalStorageState();

						// The fallback path is <external files>/<year>/images/thumbs/<name>, the
						// same year folder the update task writes to.
						if (externalStorageDirectory != null && externalStorageStatus.equals(Environment.MEDIA_MOUNTED)) {
							File festivalDataDirectory = new File(externalStorageDirectory, String.valueOf(Constants.CURRENT_YEAR));
							File imageThumbDirectory = new File(festivalDataDirectory, "images" + File.separator + "thumbs" + File.separator);

							File imageFile = new File(imageThumbDirectory, splittedResult[8]);

							// If this file is missing, the exception skips imageInternal = true
							// and is caught by the outer handler, which sets the placeholder.
							try (FileInputStream inputStream = new FileInputStream(imageFile)) {
								imageDrawable = Drawable.createFromStream(inputStream, splittedResult[8]);
							}
							imageInternal = true;
						} else {
							imageDrawable = context.getResources().getDrawable(R.drawable.no_image);
						}
					}
				}
			}
            catch (Exception e) {
				// Any failure while loading the image ends with the placeholder drawable instead
				// of a null.
				imageDrawable = context.getResources().getDrawable(R.drawable.no_image);
			}
		}
        else {
			// Records with fewer than nine fields also get the placeholder.
			imageDrawable = context.getResources().getDrawable(R.drawable.no_image);
		}
		if (splittedResult.length > 9) {
			// Each "<br>" becomes a newline and one trailing newline is dropped. For example,
			// "a<br>b<br>" becomes "a\nb".
			descriptionDe = splittedResult[9].replaceAll("(<br>)", "\n");
			if (descriptionDe.endsWith("\n")) {
				descriptionDe = descriptionDe.substring(0, descriptionDe.length() - 1);
			}
		}
		if (splittedResult.length > 10) {
			descriptionEn = splittedResult[10].replaceAll("(<br>)", "\n");
			if (descriptionEn.endsWith("\n")) {
				descriptionEn = descriptionEn.substring(0, descriptionEn.length() - 1);
			}
		}
	}

	/**
	 * Each category check compares only the numeric code; a code matching no constant makes all
	 * four return false.
	 */
	public boolean isStageArtist() {
		return category == Constants.ARTIST_CATEGORY_STAGE;
	}

	public boolean isDanceArtist() {
		return category == Constants.ARTIST_CATEGORY_DANCE;
	}

	public boolean isStreetArtist() {
		return category == Constants.ARTIST_CATEGORY_BUSKERS;
	}

	public boolean isOther() {
		return category == Constants.ARTIST_CATEGORY_OTHER;
	}

	/**
	 * Picks German when app_language is "de"; otherwise English, falling back to German when
	 * English is null or empty.
	 */
	public String getDescription() {
		if (context.getResources().getText(R.string.app_language).equals("de")) {
			return descriptionDe;
		}
        else {
			if (StringUtils.isEmpty(descriptionEn)) {
				return descriptionDe;
			}
            else {
				return descriptionEn;
			}
		}
	}

	@Override
	public String toString() {
		return "Artist{" +
				"id=" + id +
				", category=" + category +
				", hideArtist=" + hideArtist +
				", title='" + title + '\'' +
				", country='" + country + '\'' +
				", web='" + web + '\'' +
				", facebookId='" + facebookId + '\'' +
				", youtubeId='" + youtubeId + '\'' +
				", imageDrawable=" + imageDrawable +
				", imageName='" + imageName + '\'' +
				", imageInternal=" + imageInternal +
				", descriptionDe='" + descriptionDe + '\'' +
				", descriptionEn='" + descriptionEn + '\'' +
				'}';
	}
}
