package lansatix;

import java.io.Serializable;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * GprTrack containing a GPS track.
 * 
 */
@XmlRootElement
@XmlType
public class GprTrack implements Serializable, Comparable<GprTrack> {// not threadsafe

	private String waypoints = new String();// one track point per line
	private long beginTime;
	private long endTime;
	private long numOfPoints;
	private int trackType;
	private String tagLocation; // String identifier
	private String tagTrackname; // String to name track
	private boolean show = false;
	private boolean updated = false;

	// track points
	public static final short INDEX_LON = 0;
	public static final short INDEX_LAT = 1;
	public static final short INDEX_ALT = 2;
	public static final short INDEX_TIME = 3;
	public static final short INDEX_SPEED = 4;
	public static final short INDEX_HEADING = 5;
	public static final short INDEX_PRECISION = 6;

	/**
	 * GprTrack Constructor
	 */
	public GprTrack() {
		super();

		// Extreme sentinels let the first real time win any min or max update. Until both are set,
		// begin exceeds end and inRange is false for every time.
		beginTime = Long.MAX_VALUE;
		endTime = Long.MIN_VALUE;
		trackType = 4;
	}

	public String getWaypoints() {
		return waypoints;
	}

	public void setWaypoints(final String waypoints) {
		this.waypoints = waypoints;

		if (waypoints != null && !waypoints.trim().isEmpty()) {
			// Counts lines after trimming. An empty or blank string counts as 0.
			setNumOfPoints(Pattern.compile("[\n]").split(waypoints.trim()).length);
		} else {
			setNumOfPoints(0L);
		}
	}

	public void deleteWaypoints() {
		// numOfPoints is kept, and toString then reports loaded=false.
		waypoints = null;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(final long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getTrackType() {
		return trackType;
	}

	public void setEndTime(final long endTime) {
		this.endTime = endTime;
	}

	public void setTrackType(final int trackType) {
		this.trackType = trackType;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(final boolean show) {
		this.show = show;
	}

	@Override
	public String toString() {
		return "track: time=[" + beginTime + "-" + endTime + "], points=" + getNumOfPoints() + ", loaded="
				+ (waypoints != null) + ", show=" + show + ", updated=" + updated;
	}

	public long getNumOfPoints() {
		return numOfPoints;
	}

	public void setNumOfPoints(final long numOfPoints) {
		this.numOfPoints = numOfPoints;
	}

	@Override
	public int compareTo(final GprTrack o) {
		// Ordering uses beginTime only, so two different tracks with equal start times compare as
		// 0.
		if (beginTime == o.beginTime) {
			return 0;
		} else if (beginTime > o.beginTime) {
			return 1;
		}

		return -1;
	}

	/**
	 * method checks in this GprTrack is in time range of check time
	 * 
	 * @param checkTime
	 *          the time to check against begin and end time
	 * @return true or false if in range
	 */
	public boolean inRange(final long checkTime) {
		return (beginTime <= checkTime) && (endTime >= checkTime);
	}

	/**
	 * method checks in this GprTrack is not in time range of check time
	 * 
	 * @param checkTime
	 *          the time to check against begin and end time
	 * @return true or false if not in range
	 */
	public boolean outRange(final long checkTime) {
		// The exact negation of inRange: beginTime and endTime themselves are in range.
		return (beginTime > checkTime) || (endTime < checkTime);
	}

	public String getTagLocation() {
		return tagLocation;
	}

	public void setTagLocation(final String tagLocation) {
		this.tagLocation = tagLocation;
	}

	public String getTagTrackname() {
		return tagTrackname;
	}

	public void setTagTrackname(final String tagTrackname) {
		this.tagTrackname = tagTrackname;
	}

	/**
	 * updated is excluded from XML binding but still appears in toString.
	 */
	@XmlTransient
	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(final boolean updated) {
		this.updated = updated;
	}

}
