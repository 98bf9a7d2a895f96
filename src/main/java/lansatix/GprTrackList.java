/*
 * Holds the GprTrack objects read from one source file, with an overall begin and end time and a
 * timestamp in seconds that edits refresh, and is serializable through JAXB. Adding, removing,
 * splitting and joining tracks are synchronized, and the adding, removing and joining paths
 * recompute the overall times through adjustTimes. Splits work on a track's newline-separated
 * waypoint text, keeping a running character offset so the text can be cut into two substrings at
 * a point boundary. Lists sort by begin time alone.
 */
package lansatix;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType
public class GprTrackList implements Serializable, Comparable<GprTrackList> {

    /**
     * getTrack hands out this list itself, so changes made through it skip synchronization and the
     * time recomputation.
     */
    private ArrayList<GprTrack> track = new ArrayList<GprTrack>();
    private String sourceFilename;
    private long beginTime;
    private long endTime;
    private long timeStamp;
    private boolean updated = false;

    public GprTrackList() {
        // A new list carries timestamp 1 until the first edit stamps the current time in seconds.
        timeStamp = 1;
    }

    public ArrayList<GprTrack> getTrack() {
        return track;
    }

    /**
     * Unlike setTrackWithUpdate, this leaves beginTime, endTime and the timestamp as they were.
     */
    public synchronized void setTrack(ArrayList<GprTrack> track) {
        this.track = track;
    }

    public synchronized void setTrackWithUpdate(ArrayList<GprTrack> track) {
        this.track = track;
        adjustTimes();
    }

    public synchronized void addTrack(GprTrack track) {
        this.track.add(track);
        adjustTimes();
    }

    public String getSourceFilename() {
        return sourceFilename;
    }

