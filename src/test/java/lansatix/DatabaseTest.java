/*
 * Tests the database sync tab against a live database. Each test empties the table through its own
 * JDBC connection, then starts the program on copies of sample.gpr and towns.gpr with the database
 * settings. It clicks the sync button and checks both the tab's messages and the rows in the
 * table. Completed runs are counted through the "sync done" text, so a caller names which run to
 * wait for. The same connection lets tests rename the table and count the server's sessions for
 * the test user.
 */
package lansatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** "Sync" to the MariaDB that .ci/run starts (settings from the LANSATIX_DB_* variables). */
public class DatabaseTest {

    /**
     * Each setting is read from its environment variable, or takes the fallback shown when that
     * variable is unset.
     */
    private static final String URL = env("LANSATIX_DB_URL", "jdbc:mysql://127.0.0.1:33306/lansatix");
    private static final String USER = env("LANSATIX_DB_USER", "lansatix");
    private static final String PASSWORD = env("LANSATIX_DB_PASSWORD", "lansatix");
    private static final String TABLE = env("LANSATIX_DB_TABLE", "tracks");

    private Gui g;
    private Connection db;

    private static String env(String name, String fallback) {
        String v = System.getenv(name);
        // A variable that is set but empty is returned as it is, not replaced by the fallback.
        return v == null ? fallback : v;
    }

    @Before
    public void emptyTable() throws Exception {
        // Opened before each test and kept open until close, so that checks and the connection
        // count can use it.
        db = DriverManager.getConnection(URL, USER, PASSWORD);
        try (Statement st = db.createStatement()) {
            st.executeUpdate("delete from " + TABLE);
        }
    }

    @After
    public void close() throws Exception {
        g.close();
        db.close();
    }

    private Gui start(String password) throws Exception {
        return Gui.start(Gui.workDir("sample.gpr", "towns.gpr"), "timeZone = 0", "dbUrl = " + URL,
                "dbUser = " + USER, "dbPassword = " + password, "dbTable = " + TABLE);
    }

    /**
     * The count covers every sync since start, so the second run needs runs = 2. split drops
     * trailing empty parts, so the text must go on after the last "sync done" for that run to
     * count; for example "...sync done\n" gives 2 parts, which is more than 1.
     */
    private void sync(int runs) throws Exception {
        g.tab(4);
        g.click("buttonDbSync");
        Gui.waitFor("the sync", () -> g.dbMessages().split("sync done").length > runs);
    }

    @Test
    public void syncInsertsOneRowPerFileAndUpdatesAChangedOne() throws Exception {
        g = start(PASSWORD);
        assertTrue(g.messages().contains("Database connection: successful"));
        assertTrue(g.tabEnabled(4));

        sync(1);
        assertTrue(g.dbMessages().contains("updated 'sample' ("));
        assertTrue(g.dbMessages().contains("updated 'towns' ("));
        // Both lists are new to the empty table, so the first run updates both of them.
        assertTrue(g.dbMessages().contains("2 updates, 2 tracklists checked"));
        try (Statement st = db.createStatement();
                ResultSet rs = st.executeQuery("select Filename, GprTrack, length(KmlTrack), length(KmlSpeed),"
                        + " length(KmlSlope), length(KmlHeight), length(KmlTimeline), Title from " + TABLE
                        + " order by Filename")) {
            assertTrue(rs.next());
            assertEquals("sample", rs.getString(1));
            assertTrue(rs.getString(2).contains("<sourceFilename>sample</sourceFilename>"));
            // Columns 3 to 7 are the lengths of the five KML columns, and each must be non-empty.
            for (int c = 3; c <= 7; c++) {
                assertTrue(rs.getLong(c) > 0);
            }
            assertEquals("null (15.05.2024)", rs.getString(8));
            assertTrue(rs.next());
            assertEquals("towns", rs.getString(1));
            assertFalse(rs.next());
        }

        // the list is newer than its row after a change is saved, a second later
        Thread.sleep(1100);
        g.tab(1);
        Gui.edt(() -> {
            JTable t = g.table("trackTable");
            // Edits column 5 of the first row through its cell editor, as typing would.
            // stopCellEditing commits the text to the model before the save button writes the
            // list.
            t.editCellAt(0, 5);
            ((JTextField) t.getEditorComponent()).setText("Lakeside");
            return t.getCellEditor().stopCellEditing();
        });
        g.click("buttonSaveTracklayout");
        sync(2);
        // Starts at the first run's "sync done", so only the second run's messages are searched.
        String second = g.dbMessages().substring(g.dbMessages().indexOf("sync done"));
        assertTrue(second.contains("updated 'sample' ("));
        // The unchanged towns list is not newer than its row, so the second run leaves that row
        // alone.
        assertFalse(second.contains("updated 'towns'"));
        try (Statement st = db.createStatement();
                ResultSet rs = st.executeQuery("select Filename, Title from " + TABLE + " order by Filename")) {
            assertTrue(rs.next());
            assertEquals("Lakeside (15.05.2024)", rs.getString(2));
            assertTrue(rs.next());
            assertFalse(rs.next());
        }
    }

    private long connections() throws Exception {
        try (Statement st = db.createStatement();
                ResultSet rs = st.executeQuery("select count(*) from information_schema.processlist where user = '"
                        + USER + "'")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private int count(String text) {
        // With a limit of -1, split keeps trailing empty parts, so the parts minus one equals the
        // number of occurrences; for example "x start sync y start sync" gives 3 parts and a count
        // of 2.
        return g.dbMessages().split(text, -1).length - 1;
    }

    @Test
    public void aFailedSyncClosesTheConnectionsItDrops() throws Exception {
        g = start(PASSWORD);
        // Taken after start, while the program holds its connection.
        long before = connections();
        try (Statement st = db.createStatement()) {
            st.executeUpdate("rename table " + TABLE + " to " + TABLE + "_gone");
        }
        try {
            sync(1);
            // With the table renamed, every update fails, so none is counted even though both
            // lists are checked.
            assertTrue(g.dbMessages().contains("0 updates, 2 tracklists checked"));
            // the program's connection is dropped and closed, and so is the one it tried again
            Gui.waitFor("the dropped connections to close", () -> connections() == before - 1);
        } finally {
            // Renaming the table back in finally restores it even when an assertion or the wait
            // fails.
            try (Statement st = db.createStatement()) {
                st.executeUpdate("rename table " + TABLE + "_gone to " + TABLE);
            }
        }
    }

    @Test
    public void aSyncThatFailsCanBeStartedAgain() throws Exception {
        g = start(PASSWORD);
        // Removing towns.gpr after start makes the sync fail on that list, after sample has been
        // updated.
        Files.delete(new File(g.dir, "towns.gpr").toPath());
        g.tab(4);
        // Clicks again and again until a second "start sync" appears, which shows that the button
        // still starts a run after one has failed.
        Gui.waitFor("a second sync", () -> {
            g.click("buttonDbSync");
            Thread.sleep(200);
            return count("start sync") >= 2;
        });
        assertTrue(g.dbMessages().contains("updated 'sample' ("));
        assertFalse(g.dbMessages().contains("sync done"));
    }

    @Test
    public void aWrongPasswordLeavesTheTabDisabled() throws Exception {
        // The start-up connection check fails, and the sync tab stays disabled.
        g = start("wrong");
        assertTrue(g.messages().contains("Database connection: failed"));
        assertFalse(g.tabEnabled(4));
    }
}
