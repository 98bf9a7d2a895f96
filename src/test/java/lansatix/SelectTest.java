/*
 * Drives the Select Tracks tab of the running program through its widgets and checks the table
 * cells, the info label and the saved track files. Each test opens a fresh working directory with
 * copies of test data, switches to tab 1 and then acts through clicks, key presses and cell edits.
 * The Gui it opens is kept in a field so that the @After method closes it after every test, even
 * one that fails.
 */
package lansatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The Select Tracks tab. */
public class SelectTest {

    private Gui g;

    @After
    public void close() throws Exception {
        g.close();
    }

    private Gui open(File dir) throws Exception {
        // A time zone of 0 keeps the shown times independent of the machine running the tests.
        g = Gui.start(dir, "timeZone = 0");
        g.tab(1);
        return g;
    }

    private boolean marked(int row) throws Exception {
        // Column 0 holds the track's id object, whose active flag is what marking toggles.
        return ((GprId) g.cell("trackTable", row, 0)).isActive();
    }

    private String info() throws Exception {
        return g.text("labelTracksInfo");
    }

    /** Types text into a cell through the table's own editor. */
    private void edit(int row, int column, Object value) throws Exception {
        Gui.edt(() -> {
            JTable t = g.table("trackTable");
            // Starting the edit first creates the editor component that the next lines fill in.
            t.editCellAt(row, column);
            if (t.getEditorComponent() instanceof JComboBox) {
                ((JComboBox<?>) t.getEditorComponent()).setSelectedItem(value);
            } else {
                ((JTextField) t.getEditorComponent()).setText((String) value);
            }
            // the combo box editor stops on its own choice
            return !t.isEditing() || t.getCellEditor().stopCellEditing();
        });
    }

    @Test
    public void marksByButtonKeyAndDoubleClickAndWarnsOfLongTimeRanges() throws Exception {
        open(Gui.workDir("sample.gpr", "later.gpr"));
        assertEquals(4, g.rows("trackTable"));

        // Marks the first three tracks in three different ways: with the button, with key m and
        // with a double click.
        g.select(0);
        g.click("buttonMark");
        g.select(1);
        g.key('m');
        g.select(2);
        g.doubleClick();
        assertTrue(marked(0) && marked(1) && marked(2));
        assertEquals("#", g.cell("trackTable", 0, 0).toString());
        assertTrue(info().contains("Tracks selected: 3<br>Waypoints: 18"));
        assertTrue(g.tabEnabled(2));

        // toggles back
        g.key('m');
        assertFalse(marked(2));
        // A limit of 10 is low enough to trigger the memory warning. The static field is shared by
        // every test in the JVM, so it is set back in finally even when the assertion fails.
        UserInterface.warningMaxMemory = 10;
        try {
            g.key('m');
            assertTrue(info().contains("MEMORY WARNING"));
        } finally {
            UserInterface.warningMaxMemory = 300000L;
        }
        // Unmarks row 2 again, so that only rows 0, 1 and 3 are marked when the time warning is
        // checked.
        g.key('m');

        // the fourth track lies eight days later
        g.select(3);
        g.key('m');
        assertTrue(info().contains("TIME WARNING"));
        assertFalse(g.tabEnabled(2));
        assertFalse(((javax.swing.JButton) g.get("buttonContinueToProfile")).isEnabled());

        g.key('c');
        assertFalse(marked(0) || marked(1) || marked(3));
        assertTrue(info().contains("Tracks selected: 0"));
        g.click("buttonUnmarkAll");
        assertTrue(info().contains("Modified: true"));

        // Once a single track is marked the time warning is gone, and key > can reach tab 2, which
        // was disabled before.
        g.select(0);
        g.key('m');
        g.key('>');
        assertEquals(2, g.selectedTab());
    }