    public synchronized void setSourceFilename(String sourceFilename) {
        this.sourceFilename = sourceFilename;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Takes the smallest track begin and largest track end, e.g. tracks [100-200] and [50-150]
     * give 50-200; with no tracks i stays 0 and the previous times are kept, though the timestamp
     * is still refreshed.
     */
    public synchronized void adjustTimes() {
        int i = 0;
        long tsmin = Long.MAX_VALUE;
        long tsmax = Long.MIN_VALUE;
        for (i = 0; i < track.size(); i++) {
            GprTrack t = track.get(i);
            if (t.getBeginTime() < tsmin) {
                tsmin = t.getBeginTime();
            }
            if (t.getEndTime() > tsmax) {
                tsmax = t.getEndTime();
            }
        }
        if (i > 0) {
            endTime = tsmax;
            beginTime = tsmin;
        }
        updateTimestamp();
    }

    @Override
    public String toString() {
        return toDebug();
    }

    public void updateTimestamp() {
        this.timeStamp = System.currentTimeMillis() / 1000;
    }

    public String toDebug() {
        String s = "source=" + sourceFilename + ", time=[" + beginTime + "-"
                + endTime + "], num_of_tracks=" + track.size() + ", updated=" + updated + '\n';
        for (int n = 0; n < track.size(); n++) {
            GprTrack gt = track.get(n);
            s += ("  " + gt.toString() + "\n");
        }
        return s;
    }

    public synchronized void removeTrack(GprTrack removeGt) {
        track.remove(removeGt);
        adjustTimes();
    }
    // splits tracks at large time gaps or implausibly high speed between points

    public synchronized void splitGaps(UserInterface ui) {
        // A split appends the tail as a new track at the end of the list, and the loop bound is
        // re-read on each pass, so the new track is scanned and can be split again.
        for (int n = 0; n < track.size(); n++) {
            GprTrack gt = track.get(n);
            String[] arr = gt.getWaypoints().split("\n");
            int pos = 0;
            int removeLines = 0;
            int removePos = 0;
            long removeTime = 0;
            // gps_last holds the previous point; the gap and repeated-point tests apply only once
            // its time is positive.
            GpsPoint gps_last = new GpsPoint();
            for (int i = 0; i < arr.length; i++) {
                GpsPoint gps = new GpsPoint(arr[i]);
                // The 0.00001 keeps the divisor non-zero, so two points with equal times give a
                // finite quotient instead of a division by zero.
                double speed = gps.getDistance(gps_last) / (gps.getTime() - gps_last.getTime() - 0.00001) * 1000;
                // The gap limit is 2*60*100 = 12000 in the points' own time units.
                if (  (  (gps_last.getTime() > 0)
                      && ((gps.getTime() - gps_last.getTime()) > 2 * 60 * 100) /* time gap */
                      )
                   || (speed  > 200) /* speed limit */
                   ) {
                    GprTrack gt2 = new GprTrack();
                    gt2.setBeginTime(gps.getTime());
                    gt2.setEndTime(gt.getEndTime());
                    String wpo = gt.getWaypoints();
                    // If the points just before the break repeat an earlier position, the first
                    // part is cut back by their text length and ends at the last distinct point.
                    // For example, with 19-character lines and two trailing repeats, pos is 60 and
                    // removePos is 40, so 20 characters remain.
                    if (removeLines > 0) {
                        String wp1 = wpo.substring(0, pos - removePos);
                        gt.setWaypoints(wp1);
                        gt.setEndTime(removeTime);
                    } else {
                        String wp1 = wpo.substring(0, pos);
                        gt.setWaypoints(wp1);
                        gt.setEndTime(gps_last.getTime());
                    }
                    // pos is the start of the breaking point's line, so that point opens the new
                    // track and the trimmed repeats go to neither part.
                    String wp2 = wpo.substring(pos, wpo.length());
                    gt2.setWaypoints(wp2);
                    addTrack(gt2);
                    n = 0;
                    i = 0;
                    removeLines = 0;
                    removePos = 0;
                    updated = true;
                    break;
                } else if (gps_last.getTime() > 0
                        && gps.getLat() == gps_last.getLat()
                        && gps.getLon() == gps_last.getLon()
                        && gps.getAlt() == gps_last.getAlt()) {
                    // Counts a run of points with the same lat, lon and alt, plus their text
                    // length including the newline.
                    removeLines++;
                    removePos += (arr[i].length() + 1);
                } else {
                    removeLines = 0;
                    removePos = 0;
                    removeTime = gps.getTime();
                }

                // The +1 restores the newline that split removed, keeping pos an exact offset into
                // the waypoint string.
                pos += (arr[i].length() + 1);
                gps_last.copyfrom(gps);
            }
        }
        updateTimestamp();
    }
    // splits the track at the first point at or after splitTime

    public synchronized void splitAtTime(GprTrack splitGt, long splitTime) {
        // If no point reaches splitTime, no track is added and only the timestamp changes. If the
        // first point already does, the first part becomes empty.
        String[] arr = splitGt.getWaypoints().split("\n");
        int pos = 0;
        boolean splitted = false;
        GpsPoint gps_last = new GpsPoint();
        for (int i = 0; i < arr.length; i++) {
            GpsPoint gps = new GpsPoint(arr[i]);
            if (gps.getTime() >= splitTime && !splitted) {
                splitted = true;
                GprTrack gt2 = new GprTrack();
                gt2.setBeginTime(gps.getTime());
                gt2.setEndTime(splitGt.getEndTime());
                String wpo = splitGt.getWaypoints();
                String wp1 = wpo.substring(0, pos);
                splitGt.setWaypoints(wp1);
                splitGt.setEndTime(gps_last.getTime());
                String wp2 = wpo.substring(pos, wpo.length());
                gt2.setWaypoints(wp2);
                // The new track inherits the show flag and tags of the track it came from.
                gt2.setShow(splitGt.isShow());
                gt2.setTagLocation(splitGt.getTagLocation());
                gt2.setTagTrackname(splitGt.getTagTrackname());
                splitGt.setTagTrackname(splitGt.getTagTrackname());
                addTrack(gt2);
                updated = true;
                i = 0;
                break;
            }
            pos += (arr[i].length() + 1);
            gps_last.copyfrom(gps);
        }
        updateTimestamp();
    }

    /**
     * After the swap, the track that begins earlier keeps the joined text. The other track's
     * waypoints are appended, point counts are summed and the later track is removed.
     */
    public synchronized void joinGprTracks(GprTrack trackA, GprTrack trackB) {
        if (trackB.getBeginTime() < trackA.getBeginTime()) {
            GprTrack trackT = trackA;
            trackA = trackB;
            trackB = trackT;
        }
        String trB = trackB.getWaypoints();
        String trA = trackA.getWaypoints() + trB;
        trackA.setEndTime(trackB.getEndTime());
        trackA.setNumOfPoints(trackA.getNumOfPoints() + trackB.getNumOfPoints());
        trackA.setWaypoints(trA);
        removeTrack(trackB);
        trackA.setUpdated(true);
        setUpdated(true);
        updateTimestamp();
        adjustTimes();
    }

    @Override
    public int compareTo(GprTrackList o) {
        // Lists with equal begin times compare as 0 whatever tracks they hold.
        if (this.beginTime == o.beginTime) {
            return 0;
        } else if (this.beginTime > o.beginTime) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Keeps the updated flag out of the XML form.
     */
    @XmlTransient
    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
