/*
 * Imports data files into a fresh, empty working directory for each test, then reads the stored
 * .gpr lists back through points to check the numbers. In those rows the tests use field 0 as
 * longitude, 1 as latitude, 2 as elevation, 3 as time in ms, 4 as speed, 5 as heading and 6 as
 * HDOP. One test runs ImportFileThread directly and counts the files the process holds open.
 * Another calls the drop handler with a hand-made file list and with plain text.
 */
package lansatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Imports by "Open NMEA" and by a drop on the message area. */
public class ImportTest {

    private Gui g;

    @Before
    public void start() throws Exception {
        g = Gui.start(Gui.workDir(), "timeZone = 0");
    }

    @After
    public void close() throws Exception {
        g.close();
    }

    /** The fields of every waypoint of a stored track. */
    private double[][] points(String file, int track) {
        // Waypoints are stored one point per line, with numbers separated by commas. A field that
        // is not a number makes parseDouble throw here.
        String[] lines = g.stored(file).getTrack().get(track).getWaypoints().split("\n");
        double[][] p = new double[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            p[i] = Arrays.stream(lines[i].split(",")).mapToDouble(Double::parseDouble).toArray();
        }
        return p;
    }

    @Test
    public void nmeaSplitsAtTheTimeGapAndTakesAltitudeAndHdopFromGga() throws Exception {
        g.importFile(Gui.data("trip.nmea"));

        assertTrue(g.messages().contains("finished import trip.nmea"));
        assertEquals("trip.nmea.gpr", g.cell("fileTable", 0, 0).toString());
        assertEquals(2, g.stored("trip.nmea.gpr").getTrack().size());
        double[][] first = points("trip.nmea.gpr", 0);
        double[][] second = points("trip.nmea.gpr", 1);
        // The time gap splits the receiver's log into two tracks of 23 points each.
        assertEquals(23, first.length);
        assertEquals(23, second.length);
        assertEquals(47.0, first[0][1], 1e-9);
        // 10:00:00 UTC from the receiver, on a JVM in New York's zone
        assertEquals(1715767200000L, (long) first[0][3]);
        assertEquals(8.0023, second[0][0], 1e-7);
        assertEquals(520.0, first[0][2], 1e-9);
        assertEquals(542.0, first[22][2], 1e-9);
        assertEquals(565.0, second[22][2], 1e-9);
        // The HDOP in field 6 comes from the GGA sentences, as do the elevations checked above.
        assertEquals(0.9, second[22][6], 1e-9);
        // The second track starts 601000 ms after the first one ends, which is the ten-minute gap
        // plus the usual one-second step.
        assertEquals(600000 + 1000, (long) second[0][3] - (long) first[22][3]);
    }

    @Test
    public void gpxReadsEveryTrackSegmentAndStopsOnBrokenXml() throws Exception {
        g.importFile(Gui.data("ride.gpx"));
        double[][] p = points("ride.gpx.gpr", 0);
        // All four points end up in track 0 of the stored list.
        assertEquals(4, p.length);
        assertEquals(8.5390, p[0][0], 1e-9);
        assertEquals(47.3717, p[0][1], 1e-9);
        assertEquals(400.5, p[0][2], 1e-9);
        assertEquals(1715767200000L, (long) p[0][3]);
        // 1500 ms after the first point, so the fractional seconds of the GPX time are kept.
        assertEquals(1715767201500L, (long) p[1][3]);
        assertEquals(403.5, p[3][2], 1e-9);
        assertEquals(1715767204000L, (long) p[3][3]);

        // points without time get times of their own, a missing elevation is 0
        g.importFile(Gui.data("notime.gpx"));
        p = points("notime.gpx.gpr", 0);
        assertEquals(3, p.length);
        assertEquals(0.0, p[1][2], 1e-9);
        // The reader leaves these times null, and the stored points end up 1000 ms apart.
        assertEquals(1000, (long) (p[1][3] - p[0][3]));

        // a file without a readable point is reported and not stored
        g.importFile(Gui.data("broken.gpx"));
        assertTrue(g.messages().contains("task unsuccessful: broken.gpx"));
        // The failure is reported in the messages, and no .gpr file is written for it.
        assertFalse(new File(g.dir, "broken.gpx.gpr").exists());
    }

