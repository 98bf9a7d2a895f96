/*
 * Turns the GPS tracks in a map into KML files and one SRT subtitle file in the working directory.
 * processTrack hands over to processTrackFir, which opens one writer per entry of OUTPUT_FILENAMES
 * and writes headers and symbol styles. For each shown track it smooths altitude, speed and slope
 * with FIR filters. Each waypoint inside the viewport's time range then feeds coloured line
 * pieces, a timeline placemark, a track point and a subtitle entry, while path, time and speed
 * totals build up across all tracks. After the last track it writes the info file and the footers,
 * then closes every writer; copyToOutputFile later copies one of these files to google_track.kml.
 */
package lansatix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;

public class TrackProcessor {
	// Singleton
	private static TrackProcessor tp = new TrackProcessor();
	
	/**
	 * Set at the start of each processing run and read by copyToOutputFile. While it is null,
	 * copyToOutputFile returns without copying.
	 */
	private FileManager fileman;
	
	/**
	 * Indices into OUTPUT_FILENAMES, OUTPUT_TEXT and the writer array, so their order must match
	 * those arrays.
	 */
	public static final short
		DATA_TRACK = 0,
		DATA_SPEED = 1,
		DATA_SLOPE = 2,
		DATA_HEIGHT = 3,
		DATA_TIMELINE = 4,
		DATA_INFO = 5,
		DATA_SRT = 6;
	/**
	 * Each file is written as output_ plus this name in the working directory.
	 */
	public static final String[] OUTPUT_FILENAMES = {
		"track.kml","speed.kml","slope.kml","height.kml","timeline.kml","info.kml", "subtitles.srt"
	};
	public static final int[] KMZ_FILES = {DATA_TRACK,DATA_SPEED,DATA_SLOPE,DATA_HEIGHT,DATA_TIMELINE};
	/**
	 * Fills the $name$ of each KML header; the info file takes its header name from the first
	 * track instead.
	 */
	public static final String[] OUTPUT_TEXT = {
			"Track","Speed","Slope","Height","Timeline","Info","Subtitles"
	};

	// Predefined values for track styling/colors
	public static final int[] PREDEFINED_SPEEDS = 
		{ 20, 40, 80, 130, 170, 330, 1230};
	/**
	 * Runs parallel to PREDEFINED_SPEEDS. The track type indexes PREDEFINED_SPEEDS to pick the
	 * speed mapped to the top speed symbol; for example, type 3 gives 130.
	 */
	public static final String[] PREDEFINED_WORDS = 
		{ "walk/run", "skate", "ski/bike", "car", "fast car", "formula1", "plane" };
	public static final int PREDEFINED_SLOPE = 20;
	public static final String[] ALTITUDE_MODES = {
		"absolute","clampToGround","relativeToGround","clampToSeaFloor","relativeToSeaFloor"
	};
	
	// Number of style symbols per output file
	public static final int
		speedSymbols = 46,
		slopeSymbols = 31,
		heightSymbols = 31;
	
	
	// settings
	public static final double
		breakDistance = 50000, // meters
		splitDistanceLimit = 200, // meters
		movingThreshold = 1.49, // speed threshold for moving
		slopeDistanceThreshold = 1.0, // slope determination from waypoints with this distance
		maxTopSpeed = 330.0;
	/**
	 * breakTime is 8 h = 28,800,000 ms; a gap longer than this between points is replaced by 1000
	 * ms.
	 */
	public static final long
		breakTime = 8 * 3600 * 1000, // msec
		splitTimeLimit = 12 * 1000; // msec

	

	public static TrackProcessor getInstance() {
		return tp;
	}

	/**
	 * Dump input kml file to tmp out file 
	 * @param type Type of kml file (track, speed, slope, height, timeline..)
	 */
	public void copyToOutputFile(short type){
		// Nothing has been generated before the first processing run.
		if(fileman==null)
			return;
		File
			fileFrom = new File(fileman.getPathWorkingDirectory() + "/output_" + OUTPUT_FILENAMES[type]),
			fileTo = new File(fileman.getPathWorkingDirectory() + "/google_track.kml");
		fileman.copyFile(fileFrom, fileTo);
	}
	
