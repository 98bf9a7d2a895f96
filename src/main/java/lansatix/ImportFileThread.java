/*
 * Runs one file import as a SwingWorker: doInBackground picks an ImportFlavour parser by file
 * extension, or for gpr files has the FileManager read the file directly. It then wraps the
 * collected waypoints and time range in a GprTrackList, splits it at gaps, writes it and reads it
 * back. Progress reaches the ProgressBar registered as a property-change listener, and
 * cancelPressed stops both the parser loop and the worker. done runs afterwards on the Swing event
 * thread, closes the bar, completes the task and refreshes the file table once no tasks remain.
 */
package lansatix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.SwingWorker;

public class ImportFileThread extends SwingWorker<Void, Void> {

	FileManager fm;
	File f;
	ProgressBar bar;
	UserInterface ui;
	/**
	 * Becomes true only after a track list was written; done reports the task unsuccessful
	 * otherwise.
	 */
	boolean successful;
	long totallength;
	ImportFlavour flavour;
	
	public ImportFileThread(FileManager _fm, File _f, ProgressBar _bar, UserInterface _ui) {
		this.f = _f;
		this.fm = _fm;
		this.bar = _bar;
		this.ui = _ui;
		this.successful = false;
	}

	public Void doInBackground() {
		ui.addImportMessage("starting import "+f.getName(), true);
		addPropertyChangeListener(bar);
		fm.startTask(f);
		totallength = f.length();
		GprTrackList newGtl = null;
		// The FileManager counter is handed to the parser, which uses it as the base for
		// timestamps of points without time.
		flavour = new ImportFlavour(this, fm.getCounter());
		// Extensions are compared case-sensitively, and anything unmatched, including a name
		// without a dot, goes to the NMEA parser.
		if ("csv".equals(getExtension(f.getName()))) {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
				flavour.importGPRCSV(br);
			} catch (IOException ex) {
				// Any IOException, on opening, reading or closing, returns early with nothing
				// saved.
				System.err.println("file not found: "+f.getAbsolutePath());
				return null;
			}
		} else if ("sensorlog".equals(getExtension(f.getName()))) {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
				flavour.importSENSORLOG(br);
			} catch (IOException ex) {
				System.err.println("file not found: "+f.getAbsolutePath());
				return null;
			}
		} else if ("gpr".equals(getExtension(f.getName()))) {
			// If this returns null, the unused parser still has tsmin above tsmax, so the import
			// counts as empty.
			newGtl = fm.readExternalGprTrackList(f.getAbsolutePath());
		} else if ("gpx".equals(getExtension(f.getName()))) {
			try (InputStream in = new FileInputStream(f)) {
				flavour.importGPX(in);
			} catch (IOException ex) {
				System.err.println("file not found: "+f.getAbsolutePath());
				return null;
			}
		} else {
			// assume NMEA
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
				flavour.importNMEA(br);
			} catch (IOException ex) {
				System.err.println("file not found: "+f.getAbsolutePath());
				return null;
			}
		}
		// Cancellation is checked only after the parser returns, so whatever it had collected is
		// dropped.
		if (isCancelled()) {
			ui.addImportMessage("canceled import "+f.getName(), true);
			fm.cancelTask(f);
		} else if (newGtl == null && flavour.getTsmin() > flavour.getTsmax()) {
			// no valid point was read: nothing is saved, and done reports the task unsuccessful
		} else if (newGtl == null) {
			setProgress(98);
			GprTrack gt = new GprTrack();
			gt.setWaypoints(flavour.getWaypoints().toString());
			gt.setBeginTime(flavour.getTsmin());
			gt.setEndTime(flavour.getTsmax());
			GprTrackList gtl = new GprTrackList();
			gtl.setSourceFilename(f.getName());
			gtl.addTrack(gt);
			gtl.splitGaps(this.ui);
			setProgress(99);
			fm.writeGprTrackList(gtl);
			// Reads back the file named after the source with .gpr appended.
			fm.readGprFile(gtl.getSourceFilename()+".gpr");
			successful = true;
			ui.addImportMessage("finished import "+f.getName(), true);
		} else {
			setProgress(99);
			fm.writeGprTrackList(newGtl);
			fm.readGprFile(newGtl.getSourceFilename()+".gpr");
			successful = true;
			ui.addImportMessage("finished copy gpr "+f.getName(), true);
		}
		setProgress(100);
        return null;
    }

	public void done() {
        bar.close();
    	fm.completeTask(f);
    	if (!successful) {
			ui.addImportMessage("task unsuccessful: "+f.getName(), true);
    	}
    	if (fm.getNumTasks() == 0) {
			ui.addImportMessage("all tasks done", true);
        	ui.refreshFileTable();
    	}
	}

	private String getExtension(String n) {
		int dot = n.lastIndexOf(".");
		// With no dot lastIndexOf gives -1 and the whole name is returned.
		return n.substring(dot+1);
	}

	public void displayProgress(long read) {
		// Percentage of the file length: 5000 of 20000 read gives 25. The last line's counted line
		// break and an empty file can go past the length, so it stops at 100.
		double p = (read * 100.0 / totallength);
		setProgress((int)Math.min(p, 100));
	}

	// called by progress bar
	public void cancelPressed() {
		// Clearing the parser's loop flag ends its loop even when no interruptible call is under
		// way; flavour is null until doInBackground has created it.
		if (flavour != null) { flavour.cancel(); }
		cancel(true);
	}
	
	
	void sendError(int posLine, String errorMessage) {
		ui.addImportMessage("error line "+posLine+": "+errorMessage+" (file "+f.getName()+")", true);		
	}


}
