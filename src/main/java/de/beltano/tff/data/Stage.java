/*
 * Parses one "~"-separated stage record with German and English title and description, a number,
 * coordinates, an area id and a color id. The getters return German when app_language is "de" and
 * otherwise fall back to German whenever the English text is empty.
 */
package de.beltano.tff.data;

import android.content.Context;

import de.beltano.tff.R;
import de.beltano.tff.utils.StringUtils;

public class Stage {

	private static String TAG = Stage.class.getSimpleName();

	public int id;

	private String titleDe;
	private String titleEn;
	private String descriptionDe;
	private String descriptionEn;
	public int number;
	/**
	 * Longitude and latitude are kept as the raw strings from the record; they are not parsed
	 * here.
	 */
	public String lon;
	public String lat;
	/**
	 * 0 when the field is absent or empty; it is meant to match an Area id.
	 */
	public int areaId;
	public int colorId;

	private Context context;

	public Stage(Context context, String stageDataString) {

		this.context = context;

		// Field order: id, German title, English title, German description, English description,
		// number, longitude, latitude, area id, color id.
		String[] splittedResult = StringUtils.splitByWholeSeparatorPreserveAllTokens(stageDataString, "~");

		id = Integer.parseInt(splittedResult[0]);

		if (splittedResult.length > 1) {
			titleDe = splittedResult[1];
		}
		if (splittedResult.length > 2) {
			titleEn = splittedResult[2];
		}
		if (splittedResult.length > 3) {
			descriptionDe = splittedResult[3];
		}
		if (splittedResult.length > 4) {
			descriptionEn = splittedResult[4];
		}
		if (splittedResult.length > 5) {
			String numberString = splittedResult[5];
			// Empty numeric fields leave the int at 0 instead of throwing. Non-empty fields that
			// are not numbers still throw.
			if (numberString != null && numberString.length() > 0) {
				number = Integer.parseInt(splittedResult[5]);
			}
		}
		if (splittedResult.length > 6) {
			lon = splittedResult[6];
		}
		if (splittedResult.length > 7) {
			lat = splittedResult[7];
		}
		if (splittedResult.length > 8) {
			String areaIdString = splittedResult[8];
			if (areaIdString != null && areaIdString.length() > 0) {
				areaId = Integer.parseInt(splittedResult[8]);
			}
		}
		if (splittedResult.length > 9) {
			String colorIdString = splittedResult[9];
			if (colorIdString != null && colorIdString.length() > 0) {
				colorId = Integer.parseInt(splittedResult[9]);
			}
		}
	}

	/**
	 * Returns German for "de"; otherwise English, or German if English is null or empty.
	 */
	public String getTitle() {
		if (context.getResources().getText(R.string.app_language).equals("de")) {
			return this.titleDe;
		}
        else {
			if (StringUtils.isEmpty(titleEn)) {
				return this.titleDe;
			}
            else {
				return this.titleEn;
			}
		}
	}

	public String getDescription() {
		if (context.getResources().getText(R.string.app_language).equals("de")) {
			return this.descriptionDe;
		}
        else {
			if (StringUtils.isEmpty(descriptionEn)) {
				return this.descriptionDe;
			}
            else {
				return this.descriptionEn;
			}
		}
	}

	@Override
	public String toString() {
		return "Stage{" +
				"id=" + id +
				", titleDe='" + titleDe + '\'' +
				", titleEn='" + titleEn + '\'' +
				", descriptionDe='" + descriptionDe + '\'' +
				", descriptionEn='" + descriptionEn + '\'' +
				", number=" + number +
				", lon='" + lon + '\'' +
				", lat='" + lat + '\'' +
				", areaId=" + areaId +
				", colorId=" + colorId +
				'}';
	}
}
