/*
 * Parses one "~"-separated program event into a day, a time, a stage, an artist and tag ids, and
 * computes an epoch timestamp for it. Times before 05:00 are moved back to the previous festival
 * day. getWeekday shows such events with a "+" after that day's label.
 */
package de.beltano.tff.data;

import android.content.Context;

import de.beltano.tff.Constants;
import de.beltano.tff.R;
import de.beltano.tff.utils.StringUtils;

import java.util.Arrays;
import java.util.Calendar;

public class Event {

	private static String TAG = Event.class.getSimpleName();

	public int id;

	/**
	 * Day of the month, after the early-morning adjustment in the constructor.
	 */
	public int date;
	public String time;
	public int stagesId;
	public int artistId;
	public int[] tagIds;

	/**
	 * Stays 0 when the time cannot be parsed into a calendar value.
	 */
	public long eventmillisec = 0;

	public Event(String eventDataString) {
		String[] splittedResult = StringUtils.splitByWholeSeparatorPreserveAllTokens(eventDataString, "~");

		id = Integer.parseInt(splittedResult[0]);

		if (splittedResult.length > 1) {
			date = Integer.parseInt(splittedResult[1]);
		}
		if (splittedResult.length > 2) {
			time = splittedResult[2];

			try {
				// Built from the current year constant, July, the unadjusted day and the "HH:MM"
				// time. For example, day 9 and "01:30" give the timestamp for July 9 at 01:30.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, Constants.CURRENT_YEAR);
				cal.set(Calendar.MONTH, Calendar.JULY);
				cal.set(Calendar.DAY_OF_MONTH, date);
				// Hours are taken from the first two characters and minutes from index 3 on, so
				// "21:45" gives 21 and 45.
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splittedResult[2].substring(0, 2)));
				cal.set(Calendar.MINUTE, Integer.parseInt(splittedResult[2].substring(3)));
				eventmillisec = cal.getTimeInMillis();
			} catch (Exception e) {
			}

			// Turns "HH:MM" into a decimal for comparison: "04:59" gives 4.59 and "05:00" gives
			// 5.0.
			double eventtime = Double.parseDouble(time.replace(":", "."));

			// events before 05:00 belong to the previous festival day
			if (eventtime < 5.00) {
				// For example, day 9 at "01:30" is stored as day 8. The timestamp above was
				// already computed from day 9.
				date = date - 1;
			}
		}
		if (splittedResult.length > 3) {
			stagesId = Integer.parseInt(splittedResult[3]);
		}
		if (splittedResult.length > 4) {
			artistId = Integer.parseInt(splittedResult[4]);
		}
		if (splittedResult.length > 5) {
			String tagsString = splittedResult[5];
			if (tagsString.length() > 0) {
				// Tag ids are comma-separated integers, such as "3,7" giving {3, 7}. Any
				// non-number throws.
				String[] tagsStringSplitted = tagsString.split(",");
				tagIds = new int[tagsStringSplitted.length];
				for (int i = 0; i < tagsStringSplitted.length; i++) {
					tagIds[i] = Integer.parseInt(tagsStringSplitted[i]);
				}
			}
            else {
				// An empty field gives an empty array, but a record with fewer than six fields
				// leaves tagIds null.
				tagIds = new int[0];
			}
		}
	}

	/**
	 * Maps the adjusted day 6, 7, 8 or 9 to a weekday string resource and returns an empty label
	 * for any other day. time must be set, or the parse below fails.
	 */
	public String getWeekday(Context context) {

		String day = "";

		switch (date) {
			case 6:
				day = context.getText(R.string.date_do).toString();
				break;
			case 7:
				day = context.getText(R.string.date_fr).toString();
				break;
			case 8:
				day = context.getText(R.string.date_sa).toString();
				break;
			case 9:
				day = context.getText(R.string.date_so).toString();
				break;
		}

		//Fix for Events after 00:00 to 04:59 AM (will assigned to the day before)
		double eventtime = Double.parseDouble(time.replace(":", "."));

		// An event at "01:30" stored under day 8 is shown as day 8's label followed by "+".
		if (eventtime < 5.00) {
			day = day + "+";
		}

		return day;
	}

	@Override
	public String toString() {
		return "Event{" +
				"id=" + id +
				", date=" + date +
				", time='" + time + '\'' +
				", stagesId=" + stagesId +
				", artistId=" + artistId +
				", tagIds=" + Arrays.toString(tagIds) +
				", eventmillisec=" + eventmillisec +
				'}';
	}
}
