/*
 * Formats dates with SimpleDateFormat in the default locale. formatDateDay gives the yyyy-MM-dd
 * day string that StatsSettings compares.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static String formatDateDay(Date date) {
		String dateFormat = "yyyy-MM-dd";
		return formatDate(date, dateFormat);
	}

	public static String formatDate(Date date, String dateFormat) {
		return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(date);
	}
}