	/**
	 * The main entry to the track processor
	 * @param initTrack The loaded gps (half)raw data 
	 * @param ui UserInterface reference (for settings and statistics)
	 * @param _fileman FileManager for writing working files
	 * @param gprView Viewportsettings for region marking
	 * @param gpstat The statistics reference for the raw data (last stat update call)
	 */
	public void processTrack(
			LinkedHashMap<GprId, GprTrack> initTrack,
			UserInterface ui,
			FileManager _fileman,
			GprTrack gprView,
			GprStatistic gpstat) {
		processTrackFir(initTrack,ui,_fileman,gprView,gpstat);
	}
	
	/**
	 * Fir based processing of the raw data
	 * @param workingGprTrack Input data
	 * @param ui
	 * @param _fileman
	 * @param gprView
	 * @param gpstat
	 */
	private void processTrackFir(
			LinkedHashMap<GprId, GprTrack> workingGprTrack,
			UserInterface ui,
			FileManager _fileman,
			GprTrack gprView,
			GprStatistic gpstat){
		
		// required initializations for kml file writing
		fileman = _fileman;
		// Substituted into every $altmode$ placeholder below.
		String altMode = ui.getSettingAltModeString();
		// Slot f of fw and file belongs to the DATA_* constant with value f.
		FileWriter[] fw=new FileWriter[OUTPUT_FILENAMES.length];
		File[] file=new File[OUTPUT_FILENAMES.length];
		GpsDataPool gdp = new GpsDataPool();
		for(int f=0;f<fw.length;f++){
			file[f]=new File(fileman.getPathWorkingDirectory() + "/output_" + OUTPUT_FILENAMES[f]);
		}
		// Each FileWriter truncates any earlier output. Info and SRT get no header here: info is
		// built at the end, and SRT is plain text. A failure here closes whatever was opened and
		// aborts before any track is read.
		try{
			for(int f=0;f<fw.length;f++){
				fw[f]=new FileWriter(file[f]);
				if(f!=DATA_INFO&&f!=DATA_SRT)
					fw[f].write(GpsDataPool.kml_t1.replaceAll("\\$name\\$", OUTPUT_TEXT[f]));
			}
			// Style definitions for every symbol index, so each $style$ value used below refers to
			// an existing style.
			fw[DATA_SPEED].write(gdp.printKmlSpeedSymbols(speedSymbols).toString());
			fw[DATA_SLOPE].write(gdp.printKmlSlopeSymbols(slopeSymbols).toString());
			fw[DATA_HEIGHT].write(gdp.printKmlHeightSymbols(heightSymbols).toString());
		}catch(IOException ex){
			System.out.println("file write error:\n"+ex);
			closeAll(fw);
			return;
		}
		
		// some local setup for processing
		Utils u = Utils.getInstance();
		ui.getSettings();
		
		// path_blind holds distance bridged between the end of one track and the start of the
		// next. slopeOffset centres the slope scale; for example, a range of 20 covers -10 to +10.
		double
			path_waypoints = 0,
			path_total = 0,
			path_blind = 0,
			slopeRange = ui.getSettingSlope(),
			slopeOffset = slopeRange/2,
			s_act = 0,
			s_max = 0;
		// The piece counters number line pieces per file and keep counting across tracks.
		long
			time_total = 0,
			time_moving = 0,
			time_diff = 0,
			count = 0,
			pieceSpeed = 0,
			pieceSlope = 0,
			pieceHeight = 0;
		// A last symbol of -1 means no line piece is open yet in the current track.
		int
			trackno=0,
			speedSymbol=0,lastSpeedSymbol=-1,
			slopeSymbol=0,lastSlopeSymbol=-1,
			heightSymbol=0,lastHeightSymbol=-1;
		// The first in-range point time over all tracks; SRT timestamps are taken relative to it,
		// and srtCounter numbers the entries from 1.
		long startTimeOffset=-1;
		int srtCounter=1;
		boolean moving = false,inRange=false;
		// Survives across tracks, so the blind distance and the info marker can use the previous
		// track's last point.
		GpsPoint gps_last=new GpsPoint();
		String infoString="";
		
		// Process each current visible GPS track
		Iterator it = workingGprTrack.keySet().iterator();
		while (it.hasNext()) {
			GprId key = (GprId)it.next();
			// Tracks not marked active are skipped unless the view shows all of them.
			if( !gprView.isShow() && !key.isActive() )
				continue;
			// trackno is counted before the null check, so a track without waypoints still uses up
			// a number.
			trackno++;
			lastSpeedSymbol=-1;
			lastSlopeSymbol=-1;
			lastHeightSymbol=-1;
			gps_last.setValid(false);
			GprTrack gt = workingGprTrack.get(key);
			// This speed maps to the top speed symbol for the track.
			double maxSpeed=PREDEFINED_SPEEDS[gt.getTrackType()]+0;
			if (gt.getWaypoints() == null)
				continue;

			// write different kml file header strings for each file
			String title=Matcher.quoteReplacement(gt.getTagLocation()+": "+gt.getTagTrackname()+" ["+trackno+": "+u.getFormattedTime(gt.getBeginTime(), Utils.FORMAT_DATE, true)+" "+u.getFormattedTime(gt.getBeginTime(), Utils.FORMAT_TIMESHORT, true)+"-"+u.getFormattedTime(gt.getEndTime(), Utils.FORMAT_TIMESHORT, true)+"]");
			// Only the first shown track names the info file. quoteReplacement escapes $ and
			// backslash so the text survives use as a replaceAll replacement.
			if(infoString.isEmpty())
				infoString=Matcher.quoteReplacement(gt.getTagLocation()+": "+gt.getTagTrackname()+" ("+u.getFormattedTime(gt.getBeginTime(), Utils.FORMAT_DATE, true)+")");
			// Opens a folder per track in the timeline, speed, slope and height files and a line
			// in the track file. Errors are logged and processing continues.
			try{
				fw[DATA_TIMELINE].write(GpsDataPool.kml_f1.replaceAll("\\$foldername\\$", title));
				fw[DATA_TRACK].write(GpsDataPool.kml_t2.replaceAll("\\$color\\$","ff4fffbc").replaceAll("\\$trackname\\$",title).replaceAll("\\$altmode\\$",altMode));
				fw[DATA_SPEED].write(GpsDataPool.kml_f1.replaceAll("\\$foldername\\$", title));
				fw[DATA_SLOPE].write(GpsDataPool.kml_f1.replaceAll("\\$foldername\\$", title));
				fw[DATA_HEIGHT].write(GpsDataPool.kml_f1.replaceAll("\\$foldername\\$", title));
			}catch(IOException ex){
				System.out.println("file write error:\n"+ex);
			}

			// One waypoint per line, each parsed by GpsPoint.
			String arr[] = gt.getWaypoints().split("\n");
			GpsPoint gps;
			// Fresh filters per track keep one track's smoothing from carrying into the next.
			FirFilter firHeight=new FirFilter(ui.getSettingFilter());
			FirFilter firSpeed=new FirFilter(ui.getSettingFilter());
			FirFilter firSlope=new FirFilter(ui.getSettingFilter());
			gps_last.setValid(false);
			
			// Go through each waypoint in the current track and print result to all output files
			for (int w=0;w<arr.length;w++){
				gps=new GpsPoint(arr[w]);
				
				// setup first sample non zero for filtering
				if(w==0){
					firHeight.setAll(gps.getAlt());
					firSpeed.setAll(gps.getSpeed());
					firSlope.setAll(0);
				}
				// filter waypoint altitude/speed/slope
				gps.setAlt(firHeight.getOutputSample(gps.getAlt()));
				gps.setSpeed(firSpeed.getOutputSample(gps.getSpeed()));
				// Slope is taken against the previous point; gps_last is updated only at the end
				// of the loop body.
				gps.setSlope(firSlope.getOutputSample(gps.getSlope(gps_last)));
				
				// check if currently visible in viewport
				inRange = gprView.inRange( gps.getTime() );
				// Points carrying their own speed use it, and a negative or over-long time gap
				// becomes 1000 ms. Other points get speed from the distance to the last point and
				// an assumed 1000 ms step.
				if(gps.isExtend()){
					s_act = gps.getSpeed();
					time_diff = gps.getTimeDifference(gps_last);
					if(time_diff>breakTime || time_diff<0){
						time_diff = 1000;
					}
				}else{
					s_act = gps.getSpeed(gps_last, 1);
					time_diff = 1000;
				}
				moving = s_act > movingThreshold;
				if(inRange){
					if(startTimeOffset==-1)
						startTimeOffset = gps.getTime();
					
					// Always write first element and then only moving points
					if(moving || w==0){
						double dist = gps.getDistance(gps_last);
						
						// waypoint time and length statistics
						if(gps_last.isValid()){
							path_waypoints += dist;
							path_total += dist;
						}
						// include dist/time between old and first just after break
						if(w==0 && !gps_last.isValid()){
							gps_last.setValid(true);
							dist = gps.getDistance(gps_last);
							time_diff = gps.getTimeDifference(gps_last);
							if(dist>breakDistance || time_diff>breakTime || !gprView.inRange(gps_last.getTime())){
								dist=0;
								time_diff = 1000;
							}
							gps_last.setValid(false);
							path_blind += dist;
							path_total += dist;
						}
						// Time when moving faster than the threshold
						if((dist/time_diff) > (movingThreshold/3600))
							time_moving += time_diff;
						// Speeds of maxTopSpeed or more are left out of the maximum.
						if(s_act<maxTopSpeed){
							if(s_act>s_max) s_max=s_act;
						}
					}
					// Each in-range point adds its time step, whether moving or not.
					time_total += time_diff;
					count++;

					// write kml speed file
					StringBuilder kmlSpeed = new StringBuilder();
					// For example, 65 km/h on a 130 scale gives round(65/130*46) = 23. The result
					// is capped at 45.
					speedSymbol = (int)Math.round(s_act/maxSpeed*speedSymbols);
					if(speedSymbol>speedSymbols-1)
						speedSymbol=speedSymbols-1;
					// The same symbol extends the open LineString. A new symbol closes the open
					// piece and starts another one at gps_last, so adjacent pieces join.
					if(speedSymbol==lastSpeedSymbol){
						kmlSpeed.append(gps.printLLA());
					}else{
						if(lastSpeedSymbol>-1)
							kmlSpeed.append(GpsDataPool.kml_cE);
						// The label is the speed the symbol stands for: 23*130/46 gives 65.
						kmlSpeed.append(GpsDataPool.kml_c1.replaceAll("\\$piece\\$", ""+(pieceSpeed++)).replaceAll("\\$speed\\$",""+Math.round(speedSymbol*maxSpeed/speedSymbols)).replaceAll("\\$style\\$", ""+speedSymbol).replaceAll("\\$altmode\\$",altMode));
						if(gps_last.isValid())
							kmlSpeed.append(gps_last.printLLA());
						kmlSpeed.append(gps.printLLA());
						lastSpeedSymbol=speedSymbol;
					}

					// write kml slope file
					StringBuilder kmlSlope = new StringBuilder();
					// With range 20 and slope 5: round(15/20*31) = 23. The result is clamped to
					// 0..30.
					slopeSymbol = (int)Math.round((gps.getSlope()+slopeOffset)/slopeRange*slopeSymbols);
					if(slopeSymbol>slopeSymbols-1)
						slopeSymbol=slopeSymbols-1;
					if(slopeSymbol<0)
						slopeSymbol=0;
					if(slopeSymbol==lastSlopeSymbol){
						kmlSlope.append(gps.printLLA());
					}else{
						if(lastSlopeSymbol>-1)
							kmlSlope.append(GpsDataPool.kml_cE);
						kmlSlope.append(GpsDataPool.kml_c2.replaceAll("\\$piece\\$", ""+(pieceSlope++)).replaceAll("\\$slope\\$", ""+(Math.round(-1.0*slopeSymbol/(slopeSymbols-1)*slopeRange+slopeOffset)+", "+Utils.dec1.format(gps.getAlt())+"m")).replaceAll("\\$style\\$", ""+slopeSymbol).replaceAll("\\$altmode\\$",altMode));
						if(gps_last.isValid())
							kmlSlope.append(gps_last.printLLA());
						kmlSlope.append(gps.printLLA());
						lastSlopeSymbol=slopeSymbol;
					}

					// write kml height file
					StringBuilder kmlHeight = new StringBuilder();
					// Scaled by the raw data's elevation limits; filtered altitudes can overshoot
					// them, hence the clamping. For min 400, max 1000 and altitude 700:
					// round(300/600*31) = 16.
					heightSymbol = (int)Math.round((gps.getAlt()-gpstat.getElevationMin())/(gpstat.getElevationMax()-gpstat.getElevationMin())*heightSymbols);
					if(heightSymbol>heightSymbols-1)
						heightSymbol=heightSymbols-1;
					if(heightSymbol<0)
						heightSymbol=0;
					if(heightSymbol==lastHeightSymbol){
						kmlHeight.append(gps.printLLA());
					}else{
						if(lastHeightSymbol>-1)
							kmlHeight.append(GpsDataPool.kml_cE);
						// The label turns the symbol back into metres: 16/31*600+400 rounds to
						// 710.
						kmlHeight.append(GpsDataPool.kml_c3.replaceAll("\\$piece\\$", ""+(pieceHeight++)).replaceAll("\\$height\\$",""+Math.round((double)heightSymbol/heightSymbols*(gpstat.getElevationMax()-gpstat.getElevationMin())+gpstat.getElevationMin())).replaceAll("\\$style\\$", ""+heightSymbol).replaceAll("\\$altmode\\$",altMode));
						if(gps_last.isValid())
							kmlHeight.append(gps_last.printLLA());
						kmlHeight.append(gps.printLLA());
						lastHeightSymbol=heightSymbol;
					}

					// write kml timeline file
					StringBuilder kmlTimeline = new StringBuilder();
					// One placemark per in-range point, showing the running totals up to that
					// point.
					kmlTimeline.append("<Placemark>\n");
					kmlTimeline.append("<TimeStamp><when>").append(u.getFormattedTime(gps.getTime(), Utils.FORMAT_UTC,true)).append("</when></TimeStamp>\n<styleUrl>#style_way</styleUrl>\n");
					kmlTimeline.append("<description><![CDATA[<table>\n ");
					kmlTimeline.append("<tr><td>Speed: ").append(Utils.dec2.format(gps.getSpeed())).append(" km/h</td></tr>\n");
					kmlTimeline.append("<tr><td>Altitude: ").append(Utils.dec1.format(gps.getAlt())).append(" m</td></tr>\n");
					kmlTimeline.append("<tr><td>Heading: ").append(Utils.dec1.format(gps.getHeading())).append(" deg</td></tr>\n");
					kmlTimeline.append("<tr><td>Slope: ").append(Utils.dec1.format(gps.getSlope(gps_last))).append(" deg</td></tr>\n");
					kmlTimeline.append("<tr><td><hr noshade size=1</td></tr>\n");
					kmlTimeline.append("<tr><td>Path Total: ").append(Utils.dec1.format((path_waypoints + path_blind) / 1000)).append(" km</td></tr>\n");
					kmlTimeline.append("<tr><td>Path Waypoints: ").append(Utils.dec1.format(path_waypoints / 1000)).append(" km</td></tr>\n");
					kmlTimeline.append("<tr><td><hr noshade size=1</td></tr>\n");
					// Durations pass false, so no zone offset is added.
					kmlTimeline.append("<tr><td>Time Total: ").append(u.getFormattedTime(time_total,Utils.FORMAT_TIME,false)).append("</td></tr>\n");
					kmlTimeline.append("<tr><td>Time Moving: ").append(u.getFormattedTime(time_moving,Utils.FORMAT_TIME,false)).append("</td></tr>\n");
					kmlTimeline.append("<tr><td>Time Pause: ").append(u.getFormattedTime(time_total - time_moving,Utils.FORMAT_TIME,false)).append("</td></tr>\n");
					kmlTimeline.append("<tr><td><hr noshade size=1</td></tr>\n");
					kmlTimeline.append("<tr><td>Date: ").append(u.getFormattedTime(gps.getTime(),Utils.FORMAT_DATE,true)).append("</td></tr>\n");
					kmlTimeline.append("<tr><td>Time: ").append(u.getFormattedTime(gps.getTime(),Utils.FORMAT_TIME,true)).append("</td></tr>\n");
					kmlTimeline.append("<tr><td>Record: ").append(count).append("</td></tr>\n");
					kmlTimeline.append("</table>]]></description>\n");
					kmlTimeline.append("<Point><coordinates>").append(gps.printLLA()).append("</coordinates></Point>\n");
					kmlTimeline.append("</Placemark>\n");

					// write all rendered strings to the opened files
					try{
						fw[DATA_TIMELINE].write(kmlTimeline.toString());
						fw[DATA_TRACK].write(gps.printLLA());
						fw[DATA_SPEED].write(kmlSpeed.toString());
						fw[DATA_SLOPE].write(kmlSlope.toString());
						fw[DATA_HEIGHT].write(kmlHeight.toString());						
						fw[DATA_SRT].write(gps.toSrt(startTimeOffset, srtCounter++, u));						
					}catch(IOException ex){
						System.out.println("file write error:\n"+ex);
					}
				}
				// Runs for out-of-range points too, so the next point's slope, distance and piece
				// start always refer to the point just read.
				gps_last.copyfrom(gps);
			}
			
			// An open piece is closed only if one was started; each folder and the track line are
			// always closed.
			try{
				// close open styles
				fw[DATA_TIMELINE].write(GpsDataPool.kml_f2);
				fw[DATA_TRACK].write(GpsDataPool.kml_t3);
				if(lastSpeedSymbol>-1)
					fw[DATA_SPEED].write(GpsDataPool.kml_cE);
				fw[DATA_SPEED].write(GpsDataPool.kml_f2);
				if(lastSlopeSymbol>-1)
					fw[DATA_SLOPE].write(GpsDataPool.kml_cE);
				fw[DATA_SLOPE].write(GpsDataPool.kml_f2);
				if(lastHeightSymbol>-1)
					fw[DATA_HEIGHT].write(GpsDataPool.kml_cE);
				fw[DATA_HEIGHT].write(GpsDataPool.kml_f2);
			}catch(IOException ex){
				System.out.println("file write error:\n"+ex);
			}
		}
		// write footers
		try{
			// Uses the last waypoint of the last processed track as the marker, with the
			// statistics as HTML. If no track had waypoints, the name is empty and the marker uses
			// the default point.
			StringBuilder kmlInfo = new StringBuilder();
			kmlInfo.append(GpsDataPool.kml_t1.replaceAll("\\$name\\$", infoString));
			kmlInfo.append(GpsDataPool.kml_m1
					.replaceAll("\\$color\\$", "ff4fffbc")
					.replaceAll("\\$trackname\\$", infoString)
					.replaceAll("\\$description\\$", "<![CDATA[" + ui.getStatistics().toHtml() + "]]>")
					.replaceAll("\\$altmode\\$", altMode));
			kmlInfo.append(gps_last.printLLA());
			kmlInfo.append(GpsDataPool.kml_m2);
			kmlInfo.append(GpsDataPool.kml_t4);
			fw[DATA_INFO].write(kmlInfo.toString());
			fw[DATA_TIMELINE].write(GpsDataPool.kml_t4);
			fw[DATA_TRACK].write(GpsDataPool.kml_t4);
			fw[DATA_SPEED].write(GpsDataPool.kml_t4);
			fw[DATA_SLOPE].write(GpsDataPool.kml_t4);
			fw[DATA_HEIGHT].write(GpsDataPool.kml_t4);
			// closeAll in finally closes the writers again; closing an already closed Writer has
			// no effect.
			for(int f=0;f<fw.length;f++){
				fw[f].flush();
				fw[f].close();
			}
		}catch(IOException ex){
			System.out.println("kml file write error.");
		}finally{
			closeAll(fw);
		}
		
	}	

	/**
	 * Closes every opened writer, whatever an earlier write left behind
	 */
	private static void closeAll(FileWriter[] fw){
		// Null slots are writers that never opened. Exceptions are swallowed so the remaining
		// writers still get closed.
		for(int f=0;f<fw.length;f++){
			try{
				if(fw[f]!=null)
					fw[f].close();
			}catch(IOException ex){}
		}
	}

}
