/*
 * Holds one GPX track point with its time in milliseconds, or 0 when the point had none, and
 * converts it to a GpsPoint or a gpr text line.
 */
package lansatix;

import java.text.DecimalFormat;
import java.util.Date;

public class GpxTrackpoint {
	
	double lat;
	double lon;
	double ele;
	long time;
	private static DecimalFormat fmt_l = new DecimalFormat("0.0000000");
	private static DecimalFormat fmt_a = new DecimalFormat("0.0");

	public GpxTrackpoint(double lat, double lon, double ele, Date time) {
		this.lat = lat;
		this.lon = lon;
		this.ele = ele;
		if (time != null) {
			this.time = time.getTime();
		} else {
			this.time = 0;
		}
	}

	public long getTimestamp() {
		return time;
	}
	
	public GpsPoint getGpsPoint() {
		// GpsPoint takes longitude first, the reverse of this class's constructor.
		GpsPoint p = new GpsPoint(lon, lat, ele);
		// Only a real time marks the point as having time data.
		if (time != 0) {
			p.setTime(time);
		}
		return p;
	}
	
	public String getGprString() {
		// Without a time the line has three fields; otherwise the time is appended as a fourth.
		if (time == 0) {
		    return fmt_l.format(lon)+","+fmt_l.format(lat)+","+fmt_a.format(ele)+"\n";
		}
		return fmt_l.format(lon)+","+fmt_l.format(lat)+","+fmt_a.format(ele)+","+time+"\n";
	}
	
}
