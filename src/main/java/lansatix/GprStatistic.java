/*
 * Holds summary figures for a GprTrackList as a serializable, JAXB-annotated bean that is filled
 * through its setters, and turns them into text. toString and toDetailString build
 * newline-separated lines with Utils.dec1 and Utils.getFormattedTime. toHtml wraps the short form
 * and swaps its line breaks for <br>. calculatePower and calculateAngleToPercent are conversions
 * that the formatters call.
 */
package lansatix;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * GprStatistic containing some statistic informations about a GprTrackList.
 * 
 */
@XmlRootElement
@XmlType
public class GprStatistic implements Serializable {// not threadsafe

	/**
	 * Total distance is not stored; the formatters add distanceWaypoints and distanceBlind.
	 */
	private double distanceWaypoints = 0D;// km
	private double distanceBlind;// km
	private double speedAvg = 0D;// km/h
	private double speedMax = 0D;// km/h
	/**
	 * toDetailString negates slopeMin and elevationMinus before printing them, so a negative
	 * stored value shows as a positive one.
	 */
	private double slopeMin;// degree
	private double slopeMax;// degree
	private double elevationMin = 0D;// m
	private double elevationMax = 0D;// m
	private double elevationPlus;// m
	private double elevationMinus;// m
	/**
	 * Pause time is not stored; the formatters print timeTotal minus timeMoving.
	 */
	private long timeTotal = 0L;
	private long timeMoving = 0L;

	/**
	 * GprStatistic Constructor
	 */
	public GprStatistic() {
		super();
	}

	public double getDistanceWaypoints() {
		return distanceWaypoints;
	}

	public void setDistanceWaypoints(final double distance) {
		this.distanceWaypoints = distance;
	}

	public double getSpeedAvg() {
		return speedAvg;
	}

	public void setSpeedAvg(final double speedAvg) {
		this.speedAvg = speedAvg;
	}

	public double getSpeedMax() {
		return speedMax;
	}

	public void setSpeedMax(final double speedMax) {
		this.speedMax = speedMax;
	}

	public double getElevationMin() {
		return elevationMin;
	}

	public void setElevationMin(final double elevationMin) {
		this.elevationMin = elevationMin;
	}

	public double getElevationMax() {
		return elevationMax;
	}

	public void setElevationMax(final double elevationMax) {
		this.elevationMax = elevationMax;
	}

	public long getTimeTotal() {
		return timeTotal;
	}

	public void setTimeTotal(final long timeTotal) {
		this.timeTotal = timeTotal;
	}

	public long getTimeMoving() {
		return timeMoving;
	}

	public void setTimeMoving(final long timeMoving) {
		this.timeMoving = timeMoving;
	}

	/**
	 * calculates the power of the course of the day.
	 * 
	 * @param weight
	 *          of rider &bike in kg
	 * @param height
	 *          elevation ascent in m
	 * @param time
	 *          to climb this ascent height
	 * @return the power
	 */
	public double calculatePower(final double weight, final double height, final long time) {
		// Potential energy m*g*h with g = 9.81, divided by time. Example: 100 kg over 500 m gives
		// 490500 J, so time 1 returns 490500. time is converted to double, so 0 yields Infinity,
		// or NaN when the energy is also 0, rather than an exception.
		final double E = weight * height * 9.81D;// in Joule
		return E / time;
	}

	/**
	 * method calculates angle in degree to percent
	 * 
	 * @param angle
	 *          to calc in percent
	 * @return in percent
	 */
	public double calculateAngleToPercent(final double angle) {
		// Converts degrees to radians; the tangent is rise over run, and multiplying by 100 turns
		// it into percent. Example: 45 degrees gives 100%, and 10 degrees gives about 17.6%.
		return Math.tan(angle * Math.PI / 180D) * 100D;
	}