    @Test
    public void everyImportClosesItsFile() throws Exception {
        // The program's own FileManager, read from the window's private field.
        FileManager fileman = g.get("fileman");
        for (String name : new String[] {"trip.nmea", "timed.csv", "phone.sensorlog", "ride.gpx"}) {
            // Each source sits in a directory of its own, so the open-file count sees only that
            // file.
            File source = new File(Gui.workDir(name), name);
            ImportFileThread t = new ImportFileThread(fileman, source, new ProgressBar(), g.ui);
            try {
                // Running doInBackground on the test thread lets the count be taken right after
                // reading and before done. done is still called on the event thread in finally,
                // whichever way the check ends.
                t.doInBackground();
                // openFiles lists /proc/self/fd, so this check only works where that directory
                // exists.
                assertEquals(name, 0, Gui.openFiles(source.getParentFile()));
            } finally {
                Gui.edt(() -> {
                    t.done();
                    return null;
                });
            }
        }
    }

    @Test
    public void csvCoordinatesGetHeadingsTowardsWestAndEast() throws Exception {
        g.importFile(Gui.data("west.csv"));
        g.importFile(Gui.data("east.csv"));

        double[][] west = points("west.csv.gpr", 0);
        double[][] east = points("east.csv.gpr", 0);
        assertEquals(5, west.length);
        for (int i = 1; i < 5; i++) {
            // From the second point on, the heading is 270 degrees for the westward file and 90
            // for the eastward one, each within half a degree.
            assertEquals(270.0, west[i][5], 0.5);
            assertEquals(90.0, east[i][5], 0.5);
        }
        // Points of a CSV without times are placed 1000 ms apart.
        assertEquals(1000, (long) (west[1][3] - west[0][3]));
    }

    @Test
    public void timedCsvSensorlogAndGprCopy() throws Exception {
        g.importFile(Gui.data("timed.csv"));
        double[][] p = points("timed.csv.gpr", 0);
        assertEquals(5, p.length);
        assertEquals(1715770800000L, (long) p[0][3]);
        assertEquals(90.0, p[4][5], 1e-9);

        g.importFile(Gui.data("phone.sensorlog"));
        p = points("phone.sensorlog.gpr", 0);
        assertEquals(5, p.length);
        assertEquals(46.95, p[0][1], 1e-9);
        assertEquals(7.44, p[0][0], 1e-9);
        // seconds become milliseconds less one hour, m/s become km/h
        assertEquals(1715774400000L - 3600000L, (long) p[0][3]);
        // Field 4 holds the speed after the conversion to km/h.
        assertEquals(9.0, p[0][4], 1e-9);

        g.importFile(Gui.data("sample.gpr"));
        assertTrue(g.messages().contains("finished copy gpr sample.gpr"));
        // A .gpr is copied rather than converted and keeps its three tracks, so the table then
        // lists three files.
        assertEquals(3, g.stored("sample.gpr").getTrack().size());
        assertEquals(3, g.rows("fileTable"));
    }

    @Test
    public void droppedFilesAreImportedAndTextIsRefused() throws Exception {
        JLabel label = g.get("fileDropLabel");
        // The handler under test is the one installed on the message area's drop label.
        TransferHandler handler = label.getTransferHandler();
        List<File> files = Arrays.asList(Gui.data("trip.nmea"), Gui.data("timed.csv"));
        // Offers only the file-list flavour and returns the two data files, as a desktop drop
        // would.
        Transferable drop = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return files;
            }
        };
        TransferSupport text = new TransferSupport(label, new StringSelection("trip.nmea"));
        // Plain text is refused: canImport is false, and importData checks it again and returns
        // false, so the whole expression is false.
        assertFalse(Gui.edt(() -> handler.canImport(text) || handler.importData(text)));

        assertTrue(Gui.edt(() -> handler.importData(new TransferSupport(label, drop))));
        // The imports run in background threads, so the test waits for the table rather than
        // checking right after the drop.
        Gui.waitFor("both files in the table", () -> g.rows("fileTable") == 2);
        assertTrue(g.messages().contains("finished import trip.nmea"));
        assertTrue(g.messages().contains("finished import timed.csv"));
    }
}