    @Test
    public void editedCellsAreSavedAndThePreviewIsWritten() throws Exception {
        open(Gui.workDir("sample.gpr"));
        // The chosen speed option at index 2 is saved as track type 2.
        SpeedOption bike = g.ui.speedOptions[2];
        edit(0, 5, "Zürich");
        edit(0, 6, "Morning walk");
        edit(0, 7, bike);
        g.click("buttonSaveTracklayout");

        GprTrack saved = g.stored("sample.gpr").getTrack().get(0);
        // The umlaut is written as "ue" both in the file and in the table cell.
        assertEquals("Zuerich", saved.getTagLocation());
        assertEquals("Morning walk", saved.getTagTrackname());
        assertEquals(2, saved.getTrackType());
        assertEquals(6, saved.getWaypoints().split("\n").length);
        assertEquals("Zuerich", g.cell("trackTable", 0, 5));

        g.select(0, 1);
        g.key('p');
        String kml = new String(Files.readAllBytes(new File(g.dir, "google_preview.kml").toPath()));
        // Splitting on the tag and subtracting one counts its occurrences: one placemark for each
        // of the two selected tracks.
        assertEquals(2, kml.split("<Placemark>").length - 1);
        // Points are written as longitude, latitude and altitude with seven decimals.
        assertTrue(kml.contains("8.5390000,47.3717000,400.0\n"));
        assertTrue(kml.contains("8.5420000,47.3747000,412.0\n"));
    }

    @Test
    public void removeAndJoinAreSavedOnTheNextSave() throws Exception {
        open(Gui.workDir("sample.gpr"));
        g.select(2);
        // Removal asks for confirmation in a modal dialog, so the click must not wait for it. The
        // Yes answer then closes the dialog.
        g.clickLater("buttonRemoveTrack");
        g.answer("Yes");
        assertEquals(2, g.rows("trackTable"));
        // The file on disk keeps all three tracks until the layout is saved with key s.
        assertEquals(3, g.stored("sample.gpr").getTrack().size());
        g.select(0);
        g.key('s');
        assertEquals(2, g.stored("sample.gpr").getTrack().size());

        g.select(0, 1);
        g.clickLater("buttonJoinTracks");
        g.answer("Yes");
        assertEquals(1, g.rows("trackTable"));
        g.click("buttonSaveTracklayout");
        GprTrackList gtl = g.stored("sample.gpr");
        assertEquals(1, gtl.getTrack().size());
        // The joined track holds the waypoints of both tracks, 12 in all, and ends 605000 ms (10
        // minutes 5 seconds) after the given instant.
        assertEquals(12, gtl.getTrack().get(0).getWaypoints().split("\n").length);
        assertEquals(1715767200000L + 605000L, gtl.getTrack().get(0).getEndTime());
    }

    @Test
    public void keyNNamesTracksAfterTheirFile() throws Exception {
        File dir = Gui.workDir();
        Files.copy(Gui.data("towns.gpr").toPath(), new File(dir, "Lake_Town~Harbour~Hill.gpr").toPath());
        open(dir);
        g.select(0, 1);
        g.key('n');
        // For the file name Lake_Town~Harbour~Hill the underscore becomes a space, the first part
        // becomes the location and the remaining parts are joined with " -> " as the track name.
        assertEquals("Lake Town", g.cell("trackTable", 1, 5));
        assertEquals("Harbour -> Hill", g.cell("trackTable", 1, 6));
        // Pressing n a second time clears both fields again.
        g.key('n');
        assertEquals("", g.cell("trackTable", 1, 5));
        assertEquals("", g.cell("trackTable", 1, 6));
    }

    @Test
    public void nameSelectedLooksUpTheAddressesOfStartAndEnd() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket is closed right away so that the
        // lookup server can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String stubs = Paths.get(System.getProperty("project.basedir"), "stubs").toString();
        Process stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                stubs + "/GeoLookup.java", "" + port, stubs + "/places.csv").redirectErrorStream(true).start();
        try {
            // GeoLookup prints one line once it is listening, so reading that line keeps the
            // program from asking before the server is up.
            new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            // The program's HTTP requests are sent to the local GeoLookup process by making it the
            // proxy.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
            open(Gui.workDir("towns.gpr"));
            g.select(0, 1);
            g.click("buttonNameTracks");
            assertEquals("Zuerich,Switzerland", g.cell("trackTable", 0, 5));
            assertEquals("Bahnhofstrasse -> Seestrasse", g.cell("trackTable", 0, 6));
            assertEquals("Switzerland", g.cell("trackTable", 1, 5));
            assertEquals("Limmatquai,Zuerich -> Marktgasse,Bern", g.cell("trackTable", 1, 6));

            // A second click clears the names that the first click filled in.
            g.click("buttonNameTracks");
            assertEquals("", g.cell("trackTable", 0, 5));
            assertEquals("", g.cell("trackTable", 1, 6));
        } finally {
            // The proxy settings are system-wide, so they are removed even on failure. Otherwise
            // later tests would send their HTTP requests to a stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            stub.destroy();
        }
    }
}
