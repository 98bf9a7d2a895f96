/*
 * Parses one track file in one of four formats into a buffer of gpr-formatted waypoint lines from
 * GpsDataPool.printGpr, while tracking the smallest and largest timestamp seen. Each line-based
 * import reads until end of input or until cancel clears the running flag, reporting progress and
 * per-line errors to the owning ImportFileThread. Points without their own time get synthetic
 * timestamps one second apart from a base one day per counter step. tsmin starts above tsmax, so
 * when no point is accepted tsmin stays greater, which the caller treats as an empty import.
 */
package lansatix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

public class ImportFlavour {
	
	ImportFileThread ift;
	private long tsmin = Long.MAX_VALUE;
	private long tsmax = Long.MIN_VALUE;
	private int counter = 0;
	private StringBuilder waypoints;
	/**
	 * Volatile so that a cancel made on another thread is seen by the reading loop.
	 */
	volatile boolean running = true;
	
	public ImportFlavour(ImportFileThread ift, int counter) {
		this.ift = ift;
		this.counter = counter;
		this.waypoints = new StringBuilder();
	}

	public void importNMEA(BufferedReader br) {
	    GpsDataPool gdp = new GpsDataPool();
		NmeaReader reader = new NmeaReader(gdp);
		String line;
		long readlength = 0;
		int polling = -1;
		int posLine = 0;
		running = true;
		boolean refresh = false;
		ift.displayProgress(1);
		gdp.reset();
		while (running) {
			line = null;
			try {
				line = br.readLine();
				if (line != null && !line.equals("")) {
					posLine++;
					// Counts characters plus one for the line break as an estimate of bytes read.
					readlength += line.length() + 1;
					ift.displayProgress(readlength);
					// Replacing the asterisk turns the NMEA checksum into an ordinary last field.
					refresh = reader.decodeNmea(line.replaceAll("\\*", ","));
					// Only a sentence that refreshes the pool, a plausible pool and a timestamp
					// above 1 yield a waypoint.
					if (refresh && gdp.seemsValid() && gdp.getTimestamp() > 1) {
						if (gdp.getTimestamp() < getTsmin()) { this.tsmin = gdp.getTimestamp(); }
						if (gdp.getTimestamp() > getTsmax()) { this.tsmax = gdp.getTimestamp(); }
						waypoints.append(gdp.printGpr());
					}
					if ((!refresh) && (reader.getErrorMessage() != null)) {
						ift.sendError(posLine, reader.getErrorMessage());
					} 
				}
			} catch (IOException ex) {
				System.out.println("failed to read");
				running = false;
			}
			// polling stays -1 here, so the loop ends at the first null line; empty lines are
			// skipped without ending it.
			if (line == null && polling == -1) {
				running = false;
			}
			if (polling > 0) {
	            try {
					Thread.sleep(polling);
				} catch (InterruptedException e) {
					System.err.println(e);
				}
			}
		}
	}

	public void importGPRCSV(BufferedReader br) {
		GpsDataPool gdp = new GpsDataPool();
		GpsPoint glast = new GpsPoint();
		GpsPoint g;
		String line;
		long readlength = 0;
		long timelessImportTimestamp = 86400000L * (counter + 1L);
		int posLine = 0;
		double h;
		int nof;
		double spd = 0; // speed in km/h
		double lastSpd = 0;
		running = true;
		ift.displayProgress(1);
		gdp.reset();
		while (running) {
			line = null;
			try {
				line = br.readLine();
				// Here an empty line ends reading just like end of input.
				if (line != null && !line.equals("")) {
					posLine++;
					readlength += line.length() + 1;
					ift.displayProgress(readlength);
					nof = gdp.readGpr(line);
					if (gdp.seemsValid() && gdp.getTimestamp() > 1) {
						if (gdp.getTimestamp() < getTsmin()) { this.tsmin = gdp.getTimestamp(); }
						if (gdp.getTimestamp() > getTsmax()) { this.tsmax = gdp.getTimestamp(); }
						waypoints.append(gdp.printGpr());
					} else {
						// Lines the pool cannot time but with more than one field are read as
						// lon,lat,alt text, with speed derived as if consecutive points were one
						// second apart.
						if (nof > 1) {
							g = new GpsPoint(line);
							// glast starts at 0,0, so the first point, and any point after one
							// lying exactly at latitude 0 or longitude 0, gets no speed or
							// heading.
							if (! ((glast.getLat() == 0) || ((glast.getLon() == 0)))) {
								spd = g.getSpeed(glast, 1);
								if (spd > TrackProcessor.maxTopSpeed) { spd = 0.0; }
								gdp.setSpeed(spd);
								// Points closer than a millimetre repeat the previous speed and
								// take heading 0, since getHeading gives NaN for coinciding
								// points.
								if (g.getDistance(glast) < 0.001) {
									gdp.setHeading(0);
									gdp.setSpeed(lastSpd);
								} else {
									h = g.getHeading(glast);
									if (Double.isNaN(h)) { h = 0.0; }
									gdp.setHeading(h);
								}
								lastSpd = spd;
							}
							gdp.setTimestamp(timelessImportTimestamp + (posLine * 1000L));
							if (gdp.getTimestamp() < getTsmin()) { this.tsmin = gdp.getTimestamp(); }
							if (gdp.getTimestamp() > getTsmax()) { this.tsmax = gdp.getTimestamp(); }
							waypoints.append(gdp.printGpr());
							glast.copyfrom(g);
						} else {
							ift.sendError(posLine, "skipping");
						}
					} 
				} else { running = false; }
			} catch (IOException ex) {
				System.out.println("failed to read");
				running = false;
			}
		}
	}
	