	@Override
	public String toString() {
		final Utils u = Utils.getInstance();

		// Picks the steeper of descent and ascent as a positive angle. Example: slopeMin -8 and
		// slopeMax 5 give 8, while slopeMax 12 would give 12.
		double slope = -slopeMin;
		if (slopeMax > -slopeMin) {
			slope = slopeMax;
		}

		return "distance: " + Utils.dec1.format(distanceWaypoints + distanceBlind) + "km\n" +
				"waypoint distance: " + Utils.dec1.format(distanceWaypoints) + "km (blind distance: "
				+ Utils.dec1.format(distanceBlind) + "km)\n" +
				"elevation range: " + Utils.dec1.format(elevationMin) + "m to "
				+ Utils.dec1.format(elevationMax) + "m\n" +
				"max slope: " + Utils.dec1.format(slope) + "\u00b0 ("
				+ Utils.dec1.format(calculateAngleToPercent(slope)) + "%)\n" +
				"average speed: " + Utils.dec1.format(speedAvg) + "km/h\n" +
				"maximum speed: " + Utils.dec1.format(speedMax) + "km/h\n" +
				"time total: " + u.getFormattedTime(timeTotal, Utils.FORMAT_TIME, false) + "\n" +
				"time moving: " + u.getFormattedTime(timeMoving, Utils.FORMAT_TIME, false) + " (pause: "
				+ u.getFormattedTime(timeTotal - timeMoving, Utils.FORMAT_TIME, false) + ")";
	}

	public String toDetailString() {
		final Utils u = Utils.getInstance();

		// The energy line calls calculatePower with time 1 and divides by 1000 to print kJ. The
		// power figure multiplies by 1000, which yields watts when timeMoving is in milliseconds.
		return "distance: " + Utils.dec1.format(distanceWaypoints + distanceBlind) + "km\n" +
				"waypoint distance: " + Utils.dec1.format(distanceWaypoints) + "km\n" +
				"blind distance: " + Utils.dec1.format(distanceBlind) + "km\n" +
				"elevation min: " + Utils.dec1.format(elevationMin) + "m\n" +
				"elevation max: " + Utils.dec1.format(elevationMax) + "m\n" +
				"slope descent: " + Utils.dec1.format(-slopeMin) + "\u00b0 ("
				+ Utils.dec1.format(-calculateAngleToPercent(slopeMin)) + "%)\n" +
				"slope ascent: " + Utils.dec1.format(slopeMax) + "\u00b0 ("
				+ Utils.dec1.format(calculateAngleToPercent(slopeMax)) + "%)\n" +
				"average speed: " + Utils.dec1.format(speedAvg) + "km/h\n" +
				"maximum speed: " + Utils.dec1.format(speedMax) + "km/h\n" +
				"time total: " + u.getFormattedTime(timeTotal, Utils.FORMAT_TIME, false) + "\n" +
				"time moving: " + u.getFormattedTime(timeMoving, Utils.FORMAT_TIME, false) + "\n" +
				"time pause: " + u.getFormattedTime(timeTotal - timeMoving, Utils.FORMAT_TIME, false)
				+ "\n" +
				"cumulative descent: " + Utils.dec1.format(-elevationMinus) + "m\n" +
				"cumulative ascent: " + Utils.dec1.format(elevationPlus) + "m\n" +
				"energy for ascent with 100kg: "
				+ Utils.dec1.format(calculatePower(100D, elevationPlus, 1L) / 1000D) + "kJ ("
				+ Utils.dec1.format(calculatePower(100D, elevationPlus, timeMoving) * 1000D) + "W)\n" +
				"";
	}

	public String toHtml() {
		// replaceAll takes a regex, and \\n matches each newline that toString puts between lines.
		return "<html>" + toString().replaceAll("\\n", "<br>") + "</html>";
	}

	public double getDistanceBlind() {
		return distanceBlind;
	}

	public void setDistanceBlind(final double blindDistance) {
		this.distanceBlind = blindDistance;
	}

	public double getElevationPlus() {
		return elevationPlus;
	}

	public void setElevationPlus(final double elevationPlus) {
		this.elevationPlus = elevationPlus;
	}

	public double getElevationMinus() {
		return elevationMinus;
	}

	public void setElevationMinus(final double elevationMinus) {
		this.elevationMinus = elevationMinus;
	}

	public double getSlopeMin() {
		return slopeMin;
	}

	public void setSlopeMin(final double slopeMin) {
		this.slopeMin = slopeMin;
	}

	public double getSlopeMax() {
		return slopeMax;
	}

	public void setSlopeMax(final double slopeMax) {
		this.slopeMax = slopeMax;
	}
}
