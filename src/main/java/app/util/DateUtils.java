package app.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	/*
	 * Constants
	 * ---------------------------------------------------------------------------------------------
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * Same pattern as dateTimeFormat but in UTC; convertToUtc parses local time with one and
	 * formats it with the other.
	 */
	private static SimpleDateFormat utcFormat;
	private static SimpleDateFormat dateFormat =
			new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	static {
		utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		if (utcFormat == null) {
			utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		}

		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/*
	 * Public Methods
	 * ---------------------------------------------------------------------------------------------
	 */
	/**
	 * Calculates the absolute difference in seconds for now and given dateTime
	 * 
	 * @param dateTime
	 *            date in format 'yyyy-MM-dd HH:mm:ss'
	 * @return difference in seconds
	 * @throws ParseException
	 */
	public static int getSecondsSince(String dateTime)
			throws ParseException {
		return secondsBetween(dateTime, getCurrentDateTime());
	}

	/**
	 * Calculates the absolute difference in seconds for both dates
	 * 
	 * @param first
	 *            first date in format 'yyyy-MM-dd HH:mm:ss'
	 * @param second
	 *            second date in format 'yyyy-MM-dd HH:mm:ss'
	 * @return difference in seconds
	 * @throws ParseException
	 */
	public static int secondsBetween(String first, String second)
			throws ParseException {
		// SimpleDateFormat is not thread safe, so parsing is done under this lock;
		// getCurrentDateTime and convertToUtc take it too.
		synchronized (dateTimeFormat) {
			long difference =
					dateTimeFormat.parse(first).getTime() - dateTimeFormat.parse(second).getTime();
			// Integer division drops the leftover milliseconds before the sign is removed; the
			// cast to int limits the result to about 68 years.
			return (int) Math.abs(difference / 1000);
		}
	}

	public static long toUnixSeconds(long millis) {
		// Keeps the first ten digits of the millisecond value, for example 1700000000123 becomes
		// 1700000000; this is correct only while the millisecond value has exactly 13 digits.
		return Long.parseLong(String.valueOf(millis).substring(0, 10));
	}

	public static long getCurrentUnixSeconds() {
		return toUnixSeconds(System.currentTimeMillis());
	}

	public static String getCurrentDateTime() {
		synchronized (dateTimeFormat) {
			return dateTimeFormat.format(new Date(System.currentTimeMillis()));
		}
	}

	public static String formatDuration(int seconds) {
		// The hours field is not wrapped at 24, so 90061 seconds gives "25:01:01".
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60,
				(seconds % 60));
	}

	public static String getUrlEncodedUtcOffset() {
		String data;

		try {
			data = URLEncoder.encode(getUtcOffsetString(), "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			data = URLEncoder.encode(getUtcOffsetString());
		}

		return data;
	}

	public static String convertToUtc(String date) {
		String utcString = null;

		try {
			synchronized (dateTimeFormat) {
				Date parsed = dateTimeFormat.parse(date);
				utcString = utcFormat.format(parsed);
			}
		}
		catch (ParseException e) {
			Log.e("DateUtils", e.getMessage(), e);
		}

		return utcString;
	}

	public static String getUtcOffsetString() {
		long millis = System.currentTimeMillis();
		TimeZone tz = TimeZone.getDefault();

		// Get the offset from UTC for the current date/time
		int offsetMillis = tz.getOffset(millis);

		// Seconds offset from UTC; for example -16200000 ms gives -16200 s, which produces
		// "-04:30".
		int offset = offsetMillis / 1000;

		StringBuilder builder = new StringBuilder();

		if (offset < 0) {
			builder.append("-");
		}
		else {
			builder.append("+");
		}

		offset = Math.abs(offset);

		int hours = offset / 3600;
		int minutes = (offset % 3600) / 60;

		builder.append(String.format(Locale.US, "%02d:%02d", hours, minutes));

		return builder.toString();
	}
}
