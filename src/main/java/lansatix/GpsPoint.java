/*
 * Holds one track position as longitude, latitude and altitude, with optional time, speed,
 * heading, slope and precision, and derives distance, slope, speed and heading between two points
 * on a sphere. Points come from coordinates, from a comma-separated line of lon, lat, alt and
 * optionally time, speed, heading and precision, or by copying another point. The valid flag gates
 * every pairwise calculation, which yields 0.0 when either point is invalid. The extend flag
 * records whether time, speed or heading were set. Several string forms render the same fields for
 * display, subtitles and text export.
 */
package lansatix;

import java.text.DecimalFormat;

public class GpsPoint {
	private double lon;
	private double lat;
	private double alt;
	private double speed;
	private double slope;
	private double heading;
	private double precision;
	private long time;
	/**
	 * False after the no-argument constructor, a string with fewer than three fields, or
	 * setValid(false); every pairwise method then returns 0.0.
	 */
	private boolean valid;
	/**
	 * Set once time, speed or heading are present; getTimeDifference subtracts times only when
	 * both points have it.
	 */
	private boolean extend;
	private static DecimalFormat fmt_l = new DecimalFormat("0.0000000");
	private static DecimalFormat fmt_a = new DecimalFormat("0.0");
	private static DecimalFormat fmt_n = new DecimalFormat("0"); // azimuth
	private static double radius = 6370000.0;

	public GpsPoint() {
		this.lon = 0;
		this.lat = 0;
		this.alt = 0;
		this.time = 0;
		this.speed = 0;
		this.heading = 0;
		this.slope = 0;
		valid = false;
		extend = false;
	}

	public GpsPoint(double _lon, double _lat, double _alt) {
		lon = _lon;
		lat = _lat;
		alt = _alt;
		// extend keeps its default false here, so this point has no time data until setTime is
		// called.
		valid = true;
	}

	public GpsPoint(String s) {
		String[] tok = s.split(",");
		// With fewer than three fields the constructor returns with every field at its Java
		// default, leaving the point invalid.
		if (tok.length < 3) { return; }
		lon = 0;
		lat = 0;
		alt = 0;
		time = 0;
		speed = 0;
		heading = 0;
		valid = false;
		extend = false;
		double [] d = new double [tok.length];
		for (int t = 0; t < tok.length; t++) {
			// Any non-numeric field throws NumberFormatException out of the constructor.
			d[t] = Double.parseDouble(tok[t]);
		}
		lon = d[0];
		lat = d[1];
		alt = d[2];
		valid = true;
		if (tok.length > 3) {
			// The time is parsed again as a long, so a fractional time field throws here.
			time = Long.parseLong(tok[3]);
			speed = d[4];
			heading = d[5];
			if (tok.length > 6) {
				precision = d[6];
			}
			extend = true;
		}
	}

	public void set(double _lon, double _lat, double _alt) {
		lon = _lon;
		lat = _lat;
		alt = _alt;
		setValid(true);
	}

	public void copyfrom(GpsPoint g) {
		this.lon = g.lon;
		this.lat = g.lat;
		this.alt = g.alt;
		this.speed = g.speed;
		this.slope = g.slope;
		this.heading = g.heading;
		this.precision = g.precision;
		this.time = g.time;
		setValid(g.isValid());
		this.extend = g.extend;
	}

	public void setAlt(double a) {
		alt = a;
	}

	/**
	 * Setting speed, heading or time marks the point as extended; setAlt and setSlope do not.
	 */
	public void setSpeed(double s) {
		speed = s;
		extend = true;
	}

	public void setHeading(double h) {
		heading = h;
		extend = true;
	}

	public void setSlope(double s) {
		slope = s;
	}

	public void setTime(long t) {
		time = t;
		extend = true;
	}

	public long getTime() {
		return time;
	}

	public double getSpeed() {
		return speed;
	}

