/*
 * Parses one "~"-separated area record into an id plus German and English descriptions, and
 * returns the one that matches the app's language resource.
 */
package de.beltano.tff.data;

import android.content.Context;

import de.beltano.tff.R;
import de.beltano.tff.utils.StringUtils;

public class Area {

	private static String TAG = Area.class.getSimpleName();

	public int id;

	private String descriptionDe;
	private String descriptionEn;
	private Context context;

	/**
	 * Field 0 must be an integer or parseInt throws. Missing later fields leave the descriptions
	 * null.
	 */
	public Area(Context context, String areaDataString) {

		this.context = context;

		String[] splittedResult = StringUtils.splitByWholeSeparatorPreserveAllTokens(areaDataString, "~");

		id = Integer.parseInt(splittedResult[0]);

		if (splittedResult.length > 1) {
			descriptionDe = splittedResult[1];
		}
		if (splittedResult.length > 2) {
			descriptionEn = splittedResult[2];
		}
	}

	/**
	 * Returns German when app_language is "de"; otherwise returns English, falling back to German
	 * when the English text is empty.
	 */
	public String getDescription() {
		if (context.getResources().getText(R.string.app_language).equals("de")) {
			return this.descriptionDe;
		} else {
			if (StringUtils.isEmpty(descriptionEn)) {
				return this.descriptionDe;
			} else {
				return this.descriptionEn;
			}
		}
	}

	@Override
	public String toString() {
		return "Area{" +
				"id=" + id +
				", descriptionDe='" + descriptionDe + '\'' +
				", descriptionEn='" + descriptionEn + '\'' +
				'}';
	}
}
