/*
 * Builds a calendar intent from the script's attributes and hands it to whichever activity handles
 * the calendar event type. exec first creates two date formats from date_format, one fixed to GMT
 * and one to the device zone. It then works out the start instant, the end instant (from end_date,
 * or start plus duration minutes), the all-day flag and the text fields. Unless local is true,
 * date strings are read as GMT and passed through the local format before parsing.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AddCalendarEventScript extends Script {

	private static final String CALENDAR_INTENT = "vnd.android.cursor.item/event";
	private static final String TAG = AddCalendarEventScript.class.getSimpleName();
	
	public static final String EVENT_BEGIN_TIME = "beginTime";
	public static final String EVENT_END_TIME = "endTime";
	public static final String EVENT_TITLE = "title";
	public static final String EVENT_LOCATION = "eventLocation";
	public static final String EVENT_DESCRIPTION = "description";
	public static final String EVENT_ALL_DAY = "allDay";

	/**
	 * Both formats are created once per instance by initTimeFormats, and they must exist before
	 * any date is parsed.
	 */
	private DateFormat gmtFormat;
	private DateFormat localFormat;
	
	
	@Override
	public String getType() {
		return "event_add";
	}

	@Override
	public boolean exec(Activity context) {
		initTimeFormats();
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType(CALENDAR_INTENT);
		Date startDate = getStartDate();
		// If the start is missing or cannot be parsed, beginTime is left off the intent instead of
		// being sent as zero.
		Long startTime = startDate != null ? startDate.getTime() : null;
		if (startTime != null)
			intent.putExtra(EVENT_BEGIN_TIME, startTime);
		Long stopTime = getStopTime();
		if (stopTime != null)
			intent.putExtra(EVENT_END_TIME, stopTime);
		intent.putExtra(EVENT_ALL_DAY, isAllDay());
		intent.putExtra(EVENT_TITLE, getTitle());
		intent.putExtra(EVENT_LOCATION, getLocation());
		intent.putExtra(EVENT_DESCRIPTION, getNotes());

		context.startActivity(intent);
		return true;
	}

	/**
	 * Return duration in minutes
	 */
	private String getDuration() {
		return expandKey("duration");
	}
	
	private String getEndDate() {
		return expandKey("end_date");
	}

	private String getTitle() {
		return Util.blankIfNull(expandKey("title"));
	}

	private String getNotes() {
		return Util.blankIfNull(expandKey("notes"));
	}

	private String getLocation() {
		return Util.blankIfNull(expandKey("location"));
	}
	
	private String getDateFormat() {
		return Util.blankIfNull(expandKey("date_format"));
	}
	
	private boolean isLocalTimeZone() {
		return Util.getBool(expandKey("local"));
	}
	
	private Date getStartDate() {
		Date date = null;
		String startDate = expandKey("start_date");
		if (!TextUtils.isEmpty(startDate)) {
			try {
				String convertedStartDate = convertGMTTimeToLocal(startDate);
				date = localFormat.parse(convertedStartDate);
			} catch (ParseException e) {
				LogMgr.error(TAG, e);
			}
		}
		
		return date;
	}
	
	private Long getStopTime() {
		Long endDate = null;
		String endDateStr = getEndDate();
		if (TextUtils.isEmpty(endDateStr)) {			
			String durationStr = getDuration();
			// getStartDate parses start_date again here, separately from the call in exec.
			Date startDate = getStartDate();
			// Without an end date, the end is the start plus the duration
			if (!TextUtils.isEmpty(durationStr) && startDate != null) {
				// Example: a start of 10:00 with duration "90" gives an end of 11:30, returned in
				// milliseconds.
				int duration = Util.zeroIfNotValid(durationStr);
				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				cal.add(Calendar.MINUTE, duration);
				endDate = cal.getTimeInMillis();
			}		
		} else if (!TextUtils.isEmpty(endDateStr)) {
			try {
				String convertedEndDate = convertGMTTimeToLocal(endDateStr);
				// A parse failure is logged and leaves endTime off the intent.
				endDate = localFormat.parse(convertedEndDate).getTime();
			} catch (ParseException e) {
				LogMgr.error(TAG, e);
			}
		}
		return endDate;
	}
	
	/**
	 * True only when end_date and duration both expand to null; an empty string counts as present
	 * and makes the event timed.
	 */
	private boolean isAllDay() {
		return (getEndDate() == null && getDuration() == null);
	}
	
	/**
	 * Turns a GMT string into the device zone so localFormat parses it to the right instant. With
	 * a device zone of GMT+2, "10:00" is reformatted as "12:00", which parses back to 10:00 GMT.
	 * With local true, the string is returned untouched.
	 */
	private String convertGMTTimeToLocal(String date) throws ParseException {
		String convertedDateStr = date;
		if (!isLocalTimeZone()) {
			Date parsedDate = gmtFormat.parse(date);
			convertedDateStr = localFormat.format(parsedDate);
		}
		return convertedDateStr;
	}
	
	private void initTimeFormats() {
		// Runs only while both formats are unset, so date_format is read on the first exec and
		// later changes to it are ignored by this instance.
		if (gmtFormat == null && localFormat == null) {			
			// An invalid date_format pattern makes the SimpleDateFormat constructor throw
			// IllegalArgumentException, which exec does not catch.
			gmtFormat = new SimpleDateFormat(getDateFormat());
			gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			localFormat = new SimpleDateFormat(getDateFormat());
			Calendar cal = Calendar.getInstance();
			localFormat.setTimeZone(cal.getTimeZone());
		}
	}
}
