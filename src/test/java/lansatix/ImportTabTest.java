/*
 * Drives the import tab's file table and buttons in one test. A file copied in after start appears
 * only after refresh. "Continue with select" goes to the track tab with only the chosen file's
 * tracks active. Delete asks first, and exit disposes the window.
 */
package lansatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** The buttons of the import tab. */
public class ImportTabTest {

    private Gui g;

    @After
    public void close() throws Exception {
        g.close();
    }

    private void selectFile(int row) throws Exception {
        Gui.edt(() -> {
            g.table("fileTable").setRowSelectionInterval(row, row);
            return null;
        });
    }

    @Test
    public void updateMarkContinueDeleteAndExit() throws Exception {
        g = Gui.start(Gui.workDir("sample.gpr"), "timeZone = 0");
        // Copied after start, so the file table lists it only after the refresh button.
        Files.copy(Gui.data("towns.gpr").toPath(), new File(g.dir, "towns.gpr").toPath());
        g.click("buttonRefreshTable");
        assertEquals(2, g.rows("fileTable"));

        // "Mark track >>" marks the tracks of the chosen file only
        selectFile(1);
        g.click("buttonContinueWithSelect");
        assertEquals(1, g.selectedTab());
        assertEquals(5, g.rows("trackTable"));
        // Only rows 3 and 4, the two tracks that the label counts as selected, are active.
        for (int r = 0; r < 5; r++) {
            assertEquals(r >= 3, ((GprId) g.cell("trackTable", r, 0)).isActive());
        }
        assertTrue(g.text("labelTracksInfo").contains("Tracks selected: 2"));

        g.tab(0);
        g.click("buttonContinueToSelect");
        assertEquals(1, g.selectedTab());

        g.tab(0);
        selectFile(1);
        // clickLater keeps the modal confirm dialog from blocking the event thread, and answer
        // then presses its button from the test thread.
        g.clickLater("buttonDelete");
        g.answer("No");
        g.flush();
        assertTrue(new File(g.dir, "towns.gpr").exists());
        g.clickLater("buttonDelete");
        g.answer("Yes");
        // Waited for, because the file and the table can change after the dialog has closed.
        Gui.waitFor("the deleted file", () -> !new File(g.dir, "towns.gpr").exists() && g.rows("fileTable") == 1);
        assertEquals("sample.gpr", g.cell("fileTable", 0, 0).toString());

        g.click("buttonExit");
        assertFalse(g.ui.isDisplayable());
    }
}
