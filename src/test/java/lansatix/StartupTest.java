/*
 * Checks what the program does at start: listing the .gpr files of the working directory, warning
 * about a directory that does not exist, asking for a directory when no lansatix.properties file
 * is present, and ending when that request is cancelled. Some tests delete lansatix.properties in
 * the current directory to reach the prompt.
 */
package lansatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.Test;

/** The start of the program. */
public class StartupTest {

    private Gui g;

    @After
    public void close() throws Exception {
        // The field stays null in the test that never opens a Gui.
        if (g != null) {
            g.close();
        }
    }

    @Test
    public void listsTheGprFilesOfTheWorkingDirectory() throws Exception {
        File dir = Gui.workDir("sample.gpr", "towns.gpr");
        g = Gui.start(dir, "timeZone = 0");

        assertEquals(2, g.rows("fileTable"));
        assertEquals("sample.gpr", g.cell("fileTable", 0, 0).toString());
        assertEquals("towns.gpr", g.cell("fileTable", 1, 0).toString());
        assertEquals("15.05.2024", g.cell("fileTable", 0, 1));
        // Columns 4 and 5 hold the number of tracks and waypoints of sample.gpr.
        assertEquals(3, g.cell("fileTable", 0, 4));
        assertEquals(18, g.cell("fileTable", 0, 5));
        assertEquals(dir.getAbsolutePath(), g.text("labelWorkdir"));
        assertTrue(g.tabEnabled(1));
        // Starting up also writes a non-empty google_link.kml into the working directory.
        assertTrue(new File(dir, "google_link.kml").length() > 0);
        // the point icon of the KML files is copied from the jar
        assertNotNull(ImageIO.read(new File(dir, "dot.png")));
        // a track list that can't be read is not left open either
        Files.copy(Gui.data("broken.gpx").toPath(), new File(dir, "broken.gpr").toPath());
        assertNull(g.stored("broken.gpr"));
        assertEquals(0, Gui.openFiles(dir));
    }

    @Test
    public void warnsOfAnInvalidWorkingDirectory() throws Exception {
        File dir = new File(Gui.workDir(), "missing");
        g = Gui.start(dir);
        // The warning appears in a dialog that must be confirmed before the messages can be read.
        g.answer("Ok");

        assertTrue(g.messages().contains("WARNING! Your working directory is invalid: '" + dir + "'."));
        assertTrue(g.messages().contains("Edit or delete your 'lansatix.properties' file"));
    }

    @Test
    public void asksForTheWorkingDirectoryWithoutPropertiesFile() throws Exception {
        File dir = Gui.workDir("sample.gpr");
        Files.deleteIfExists(Paths.get("lansatix.properties"));
        Gui.launch();
        Gui.choose(dir);
        g = Gui.attach(dir);

        String props = new String(Files.readAllBytes(Paths.get("lansatix.properties")));
        // The file must hold exactly this one line, with no trailing newline, for the comparison
        // to pass.
        assertEquals("workingDirectory = " + dir.getAbsolutePath(), props);
        assertEquals(1, g.rows("fileTable"));
    }

    @Test
    public void aCancelledDirectoryChooserEndsTheStart() throws Exception {
        Files.deleteIfExists(Paths.get("lansatix.properties"));
        // readConfig waits while the directory chooser is open, so it runs on its own thread. The
        // FutureTask carries its boolean result back to the test.
        FutureTask<Boolean> read = new FutureTask<>(Main::readConfig);
        new Thread(read).start();
        JFileChooser fc = Gui.chooser();
        // The chooser is a Swing component, so it is cancelled on the event dispatch thread.
        Gui.edt(() -> {
            fc.cancelSelection();
            return null;
        });
        // The timeout keeps the test from hanging if readConfig never returns.
        assertFalse(read.get(60, TimeUnit.SECONDS));
    }
}
