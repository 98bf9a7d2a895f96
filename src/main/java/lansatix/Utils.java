package lansatix;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Utils {

	public static final DecimalFormat
		dec1 = new DecimalFormat("0.0"),
		dec2 = new DecimalFormat("0.00");

	public static final java.text.SimpleDateFormat
		format_date=new java.text.SimpleDateFormat("dd.MM.yyyy"),
		format_time=new java.text.SimpleDateFormat("HH:mm:ss"),
		format_timeshort=new java.text.SimpleDateFormat("HH:mm"),
		format_utc=new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	public static final short
		FORMAT_DATE = 1,
		FORMAT_TIME = 2,
		FORMAT_TIMESHORT = 3,
		FORMAT_UTC = 4;

	public static TimeZone timeZone = null;

	private static Utils utils = new Utils();

	/**
	 * Starts with the default time zone until setTimeZone is called. The formatters work in UTC,
	 * and getFormattedTime adds the zone's offset to absolute times.
	 */
	public Utils() {
		Calendar calendar = Calendar.getInstance();
		timeZone = calendar.getTimeZone();
		TimeZone utc = TimeZone.getTimeZone("UTC");
		format_date.setTimeZone(utc);
		format_time.setTimeZone(utc);
		format_timeshort.setTimeZone(utc);
		format_utc.setTimeZone(utc);
	}

	public static Utils getInstance() {
		return utils;
	}

	// absolute times show UTC plus tz hours, whatever the machine's zone
	public void setTimeZone(int tz) {
		timeZone = new SimpleTimeZone(tz * 3600000, "UTC");
	}

	// synchronized because the shared SimpleDateFormat instances are not thread-safe
	public synchronized String getFormattedTime(long time, short format, boolean isAbsoluteTime) {
		Date date;
		String s = null;
		long tzo;
		
		// Durations are formatted in UTC without an offset, so 90 minutes print as 01:30:00.
		if(!isAbsoluteTime){
			tzo = 0;
		} else {
			tzo = timeZone.getOffset(time);
		}

		if (format == FORMAT_DATE) {
			date = new Date(time + tzo);
			s = format_date.format(date);
		} else if (format == FORMAT_TIME) {
			date = new Date(time + tzo);
			s = format_time.format(date);
		} else if (format == FORMAT_TIMESHORT) {
			date = new Date(time + tzo);
			s = format_timeshort.format(date);
		} else if (format == FORMAT_UTC) {
			date = new Date(time);
			s = format_utc.format(date);
		}
		// An unknown format code returns null.
		return s;
	}

}