	public double getHeading() {
		return heading;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public double getAlt() {
		return alt;
	}

	public boolean isExtend() {
		return extend;
	}

	// distance between two gps points
	public double getDistance(GpsPoint g) {
		 // Haversine formula: a is the squared half-chord and d the central angle in radians,
		 // scaled by the radius plus half the signed altitude difference. Two points one degree of
		 // latitude apart at equal altitude give d of about 0.017453 and about 111177 m.
		 if (this.isValid() && g.isValid()) {
			 double lat1 = Math.PI * g.lat / 180.0;
			 double lat2 = Math.PI * this.lat / 180.0;
			 double lon1 = Math.PI * g.lon / 180.0;
			 double lon2 = Math.PI * this.lon / 180.0;
			 double dlon = lon2 - lon1;
			 double dlat = lat2 - lat1;
			 double a = Math.pow(Math.sin(dlat / 2), 2) +
			   Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dlon / 2), 2);
			 double d = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			 return d * (radius + this.getVertical(g) / 2);
		 }
		 return 0.0;
	}

	public long getTimeDifference(GpsPoint g) {
		// When either point lacks time data a fixed 1000 is returned; otherwise this time minus
		// g's, negative when g is later.
		if (extend && g.extend) {
			return time - g.time;
		} else {
			return 1000;
		}
	}

	// slope between two gps points in degrees
	public double getSlope(GpsPoint g) {
		 if (this.isValid() && g.isValid()) {
			 double vert = this.getVertical(g);
			 double dist = this.getDistance(g);
			 // Under one metre of horizontal distance the angle is reported as 0 instead of
			 // dividing by a tiny length. A 10 m rise over 100 m gives atan(0.1), about 5.7
			 // degrees.
			 if (dist < 1.0) { return 0.0; }
			 return Math.atan(vert / dist) / Math.PI * 180.0;
		 }
		 return 0.0;
	}

	/**
	 * Returns the stored slope, not one derived from another point.
	 */
	public double getSlope() {
		if (this.isValid()) {
			return slope;
		}
		return 0.0;
	}

	public double getSpeed(GpsPoint g, int timegap) {
		 if (this.isValid() && g.isValid()) {
			 // Metres per timegap seconds times 3600/1000 gives km/h: 10 m with timegap 1 gives 36
			 // km/h, with timegap 2 it gives 18 km/h.
			 return Math.sqrt(
				 Math.pow(this.getDistance(g), 2) +
				 Math.pow(this.getVertical(g), 2)) / 1000.0 * 3600.0 / timegap;
		 }
		 return 0.0;
	}

	public double getSpeedInMiles(GpsPoint g, int timegap) {
		// Divides km/h by 1.609344 km per mile, so 36 km/h becomes about 22.4 mph.
		return this.getSpeed(g, timegap) / 1.609344;
	}

	// slope between two gps points in % (not degrees)
	public double getFlank(GpsPoint g) {
		 if (this.isValid() && g.isValid()) {
			 double d = this.getDistance(g);
			 if (d > 0.0) {
				 // Rise over the haversine distance times 100: 10 m over 200 m gives 5.
				 return this.getVertical(g) / d * 100.0;
			 }
		 }
		 return 0.0;
	}

	public double getHeading(GpsPoint g) {
		 if (this.isValid() && g.isValid()) {
			 double lat1 = Math.PI * g.lat / 180.0;
			 double lat2 = Math.PI * this.lat / 180.0;
			 double lon1 = Math.PI * g.lon / 180.0;
			 double lon2 = Math.PI * this.lon / 180.0;
			 double dlon = lon2 - lon1;
			 double dlat = lat2 - lat1;
			 double a = Math.pow(Math.sin(dlat / 2), 2) +
			   Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dlon / 2), 2);
			 double d = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)); 
			 // Initial bearing from the spherical law of cosines; a point west of g gets 360
			 // degrees minus it, and coinciding points give NaN since sin(d) is 0.
			 double b = Math.acos((Math.sin(lat2) - Math.sin(lat1) * Math.cos(d)) /
					 (Math.sin(d) * Math.cos(lat1)));
			 if (dlon < 0) { b = 2 * Math.PI - b; }
			 return (b * 180.0 / Math.PI);
		 }
		 return 0.0;
	}

	public double getVertical(GpsPoint g) {
		 if (this.isValid() && g.isValid()) {
			 // Positive when this point is higher than g.
			 return this.alt - g.alt;
		 }
		 return 0.0;
	}

	public String toString() {
		return "lon="+fmt_l.format(lon)+
				",lat="+fmt_l.format(lat)+
				",alt="+fmt_a.format(alt);
	}

	public String toSrt(long timeOffset, int counter, Utils u) {
		 String t1 = u.getFormattedTime(time - timeOffset, Utils.FORMAT_TIME, false);
		 String t2 = u.getFormattedTime(time, Utils.FORMAT_TIME, true);
		 // One SubRip cue: the counter, a one-second range from t1 with milliseconds 000 to t1
		 // with 999, where t1 is the time shifted back by timeOffset, then altitude, speed,
		 // heading, slope and the unshifted time t2, ended by a blank line.
		 return counter+"\n"+
				t1+",000 --> "+t1+",999\n"+
				fmt_a.format(alt)+"m, "+
				fmt_a.format(speed)+"km/h, "+
				fmt_n.format(heading)+"\u00b0, "+
				fmt_a.format(slope)+"\u00b0, "+
				t2+"\n\n";
	}

	public String toLongString() {
		return "lon="+fmt_l.format(lon)+
				",lat="+fmt_l.format(lat)+
				",alt="+fmt_a.format(alt)+
				",time="+time+
				",speed="+fmt_a.format(speed)+
				",heading="+fmt_a.format(heading)+
				", slope="+fmt_a.format(slope);
	}

	public String printLLA() {
		// Emits the three fields the String constructor needs as its minimum.
		return fmt_l.format(lon)+","+fmt_l.format(lat)+","+fmt_a.format(alt)+"\n";
	}

	public String toTooltip() {
		return "alt: "+fmt_a.format(alt)+"m, "+
				"speed: "+fmt_a.format(speed)+"km/h, "+
				"heading="+fmt_a.format(heading)+"\u00b0, "+
				"slope="+fmt_a.format(slope)+"\u00b0, "+
				"precision="+fmt_a.format(precision)+"m";
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public double getPrecision() {
		return precision;
	}

	public void setPrecision(double precision) {
		this.precision = precision;
	}
	
}
