/*
 * Parses one "~"-separated tag record into an id plus German and English descriptions, and returns
 * the one that matches the app language.
 */
package de.beltano.tff.data;

import android.content.Context;

import de.beltano.tff.R;
import de.beltano.tff.utils.StringUtils;

public class Tag {

	private static String TAG = Tag.class.getSimpleName();

	public int id;

	private String descriptionDe;
	private String descriptionEn;
	private Context context;

	public Tag(Context context, String tagDataString) {

		this.context = context;

		String[] splittedResult = StringUtils.splitByWholeSeparatorPreserveAllTokens(tagDataString, "~");

		// Field 0 must be numeric, or the constructor throws. Events refer to tags through this id
		// in their tagIds.
		id = Integer.parseInt(splittedResult[0]);

		if (splittedResult.length > 1) {
			descriptionDe = splittedResult[1];
		}
		if (splittedResult.length > 2) {
			descriptionEn = splittedResult[2];
		}
	}

	/**
	 * German when app_language is "de"; otherwise English, falling back to German when English is
	 * empty.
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
		return "Tag{" +
				"id=" + id +
				", descriptionDe='" + descriptionDe + '\'' +
				", descriptionEn='" + descriptionEn + '\'' +
				'}';
	}
}