	public void importSENSORLOG(BufferedReader br) {
		GpsDataPool gdp = new GpsDataPool();
		GpsPoint glast = new GpsPoint();
		String line;
		long readlength = 0;
		int posLine = 0;
		double spd = 0.0; // speed in km/h
		double lastSpd = 0.0;
		long tslast = 0;
		running = true;
		ift.displayProgress(1);
		gdp.reset();
		while (running) {
			line = null;
			try {
				line = br.readLine();
				if (line != null && !line.equals("")) {
					posLine++;
					readlength += line.length() + 1;
					ift.displayProgress(readlength);
					gdp.readSensorLog(line);
					// A line repeating the previous line's timestamp is dropped: if three lines
					// share one time, only the first can become a waypoint, and at most one error
					// is sent for them.
					if (gdp.seemsValid() && gdp.getTimestamp() > 1 && gdp.getTimestamp() != tslast) {
						if (gdp.getTimestamp() < getTsmin()) { this.tsmin = gdp.getTimestamp(); }
						if (gdp.getTimestamp() > getTsmax()) { this.tsmax = gdp.getTimestamp(); }
						waypoints.append(gdp.printGpr());
					} else if (gdp.getTimestamp() != tslast) {
						ift.sendError(posLine, "skipping");
					}
					tslast = gdp.getTimestamp();
				} else { running = false; }
			} catch (IOException ex) {
				System.out.println("failed to read");
				running = false;
			}
		}
	}
	
	public void importGPX(InputStream is) {
		GpxTrackpoint[] gpx;
		try {
			// The whole GPX file is parsed before the loop, which neither reports progress nor
			// checks the running flag.
			gpx = GpxReader.readTrack(is);
		    GpsDataPool gdp = new GpsDataPool();
			GpsPoint glast = new GpsPoint();
			GpsPoint g;
			long timelessImportTimestamp = 86400000L * (counter + 1L);
			double spd = 0.0; // speed in km/h
			double lastSpd = 0.0;
			double h;
			for (int i = 0; i < gpx.length; i++) {
				g = gpx[i].getGpsPoint();
				gdp.setLat(g.getLat());
				gdp.setLon(g.getLon());
				gdp.setAltitude(g.getAlt());
				if (!((glast.getLat() == 0) || ((glast.getLon() == 0)))) {
					spd = g.getSpeed(glast, 1);
					if (spd > TrackProcessor.maxTopSpeed) { spd = 0.0; }
					gdp.setSpeed(spd);
					if (g.getDistance(glast) < 0.001) {
						gdp.setHeading(0);
						gdp.setSpeed(lastSpd);
					} else {
						h = g.getHeading(glast);
						if (Double.isNaN(h)) { h = 0.0; }
						gdp.setHeading(h);
					}
					lastSpd = spd;
				}
				if (gpx[i].getTimestamp() == 0) {
					// Same synthetic scheme as the CSV import but counted from index 0, so the
					// first timeless point gets exactly the day base.
					gdp.setTimestamp(timelessImportTimestamp + (i * 1000L));
				} else {
					gdp.setTimestamp(gpx[i].getTimestamp());
				}
				if (gdp.getTimestamp() < getTsmin()) { this.tsmin = gdp.getTimestamp(); }
				if (gdp.getTimestamp() > getTsmax()) { this.tsmax = gdp.getTimestamp(); }
				waypoints.append(gdp.printGpr());
				glast.copyfrom(g);
			}
		} catch (IOException e) {
			System.out.println("failed to read: " + e.getMessage());
		}
	}
	
	public void cancel() {
		running = false;
	}
	
	public long getTsmin() {
		return tsmin;
	}

	public long getTsmax() {
		return tsmax;
	}

	public StringBuilder getWaypoints() {
		return waypoints;
	}
}
