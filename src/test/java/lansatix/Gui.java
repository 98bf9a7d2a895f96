package lansatix;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Starts the program through Main, in a working directory of the test's own, and drives its
 * window on the event thread. The tests run in target/run, where Main finds lansatix.properties.
 */
class Gui {

    final File dir;
    final UserInterface ui;

    private Gui(File dir, UserInterface ui) {
        this.dir = dir;
        this.ui = ui;
    }

    static File data(String name) {
        return Paths.get(System.getProperty("project.basedir"), "src/test/resources/data", name).toFile();
    }

    /** A new working directory holding copies of the named data files. */
    static File workDir(String... dataFiles) throws Exception {
        Path dir = Files.createTempDirectory("work");
        for (String name : dataFiles) {
            Files.copy(data(name).toPath(), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir.toFile();
    }

    static void writeProperties(String... lines) throws Exception {
        Files.write(Paths.get("lansatix.properties"), String.join("\n", lines).concat("\n").getBytes());
    }

    /** Starts Main with workingDirectory set to dir and the other given settings. */
    static Gui start(File dir, String... settings) throws Exception {
        String[] lines = new String[settings.length + 1];
        lines[0] = "workingDirectory = " + dir.getAbsolutePath();
        System.arraycopy(settings, 0, lines, 1, settings.length);
        writeProperties(lines);
        launch();
        return attach(dir);
    }

    /** Runs Main.main on a thread of its own, as it may wait in the directory chooser. */
    static void launch() throws Exception {
        Field f = Main.class.getDeclaredField("ui");
        f.setAccessible(true);
        f.set(null, null);
        new Thread(() -> Main.main(new String[0])).start();
    }

    /** Waits for the window that Main opens and for the working directory to be read. */
    static Gui attach(File dir) throws Exception {
        waitFor("the window", () -> mainUi() != null);
        Gui g = new Gui(dir, mainUi());
        waitFor("the start", () -> g.messages().contains("done!") || g.messages().contains("WARNING!"));
        g.flush();
        return g;
    }

    private static UserInterface mainUi() {
        try {
            Field f = Main.class.getDeclaredField("ui");
            f.setAccessible(true);
            return (UserInterface) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /** A private field of the window, such as a button or a table. */
    @SuppressWarnings("unchecked")
    <T> T get(String name) {
        try {
            Field f = UserInterface.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(ui);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    String messages() {
        return get("messages").toString();
    }

    String dbMessages() {
        return get("dbout").toString();
    }

    static <T> T edt(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    void flush() throws Exception {
        edt(() -> null);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    void click(String button) throws Exception {
        edt(() -> {
            ((AbstractButton) get(button)).doClick();
            return null;
        });
    }

    /** Clicks a button that opens a modal dialog, and leaves the dialog to the caller. */
    void clickLater(String button) {
        SwingUtilities.invokeLater(() -> ((AbstractButton) get(button)).doClick());
    }

    /** Waits for a dialog and presses its button with the given text. */
    void answer(String text) throws Exception {
        AbstractButton[] b = new AbstractButton[1];
        waitFor("a dialog with '" + text + "'", () -> (b[0] = dialogButton(text)) != null);
        SwingUtilities.invokeLater(() -> b[0].doClick());
        waitFor("the dialog to close", () -> !b[0].isShowing());
    }

    private static AbstractButton dialogButton(String text) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                AbstractButton b = find(w, AbstractButton.class, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The first component of the given type under c, with the given text when text is set. */
    static <T extends Component> T find(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits for a file chooser and chooses f in it. */
    static void choose(File f) throws Exception {
        JFileChooser fc = chooser();
        edt(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
            return null;
        });
    }

    /** Waits for a file chooser to show. */
    static JFileChooser chooser() throws Exception {
        JFileChooser[] fc = new JFileChooser[1];
        waitFor("a file chooser", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && (fc[0] = find(w, JFileChooser.class, null)) != null) {
                    return true;
                }
            }
            return false;
        });
        return fc[0];
    }

    /** The number of files under dir that this process holds open. */
    static long openFiles(File dir) throws Exception {
        Path d = dir.getCanonicalFile().toPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(d);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private int count(String text) {
        String m = messages();
        int n = 0;
        for (int i = m.indexOf(text); i >= 0; i = m.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }

    /** Imports f by "Open NMEA" and its file chooser, and waits until the file table is refreshed. */
    void importFile(File f) throws Exception {
        int done = count("all tasks done");
        clickLater("buttonOpenImport");
        choose(f);
        waitImports(done);
    }

    void waitImports(int done) throws Exception {
        waitFor("the import", () -> count("all tasks done") > done);
        flush();
    }

    JTable table(String name) {
        return get(name);
    }

    /** Selects rows of the track table, in its first column so that the keys apply. */
    void select(int... rows) throws Exception {
        edt(() -> {
            JTable t = table("trackTable");
            t.clearSelection();
            for (int r : rows) {
                t.addRowSelectionInterval(r, r);
            }
            t.setColumnSelectionInterval(0, 0);
            return null;
        });
    }

    /** Presses a key on the track table. */
    void key(char c) throws Exception {
        edt(() -> {
            JTable t = table("trackTable");
            KeyEvent e = new KeyEvent(t, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.getExtendedKeyCodeForChar(c), c);
            for (KeyListener l : t.getKeyListeners()) {
                if (l.getClass().getName().startsWith("lansatix")) {
                    l.keyPressed(e);
                }
            }
            return null;
        });
    }

    /** Double-clicks the track table. */
    void doubleClick() throws Exception {
        edt(() -> {
            JTable t = table("trackTable");
            MouseEvent e = new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false);
            for (MouseListener l : t.getMouseListeners()) {
                if (l.getClass().getName().startsWith("lansatix")) {
                    l.mouseClicked(e);
                }
            }
            return null;
        });
    }

    Object cell(String table, int row, int column) throws Exception {
        return edt(() -> table(table).getModel().getValueAt(row, column));
    }

    int rows(String table) throws Exception {
        return edt(() -> table(table).getModel().getRowCount());
    }

    void tab(int index) throws Exception {
        edt(() -> {
            ((javax.swing.JTabbedPane) get("tabbedPane")).setSelectedIndex(index);
            return null;
        });
    }

    int selectedTab() throws Exception {
        return edt(() -> ((javax.swing.JTabbedPane) get("tabbedPane")).getSelectedIndex());
    }

    boolean tabEnabled(int index) throws Exception {
        return edt(() -> ((javax.swing.JTabbedPane) get("tabbedPane")).isEnabledAt(index));
    }

    /** Waits until the delayed chart calculation of the profile tab has run and been drawn. */
    void settle() throws Exception {
        waitFor("the charts", () -> !(Boolean) get("delayRunning"));
        flush();
        flush();
    }

    String text(String label) throws Exception {
        return edt(() -> {
            Object c = get(label);
            return c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText()
                    : ((javax.swing.text.JTextComponent) c).getText();
        });
    }

    /** The track list that the program stores in the working directory under that file name. */
    GprTrackList stored(String fileName) {
        return new FileManager().readGprTrackList(fileName);
    }
}
