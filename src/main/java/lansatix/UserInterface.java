/*
 * Runs a five-tab Swing window that imports GPS track files, lets the user mark tracks, profiles a
 * time window of them, sets export options and syncs track lists to a database. FileManager holds
 * the shared state: a GprId-to-GprTrackList map and a flattened GprId-to-GprTrack map that
 * refreshTrackTable rebuilds when it is null, so structural edits reset it and then refresh.
 * Marking flips a key's active flag together with its track's show flag. The profile tab spans the
 * active tracks, and a daemon TimeOut thread calls calculateCharts once per burst of slider
 * changes. Waypoint data is reloaded from a list's file on demand and dropped for hidden tracks.
 */
package lansatix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The frame registers itself as a ComponentListener on graphMap. A resize of the chart area while
 * the profile tab is shown then redraws the charts at the new size. The other three listener
 * methods are left empty.
 */
public class UserInterface extends JFrame implements ComponentListener {

    /**
     * Source of both working maps. Methods fetch them from here on every call instead of caching
     * them, because resetWorkingGprTrack and setWorkingGprTrack replace what fileman returns
     * between calls.
     */
    private FileManager fileman;
    /**
     * Used only by syncDatabase, through updateGtl and getTransferSpeed. The constructor also
     * reads isConnected once to enable or disable the Database tab.
     */
    private Database database;
    /**
     * Only grows. Every call to addImportMessage appends to it, and the whole buffer is rendered
     * again as one HTML label, so the newest line is always at the bottom.
     */
    private StringBuffer messages;  // log/status messages
    /**
     * Same pattern as messages, for the Database tab's log label. syncDatabase writes it from the
     * Syncer worker thread.
     */
    private StringBuffer dbout;     // database log/status messages

    /**
     * Created by initProfileView. Its begin and end times are widened to cover every active track,
     * and its numOfPoints is set to end minus begin in milliseconds, which becomes the maximum of
     * all three sliders. It stays null until the profile tab is first prepared, so calculateCharts
     * and exportTrack return early until then.
     */
    private GprTrack gprSlider;  // for selecting the part of the graph
    /**
     * Holds the chosen window as absolute times. Begin and end come from the begin and end
     * spinners, and its numOfPoints field is loaded with the absolute time of the selection
     * marker, which updateRegionLabels reads back through getNumOfPoints.
     */
    private GprTrack gprView;    // for the graph to show
    /**
     * Debounce flag. TimeOut sets it in its constructor and clears it after calculateCharts
     * returns, and delayedUpdate ignores calls while it is set. Dragging a slider therefore fires
     * many change events but starts one timer, and the charts are computed about 700 ms after the
     * first event, using the control values read at that moment.
     */
    private boolean delayRunning; // if thread running for delaying the chart computing which is keylistener relevant.
    /**
     * Static, so a second window or a second Sync click sees that a sync is already running.
     * syncDatabase claims it with compareAndSet and releases it in a finally block, so no extra
     * thread is needed to guard the sync.
     */
    private static final AtomicBoolean syncRunning = new AtomicBoolean(); // for start/stop of sync without any threads :(
    /**
     * Gate checked by sliderChanged and spinnerChanged. initProfileView clears it while it
     * rewrites slider maxima and values, so those programmatic changes do not each schedule a
     * chart calculation. It sets the gate again before calling sliderChanged once itself.
     */
    private boolean eventsSliderSpinner;  // to avoid event handling on timeframe selection controls
    /**
     * Toggled between 0 and 1 by the More Statistics button. fillInStatistics shows toString for
     * 0, toDetailString for 1 and an empty area for any other value.
     */
    private int statisticsType;  // 0 or 1 ... basic or detailed statistic view

    /**
     * Indexed by statisticsType to label the toggle button, so the button names the view it will
     * switch to. With type 0 the basic text is shown and the button reads Ext. Statistic.
     */
    public static final String[] STATISTIC_TEXT = {"Ext. Statistic", "Basic Statistic"};     // internal names slightly differ with the shown names

    // possible base speed options
    public SpeedOption[] speedOptions = null;

    /**
     * Passed to every KML write in fileman and to printKmlLegend, so the data link, track, point
     * and preview layers all use this one pool created in the constructor.
     */
    private GpsDataPool gdp;
    /**
     * Read by setTabActive before it is overwritten. Entering the profile tab straight from the
     * options tab (index 3) only resets the range and recalculates. Entering it from any other tab
     * rebuilds the whole profile view.
     */
    private int previousTab = 0;               // the previous active tab to check if settings windows needs update

    /**
     * Shown in the window title set by the constructor.
     */
    private static final String VERSION = "1.8";

    /**
     * Pixel size of the track-strip image drawn by updateSliderGraph. It matches the 336 by 10
     * bounds of the graphBegin, graphEnd and graphSelect labels, which sit 7 px in from the left
     * of each 350 px wide slider.
     */
    private static final short SLIDER_WIDTH = 336;
    private static final short SLIDER_HEIGHT = 10;
    private static final Color SLIDER_COLOR_BG = Color.white;
    /**
     * Fill colour for the time spans covered by active tracks. The white background shows where no
     * active track has data.
     */
    private static final Color SLIDER_COLOR_TRACK = new Color(160, 240, 160);
    /**
     * Edge and marker colours for track strips, chosen by track position modulo four, so the fifth
     * active track reuses the first colour. The same index also picks the height of that track's
     * horizontal line, from 3 to 6 px.
     */
    public static final Color[] SLIDER_COLOR_LINES = {
        new Color(200, 0, 0),
        new Color(0, 150, 0),
        new Color(0, 0, 200),
        new Color(100, 0, 100)
    };    // 4 colors for 4 lines

    /**
     * Indexes into the boolean array built by getSettings, which has nine slots for values 0 to 8.
     * Adding a setting means raising that array size as well.
     */
    public static final short SETTINGS_EXPORT_TRACK = 0;              // track
    public static final short SETTINGS_EXPORT_SPEED = 1;              // speed
    public static final short SETTINGS_EXPORT_SLOPE = 2;              // slope
    public static final short SETTINGS_EXPORT_HEIGHT = 3;             // height
    public static final short SETTINGS_EXPORT_TIMELINE = 4;           // waypoints
    public static final short SETTINGS_EXPORT_INFO = 5;               // info
    /**
     * The first six slots hold KML export choices. These last three hold graph options read from
     * the plot checkboxes.
     */
    public static final short SETTINGS_XAXISTOTALORWAYPOINT = 6;      // total / waypoint
    public static final short SETTINGS_XAXISTIMEORDISTANCE = 7;       // time / distance
    public static final short SETTINGS_2NDY_AXIS = 8;                 // shows slope not speed

    // the limits for windows warnings
    public static long warningMaxMemory = 300000L;
    /**
     * In milliseconds. updateTrackOverview blocks the profile tab when the shown tracks span more
     * than this. The product 604,800,000 is computed in int arithmetic before widening to long and
     * stays below Integer.MAX_VALUE. Spans within this limit also fit the int slider maxima, which
     * count milliseconds.
     */
    public static long warningMaxTime = 1000 * 60 * 60 * 24 * 7; // 1 week: if the total timerange is greater!

    /**
     * Button labels for questionWindow. The answer is the index of the clicked entry, so the
     * constants below must match the array order.
     */
    public static final Object[] OPTIONS_YESNO = {"Yes", "No"};
    public static final Object[] OPTIONS_OK = {"Ok"};
    /**
     * Also used as the default-button index for OPTIONS_OK, where index 0 is the single Ok button.
     * A dialog closed without a choice returns -1 from showOptionDialog, which matches neither
     * constant, so callers treat it like No.
     */
    public static final int OPTIONS_YESNO_YES = 0;
    public static final int OPTIONS_YESNO_NO = 1;

    /**
     * Creates new form UserInterface
     */
    public UserInterface(int width, int height, FileManager fm, Database db) {

        // Expects the FileManager to be set up already. The constructor reads its working
        // directory path and asks it to write the KML data link and icons before the window is
        // shown.
        fileman = fm;
        database = db;
        messages = new StringBuffer();
        dbout = new StringBuffer();
        gdp = new GpsDataPool();

        // The options array is filled before initComponents runs, because initComponents installs
        // it as the model of settingsSpeedCombo. An unfilled array at that point would leave that
        // combo without entries.
        speedOptions = new SpeedOption[TrackProcessor.PREDEFINED_SPEEDS.length];
        // A separate combo box serves as the cell editor of the track table's Type column. It
        // holds the same SpeedOption objects as speedOptions, so an edited cell contains one of
        // those instances and saveTrackTable can read its id.
        final JComboBox comboBox = new JComboBox();
        comboBox.setFont(new Font("Arial", Font.PLAIN, 10));
        comboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });

        // Each option's id is its index in PREDEFINED_SPEEDS. This lets refreshTrackTable look up
        // speedOptions by a track's type and lets updateLegend select an index equal to an id.
        for (int i = 0; i < TrackProcessor.PREDEFINED_SPEEDS.length; i++) {
            speedOptions[i] = new SpeedOption(i, TrackProcessor.PREDEFINED_SPEEDS[i], TrackProcessor.PREDEFINED_WORDS[i]);
            comboBox.addItem(speedOptions[i]);
        }

        // Every component field is null until this call, so all component access in the
        // constructor comes after it.
        initComponents();
        labelWorkdir.setText(fileman.getPathWorkingDirectory());

        // use the speed combo box as editor of the type column
        TableColumn typeColumn = trackTable.getColumnModel().getColumn(7);
        // Column 7 is the Type column, which the track table model marks editable. Without this
        // editor the cell would be edited as plain text, and saveTrackTable's cast of that cell to
        // SpeedOption would not hold.
        typeColumn.setCellEditor(new DefaultCellEditor(comboBox));

        // reset autosync
        syncRunning.set(false);

        // create existing kml data with empty tracklist
        fileman.writeKmlDatalink(gdp);

        // init kml icons
        fileman.writeKmlPics();

        // statisticsarea padding left and right
        statisticsArea.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

        // disable some things on start
        tabbedPane.setEnabledAt(1, false);
        // Tabs 1 and 2 start disabled. refreshFileTable enables tab 1. updateTrackOverview enables
        // tab 2 only when at least one track is shown and no warning is raised.
        tabbedPane.setEnabledAt(2, false);

        // disable database tab if appropriate
        tabbedPane.setEnabledAt(4, db.isConnected());

        // init default values
        settingsSpeedCombo.setSelectedIndex(TrackProcessor.PREDEFINED_SPEEDS.length - 2);
        // Default selections: the filter and altitude mode combos start at their second entry.
        // getSettingAltModeString maps this index into TrackProcessor.ALTITUDE_MODES, the same
        // array the combo model was built from. Setting the speed combo's index on the previous
        // line fires its action listener, which writes the legend text through
        // updateLegend(false).
        settingsFilterCombo.setSelectedIndex(1);
        settingsAltModeCombo.setSelectedIndex(1);

        // The title shows the VERSION constant.
        setTitle("LansaTix v. " + VERSION + " - GPS Tool by jdoe");

        // center the form to the screen
        screenDimension = Toolkit.getDefaultToolkit().getScreenSize();

        // find the top left corner
        double x = (screenDimension.getWidth() / 2) - (width / 2.0);
        // Top-left corner that centres the window. On a 1920 by 1080 screen, a 900 by 700 window
        // gets x = 960 - 450 = 510 and y = 540 - 350 = 190. The size passed in replaces the size
        // pack chose inside initComponents.
        double y = (screenDimension.getHeight() / 2) - (height / 2.0);

        // set the form bounds
        setBounds((int) x, (int) y, width, height);

        // enable selecion only one cell
        fileTable.setColumnSelectionAllowed(false);
        // One file row at a time, because the Delete button and selectTracksAsFilechosen read only
        // getSelectedRow. The column selection that initComponents set to true is switched off on
        // the previous line.
        fileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // set new transferhandler for dnd fileinports
        fileDropLabel.setTransferHandler(new ImportFileTransferHandler(fileman, this));

        // trackTable selecion of more cells for modifying twice
        trackTable.setColumnSelectionAllowed(false);

        // Resizes of the map chart area trigger componentResized, which redraws both charts when
        // the profile tab is shown.
        graphMap.addComponentListener(this);

        // init graphs
        gprView = new GprTrack();
        // gprView exists from the start with show off. gprSlider stays null until initProfileView,
        // and calculateCharts and exportTrack check for that before using either.
        gprView.setShow(false);

        delayRunning = false;
        statisticsType = 0;
        // Starts in the basic view, so the button text offers the extended one.
        buttonMoreStatistics.setText(STATISTIC_TEXT[statisticsType]);

        // clear the track descriptions
        labelBeginDescription.setText("");
        // These three labels carry placeholder text from initComponents. updateRegionLabels fills
        // them once charts are calculated.
        labelEndDescription.setText("");
        labelSelectDescription.setText("");
    }

    /**
     * Adds a message to the output text on status or failure
     */
    public synchronized void addImportMessage(String s, boolean carriageReturn) {

        // Synchronized so that messages from several import threads are appended whole and in call
        // order. With carriageReturn the fragment ends in an HTML line break; otherwise the next
        // message continues the same line.
        if (carriageReturn) {
            messages.append(s).append("<br>\n");
        } else {
            messages.append(s);
        }

        // Label updates go to the event dispatch thread because callers may run on import threads.
        // The runnable reads the buffer when it runs, so several quick appends can show up in one
        // repaint.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fileDropLabel.setText("<html>" + messages + "</html>");
                // Asks for a 12 px tall rectangle at the label's bottom edge, which scrolls the
                // enclosing scroll pane down to the newest line.
                fileDropLabel.scrollRectToVisible(new Rectangle(0, fileDropLabel.getHeight(), 0, 12));
            }
        });
    }

    /**
     * Adds a message to the output text on status or failure
     */
    public synchronized void addDatabaseMessage(String s, boolean carriageReturn) {

        // Same as addImportMessage, but for the database log. syncDatabase calls it from the
        // Syncer worker thread.
        if (carriageReturn) {
            dbout.append(s).append("<br>\n");
        } else {
            dbout.append(s);
        }

        // Posted to the event dispatch thread because the sync runs off it.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dbLogLabel.setText("<html>" + dbout + "</html>");
                dbLogLabel.scrollRectToVisible(new Rectangle(0, dbLogLabel.getHeight(), 0, 12));
            }
        });
    }

    /**
     * Loads file information into the table
     */
    public void refreshFileTable() {

        // enables the track select tab
        tabbedPane.setEnabledAt(1, true);

        Utils u = Utils.getInstance();

        // Clear the table
        DefaultTableModel model = (DefaultTableModel) fileTable.getModel();
        // Drops every row, including the all-null placeholder row the table model was created with
        // in initComponents.
        model.setRowCount(0);

        // The working list is replaced by a copy sorted by the natural order of the GprTrackList
        // values. The file table and the c/n numbering in refreshTrackTable both follow that
        // order.
        LinkedHashMap<GprId, GprTrackList> sortedMap = sortLinkedHashMapByValuesD(fileman.getWorkingGprTrackList());
        Iterator i = sortedMap.keySet().iterator();

        // Iterate over dirFilesList to add the data into JTable
        while (i.hasNext()) {

            GprId key = (GprId) i.next();
            GprTrackList gtl = sortedMap.get(key);

            Object[] row = new Object[6];
            // The key object itself goes into the Filename column. buttonDeleteActionPerformed and
            // selectTracksAsFilechosen cast the cell back to GprId, so this column must keep
            // holding keys.
            row[0] = key;
            row[1] = u.getFormattedTime(gtl.getBeginTime(), Utils.FORMAT_DATE, true);
            row[2] = u.getFormattedTime(gtl.getBeginTime(), Utils.FORMAT_TIMESHORT, true);
            row[3] = u.getFormattedTime(gtl.getEndTime(), Utils.FORMAT_TIMESHORT, true);

            // count datapoints and tracks
            int pointsum = 0;
            // t is declared outside the loop so that it ends equal to the track count. A list of
            // three tracks with 100, 200 and 50 points gives t = 3 and pointsum = 350.
            int t = 0;
            for (t = 0; t < gtl.getTrack().size(); t++) {
                pointsum += gtl.getTrack().get(t).getNumOfPoints();
            }

            row[4] = t;             // number of tracks
            row[5] = pointsum;      // number of points
            model.addRow(row);
        }

        // Uses marks 0 and the row count, the same convention refreshTrackTable uses when no track
        // is marked.
        scrollToMarks(fileTable, 0, model.getRowCount());
        fileTable.repaint();

        // save new gprlist
        fileman.setWorkingGprTrackList(sortedMap);
        // The sorted list replaces the working list on the previous line. Resetting the track map
        // makes the next refreshTrackTable rebuild it from the new list, so its numbering and keys
        // match the file table.
        fileman.resetWorkingGprTrack();

        // clean up the garbage
        System.gc();
    }

    /**
     * Method to sort hashmap given by argument and return sorted hashmap
     */
    private LinkedHashMap sortLinkedHashMapByValuesD(LinkedHashMap passedMap) {
        // Sorts the values by their natural ordering. For each value in turn, it scans the keys,
        // themselves sorted, for the one whose mapped value is that very object, and inserts that
        // pair. A LinkedHashMap keeps insertion order, so iteration follows the sorted values.
        // Keys and values must both be mutually Comparable, or Collections.sort throws
        // ClassCastException. The nested scan makes this quadratic in the map size.
        List mapKeys = new ArrayList(passedMap.keySet());
        List mapValues = new ArrayList(passedMap.values());
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap sortedMap = new LinkedHashMap();

        Iterator valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            Object val = valueIt.next();
            Iterator keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                Object key = keyIt.next();
                Object comp1 = passedMap.get(key);
                Object comp2 = val;

                // Identity comparison ties each sorted value back to the key that maps to that
                // exact object. Values that compare equal but are different objects therefore
                // still find their own keys.
                if (comp1 == comp2) {
                    sortedMap.put(key, val);
                    break;
                }
            }
        }
        return sortedMap;
    }

    /**
     * Loads file information into the track table
     */
    public void refreshTrackTable() {

        Utils u = Utils.getInstance();

        // May be null after resetWorkingGprTrack. In that case a new flattened map is built from
        // the working list below.
        LinkedHashMap<GprId, GprTrack> workingGprTrack = fileman.getWorkingGprTrack();

        // create working hashmap if needed
        if (workingGprTrack == null) {

            LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
            workingGprTrack = new LinkedHashMap<GprId, GprTrack>();

            Iterator i = workingGprTrackList.keySet().iterator();
            // c counts lists from 1, and n + 1 numbers tracks inside a list, so the second track
            // of the third file gets the label 3/2.
            int c = 0;

            // Iterate over dirFilesList to add the data into JTable
            while (i.hasNext()) {

                c++;
                GprId key = (GprId) i.next();
                GprTrackList gtl = workingGprTrackList.get(key);

                for (int n = 0; n < gtl.getTrack().size(); n++) {

                    GprTrack gt = gtl.getTrack().get(n);
                    GprId gi = new GprId(gt, "" + c + "/" + (n + 1));
                    // A new key starts active when its track's show flag is set, so marks survive
                    // a rebuild of the map.
                    gi.setActive(gt.isShow());

                    workingGprTrack.put(gi, gt);
                }
            }

            // The flattened map is sorted by the natural order of the GprTrack values and stored
            // in fileman. The table below is filled from fileman's copy, not from the local
            // variable.
            LinkedHashMap sortedMap = sortLinkedHashMapByValuesD(workingGprTrack);
            fileman.setWorkingGprTrack(sortedMap);
        }

        // Row numbers of the first and last active rows, counted from 1. A value of 0 means no
        // active row has been seen.
        int firstMarkedRow = 0;
        int lastMarkedRow = 0;

        // Clear the table
        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();
        model.setRowCount(0);

        LinkedHashMap map = fileman.getWorkingGprTrack();
        Iterator i = map.keySet().iterator();

        int c = 0;

        // Iterate over dirFilesList to add the data into JTable
        while (i.hasNext()) {

            c++;
            GprId key = (GprId) i.next();
            GprTrack gt = (GprTrack) map.get(key);

            Object[] row = new Object[8];
            // Sets the marker string of the key, which fills the Mark column, to # for an active
            // key and to a blank otherwise.
            setMarkerStringOnActive(key);

            row[0] = key;
            row[1] = u.getFormattedTime(gt.getBeginTime(), Utils.FORMAT_DATE, true);
            row[2] = u.getFormattedTime(gt.getBeginTime(), Utils.FORMAT_TIMESHORT, true);
            row[3] = u.getFormattedTime(gt.getEndTime(), Utils.FORMAT_TIMESHORT, true);
            row[4] = gt.getNumOfPoints();
            row[5] = gt.getTagLocation();
            row[6] = gt.getTagTrackname();
            // Track types are used as indexes into speedOptions, so they must lie between 0 and
            // the number of predefined speeds minus one.
            row[7] = speedOptions[gt.getTrackType()];

            model.addRow(row);

            // Example: with active rows 3 and 7 among ten, firstMarkedRow ends at 3 and
            // lastMarkedRow at 7.
            if (key.isActive()) {
                lastMarkedRow = c;
                if (firstMarkedRow == 0) {
                    firstMarkedRow = c;
                }
            }
        }

        // With no active row the scroll target becomes the whole table, from 0 to the row count.
        if (lastMarkedRow == 0) {
            lastMarkedRow = model.getRowCount();
        }

        // Brings the marked block into view, so the current selection is visible on this tab.
        scrollToMarks(trackTable, firstMarkedRow, lastMarkedRow);

        trackTable.repaint();
    }

    private int findSpeedOptionId(int speed) {

        for (int i = 0; i < speedOptions.length; i++) {
            if (speedOptions[i].speed == speed) {
                return i;
            }
        }

        return -1;  // not found
    }

    /**
     * Copies edited Location, Trackname and Type cells onto the tracks, flags what changed, and
     * rewrites every track list flagged as updated through fileman. The edits live only in the
     * table cells until this runs. refreshTrackTable refills those cells from the tracks, so cell
     * edits not yet saved are replaced whenever it runs first.
     */
    private void saveTrackTable() {

        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();

        // alle diese stufen sind notwendig, da die tablemodel daten sich mit der workingfile nicht decken!
        for (int row = 0; row < model.getRowCount(); row++) {

            // The key carries the track object that also sits inside its GprTrackList, so setting
            // tags here changes the data that is written below.
            GprId key = (GprId) model.getValueAt(row, 0);
            String location = (String) model.getValueAt(row, 5);
            String trackname = (String) model.getValueAt(row, 6);
            // The cast holds because refreshTrackTable and the combo editor both put SpeedOption
            // objects in column 7.
            SpeedOption tracktype = (SpeedOption) model.getValueAt(row, 7);

            GprTrack gt = key.getGt();

            // get key data, if changes made, we set the updated flag
            if (location != null) {
                // Compares the raw cell text with the stored tag. Only changed text is
                // transliterated with changeUmlaute and flags the track, and the refresh at the
                // end puts the stored form back into the cell.
                if (!location.equals(gt.getTagLocation())) {
                    gt.setTagLocation(changeUmlaute(location));
                    gt.setUpdated(true);
                }
            }

            // get key data, if changes made, we set the updated flag
            if (trackname != null) {
                if (!trackname.equals(gt.getTagTrackname())) {
                    gt.setTagTrackname(changeUmlaute(trackname));
                    gt.setUpdated(true);
                }
            }

            // get key data, if changes made, we set the updated flag
            if (tracktype.id != gt.getTrackType()) {
                // Option ids equal their index, so the id is stored as the track type, which
                // refreshTrackTable uses as an index.
                gt.setTrackType(tracktype.id);
                gt.setUpdated(true);
            }
        }

        // check if any tracks updated, if yes, make all data available (waypoints!)
        requestWaypointsForSave();

        // Iterates the list map rather than the table, because files are written per GprTrackList.
        LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
        Iterator i = workingGprTrackList.keySet().iterator();

        // write changed files
        while (i.hasNext()) {

            GprId key = (GprId) i.next();
            GprTrackList gtl = workingGprTrackList.get(key);

            // Lists get this flag from requestWaypointsForSave, whenever one of their tracks
            // changed, and from removeTrack. The edits above only flag tracks, so without that
            // call a changed track would not cause its file to be written.
            if (gtl.isUpdated()) {

                // update timestamp
                gtl.updateTimestamp();

                // reset the updated flags of the tracks
                for (int n = 0; n < gtl.getTrack().size(); n++) {

                    // Track flags are cleared before writing, so the Modified line in
                    // updateTrackOverview reads false afterwards.
                    GprTrack gt = gtl.getTrack().get(n);

                    if (gt.isUpdated()) {
                        gt.setUpdated(false);
                    }
                }

                // The list flag is cleared, then the whole list goes to fileman, with the waypoint
                // data loaded by requestWaypointsForSave.
                gtl.setUpdated(false);
                fileman.writeGprTrackList(gtl);
            }
        }

        // refresh table
        refreshTrackTable();

        // Recomputes the summary label, whose Modified line now reflects the cleared flags.
        updateTrackOverview();
    }

    /**
     * Removes the selected tracks from their files.
     */
    private void removeTrack() {

        // For each selected row, finds the track's owning list by object identity. The table model
        // is not changed inside the loop, so the selected row indexes stay valid while tracks are
        // removed from their lists.
        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();
        int[] sels = trackTable.getSelectedRows();

        for (int s = 0; s < sels.length; s++) {

            GprId gi = (GprId) model.getValueAt(sels[s], 0);

            boolean remove = false;

            LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
            Iterator i = workingGprTrackList.keySet().iterator();

            // find the tracklist containing the track
            while (i.hasNext()) {

                GprId key = (GprId) i.next();
                GprTrackList gtl = workingGprTrackList.get(key);

                for (int n = 0; n < gtl.getTrack().size(); n++) {

                    GprTrack gt = gtl.getTrack().get(n);

                    if (gt == gi.getGt()) {
                        gtl.removeTrack(gt);
                        // Only the in-memory list changes here. The flag makes the next
                        // saveTrackTable write the file without this track.
                        gtl.setUpdated(true);
                        remove = true;
                        break;
                    }
                }

                // Stops searching further lists once the track has been found and removed.
                if (remove) {
                    break;
                }
            }
        }

        // This is a structural change, so the flattened track map is discarded and rebuilt by
        // refreshTrackTable, which renumbers the c/n labels.
        fileman.resetWorkingGprTrack();
        refreshTrackTable();
    }

    /**
     * Join the first two selected tracks to one.
     */
    private void joinTracks() {

        // Every selected track after the first is passed, together with the first, to
        // joinGprTracks of the list that holds the later track. With three rows selected the join
        // runs twice, both times with the first track as gtA. With one row selected nothing is
        // joined.
        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();
        int[] sels = trackTable.getSelectedRows();

        GprTrack gtA = null;
        GprTrack gtB = null;

        for (int s = 0; s < sels.length; s++) {

            GprId gi = (GprId) model.getValueAt(sels[s], 0);
            // Ends the list search for the current selection once it has been joined. For the
            // first selected track nothing sets it, so that search runs through all lists.
            boolean joined = false;

            LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
            Iterator i = workingGprTrackList.keySet().iterator();

            // find the tracklist containing the track
            while (i.hasNext()) {

                GprId key = (GprId) i.next();
                GprTrackList gtl = workingGprTrackList.get(key);

                for (int n = 0; n < gtl.getTrack().size(); n++) {

                    GprTrack gt = gtl.getTrack().get(n);

                    if (gt == gi.getGt()) {
                        if (gtA == null) {
                            gtA = gt;
                        } else {
                            gtB = gt;

                            // lade wpts
                            requestWaypoints(gtl);

                            gtl.joinGprTracks(gtA, gtB);
                            joined = true;
                            break;
                        }
                    }
                }

                if (joined) {
                    break;
                }
            }
        }

        // The join changes list contents, so the flattened map and the table are rebuilt.
        fileman.resetWorkingGprTrack();
        refreshTrackTable();
    }

    /**
     * Re-reads the list's file and copies waypoint data onto in-memory tracks whose begin and end
     * times both equal those of a track in the file. In-memory tracks with no such twin keep
     * whatever waypoints they had. The nested loops compare every loaded track with every
     * in-memory track.
     */
    private void requestWaypoints(GprTrackList gtl) {

        // read the tracklist file again to get the waypoints
        GprTrackList loadedGtl = fileman.readGprTrackList(gtl.getSourceFilename() + ".gpr");

        // The file just read is the list's source name plus .gpr, so getSourceFilename must return
        // the name without that extension.
        for (int l = 0; l < loadedGtl.getTrack().size(); l++) {
            for (int n = 0; n < gtl.getTrack().size(); n++) {

                GprTrack gt = gtl.getTrack().get(n);
                GprTrack loadedGt = loadedGtl.getTrack().get(l);

                // Begin and end time together identify a track, so a track whose bounds differ
                // from every stored track receives nothing.
                if ((gt.getBeginTime() == loadedGt.getBeginTime()) && (gt.getEndTime() == loadedGt.getEndTime())) {
                    gt.setWaypoints(loadedGt.getWaypoints());
                }
            }
        }
    }

    /*
     * Request waypoints for all show:true tracks.
     */
    private void requestWaypointsForShow() {

        // Keeps waypoint data only where it is needed. A list has its file re-read if any shown
        // track lacks waypoints. Hidden tracks lose their waypoints unless their list has pending
        // updates that saveTrackTable still has to write.
        LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
        Iterator i = workingGprTrackList.keySet().iterator();

        // Iterate over dirFilesList
        while (i.hasNext()) {

            GprId key = (GprId) i.next();
            GprTrackList gtl = workingGprTrackList.get(key);

            boolean load = false;

            // Iterate over tracks and check for wps
            for (int n = 0; n < gtl.getTrack().size(); n++) {

                GprTrack gt = gtl.getTrack().get(n);

                // A shown track without waypoints forces a reload of the whole list. A hidden
                // track in a list without pending updates drops its data right away.
                if (gt.isShow() && (gt.getWaypoints() == null)) {
                    load = true;
                } else if (!gt.isShow() && !gtl.isUpdated()) {
                    gt.deleteWaypoints();
                }
            }

            if (load) {
                // The reload fills every matching track of the list, hidden ones included, so the
                // hidden ones are emptied again afterwards under the same rule.
                requestWaypoints(gtl);

                // dispose all hidden tracks if there are no updates
                // Iterate over tracks and check for wps
                for (int n = 0; n < gtl.getTrack().size(); n++) {

                    GprTrack gt = gtl.getTrack().get(n);

                    if (!gt.isShow() && !gtl.isUpdated()) {
                        gt.deleteWaypoints();
                    }
                }
            }
        }

        // clean up the garbage
        System.gc();
    }

    /**
     * Before saving, makes sure every list that must be written holds full waypoint data. Any
     * updated track marks its list updated and triggers a reload of that list's file.
     */
    private void requestWaypointsForSave() {

        LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
        Iterator i = workingGprTrackList.keySet().iterator();

        // Iterate over dirFilesList
        while (i.hasNext()) {

            GprId key = (GprId) i.next();
            GprTrackList gtl = workingGprTrackList.get(key);

            boolean load = false;

            // Iterate over tracks and check for wps
            for (int n = 0; n < gtl.getTrack().size(); n++) {

                GprTrack gt = gtl.getTrack().get(n);

                // Example: tracks T1 (updated) and T2 (not updated, no waypoints) in one list. T1
                // sets load and flags the list, and T2 then also matches because the list is now
                // updated and it lacks data. The file is read once after the loop, filling both
                // tracks before the list is written.
                if (gt.isUpdated() || (gtl.isUpdated() && (gt.getWaypoints() == null))) {
                    load = true;
                    gtl.setUpdated(true);
                }
            }

            if (load) {
                requestWaypoints(gtl);
            }
        }

        // clean up the garbage
        System.gc();
    }

    /**
     * Initial graph view
     */
    private void initProfileView() {

        // Prepares the profile tab. It loads waypoints for shown tracks, spans gprSlider over all
        // active tracks, resets the three sliders to that span and then triggers one chart
        // calculation. Slider and spinner events are switched off while the controls are
        // rewritten.
        eventsSliderSpinner = false;

        // work here with wpts and gt's and gtl's
        requestWaypointsForShow();

        // joined tracklist
        gprSlider = new GprTrack();

        LinkedHashMap<GprId, GprTrack> workingGprTrack = fileman.getWorkingGprTrack();

        // The profile tab can be reached before the track map exists. refreshTrackTable builds it,
        // and then fileman is asked again.
        if (workingGprTrack == null) {
            refreshTrackTable();
            workingGprTrack = fileman.getWorkingGprTrack();
        }

        Iterator i = workingGprTrack.keySet().iterator();
        int c = 0;

        // loop for begin/end combined tracks.
        while (i.hasNext()) {

            GprId key = (GprId) i.next();
            // Only active keys count towards the span. c counts them so that an empty selection
            // can be detected.
            if (key.isActive()) {

                GprTrack gt = workingGprTrack.get(key);

                if (gt.getWaypoints() == null) {
                }

                if (gt.getBeginTime() < gprSlider.getBeginTime()) {
                    gprSlider.setBeginTime(gt.getBeginTime());
                }
                if (gt.getEndTime() > gprSlider.getEndTime()) {
                    gprSlider.setEndTime(gt.getEndTime());
                }

                c++;
            }
        }

        // With no active track, the labels show no time and the method stops. The sliders and
        // charts stay as they were, and the event gate cleared at the start stays off.
        if (c == 0) {
            labelBeginTime.setText("no time");
            labelEndTime.setText("no time");
            return;
        }

        Utils u = Utils.getInstance();

        labelBeginTime.setText(u.getFormattedTime(gprSlider.getBeginTime(), Utils.FORMAT_TIME, true));
        labelSelectTime.setText(u.getFormattedTime(gprSlider.getBeginTime(), Utils.FORMAT_TIME, true));
        labelEndTime.setText(u.getFormattedTime(gprSlider.getEndTime(), Utils.FORMAT_TIME, true));

        labelBeginDate.setText(u.getFormattedTime(gprSlider.getBeginTime(), Utils.FORMAT_DATE, true));
        labelSelectDate.setText(u.getFormattedTime(gprSlider.getBeginTime(), Utils.FORMAT_DATE, true));
        labelEndDate.setText(u.getFormattedTime(gprSlider.getEndTime(), Utils.FORMAT_DATE, true));

        // The span in milliseconds goes into numOfPoints. Tracks from 08:00:00 to 09:30:00 give
        // 5,400,000, so the sliders run from 0 to 5,400,000 and the spinners from 0 to 5,400
        // seconds.
        gprSlider.setNumOfPoints(gprSlider.getEndTime() - gprSlider.getBeginTime());

        // events are disabled here, as setting values would calculate the charts again.
        sliderBegin.setMaximum((int) gprSlider.getNumOfPoints());
        // Slider maxima are ints, so the span is cast. Spans within the one-week limit that
        // updateTrackOverview checks, at most 604,800,000 ms, fit that range.
        sliderEnd.setMaximum((int) gprSlider.getNumOfPoints());
        sliderSelect.setMaximum((int) gprSlider.getNumOfPoints());

        // All three sliders are reset: begin and selection to the start of the span, end to its
        // end.
        sliderBegin.setValue(0);
        sliderEnd.setValue((int) gprSlider.getNumOfPoints());
        sliderSelect.setValue(0);

        // reset the charts internal rang values
        ChartManager.getInstance().resetRange();

        // safely enable events for this subwindow
        eventsSliderSpinner = true;

        // Events are back on, so this one call copies the slider values into the spinners and
        // labels and schedules the delayed chart calculation. The ChartManager range reset above
        // makes that calculation start from the full range.
        sliderChanged();
        // Draws the track strips under the sliders for the new span.
        updateSliderGraph();
    }

    /**
     * Calculate the graph
     */
    private synchronized void calculateCharts() {

        // Synchronized with exportTrack because both rewrite gprView. It runs on the TimeOut
        // thread after slider changes, and on the event dispatch thread from the reset button and
        // tab switches.
        LinkedHashMap<GprId, GprTrack> workingGprTrack = fileman.getWorkingGprTrack();

        if ((gprSlider == null) || (gprView == null)) {
            return;
        }

        // Spinners hold whole seconds from the span start, so begin = seconds * 1000 + span start.
        // With the span starting at 08:00:00, a begin spinner of 600 gives 08:10:00. The selection
        // time is stored through setNumOfPoints.
        gprView.setBeginTime(((Integer) spinnerBegin.getValue()) * 1000L + gprSlider.getBeginTime());
        gprView.setEndTime(((Integer) spinnerEnd.getValue()) * 1000L + gprSlider.getBeginTime());
        gprView.setNumOfPoints(((Integer) spinnerSelect.getValue()) * 1000L + gprSlider.getBeginTime());

        // calc charts
        ChartManager cm = ChartManager.getInstance();
        // ChartManager receives the working track map, this window object and the time window in
        // gprView.
        cm.makeCharts(workingGprTrack, this, gprView);

        // draw charts
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            // Swapping chart panels touches Swing components, so it is posted to the event
            // dispatch thread instead of running on the TimeOut thread.
            public void run() {
                updateProfileView();
            }
        });

        // update google earth layer
        updateKmlData();

        // Re-enables the reset button that delayedUpdate disabled while a calculation was pending.
        buttonGraphReset.setEnabled(true);
    }

    /**
     * Get the graph statistics
     */
    public GprStatistic getStatistics() {

        // Returns the statistics ChartManager kept from its last chart calculation. The values
        // therefore match the last window calculated, not necessarily the current spinner values.
        ChartManager cm = ChartManager.getInstance();
        return cm.getGprStatistic();
    }

    /**
     * Compose the track output data
     */
    private synchronized void exportTrack() {

        // Same guard as calculateCharts: there is nothing to export before initProfileView has
        // built gprSlider.
        if ((gprSlider == null) || (gprView == null)) {
            return;
        }

        LinkedHashMap<GprId, GprTrack> workingGprTrack = fileman.getWorkingGprTrack();

        // The window is read from the spinners again here, so an export uses the current controls
        // even if the delayed chart calculation has not run yet. The statistics still come from
        // the last calculation.
        gprView.setBeginTime(((Integer) spinnerBegin.getValue()) * 1000L + gprSlider.getBeginTime());
        gprView.setEndTime(((Integer) spinnerEnd.getValue()) * 1000L + gprSlider.getBeginTime());
        gprView.setNumOfPoints(((Integer) spinnerSelect.getValue()) * 1000L + gprSlider.getBeginTime());

        GprStatistic gpstat = getStatistics();

        TrackProcessor tp = TrackProcessor.getInstance();
        // Hands the working tracks, this window object, fileman, the time window and those
        // statistics to TrackProcessor.
        tp.processTrack(workingGprTrack, this, fileman, gprView, gpstat);
    }

    /**
     * compose a kml color legend in google earth
     *
     */
    private void updateLegend(boolean adaptSpeed) {

        // init actual speedcombo range with max speed found.
        if (adaptSpeed) {

            // With adaptSpeed, finds the largest track type among active, shown tracks and selects
            // the speed preset with that index. The legend text is then built from the selected
            // preset's speed, the slope spinner value and the elevation range of the last
            // statistics.
            LinkedHashMap<GprId, GprTrack> workingGprTrack = fileman.getWorkingGprTrack();
            Iterator it = workingGprTrack.keySet().iterator();

            // Starts at 0, so with no active shown track the first preset is chosen.
            int maxSpd = 0;

            while (it.hasNext()) {

                GprId key = (GprId) it.next();

                if (key.isActive()) {

                    GprTrack gt = workingGprTrack.get(key);

                    if (gt.isShow() && (maxSpd < gt.getTrackType())) {
                        maxSpd = gt.getTrackType();
                    }
                }

            }

            // according to the maximum speed, find the proper preset
            for (int i = 0; i < this.speedOptions.length; i++) {
                // Option ids equal their indexes, so this matches at most once and selects index
                // maxSpd. setSelectedIndex fires the combo's action listener, which runs
                // updateLegend(false) before this call goes on to write the legend text again.
                if (speedOptions[i].id == maxSpd) {
                    settingsSpeedCombo.setSelectedIndex(maxSpd);
                }
            }
        }

        // build legend for google earth
        GprStatistic gpstat = getStatistics();

        // write legend for the base speed selected in settingsSpeedCombo
        settingsLegend.setText(gdp.printKmlLegend(TrackProcessor.speedSymbols, speedOptions[settingsSpeedCombo.getSelectedIndex()].speed,
                TrackProcessor.slopeSymbols, TrackProcessor.heightSymbols,
                getSettingSlope(), gpstat.getElevationMin(), gpstat.getElevationMax()).toString());
    }

    /**
     * The index comes from settingsViewResult, whose entries are TrackProcessor.OUTPUT_TEXT, and
     * is narrowed to short for copyToOutputFile. The value is -1 when nothing is selected.
     */
    private void viewResults(int index) {

        TrackProcessor tp = TrackProcessor.getInstance();
        tp.copyToOutputFile((short) index);
    }

    /**
     * Write track data to a kml file
     */
    private void updateKmlData() {

        // Rewrites the track layer and the marker point from ChartManager's latest data, using the
        // selected altitude mode. It runs after every chart calculation.
        ChartManager cm = ChartManager.getInstance();
        fileman.writeKmlTrack(gdp, cm.getKmlData(), getSettingAltModeString());
        fileman.writeKmlPoint(gdp, cm.getMarkerPosition(), getSettingAltModeString());
    }

    private void updateRegionLabels() {

        // Names the active, shown track under each of the three times in gprView. Later tracks in
        // map order overwrite earlier matches, so where tracks overlap the last one in the map
        // wins. A time covered by no track leaves its label empty.
        LinkedHashMap<GprId, GprTrack> workingGprTrack = fileman.getWorkingGprTrack();
        Iterator it = workingGprTrack.keySet().iterator();

        String descBegin = "";
        String descEnd = "";
        String descSelect = "";

        while (it.hasNext()) {

            GprId key = (GprId) it.next();

            if (key.isActive()) {

                GprTrack gt = workingGprTrack.get(key);

                if (gt.isShow()) {

                    if (gt.inRange(gprView.getBeginTime())) {
                        // A null tag concatenates as the text null, which the next line turns into
                        // unnamed. Location Alps with no track name gives Alps/unnamed.
                        descBegin = gt.getTagLocation() + "/" + gt.getTagTrackname();
                        descBegin = descBegin.replaceAll("null", "unnamed");
                    }
                    if (gt.inRange(gprView.getEndTime())) {
                        descEnd = gt.getTagLocation() + "/" + gt.getTagTrackname();
                        descEnd = descEnd.replaceAll("null", "unnamed");
                    }
                    // gprView's numOfPoints holds the selection time, set in calculateCharts.
                    if (gt.inRange(gprView.getNumOfPoints())) {
                        descSelect = gt.getTagLocation() + "/" + gt.getTagTrackname();
                        descSelect = descSelect.replaceAll("null", "unnamed");
                    }
                }
            }
        }

        labelBeginDescription.setText(descBegin);
        labelEndDescription.setText(descEnd);
        labelSelectDescription.setText(descSelect);
    }

    /**
     * draws all charts from nothing (if resize changes the view) and makes the
     * statistics
     */
    private void updateProfileView() {

        // Puts the current chart panels into graphMap and graphData, sizing each to its container
        // explicitly, and refreshes the statistics text. componentResized calls it again so the
        // panels follow a new size.
        updateRegionLabels();
        ChartManager cm = ChartManager.getInstance();

        Component[] c = graphMap.getComponents();

        // Each container holds only the one chart panel added here, so removing the first child
        // clears the old chart.
        if ((c != null) && (c.length > 0)) {
            graphMap.remove(c[0]);
        }

        // Until ChartManager has built charts, the panels are null and the containers stay empty.
        if (cm.getMapChartPanel() != null) {
            cm.getMapChartPanel().setSize(graphMap.getSize());
            graphMap.add(cm.getMapChartPanel());

            // Redraw
            graphMap.repaint();
        }

        c = graphData.getComponents();

        if ((c != null) && (c.length > 0)) {
            graphData.remove(c[0]);
        }

        if (cm.getDataChartPanel() != null) {
            cm.getDataChartPanel().setSize(graphData.getSize());
            graphData.add(cm.getDataChartPanel());

            // Redraw
            graphData.repaint();
        }

        fillInStatistics(cm.getGprStatistic());
    }

    private void fillInStatistics(GprStatistic gpstat) {

        // The button names the other view, because STATISTIC_TEXT is ordered opposite to the views
        // selected below.
        buttonMoreStatistics.setText(STATISTIC_TEXT[statisticsType]);

        if (statisticsType == 0) {
            statisticsArea.setText(gpstat.toString());
        } else if (statisticsType == 1) {
            statisticsArea.setText(gpstat.toDetailString());
        } else {
            statisticsArea.setText("");
        }

        // reset scroller bars
        statisticsArea.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        // Both calls scroll back to the top-left, so a new statistics text is shown from its
        // start.
        statisticsScroll.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
    }

    /**
     * loads the sections of the track and fills them in a prepared imageicon.
     */
    private void updateSliderGraph() {

        // Paints one strip per active track onto a white 336 by 10 image and sets it as the icon
        // of all three slider labels, so each slider shows where track data exists along its span.
        BufferedImage bi = new BufferedImage(SLIDER_WIDTH, SLIDER_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) bi.getGraphics();

        g.setColor(SLIDER_COLOR_BG);
        g.fillRect(0, 0, SLIDER_WIDTH, SLIDER_HEIGHT);

        LinkedHashMap<GprId, GprTrack> workingGprTrack = fileman.getWorkingGprTrack();
        Iterator it = workingGprTrack.keySet().iterator();

        LinkedList<Long> pos = new LinkedList<Long>();
        int c = 0;

        // Iterate over working tracks
        while (it.hasNext()) {

            GprId key = (GprId) it.next();

            if (key.isActive()) {

                GprTrack gt = workingGprTrack.get(key);
                // The pixel x of a track edge is its offset from the span start, scaled to the
                // image width. With a span of 5,400,000 ms, a track starting 1,800,000 ms in gives
                // 1,800,000 * 336 / 5,400,000 = 112. The span must be non-zero for this long
                // division.
                pos.add((gt.getBeginTime() - gprSlider.getBeginTime()) * SLIDER_WIDTH / gprSlider.getNumOfPoints());
                pos.add((gt.getEndTime() - gprSlider.getBeginTime()) * SLIDER_WIDTH / gprSlider.getNumOfPoints());
                c++;
            }
        }

        // Fills are drawn in a first pass and edges in a second, so a later track's fill cannot
        // paint over an earlier track's edge lines.
        for (int i = 0; i < pos.size(); i += 2) {
            int from = pos.get(i).intValue();
            int to = pos.get(i + 1).intValue();
            g.setColor(SLIDER_COLOR_TRACK);
            g.fillRect(from, 0, to - from, SLIDER_HEIGHT);
        }
        for (int i = 0; i < pos.size(); i += 2) {
            int from = pos.get(i).intValue();
            int to = pos.get(i + 1).intValue();
            // The track number modulo four picks both the colour and the y position, 3 to 6, of
            // the horizontal line, so up to four overlapping tracks stay distinguishable.
            int ln = (i / 2) % SLIDER_COLOR_LINES.length;

            g.setColor(SLIDER_COLOR_LINES[ln]);
            g.drawLine(from, 0, from, SLIDER_HEIGHT);

            // to - 1 keeps the right edge inside the strip. A track ending at the span end gives
            // to = 336 and a line at x = 335, the last pixel column.
            g.drawLine(to - 1, 0, to - 1, SLIDER_HEIGHT);
            g.drawLine(from, ln + 3, to - 1, ln + 3);
        }

        // One ImageIcon serves all three labels, because they share width and span.
        ImageIcon icon = new ImageIcon(bi);
        graphBegin.setIcon(icon);
        graphEnd.setIcon(icon);
        graphSelect.setIcon(icon);
    }

    private void sliderChanged() {

        // Ignores events while initProfileView is rewriting the sliders.
        if (!eventsSliderSpinner) {
            return;
        }

        // Slider values are milliseconds and spinners hold whole seconds, so integer division
        // truncates: a slider at 12,345 sets the spinner to 12. That spinner change runs
        // spinnerChanged, which writes 12,000 back into the slider and fires this method again.
        // The spinner is then already 12, so the chain stops.
        spinnerBegin.setValue(sliderBegin.getValue() / 1000);
        spinnerEnd.setValue(sliderEnd.getValue() / 1000);
        spinnerSelect.setValue(sliderSelect.getValue() / 1000);

        Utils u = Utils.getInstance();

        // Labels show absolute time and date: the span start plus the slider's millisecond offset.
        labelBeginTime.setText(u.getFormattedTime(gprSlider.getBeginTime() + sliderBegin.getValue(), Utils.FORMAT_TIME, true));
        labelSelectTime.setText(u.getFormattedTime(gprSlider.getBeginTime() + sliderSelect.getValue(), Utils.FORMAT_TIME, true));
        labelEndTime.setText(u.getFormattedTime(gprSlider.getBeginTime() + sliderEnd.getValue(), Utils.FORMAT_TIME, true));

        labelBeginDate.setText(u.getFormattedTime(gprSlider.getBeginTime() + sliderBegin.getValue(), Utils.FORMAT_DATE, true));
        labelSelectDate.setText(u.getFormattedTime(gprSlider.getBeginTime() + sliderSelect.getValue(), Utils.FORMAT_DATE, true));
        labelEndDate.setText(u.getFormattedTime(gprSlider.getBeginTime() + sliderEnd.getValue(), Utils.FORMAT_DATE, true));

        // Schedules the chart calculation. Repeated calls during one drag collapse into one timer.
        delayedUpdate();
    }

    private void spinnerChanged() {

        if (!eventsSliderSpinner) {
            return;
        }

        // Converts seconds back to milliseconds. Each setValue that changes a slider fires
        // sliderChanged, which refreshes the labels.
        sliderBegin.setValue(((Integer) spinnerBegin.getValue()) * 1000);
        sliderEnd.setValue(((Integer) spinnerEnd.getValue()) * 1000);
        sliderSelect.setValue(((Integer) spinnerSelect.getValue()) * 1000);

        delayedUpdate();
    }

    /**
     * Moves the selection spinner to an absolute time. The cast applies to the millisecond
     * difference before the division, so a time 90,500 ms after the span start gives 90 seconds.
     * The spinner's change listener then clamps the value and moves the slider.
     */
    public void setSelectToTime(long time) {
        spinnerSelect.setValue((int) (time - gprSlider.getBeginTime()) / 1000);
    }

    /**
     * clamps the spinner values to the valid range.
     */
    public void rangeCheckSpinners() {
        // Clamps all three spinners to the range 0 to the span in whole seconds; with a 5,400,000
        // ms span the upper bound is 5,400. Each corrective setValue fires that spinner's change
        // listener, which calls this method again. The recursion ends once all values are in
        // range.
        if (((Integer) spinnerBegin.getValue()) < 0) {
            spinnerBegin.setValue(0);
        }
        if (((Integer) spinnerEnd.getValue()) < 0) {
            spinnerEnd.setValue(0);
        }
        if (((Integer) spinnerSelect.getValue()) < 0) {
            spinnerSelect.setValue(0);
        }

        // Spinners count whole seconds and numOfPoints holds the range in ms.
        if (((Integer) spinnerBegin.getValue()) > (int) (gprSlider.getNumOfPoints() / 1000)) {
            // Each spinner is bounded separately against the same span. No order between begin and
            // end is enforced here.
            spinnerBegin.setValue((int) (gprSlider.getNumOfPoints() / 1000));
        }
        if (((Integer) spinnerEnd.getValue()) > (int) (gprSlider.getNumOfPoints() / 1000)) {
            spinnerEnd.setValue((int) (gprSlider.getNumOfPoints() / 1000));
        }
        if (((Integer) spinnerSelect.getValue()) > (int) (gprSlider.getNumOfPoints() / 1000)) {
            spinnerSelect.setValue((int) (gprSlider.getNumOfPoints() / 1000));
        }
    }

    /**
     * Reads the current checkbox states into a nine-slot array indexed by the SETTINGS_ constants,
     * so callers can look settings up by constant without holding component references.
     */
    public boolean[] getSettings() {

        boolean[] settings = new boolean[9];

        // graph settings
        settings[UserInterface.SETTINGS_XAXISTOTALORWAYPOINT] = settingXaxisDistance.isSelected();
        // settingXaxisDistance fills the total-or-waypoint slot above, and settingXaxisTime fills
        // the time-or-distance slot.
        settings[UserInterface.SETTINGS_XAXISTIMEORDISTANCE] = settingXaxisTime.isSelected();
        settings[UserInterface.SETTINGS_2NDY_AXIS] = setting2ndYaxis.isSelected();

        // The export checkboxes are created selected and disabled in initComponents, so these
        // slots read true unless other code changes them.
        settings[UserInterface.SETTINGS_EXPORT_TRACK] = settingExportTrack.isSelected();
        settings[UserInterface.SETTINGS_EXPORT_SPEED] = settingExportSpeed.isSelected();
        settings[UserInterface.SETTINGS_EXPORT_SLOPE] = settingExportSlope.isSelected();
        settings[UserInterface.SETTINGS_EXPORT_HEIGHT] = settingExportHeight.isSelected();
        settings[UserInterface.SETTINGS_EXPORT_TIMELINE] = settingExportWaypoints.isSelected();
        settings[UserInterface.SETTINGS_EXPORT_INFO] = settingExportInfo.isSelected();

        return settings;
    }

    /**
     * Return selected data filter value
     */
    public int getSettingFilter() {
        // Index into FirFilter.FILTERS, the array the filter combo was built from.
        return settingsFilterCombo.getSelectedIndex();
    }

    /**
     * Return selected altitude mode value
     */
    public int getSettingAltMode() {
        return settingsAltModeCombo.getSelectedIndex();
    }

    /**
     * Return selected altitude mode string value
     */
    public String getSettingAltModeString() {
        int set = getSettingAltMode();
        // -1 means no selection. Returning null here keeps -1 from being used as an index into
        // ALTITUDE_MODES.
        if (set == -1) {
            return null;
        }

        return TrackProcessor.ALTITUDE_MODES[set];
    }

    /**
     * Return selected slope difference value
     */
    public double getSettingSlope() {
        // The slope spinner holds an Integer, which is unboxed and widened to double.
        return (Integer) settingExportSlopeOfs.getValue();
    }

    /**
     * Writes a KML preview of the selected rows without changing their marks. Show flags are
     * forced on so that requestWaypointsForShow loads their points. The first three comma fields
     * of every waypoint line are collected per track, and the old show flags are restored.
     */
    public void previewTracks() {

        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();
        int[] sels = trackTable.getSelectedRows();

        // saveShow[s] belongs to sels[s], and the restore loop below relies on the same order.
        boolean[] saveShow = new boolean[sels.length];

        // save current view
        for (int s = 0; s < sels.length; s++) {
            GprId gi = (GprId) model.getValueAt(sels[s], 0);
            saveShow[s] = gi.getGt().isShow();
            gi.getGt().setShow(true);
        }

        // update wpts to gt
        requestWaypointsForShow();

        ArrayList<StringBuffer> al = new ArrayList<StringBuffer>();

        // make preview
        for (int s = 0; s < sels.length; s++) {

            GprId gi = (GprId) model.getValueAt(sels[s], 0);

            // Waypoint data is one line per point with comma-separated fields. Each line needs at
            // least three fields, or the indexing below throws.
            String[] arr = gi.getGt().getWaypoints().split("\n");

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arr.length; i++) {

                String[] wp = arr[i].split(",");

                // Keeps fields 0 to 2 only: a line a,b,c,d becomes a,b,c.
                sb.append(wp[0]);
                sb.append(",");
                sb.append(wp[1]);
                sb.append(",");
                sb.append(wp[2]);
                sb.append("\n");
            }

            al.add(sb);
        }

        // restore current view
        for (int s = 0; s < sels.length; s++) {
            GprId gi = (GprId) model.getValueAt(sels[s], 0);
            // Restores the previous show flags. Waypoints loaded for tracks that were hidden stay
            // attached until the next requestWaypointsForShow drops them.
            gi.getGt().setShow(saveShow[s]);
        }

        // write kml file for track preview
        fileman.writeKmlPreview(gdp, al, getSettingAltModeString());
    }

    /**
     * Clears the mark and show flags of every row that has either one set, flags those tracks
     * updated, and refreshes the summary. Rows that are already clear are left untouched.
     */
    private void unmarkAllTracks() {

        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();

        // mark and set track active or inactive
        for (int row = 0; row < model.getRowCount(); row++) {

            GprId id = (GprId) model.getValueAt(row, 0);

            if (id.isActive() || id.getGt().isShow()) {
                id.setActive(false);
                id.getGt().setShow(false);
                // The updated flag makes the summary report Modified and makes saveTrackTable
                // write the lists holding these tracks.
                id.getGt().setUpdated(true);

                setMarkerStringOnActive(id);
            }
        }

        trackTable.repaint();
        updateTrackOverview();
    }

    /**
     * Marks exactly the tracks of the file selected in the file table. All marks are cleared
     * first. Then each track of that file is shown, flagged updated, and its table key set active
     * by identity match.
     */
    private void selectTracksAsFilechosen() {

        DefaultTableModel modelTrack = (DefaultTableModel) trackTable.getModel();

        // The first time through, the track map and table do not exist yet. They are built here,
        // and trackSelectionMark toggles whatever track rows are selected before everything is
        // unmarked below.
        if (fileman.getWorkingGprTrack() == null) {
            refreshTrackTable();
            trackSelectionMark();
        }

        unmarkAllTracks();

        DefaultTableModel modelFile = (DefaultTableModel) fileTable.getModel();
        // Requires a selected file row. Without one, getSelectedRow returns -1 and the model
        // lookup throws for that row.
        GprId fileId = (GprId) modelFile.getValueAt(fileTable.getSelectedRow(), 0);

        GprTrackList gtl = fileId.getGtl();
        for (int n = 0; n < gtl.getTrack().size(); n++) {

            GprTrack gt = gtl.getTrack().get(n);
            gt.setShow(true);
            gt.setUpdated(true);

            for (int row = 0; row < modelTrack.getRowCount(); row++) {
                GprId id = (GprId) modelTrack.getValueAt(row, 0);
                if (id.getGt() == gt) {
                    // Only the active flag is set here. The Mark column text is refreshed by the
                    // next refreshTrackTable, which the switch to tab 1 that follows in
                    // buttonContinueWithSelectActionPerformed triggers.
                    id.setActive(true);
                }
            }
        }

        updateTrackOverview();
    }

    /**
     * Toggles each selected row: active and show flip together, the track is flagged updated, and
     * the marker string follows the new state. The summary then recomputes whether the profile tab
     * may open.
     */
    private void trackSelectionMark() {

        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();
        int[] sels = trackTable.getSelectedRows();

        // mark and set track active or inactive
        for (int i = 0; i < sels.length; i++) {
            GprId id = (GprId) model.getValueAt(sels[i], 0);

            if (id.isActive()) {
                id.setActive(false);
                id.getGt().setShow(false);
            } else {
                id.setActive(true);
                id.getGt().setShow(true);
            }

            // get key data, if changes made, we set the updated flag
            id.getGt().setUpdated(true);

            setMarkerStringOnActive(id);
        }

        trackTable.repaint();
        updateTrackOverview();
    }

    /**
     * Write the track information for the select-tab
     */
    public void updateTrackOverview() {

        // Summarises the shown tracks in the info label and decides whether the profile tab and
        // its Continue button are enabled.
        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();
        long total = 0;
        int count = 0;
        // Extreme sentinels for min and max. With no shown track, tsmax - tsmin overflows from
        // Long.MIN_VALUE - Long.MAX_VALUE to 1, so no time warning is raised and the label shows
        // 0h. A count of 0 still keeps the profile tab disabled.
        long tsmin = Long.MAX_VALUE;
        long tsmax = Long.MIN_VALUE;
        boolean modified = false;

        // loop for waypoint summary
        for (int row = 0; row < model.getRowCount(); row++) {

            GprId key = (GprId) model.getValueAt(row, 0);
            GprTrack gt = key.getGt();

            // Modified considers every row, shown or not.
            if (gt.isUpdated()) {
                modified = true;
            }

            if (gt.isShow()) {
                count++;
                total += gt.getNumOfPoints();

                if (gt.getBeginTime() < tsmin) {
                    tsmin = gt.getBeginTime();
                }
                if (gt.getEndTime() > tsmax) {
                    tsmax = gt.getEndTime();
                }
            }
        }

        String warn = "";
        // Total point count over shown tracks. Above 300,000 the memory warning appears and blocks
        // the profile tab.
        if (total > warningMaxMemory) {
            warn = "MEMORY WARNING<br>";
        }
        // Span from the earliest shown begin to the latest shown end, compared with one week.
        if ((tsmax - tsmin) > warningMaxTime) {
            warn += "TIME WARNING<br>";
        }

        // Hours are whole and truncated, so a 5,400,000 ms span shows 1h.
        labelTracksInfo.setText("<html>Tracks selected: " + count
                + "<br>Waypoints: " + total
                + "<br>Timerange: " + ((tsmax - tsmin) / 1000 / 3600) + "h"
                + "<br>Modified: " + modified
                + "<br><br><b>" + warn + "</b></html>");

        // enable continue if everything is fine, otherwise disable continue
        if (warn.equals("") && (count > 0)) {
            // The profile tab opens only when there are no warnings and at least one shown track.
            buttonContinueToProfile.setEnabled(true);
            tabbedPane.setEnabledAt(2, true);
        } else {
            buttonContinueToProfile.setEnabled(false);
            tabbedPane.setEnabledAt(2, false);
        }
    }

    /**
     * Calculate the charts after a short delay, unless a delay is already running
     */
    public void delayedUpdate() {

        // Drops the request while a timer is pending or a calculation is running.
        if (delayRunning) {
            return;
        }

        // Stays disabled until calculateCharts finishes and enables it again.
        buttonGraphReset.setEnabled(false);
        // The TimeOut constructor sets delayRunning on this thread before the new thread starts,
        // so a second call right after this one already sees the flag.
        new TimeOut(this).start();
    }

    private void setMarkerStringOnActive(GprId key) {

        // # for active and a blank for inactive keys. Callers invoke this after each change of the
        // active flag so the two stay in step.
        if (key.isActive()) {
            key.setString("#");
        } else {
            key.setString(" ");
        }
    }

    /**
     * Runs on every tab change. Tabs are 0 Import, 1 Select, 2 Profile, 3 Options and 4 Database;
     * only the first three have work here.
     */
    private void setTabActive(int activeTab) {

        if (activeTab == 0) {
            // Writing null layers blanks the preview and track KML output when going back to the
            // import tab.
            fileman.writeKmlPreview(gdp, null, getSettingAltModeString());
            fileman.writeKmlTrack(gdp, null, getSettingAltModeString());
        } else if (activeTab == 1) {
            fileman.writeKmlPreview(gdp, null, getSettingAltModeString());
            // Rebuilds the track table from the tracks, then toggles the rows that are still
            // selected, which flags those tracks updated.
            refreshTrackTable();
            trackSelectionMark();
        } else if (activeTab == 2) {

            // coming back from the options tab only needs the charts recalculated
            if (previousTab != 3) {
                // From any tab except Options, the profile view is rebuilt from scratch, because
                // marks may have changed.
                fileman.writeKmlPreview(gdp, null, getSettingAltModeString());
                initProfileView();
                updateProfileView();
            } else {
                // Coming from Options keeps the span and slider positions. The range reset and a
                // direct calculation apply changed options at once.
                ChartManager.getInstance().resetRange();
                calculateCharts();
            }
        }

        previousTab = activeTab;
    }

    // remove surplus blanks and comma's
    private String trimLocationString(String s) {
        // Each replacement runs once, in this order: double spaces become single, spaces around
        // commas go, then up to two trailing and two leading commas are stripped. Example: ' ,
        // Main St , Town,' becomes ',Main St,Town,' after the comma rules, then 'Main St,Town'. A
        // run of four spaces only halves to two, because each pattern is applied once.
        return s.replaceAll("  ", " ")
                .replaceAll(" , ", ",")
                .replaceAll(" ,", ",")
                .replaceAll(", ", ",")
                .replaceAll(",$", "")
                .replaceAll(",$", "")
                .replaceAll("^,", "")
                .replaceAll("^,", "");
    }

    /* name track with the name parts of its source file */
    private void nameTrackAfterFile() {

        // Bound to the n key. For each selected row it clears Location and Trackname when either
        // holds text; otherwise it fills them from the source file name of the track's list. Only
        // table cells change, and saveTrackTable later copies them to the tracks.
        LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();
        int[] sels = trackTable.getSelectedRows();

        for (int s = 0; s < sels.length; s++) {

            GprId gi = (GprId) model.getValueAt(sels[s], 0);

            // if a name is set, clear it, otherwise take the name from the file
            String location = (String) model.getValueAt(sels[s], 5);
            String trackname = (String) model.getValueAt(sels[s], 6);
            // If either name field is set, both are cleared, so pressing n twice on a row
            // alternates between derived and empty names.
            if (((location != null) && !"".equals(location)) || ((trackname != null) && !"".equals(trackname))) {
                location = "";
                trackname = "";
            } else {

                String fn = null;
                Iterator i = workingGprTrackList.keySet().iterator();

                // The break below leaves only the inner loop. The outer loop keeps scanning the
                // remaining lists with fn already set.
                while (i.hasNext()) {

                    GprId key = (GprId) i.next();
                    GprTrackList gtl = workingGprTrackList.get(key);

                    for (int n = 0; n < gtl.getTrack().size(); n++) {

                        GprTrack gt = gtl.getTrack().get(n);

                        if (gt == gi.getGt()) {
                            fn = gtl.getSourceFilename();
                            break;
                        }
                    }
                }

                if (fn != null) {
                    try {
                        // filename parts are separated by '~': location~source~destination
                        String[] parts = fn.replaceAll("_", " ").replaceAll(".nmea", "").split("~");
                        // Underscores became spaces and .nmea matches were removed before
                        // splitting on ~. Alps~Hut_A~Peak.nmea gives location Alps and track name
                        // Hut A -> Peak.
                        location = parts[0];
                        trackname = parts[1] + " -> " + parts[2];
                    } catch (Exception e) {
                        // Fewer than three parts throws ArrayIndexOutOfBoundsException. The raw
                        // file name, underscores included, then becomes the location.
                        location = fn;
                        trackname = "";
                    }
                }
            }

            // Written into the model only. These cells reach the tracks when saveTrackTable runs.
            model.setValueAt(location, sels[s], 5);
            model.setValueAt(trackname, sels[s], 6);
        }

        trackTable.repaint();
    }

    /*
     * Read the address of a coordinate from google maps, retry up to 5 times
     */
    private String getFromGoogleMaps(GpsPoint p) {

        // Asks the Google Maps geocoding URL for the address at a point, up to five times. It
        // pauses one second after each try that fails or finds no address line, and returns an
        // empty string when all five fail. Any exception in a try, including a timeout, just moves
        // on to the next try.
        for (int retry = 0; retry < 5; retry++) {

            try {
                // The coordinates go into the ll query parameter as latitude,longitude.
                URL url = new URL("http://maps.google.com/maps/geo?ll=" + p.getLat() + "," + p.getLon());
                URLConnection conn = url.openConnection();
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2.12) Gecko/20101026 Firefox/3.6");
                conn.setRequestProperty("REFERER", "");
                System.setProperty("http-agent", "");
                // Connect timeout of 3,000 ms for each try.
                conn.setConnectTimeout(3000);

                // Reads the reply in chunks of up to 1,460 chars into one string.
                // Try-with-resources closes the reader.
                char[] cBuf = new char[1460];
                StringBuilder ws = new StringBuilder();
                int bufRead = 0;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                    while ((bufRead = in.read(cBuf)) != -1) {
                        ws.append(cBuf, 0, bufRead);
                    }
                }

                // take the first address line of the answer
                String[] st = ws.toString().split("\n");
                for (int i = 0; i < st.length; i++) {
                    // The pattern matches a whole line of the form "address": "...", and keeps
                    // only the quoted value, so a changed line means the address field was found.
                    // A line "address": "Main St 5, Town", yields Main St 5, Town. Only the first
                    // such line is used.
                    String f = st[i].replaceAll("(\\s)*\"address\": \"(.*)\",(\\s)*", "$2");
                    if (!st[i].equals(f)) {
                        // The address is transliterated and stripped of every character other than
                        // letters, digits, space and / - > , .
                        return changeUmlaute(f);
                    }
                }
            } catch (Exception e) {
            }

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                // Catching InterruptedException clears the thread's interrupt status. After
                // logging, the loop goes on with the next try.
                Logger.getLogger(UserInterface.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return "";
    }

    // parameter setter for settings to avoid misuse of threaded methods
    private void setDelayRunning(boolean running) {
        // Called by TimeOut from two threads: from the caller's thread in its constructor, and
        // from the timer thread when done.
        delayRunning = running;
    }

    /**
     * Shows a one-button warning with the day count. OPTIONS_YESNO_YES is 0, which here selects
     * the Ok button as default.
     */
    void makePaymentPopup(long popup) {

        // create window
        questionWindow(OPTIONS_OK,
                "LansaTix",
                "You are using this program for " + popup + " days now.\nGo to the options page an find out how to support the project!\nThanks!",
                OPTIONS_YESNO_YES, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Same one-button warning form, used when the working directory is invalid.
     */
    void makeAlertPopup() {

        // create window
        questionWindow(OPTIONS_OK,
                "LansaTix",
                "Warning. Your working directory is invalid. Edit or remove 'lansatix.properties'.",
                OPTIONS_YESNO_YES, JOptionPane.WARNING_MESSAGE);
    }

    // open a questionwindow (modal)
    public int questionWindow(Object[] options, String headline, String text, int def, int messtype) {
        // Runs the modal dialog on the event dispatch thread: directly when already there,
        // otherwise through invokeAndWait, which blocks the calling thread until the dialog
        // closes.
        QuestionWindowUpdater u = new QuestionWindowUpdater(options, headline, text, def, messtype, this);
        if (SwingUtilities.isEventDispatchThread()) {
            u.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(u);
            } catch (InvocationTargetException | InterruptedException ex) {
            }
        }
        // If invokeAndWait is interrupted or the dialog code throws, answer keeps its default 0,
        // which is the index of Yes.
        return (u.answer);
    }

    /*
     * Scroll table to reported position
     */
    private void scrollToMarks(JTable table, int min, int max) {
        // The table is the view of a JViewport, so its parent is that viewport.
        JViewport viewport = (JViewport) table.getParent();
        // Mark rows are counted from 1, so min - 1 is the 0-based first marked row. The rectangle
        // is shifted by the view position because JViewport.scrollRectToVisible takes coordinates
        // relative to the viewport.
        Rectangle rect = table.getCellRect(min - 1, 1, true);
        Point pt = viewport.getViewPosition();
        rect.setLocation(rect.x - pt.x, rect.y - pt.y);
        viewport.scrollRectToVisible(rect);

        // scroll down
        rect = table.getCellRect(max, 1, true);
        // The second scroll targets 0-based row max, one past the last mark. For marks 3 to 7, the
        // first scroll goes to index 2 and the second to index 7. When the block is taller than
        // the view, the second scroll decides where the view ends up.
        pt = viewport.getViewPosition();
        rect.setLocation(rect.x - pt.x, rect.y - pt.y);
        viewport.scrollRectToVisible(rect);
    }

    /**
     * Carries the dialog arguments into the event dispatch thread and the chosen index back out.
     * questionWindow reads answer after run has finished.
     */
    private static class QuestionWindowUpdater implements Runnable {

        private Object[] options;
        private String headline;
        private String text;
        private int def;
        private int messtype;
        private UserInterface ui;
        /**
         * Index into options of the clicked button, or -1 when the dialog is closed. It is 0
         * before run has completed.
         */
        public int answer;

        public QuestionWindowUpdater(Object[] options, String headline, String text, int def, int messtype, UserInterface ui) {
            this.options = options;
            this.headline = headline;
            this.text = text;
            this.def = def;
            this.messtype = messtype;
            this.ui = ui;
        }

        @Override
        public void run() {
            // With an options array, the buttons come from that array and options[def] is the
            // default selection, so def must be a valid index.
            answer = JOptionPane.showOptionDialog(ui,
                    text,
                    headline,
                    JOptionPane.YES_NO_OPTION,
                    messtype,
                    null,
                    options,
                    options[def]);
        }
    }

    /**
     * Debounce timer: waits sleepTime, then runs calculateCharts on its own thread and clears the
     * delay flag. As a daemon thread, it does not keep the JVM running if the window closes
     * meanwhile.
     */
    public static class TimeOut extends Thread {

        // time in milliseconds to wait for calculating the charts - needs to be long enough to get rid of the time interpolation in the graphs.
        int sleepTime = 700;
        UserInterface ui;
        Thread threadToInterrupt = null;

        /**
         * Sets the flag here rather than in run, so it is already set when delayedUpdate returns.
         */
        public TimeOut(UserInterface userInterface) {
            ui = userInterface;
            ui.setDelayRunning(true);
            setDaemon(true);
        }

        @Override
        public void run() {

            try {
                // An interrupt only ends the wait early; the calculation still runs.
                sleep(sleepTime);
            } catch (InterruptedException ex) {
            }

            // Runs off the event dispatch thread. calculateCharts itself posts the Swing drawing
            // back to it.
            ui.calculateCharts();
            // Cleared only after the calculation, so control changes made while it runs start no
            // new timer.
            ui.setDelayRunning(false);
        }
    }

    /*
     * Also adds a property changelistener to update the progressbar
     */
    private static class Syncer extends SwingWorker<Void, Void> {

        UserInterface ui;
        ProgressBar bar;
        /**
         * Number of lists to check. It stays 0 until setMax, and while it is 0 displayProgress
         * does nothing.
         */
        int num = 0;
        /**
         * Written on the worker thread and read by the posted runnable, which uses whatever value
         * is current when it runs.
         */
        int prog = 0;

        public Syncer(UserInterface userInterface, ProgressBar progressBar) {
            ui = userInterface;
            bar = progressBar;
        }

        @Override
        public Void doInBackground() {

            // setup progressbar connection to listener here
            addPropertyChangeListener(bar);

            // doInBackground runs on a worker thread, so syncDatabase and the database calls stay
            // off the event dispatch thread. The property-change listener added just before lets
            // the bar follow setProgress.
            ui.syncDatabase(this);
            return null;
        }

        // max for database-checks per obj
        public void setMax(int count) {
            num = count;
        }

        /**
         * Turns a count into a percentage: 3 of 8 lists gives 37.5, truncated to 37. setProgress
         * rejects values outside 0 to 100, so current must not exceed the maximum passed to
         * setMax.
         */
        public void displayProgress(final int current) {

            if (num == 0) {
                return;
            }

            double p = current * 100.0 / num;
            prog = (int) p;

            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setProgress(prog);
                }
            });
        }

        @Override
        public void done() {
            // done runs on the event dispatch thread after doInBackground returns or throws, so
            // the bar is closed in either case.
            bar.close();
        }
    }


    // ========== DATABASE ==========
    /**
     * Sync full working gprlist with database. This should be done in a thread
     * (topmost instance). Gps data (including waypoints) are also synced here.
     */
    private void syncDatabase(Syncer syncer) {

        // Static flag, so only one sync runs at a time across all windows. A second request
        // returns at once without a log line. The flag is checked and set in one step, and it is
        // cleared however the sync ends.
        if (!syncRunning.compareAndSet(false, true)) {
            return;
        }

        try {
            addDatabaseMessage("start sync", true);

            // Read once from the checkbox on the worker thread. With it cleared, the loop only
            // counts lists and reports progress.
            boolean syncTo = settingDbSyncTo.isSelected();

            LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
            Iterator i = workingGprTrackList.keySet().iterator();

            // Progress runs per list. d goes from 1 to the list count, so the last list reports
            // 100.
            syncer.setMax(workingGprTrackList.size());
            syncer.displayProgress(0);

            // check all tracklists
            int c = 0;
            // c counts lists with at least one database change; d counts every list checked.
            int d = 0;
            while (i.hasNext()) {

                d++;
                GprId key = (GprId) i.next();
                GprTrackList gtl = workingGprTrackList.get(key);

                syncer.displayProgress(d);

                // write changes to database
                if (syncTo) {
                    // Full waypoint data is loaded before updateGtl so the database receives the
                    // points. The data stays attached to the tracks afterwards.
                    requestWaypoints(gtl);
                    int updates = database.updateGtl(gtl, this);

                    // display log message if anything besides connectivity status was done
                    if (updates > 0) {
                        // A positive count from updateGtl means data was written. Only then is the
                        // transfer speed logged, formatted with Utils.dec1.
                        c++;
                        addDatabaseMessage("updated '" + gtl.getSourceFilename() + "' (" + Utils.dec1.format(database.getTransferSpeed()) + "kB/s)", true);
                    }
                }
            }

            if (syncTo) {
                addDatabaseMessage("" + c + " updates, " + d + " tracklists checked", true);
            }

            addDatabaseMessage("sync done", true);
        } finally {
            syncRunning.set(false);
        }
    }

    // try to clear umlauts
    private String changeUmlaute(String s) {
         // Spells out German umlauts and ß as two letters, then deletes every character that is
         // not a Unicode letter, a digit, a space or one of / - > , . Accented letters such as é
         // pass through, and the -> separator used in track names survives. Example: Köln Süd!
         // becomes Koeln Sued.
         return s.replaceAll("ö","oe")
                .replaceAll("ä", "ae")
                .replaceAll("ü", "ue")
                .replaceAll("ß", "ss")
                .replaceAll("Ä", "Ae")
                .replaceAll("Ü", "Ue")
                .replaceAll("Ö", "Oe")
                 .replaceAll("[^\\p{L}\\p{N} /\\->,.]","");
     }

    private void debugPrintList() {

        LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
        Iterator i = workingGprTrackList.keySet().iterator();

        System.out.println("workingGprTrackList:");

        int c = 0;

        // Iterate over dirFilesList
        while (i.hasNext()) {

            c++;

            GprId key = (GprId) i.next();
            GprTrackList gtl = workingGprTrackList.get(key);

            System.out.println(" c=" + c + ", " + gtl.toDebug());
        }

        System.out.println();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    // redraw the charts if the profile view gets resized
    @Override
    public void componentResized(ComponentEvent e) {

        // Only the profile tab shows charts. The redraw is posted so it runs after the resize has
        // been laid out and reads the new container sizes.
        int activeTab = tabbedPane.getSelectedIndex();

        if (activeTab == 2) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateProfileView();
                }
            });
        }
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every component. speedOptions must already be filled when this runs, because
        // settingsSpeedCombo takes it as its model further down.
        tabbedPane = new JTabbedPane();
        importPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        fileTable = new JTable();
        buttonDelete = new JButton();
        jSeparator1 = new JSeparator();
        jLabel2 = new JLabel();
        buttonContinueToSelect = new JButton();
        jLabel3 = new JLabel();
        labelWorkdir = new JLabel();
        fileLogScroll = new JScrollPane();
        fileDropLabel = new JLabel();
        buttonExit = new JButton();
        buttonRefreshTable = new JButton();
        buttonOpenImport = new JButton();
        buttonContinueWithSelect = new JButton();
        selectPanel = new JPanel();
        jScrollPane2 = new JScrollPane();
        trackTable = new JTable();
        buttonMark = new JButton();
        buttonContinueToProfile = new JButton();
        buttonPreviewTrack = new JButton();
        buttonRemoveTrack = new JButton();
        buttonNameTracks = new JButton();
        buttonSaveTracklayout = new JButton();
        labelTracksInfo = new JLabel();
        buttonUnmarkAll = new JButton();
        buttonJoinTracks = new JButton();
        profilePanel = new JPanel();
        graphData = new JPanel();
        graphMap = new JPanel();
        selectorsLayerdPane = new JLayeredPane();
        lab1 = new JLabel();
        sliderBegin = new JSlider();
        graphBegin = new JLabel();
        spinnerBegin = new JSpinner();
        lab2 = new JLabel();
        sliderEnd = new JSlider();
        graphEnd = new JLabel();
        spinnerEnd = new JSpinner();
        lab3 = new JLabel();
        sliderSelect = new JSlider();
        graphSelect = new JLabel();
        spinnerSelect = new JSpinner();
        labelSelectTime = new JLabel();
        labelBeginTime = new JLabel();
        labelEndTime = new JLabel();
        labelSelectDate = new JLabel();
        labelBeginDate = new JLabel();
        labelEndDate = new JLabel();
        labelSelectDescription = new JLabel();
        labelBeginDescription = new JLabel();
        labelEndDescription = new JLabel();
        statisticsLayeredPane = new JLayeredPane();
        buttonHidePart = new JButton();
        buttonSetToEnd = new JButton();
        copySelectionToBegin = new JButton();
        jSeparator3 = new JSeparator();
        buttonMoreStatistics = new JButton();
        jLabel1 = new JLabel();
        jLabel4 = new JLabel();
        buttonSplitTrack = new JButton();
        copySelectionToEnd = new JButton();
        buttonSetToStart = new JButton();
        buttonGraphReset = new JButton();
        buttonGraphExport = new JButton();
        statisticsScroll = new JScrollPane();
        statisticsArea = new JTextArea();
        optionsPanel = new JPanel();
        settingXaxisDistance = new JCheckBox();
        jLabel5 = new JLabel();
        settingXaxisTime = new JCheckBox();
        jLabel6 = new JLabel();
        settingExportTrack = new JCheckBox();
        settingExportSpeed = new JCheckBox();
        settingExportSlope = new JCheckBox();
        settingExportWaypoints = new JCheckBox();
        jLabel8 = new JLabel();
        buttonGraphExport_ = new JButton();
        buttonViewResult = new JButton();
        settingsViewResult = new JComboBox<>();
        jLabel9 = new JLabel();
        settingsLegend = new JLabel();
        settingExportSlopeOfs = new JSpinner();
        settingsSpeedCombo = new JComboBox<>();
        jLabel11 = new JLabel();
        settingExportInfo = new JCheckBox();
        jLabel13 = new JLabel();
        settingExportHeight = new JCheckBox();
        settingsFilterCombo = new JComboBox<>();
        jLabel14 = new JLabel();
        settingsAltModeCombo = new JComboBox<>();
        jLabel10 = new JLabel();
        jLabel15 = new JLabel();
        setting2ndYaxis = new JCheckBox();
        jLabel18 = new JLabel();
        databasePanel = new JPanel();
        jLabel16 = new JLabel();
        settingDbSyncTo = new JCheckBox();
        settingDbSyncFrom = new JCheckBox();
        jLabel17 = new JLabel();
        buttonDbSync = new JButton();
        dbLogScroll = new JScrollPane();
        dbLogLabel = new JLabel();

        // Closing the window exits the JVM, while the Exit button only disposes the frame.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });

        tabbedPane.setFont(new Font("Arial", 0, 12)); // NOI18N
        // Every tab change, by click or by setSelectedIndex, goes through tabbedPaneStateChanged
        // into setTabActive.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tabbedPaneStateChanged(evt);
            }
        });

        fileTable.setFont(new Font("Arial", 0, 11)); // NOI18N
        // File table model: six read-only columns, starting with one placeholder row of nulls that
        // refreshFileTable clears. Column 0 declares String but holds GprId keys.
        fileTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null, null}
            },
            new String [] {
                "Filename", "Date", "Start", "End", "Tracks", "Records"
            }
        ) {
            Class[] types = new Class [] {
                String.class, String.class, String.class, String.class, Integer.class, Integer.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // The constructor switches column selection off again and sets single row selection.
        fileTable.setColumnSelectionAllowed(true);
        fileTable.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(fileTable);
        fileTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fileTable.getColumnModel().getColumn(0).setMinWidth(220);
        fileTable.getColumnModel().getColumn(0).setPreferredWidth(220);
        fileTable.getColumnModel().getColumn(1).setMinWidth(70);
        fileTable.getColumnModel().getColumn(1).setPreferredWidth(70);
        fileTable.getColumnModel().getColumn(2).setMinWidth(40);
        fileTable.getColumnModel().getColumn(2).setPreferredWidth(40);
        fileTable.getColumnModel().getColumn(3).setMinWidth(40);
        fileTable.getColumnModel().getColumn(3).setPreferredWidth(40);
        fileTable.getColumnModel().getColumn(4).setMinWidth(25);
        fileTable.getColumnModel().getColumn(4).setPreferredWidth(25);
        fileTable.getColumnModel().getColumn(5).setMinWidth(40);
        fileTable.getColumnModel().getColumn(5).setPreferredWidth(40);

        buttonDelete.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonDelete.setText("Delete file");
        buttonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonDeleteActionPerformed(evt);
            }
        });

        jLabel2.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel2.setText("Working directory:");

        buttonContinueToSelect.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonContinueToSelect.setText("Continue >>");
        buttonContinueToSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonContinueToSelectActionPerformed(evt);
            }
        });

        jLabel3.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel3.setText("Drop NMEA/GPX/CSV/GPR files to import here:");

        labelWorkdir.setText(" ");

        fileLogScroll.setForeground(new Color(255, 255, 255));
        fileLogScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fileLogScroll.setAutoscrolls(true);

        fileDropLabel.setFont(new Font("Arial", 0, 10)); // NOI18N
        fileDropLabel.setVerticalAlignment(SwingConstants.TOP);
        fileDropLabel.setFocusCycleRoot(true);
        fileLogScroll.setViewportView(fileDropLabel);

        buttonExit.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonExit.setText("Exit");
        buttonExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonExitActionPerformed(evt);
            }
        });

        buttonRefreshTable.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonRefreshTable.setText("Update list");
        buttonRefreshTable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonRefreshTableActionPerformed(evt);
            }
        });

        buttonOpenImport.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonOpenImport.setText("Open NMEA");
        buttonOpenImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonOpenImportActionPerformed(evt);
            }
        });

        buttonContinueWithSelect.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonContinueWithSelect.setText("Mark track >>");
        buttonContinueWithSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonContinueWithSelectActionPerformed(evt);
            }
        });

        GroupLayout importPanelLayout = new GroupLayout(importPanel);
        importPanel.setLayout(importPanelLayout);
        importPanelLayout.setHorizontalGroup(
            importPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(importPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(importPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, importPanelLayout.createSequentialGroup()
                        .addGroup(importPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jSeparator1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.LEADING, importPanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(fileLogScroll, GroupLayout.DEFAULT_SIZE, 870, Short.MAX_VALUE))
                            .addComponent(jLabel3, GroupLayout.Alignment.LEADING))
                        .addContainerGap())
                    .addGroup(importPanelLayout.createSequentialGroup()
                        .addGroup(importPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, importPanelLayout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(labelWorkdir))
                            .addGroup(importPanelLayout.createSequentialGroup()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 712, Short.MAX_VALUE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(importPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(buttonDelete, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttonExit, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttonRefreshTable, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttonContinueWithSelect, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttonContinueToSelect, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttonOpenImport, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE))))
                        .addGap(14, 14, 14))))
        );
        importPanelLayout.setVerticalGroup(
            importPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(importPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(fileLogScroll, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addGap(11, 11, 11)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(importPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(labelWorkdir))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(importPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(importPanelLayout.createSequentialGroup()
                        .addComponent(buttonOpenImport)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonContinueToSelect)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonContinueWithSelect)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonDelete)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonRefreshTable)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonExit))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE))
                .addContainerGap())
        );

        tabbedPane.addTab("Import GPS Data", importPanel);

        selectPanel.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                selectPanelFocusGained(evt);
            }
        });

        trackTable.setFont(new Font("Arial", 0, 11)); // NOI18N
        // Track table model: Location, Trackname and Type (columns 5 to 7) are the only editable
        // cells. buttonMarkKeyPressed accepts shortcuts only when the selected column is below 5.
        trackTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null, null, null, null}
            },
            new String [] {
                "Mark", "Date", "Start", "End", "Records", "Location", "Trackname", "Type"
            }
        ) {
            // Mark and Type are Object columns because they hold GprId keys and SpeedOption
            // objects.
            Class[] types = new Class [] {
                Object.class, String.class, String.class, String.class, Integer.class, String.class, String.class, Object.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, true, true, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        trackTable.setColumnSelectionAllowed(true);
        trackTable.getTableHeader().setReorderingAllowed(false);
        // A double click toggles the marks of the selected rows.
        trackTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                trackTableMouseClicked(evt);
            }
        });
        // Keys typed in the table share the Mark button's key handler.
        trackTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                trackTableKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(trackTable);
        trackTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        trackTable.getColumnModel().getColumn(0).setMinWidth(40);
        trackTable.getColumnModel().getColumn(0).setPreferredWidth(40);
        trackTable.getColumnModel().getColumn(1).setMinWidth(65);
        trackTable.getColumnModel().getColumn(1).setPreferredWidth(65);
        trackTable.getColumnModel().getColumn(2).setMinWidth(40);
        trackTable.getColumnModel().getColumn(2).setPreferredWidth(40);
        trackTable.getColumnModel().getColumn(3).setMinWidth(40);
        trackTable.getColumnModel().getColumn(3).setPreferredWidth(40);
        trackTable.getColumnModel().getColumn(4).setMinWidth(35);
        trackTable.getColumnModel().getColumn(4).setPreferredWidth(35);
        trackTable.getColumnModel().getColumn(5).setMinWidth(150);
        trackTable.getColumnModel().getColumn(5).setPreferredWidth(150);
        trackTable.getColumnModel().getColumn(6).setMinWidth(190);
        trackTable.getColumnModel().getColumn(6).setPreferredWidth(190);
        trackTable.getColumnModel().getColumn(7).setMinWidth(70);
        trackTable.getColumnModel().getColumn(7).setPreferredWidth(70);

        buttonMark.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonMark.setText("Toggle selected mark (m)");
        buttonMark.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonMarkActionPerformed(evt);
            }
        });
        buttonMark.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                buttonMarkKeyPressed(evt);
            }
        });

        buttonContinueToProfile.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonContinueToProfile.setText("Continue with marked >>");
        buttonContinueToProfile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonContinueToProfileActionPerformed(evt);
            }
        });

        buttonPreviewTrack.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonPreviewTrack.setText("Preview selected (p)");
        buttonPreviewTrack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonPreviewTrackActionPerformed(evt);
            }
        });

        buttonRemoveTrack.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonRemoveTrack.setText("Remove selected");
        buttonRemoveTrack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonRemoveTrackActionPerformed(evt);
            }
        });

        buttonNameTracks.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonNameTracks.setText("Name selected");
        buttonNameTracks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonNameTracksActionPerformed(evt);
            }
        });

        buttonSaveTracklayout.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonSaveTracklayout.setText("Save Track Layout (s)");
        buttonSaveTracklayout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSaveTracklayoutActionPerformed(evt);
            }
        });

        labelTracksInfo.setFont(new Font("Arial", 0, 10)); // NOI18N
        labelTracksInfo.setVerticalAlignment(SwingConstants.TOP);

        buttonUnmarkAll.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonUnmarkAll.setText("Mark none (c)");
        buttonUnmarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonUnmarkAllActionPerformed(evt);
            }
        });

        buttonJoinTracks.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonJoinTracks.setText("Join selected");
        buttonJoinTracks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonJoinTracksActionPerformed(evt);
            }
        });

        GroupLayout selectPanelLayout = new GroupLayout(selectPanel);
        selectPanel.setLayout(selectPanelLayout);
        selectPanelLayout.setHorizontalGroup(
            selectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, selectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(selectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(labelTracksInfo, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                    .addComponent(buttonMark, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                    .addComponent(buttonUnmarkAll, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                    .addComponent(buttonRemoveTrack, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                    .addComponent(buttonPreviewTrack, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                    .addComponent(buttonNameTracks, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                    .addComponent(buttonSaveTracklayout, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                    .addComponent(buttonContinueToProfile, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
                    .addComponent(buttonJoinTracks, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE))
                .addContainerGap())
        );
        selectPanelLayout.setVerticalGroup(
            selectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(selectPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(selectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 704, Short.MAX_VALUE)
                    .addGroup(selectPanelLayout.createSequentialGroup()
                        .addComponent(buttonMark)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonUnmarkAll)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonPreviewTrack)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonRemoveTrack)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonJoinTracks)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonNameTracks)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonSaveTracklayout)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(buttonContinueToProfile)
                        .addGap(24, 24, 24)
                        .addComponent(labelTracksInfo, GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE)))
                .addContainerGap())
        );

        tabbedPane.addTab("Select Tracks", selectPanel);

        graphData.setBackground(new Color(255, 255, 255));

        GroupLayout graphDataLayout = new GroupLayout(graphData);
        graphData.setLayout(graphDataLayout);
        graphDataLayout.setHorizontalGroup(
            graphDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 880, Short.MAX_VALUE)
        );
        graphDataLayout.setVerticalGroup(
            graphDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 248, Short.MAX_VALUE)
        );

        graphMap.setBackground(new Color(255, 255, 255));

        GroupLayout graphMapLayout = new GroupLayout(graphMap);
        graphMap.setLayout(graphMapLayout);
        graphMapLayout.setHorizontalGroup(
            graphMapLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 429, Short.MAX_VALUE)
        );
        graphMapLayout.setVerticalGroup(
            graphMapLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 450, Short.MAX_VALUE)
        );

        lab1.setFont(new Font("Arial", 1, 11)); // NOI18N
        lab1.setText("Begin time:");
        lab1.setBounds(0, 0, 70, 14);
        selectorsLayerdPane.add(lab1, JLayeredPane.DEFAULT_LAYER);

        // The sliders paint no track and are not opaque, so the strip image in the label placed
        // under each one shows through. The label at x 7 with width 336 lines up with the slider's
        // usable length.
        sliderBegin.setPaintTrack(false);
        sliderBegin.setOpaque(false);
        sliderBegin.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                sliderBeginStateChanged(evt);
            }
        });
        sliderBegin.setBounds(0, 20, 350, 20);
        selectorsLayerdPane.add(sliderBegin, JLayeredPane.DEFAULT_LAYER);

        graphBegin.setBackground(new Color(255, 255, 255));
        graphBegin.setOpaque(true);
        graphBegin.setBounds(7, 30, 336, 10);
        selectorsLayerdPane.add(graphBegin, JLayeredPane.DEFAULT_LAYER);

        spinnerBegin.setFont(new Font("Arial", 0, 11)); // NOI18N
        // The wheel handler subtracts the rotation. Rolling the wheel away from the user gives a
        // negative rotation, which increases the value.
        spinnerBegin.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent evt) {
                spinnerBeginMouseWheelMoved(evt);
            }
        });
        spinnerBegin.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinnerBeginStateChanged(evt);
            }
        });
        spinnerBegin.setBounds(360, 20, 60, 24);
        selectorsLayerdPane.add(spinnerBegin, JLayeredPane.DEFAULT_LAYER);

        lab2.setFont(new Font("Arial", 1, 11)); // NOI18N
        lab2.setText("End time:");
        lab2.setBounds(0, 50, 70, 14);
        selectorsLayerdPane.add(lab2, JLayeredPane.DEFAULT_LAYER);

        sliderEnd.setPaintTrack(false);
        sliderEnd.setOpaque(false);
        sliderEnd.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                sliderEndStateChanged(evt);
            }
        });
        sliderEnd.setBounds(0, 70, 350, 20);
        selectorsLayerdPane.add(sliderEnd, JLayeredPane.DEFAULT_LAYER);

        graphEnd.setBackground(new Color(255, 255, 255));
        graphEnd.setOpaque(true);
        graphEnd.setBounds(7, 80, 336, 10);
        selectorsLayerdPane.add(graphEnd, JLayeredPane.DEFAULT_LAYER);

        spinnerEnd.setFont(new Font("Arial", 0, 11)); // NOI18N
        spinnerEnd.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent evt) {
                spinnerEndMouseWheelMoved(evt);
            }
        });
        spinnerEnd.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinnerEndStateChanged(evt);
            }
        });
        spinnerEnd.setBounds(360, 70, 60, 24);
        selectorsLayerdPane.add(spinnerEnd, JLayeredPane.DEFAULT_LAYER);

        lab3.setFont(new Font("Arial", 1, 11)); // NOI18N
        lab3.setText("Selection:");
        lab3.setBounds(0, 100, 70, 14);
        selectorsLayerdPane.add(lab3, JLayeredPane.DEFAULT_LAYER);

        sliderSelect.setPaintTrack(false);
        sliderSelect.setOpaque(false);
        sliderSelect.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                sliderSelectStateChanged(evt);
            }
        });
        sliderSelect.setBounds(0, 120, 350, 20);
        selectorsLayerdPane.add(sliderSelect, JLayeredPane.DEFAULT_LAYER);

        graphSelect.setBackground(new Color(255, 255, 255));
        graphSelect.setOpaque(true);
        graphSelect.setBounds(7, 130, 336, 10);
        selectorsLayerdPane.add(graphSelect, JLayeredPane.DEFAULT_LAYER);

        spinnerSelect.setFont(new Font("Arial", 0, 11)); // NOI18N
        spinnerSelect.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent evt) {
                spinnerSelectMouseWheelMoved(evt);
            }
        });
        spinnerSelect.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spinnerSelectStateChanged(evt);
            }
        });
        spinnerSelect.setBounds(360, 120, 60, 24);
        selectorsLayerdPane.add(spinnerSelect, JLayeredPane.DEFAULT_LAYER);

        labelSelectTime.setFont(new Font("Arial", 0, 11)); // NOI18N
        labelSelectTime.setHorizontalAlignment(SwingConstants.RIGHT);
        // Placeholder text; initProfileView and sliderChanged replace it with real times.
        labelSelectTime.setText("0:00:00");
        labelSelectTime.setBounds(70, 100, 50, 14);
        selectorsLayerdPane.add(labelSelectTime, JLayeredPane.DEFAULT_LAYER);

        labelBeginTime.setFont(new Font("Arial", 0, 11)); // NOI18N
        labelBeginTime.setHorizontalAlignment(SwingConstants.RIGHT);
        labelBeginTime.setText("0:00:00");
        labelBeginTime.setBounds(70, 0, 50, 14);
        selectorsLayerdPane.add(labelBeginTime, JLayeredPane.DEFAULT_LAYER);

        labelEndTime.setFont(new Font("Arial", 0, 11)); // NOI18N
        labelEndTime.setHorizontalAlignment(SwingConstants.RIGHT);
        labelEndTime.setText("0:00:00");
        labelEndTime.setBounds(70, 50, 50, 14);
        selectorsLayerdPane.add(labelEndTime, JLayeredPane.DEFAULT_LAYER);

        labelSelectDate.setFont(new Font("Arial", 0, 11)); // NOI18N
        labelSelectDate.setHorizontalAlignment(SwingConstants.LEFT);
        labelSelectDate.setText("31.01.1977");
        labelSelectDate.setBounds(140, 100, 70, 14);
        selectorsLayerdPane.add(labelSelectDate, JLayeredPane.DEFAULT_LAYER);

        labelBeginDate.setFont(new Font("Arial", 0, 11)); // NOI18N
        labelBeginDate.setHorizontalAlignment(SwingConstants.LEFT);
        labelBeginDate.setText("31.01.1977");
        labelBeginDate.setBounds(140, 0, 70, 14);
        selectorsLayerdPane.add(labelBeginDate, JLayeredPane.DEFAULT_LAYER);

        labelEndDate.setFont(new Font("Arial", 0, 11)); // NOI18N
        labelEndDate.setHorizontalAlignment(SwingConstants.LEFT);
        labelEndDate.setText("31.01.1977");
        labelEndDate.setBounds(140, 50, 70, 14);
        selectorsLayerdPane.add(labelEndDate, JLayeredPane.DEFAULT_LAYER);

        labelSelectDescription.setFont(new Font("Arial", 0, 10)); // NOI18N
        labelSelectDescription.setHorizontalAlignment(SwingConstants.RIGHT);
        labelSelectDescription.setText("Track");
        labelSelectDescription.setBounds(200, 100, 220, 13);
        selectorsLayerdPane.add(labelSelectDescription, JLayeredPane.DEFAULT_LAYER);

        labelBeginDescription.setFont(new Font("Arial", 0, 10)); // NOI18N
        labelBeginDescription.setHorizontalAlignment(SwingConstants.RIGHT);
        labelBeginDescription.setText("Track");
        labelBeginDescription.setBounds(200, 0, 220, 13);
        selectorsLayerdPane.add(labelBeginDescription, JLayeredPane.DEFAULT_LAYER);

        labelEndDescription.setFont(new Font("Arial", 0, 10)); // NOI18N
        labelEndDescription.setHorizontalAlignment(SwingConstants.RIGHT);
        labelEndDescription.setText("Track");
        labelEndDescription.setBounds(200, 50, 220, 13);
        selectorsLayerdPane.add(labelEndDescription, JLayeredPane.DEFAULT_LAYER);

        buttonHidePart.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonHidePart.setText("Hide Part");
        buttonHidePart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonHidePartActionPerformed(evt);
            }
        });
        // The buttons of the statistics pane use absolute positions inside a JLayeredPane rather
        // than a layout manager.
        buttonHidePart.setBounds(140, 60, 110, 23);
        statisticsLayeredPane.add(buttonHidePart, JLayeredPane.DEFAULT_LAYER);

        buttonSetToEnd.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonSetToEnd.setText("End");
        buttonSetToEnd.setMargin(new Insets(0, 0, 0, 0));
        buttonSetToEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSetToEndActionPerformed(evt);
            }
        });
        buttonSetToEnd.setBounds(70, 90, 50, 23);
        statisticsLayeredPane.add(buttonSetToEnd, JLayeredPane.DEFAULT_LAYER);

        copySelectionToBegin.setFont(new Font("Arial", 0, 11)); // NOI18N
        copySelectionToBegin.setText("Begin = Select");
        copySelectionToBegin.setMargin(new Insets(0, 0, 0, 0));
        copySelectionToBegin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copySelectionToBeginActionPerformed(evt);
            }
        });
        copySelectionToBegin.setBounds(10, 30, 110, 23);
        statisticsLayeredPane.add(copySelectionToBegin, JLayeredPane.DEFAULT_LAYER);

        jSeparator3.setBounds(0, 0, 420, 10);
        statisticsLayeredPane.add(jSeparator3, JLayeredPane.DEFAULT_LAYER);

        buttonMoreStatistics.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonMoreStatistics.setText("More Statistics");
        buttonMoreStatistics.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonMoreStatisticsActionPerformed(evt);
            }
        });
        buttonMoreStatistics.setBounds(310, 90, 110, 23);
        statisticsLayeredPane.add(buttonMoreStatistics, JLayeredPane.DEFAULT_LAYER);

        jLabel1.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel1.setText("Graph Options:");
        jLabel1.setBounds(300, 10, 110, 14);
        statisticsLayeredPane.add(jLabel1, JLayeredPane.DEFAULT_LAYER);

        jLabel4.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel4.setText("Selector Options:");
        jLabel4.setBounds(0, 10, 110, 14);
        statisticsLayeredPane.add(jLabel4, JLayeredPane.DEFAULT_LAYER);

        buttonSplitTrack.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonSplitTrack.setText("Split Track");
        buttonSplitTrack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSplitTrackActionPerformed(evt);
            }
        });
        buttonSplitTrack.setBounds(140, 30, 110, 23);
        statisticsLayeredPane.add(buttonSplitTrack, JLayeredPane.DEFAULT_LAYER);

        copySelectionToEnd.setFont(new Font("Arial", 0, 11)); // NOI18N
        copySelectionToEnd.setText("End = Select");
        copySelectionToEnd.setMargin(new Insets(0, 0, 0, 0));
        copySelectionToEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copySelectionToEndActionPerformed(evt);
            }
        });
        copySelectionToEnd.setBounds(10, 60, 110, 23);
        statisticsLayeredPane.add(copySelectionToEnd, JLayeredPane.DEFAULT_LAYER);

        buttonSetToStart.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonSetToStart.setText("Start");
        buttonSetToStart.setMargin(new Insets(0, 0, 0, 0));
        buttonSetToStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSetToStartActionPerformed(evt);
            }
        });
        buttonSetToStart.setBounds(10, 90, 50, 23);
        statisticsLayeredPane.add(buttonSetToStart, JLayeredPane.DEFAULT_LAYER);

        buttonGraphReset.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonGraphReset.setText("Reset Graph");
        buttonGraphReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonGraphResetActionPerformed(evt);
            }
        });
        buttonGraphReset.setBounds(310, 30, 110, 23);
        statisticsLayeredPane.add(buttonGraphReset, JLayeredPane.DEFAULT_LAYER);

        buttonGraphExport.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonGraphExport.setText("Export Track");
        buttonGraphExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonGraphExportActionPerformed(evt);
            }
        });
        buttonGraphExport.setBounds(310, 60, 110, 23);
        statisticsLayeredPane.add(buttonGraphExport, JLayeredPane.DEFAULT_LAYER);

        statisticsScroll.setFont(new Font("Arial", 0, 10)); // NOI18N

        statisticsArea.setColumns(20);
        statisticsArea.setEditable(false);
        statisticsArea.setFont(new Font("Arial", 0, 11)); // NOI18N
        statisticsArea.setLineWrap(true);
        statisticsArea.setRows(5);
        // fillInStatistics replaces this placeholder after the first calculation.
        statisticsArea.setText("Statistics:");
        statisticsArea.setAutoscrolls(false);
        statisticsArea.setMargin(new Insets(0, 0, 0, 0));
        statisticsArea.setOpaque(false);
        statisticsArea.setSelectedTextColor(new Color(0, 0, 0));
        statisticsArea.setSelectionColor(new Color(0, 204, 0));
        statisticsScroll.setViewportView(statisticsArea);

        GroupLayout profilePanelLayout = new GroupLayout(profilePanel);
        profilePanel.setLayout(profilePanelLayout);
        profilePanelLayout.setHorizontalGroup(
            profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, profilePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(graphData, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, profilePanelLayout.createSequentialGroup()
                        .addGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(selectorsLayerdPane, GroupLayout.PREFERRED_SIZE, 420, GroupLayout.PREFERRED_SIZE)
                            .addComponent(statisticsLayeredPane, GroupLayout.PREFERRED_SIZE, 420, GroupLayout.PREFERRED_SIZE)
                            .addComponent(statisticsScroll, GroupLayout.PREFERRED_SIZE, 420, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(graphMap, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        profilePanelLayout.setVerticalGroup(
            profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, profilePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(profilePanelLayout.createSequentialGroup()
                        .addComponent(selectorsLayerdPane, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addGap(1, 1, 1)
                        .addComponent(statisticsLayeredPane, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(statisticsScroll, GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE))
                    .addComponent(graphMap, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(graphData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        tabbedPane.addTab("Profile Track", profilePanel);

        optionsPanel.setPreferredSize(new Dimension(900, 726));

        settingXaxisDistance.setFont(new Font("Arial", 0, 11)); // NOI18N
        // Selected by default, so getSettings reports the total-or-waypoint slot as true until the
        // user changes it.
        settingXaxisDistance.setSelected(true);
        settingXaxisDistance.setText("x-Axis is total distance (time) instead of waypoint distance (moving time)");
        settingXaxisDistance.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingXaxisDistanceActionPerformed(evt);
            }
        });

        jLabel5.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel5.setText("Plot Options:");

        settingXaxisTime.setFont(new Font("Arial", 0, 11)); // NOI18N
        settingXaxisTime.setText("x-Axis shows time [hours] not distance [km]");
        settingXaxisTime.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingXaxisTimeActionPerformed(evt);
            }
        });

        jLabel6.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel6.setText("KML Export Options:");

        settingExportTrack.setFont(new Font("Arial", 0, 11)); // NOI18N
        settingExportTrack.setSelected(true);
        settingExportTrack.setText("Track");
        // Created selected and disabled, so the user cannot turn the track export off. The same
        // holds for the other export checkboxes below.
        settingExportTrack.setEnabled(false);
        settingExportTrack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingExportTrackActionPerformed(evt);
            }
        });

        settingExportSpeed.setFont(new Font("Arial", 0, 11)); // NOI18N
        settingExportSpeed.setSelected(true);
        settingExportSpeed.setText("Speed");
        settingExportSpeed.setEnabled(false);
        settingExportSpeed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingExportSpeedActionPerformed(evt);
            }
        });

        settingExportSlope.setFont(new Font("Arial", 0, 11)); // NOI18N
        settingExportSlope.setSelected(true);
        settingExportSlope.setText("Slope");
        settingExportSlope.setEnabled(false);
        settingExportSlope.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingExportSlopeActionPerformed(evt);
            }
        });

        settingExportWaypoints.setFont(new Font("Arial", 0, 11)); // NOI18N
        settingExportWaypoints.setSelected(true);
        settingExportWaypoints.setText("Timeline");
        settingExportWaypoints.setEnabled(false);
        settingExportWaypoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingExportWaypointsActionPerformed(evt);
            }
        });

        jLabel8.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel8.setText("Actions:");

        buttonGraphExport_.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonGraphExport_.setText("Export Track");
        buttonGraphExport_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonGraphExport_ActionPerformed(evt);
            }
        });

        buttonViewResult.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonViewResult.setText("View Result");
        buttonViewResult.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonViewResultActionPerformed(evt);
            }
        });

        settingsViewResult.setFont(new Font("Arial", 0, 11)); // NOI18N
        // Picking an entry runs viewResults for it at once, the same as the View Result button.
        settingsViewResult.setModel(new DefaultComboBoxModel<>(TrackProcessor.OUTPUT_TEXT));
        settingsViewResult.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsViewResultActionPerformed(evt);
            }
        });

        jLabel9.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel9.setText("Legend:");

        settingsLegend.setFont(new Font("Arial", 0, 9)); // NOI18N
        settingsLegend.setText("select base speed");
        settingsLegend.setVerticalAlignment(SwingConstants.TOP);

        settingExportSlopeOfs.setFont(new Font("Arial", 0, 11)); // NOI18N
        settingExportSlopeOfs.setRequestFocusEnabled(false);
        // Starts at TrackProcessor.PREDEFINED_SLOPE. getSettingSlope reads it as an Integer.
        settingExportSlopeOfs.setValue(TrackProcessor.PREDEFINED_SLOPE);

        settingsSpeedCombo.setFont(new Font("Arial", 0, 10)); // NOI18N
        // Uses the speedOptions array filled in the constructor before initComponents. The table's
        // Type editor is a separate combo over the same objects.
        settingsSpeedCombo.setModel(new DefaultComboBoxModel<>(speedOptions));
        settingsSpeedCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsSpeedComboActionPerformed(evt);
            }
        });

        jLabel11.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel11.setText("°");

        settingExportInfo.setFont(new Font("Arial", 0, 11)); // NOI18N
        settingExportInfo.setSelected(true);
        settingExportInfo.setText("Info");
        settingExportInfo.setEnabled(false);
        settingExportInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingExportInfoActionPerformed(evt);
            }
        });

        jLabel13.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel13.setText("<html>LansaTix (c) Copyright by Jane Doe<br>Email: jdoe@mail.example<br>https://gps-tool.example/<br>Distributed under GNU General Public License</html>");
        jLabel13.setVerticalAlignment(SwingConstants.BOTTOM);
        jLabel13.setVerticalTextPosition(SwingConstants.BOTTOM);

        settingExportHeight.setFont(new Font("Arial", 0, 11)); // NOI18N
        settingExportHeight.setSelected(true);
        settingExportHeight.setText("Height");
        settingExportHeight.setEnabled(false);
        settingExportHeight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingExportHeightActionPerformed(evt);
            }
        });

        settingsFilterCombo.setFont(new Font("Arial", 0, 10)); // NOI18N
        // Filter names come from FirFilter.FILTERS. getSettingFilter returns the selected index.
        settingsFilterCombo.setModel(new DefaultComboBoxModel<>(FirFilter.FILTERS));
        settingsFilterCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsFilterComboActionPerformed(evt);
            }
        });

        jLabel14.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel14.setText("Data filtering:");

        settingsAltModeCombo.setFont(new Font("Arial", 0, 10)); // NOI18N
        // This is the same array getSettingAltModeString indexes, so index and string stay
        // aligned.
        settingsAltModeCombo.setModel(new DefaultComboBoxModel<>(TrackProcessor.ALTITUDE_MODES));
        settingsAltModeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsAltModeComboActionPerformed(evt);
            }
        });

        jLabel10.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel10.setText("Range:");

        jLabel15.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel15.setText("Alt mode:");

        setting2ndYaxis.setFont(new Font("Arial", 0, 11)); // NOI18N
        setting2ndYaxis.setText("2nd y-Axis shows slope [°] not speed [km/h]");
        setting2ndYaxis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setting2ndYaxisActionPerformed(evt);
            }
        });

        jLabel18.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel18.setText("Base speed:");

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel8)
                    .addComponent(jLabel9)
                    .addComponent(jLabel6)
                    .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 744, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5)
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addComponent(jLabel18)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(settingsSpeedCombo, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                            .addComponent(settingXaxisDistance)
                            .addComponent(settingXaxisTime)
                            .addComponent(setting2ndYaxis)
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addComponent(jLabel14)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(settingsFilterCombo, GroupLayout.PREFERRED_SIZE, 289, GroupLayout.PREFERRED_SIZE))
                            .addComponent(settingExportTrack)
                            .addComponent(settingExportWaypoints)
                            .addComponent(settingExportInfo)
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(settingExportSpeed)
                                    .addGroup(optionsPanelLayout.createSequentialGroup()
                                        .addComponent(settingExportSlope)
                                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jLabel10))
                                    .addGroup(optionsPanelLayout.createSequentialGroup()
                                        .addComponent(settingExportHeight)
                                        .addPreferredGap(ComponentPlacement.RELATED, 31, Short.MAX_VALUE)
                                        .addComponent(jLabel15)))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(optionsPanelLayout.createSequentialGroup()
                                        .addComponent(settingExportSlopeOfs, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabel11))
                                    .addComponent(settingsAltModeCombo, GroupLayout.PREFERRED_SIZE, 195, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(optionsPanelLayout.createSequentialGroup()
                                .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(buttonViewResult, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(buttonGraphExport_, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(settingsViewResult, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                            .addComponent(settingsLegend, GroupLayout.PREFERRED_SIZE, 734, GroupLayout.PREFERRED_SIZE)))
                )
                .addContainerGap(121, Short.MAX_VALUE))
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel5)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(settingXaxisDistance)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(settingXaxisTime)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(setting2ndYaxis)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(settingsFilterCombo, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jLabel6)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(settingExportTrack)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(settingExportSpeed)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(settingExportSlope)
                    .addComponent(settingExportSlopeOfs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11)
                    .addComponent(jLabel10))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(settingExportHeight)
                    .addComponent(settingsAltModeCombo, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel15))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(settingExportWaypoints)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(settingExportInfo)
                .addGap(18, 18, 18)
                .addComponent(jLabel8)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(buttonGraphExport_)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonViewResult)
                    .addComponent(settingsViewResult, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jLabel9)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel18)
                    .addComponent(settingsSpeedCombo, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(settingsLegend, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                .addGap(13, 13, 13)
                .addComponent(jLabel13, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabbedPane.addTab("Options", optionsPanel);

        jLabel16.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel16.setText("Database connection:");

        settingDbSyncTo.setFont(new Font("Arial", 0, 11)); // NOI18N
        // Starts selected. syncDatabase reads this checkbox on every sync.
        settingDbSyncTo.setSelected(true);
        settingDbSyncTo.setText("sync to mysql database");
        settingDbSyncTo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingDbSyncToActionPerformed(evt);
            }
        });

        settingDbSyncFrom.setFont(new Font("Arial", 0, 11)); // NOI18N
        settingDbSyncFrom.setText("sync from mysql database");
        settingDbSyncFrom.setEnabled(false);
        settingDbSyncFrom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingDbSyncFromActionPerformed(evt);
            }
        });

        jLabel17.setFont(new Font("Arial", 1, 11)); // NOI18N
        jLabel17.setText("Actions:");

        buttonDbSync.setFont(new Font("Arial", 0, 11)); // NOI18N
        buttonDbSync.setText("Sync");
        // Starts a Syncer worker with a progress bar.
        buttonDbSync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonDbSyncActionPerformed(evt);
            }
        });

        dbLogScroll.setForeground(new Color(255, 255, 255));
        dbLogScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        dbLogScroll.setAutoscrolls(true);

        dbLogLabel.setFont(new Font("Arial", 0, 10)); // NOI18N
        dbLogLabel.setVerticalAlignment(SwingConstants.TOP);
        dbLogLabel.setFocusCycleRoot(true);
        dbLogScroll.setViewportView(dbLogLabel);

        GroupLayout databasePanelLayout = new GroupLayout(databasePanel);
        databasePanel.setLayout(databasePanelLayout);
        databasePanelLayout.setHorizontalGroup(
            databasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(databasePanelLayout.createSequentialGroup()
                .addGroup(databasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(databasePanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(databasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel16)
                            .addComponent(jLabel17)
                            .addGroup(databasePanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(databasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(settingDbSyncTo)
                                    .addComponent(settingDbSyncFrom)
                                    .addComponent(buttonDbSync, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))))
                    .addGroup(GroupLayout.Alignment.TRAILING, databasePanelLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addComponent(dbLogScroll, GroupLayout.DEFAULT_SIZE, 845, Short.MAX_VALUE)))
                .addContainerGap())
        );
        databasePanelLayout.setVerticalGroup(
            databasePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(databasePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel16)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(settingDbSyncTo)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(settingDbSyncFrom)
                .addGap(18, 18, 18)
                .addComponent(jLabel17)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(buttonDbSync)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(dbLogScroll, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addGap(329, 329, 329))
        );

        tabbedPane.addTab("Database", databasePanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 880, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane)
                .addContainerGap())
        );

        tabbedPane.getAccessibleContext().setAccessibleName("Test");

        // pack sizes the frame to its preferred size. The constructor overrides the bounds
        // afterwards.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formMouseClicked(MouseEvent evt) {//GEN-FIRST:event_formMouseClicked
    }//GEN-LAST:event_formMouseClicked

    private void tabbedPaneStateChanged(ChangeEvent evt) {//GEN-FIRST:event_tabbedPaneStateChanged
        // Every tab change lands here, including those made in code by the Continue buttons.
        int activeTab = tabbedPane.getSelectedIndex();
        setTabActive(activeTab);
    }//GEN-LAST:event_tabbedPaneStateChanged

    private void setting2ndYaxisActionPerformed(ActionEvent evt) {//GEN-FIRST:event_setting2ndYaxisActionPerformed
    }//GEN-LAST:event_setting2ndYaxisActionPerformed

    private void settingsAltModeComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingsAltModeComboActionPerformed
    }//GEN-LAST:event_settingsAltModeComboActionPerformed

    private void settingsFilterComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingsFilterComboActionPerformed
    }//GEN-LAST:event_settingsFilterComboActionPerformed

    private void settingExportHeightActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingExportHeightActionPerformed
    }//GEN-LAST:event_settingExportHeightActionPerformed

    private void settingExportInfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingExportInfoActionPerformed
    }//GEN-LAST:event_settingExportInfoActionPerformed

    private void settingsSpeedComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingsSpeedComboActionPerformed

        // Rebuilds the legend text for the newly selected base speed without changing the
        // selection again.
        updateLegend(false);
    }//GEN-LAST:event_settingsSpeedComboActionPerformed

    private void settingsViewResultActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingsViewResultActionPerformed

        // Selecting an output entry hands its index to viewResults straight away.
        viewResults(settingsViewResult.getSelectedIndex());

    }//GEN-LAST:event_settingsViewResultActionPerformed

    private void buttonViewResultActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonViewResultActionPerformed

        viewResults(settingsViewResult.getSelectedIndex());

    }//GEN-LAST:event_buttonViewResultActionPerformed

    private void buttonGraphExport_ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonGraphExport_ActionPerformed

        // Export runs first, then updateLegend(true) reads the track types and the last
        // statistics, then the chosen result is shown.
        exportTrack();
        updateLegend(true);

        viewResults(settingsViewResult.getSelectedIndex());

    }//GEN-LAST:event_buttonGraphExport_ActionPerformed

    private void settingExportWaypointsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingExportWaypointsActionPerformed
    }//GEN-LAST:event_settingExportWaypointsActionPerformed

    private void settingExportSlopeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingExportSlopeActionPerformed
    }//GEN-LAST:event_settingExportSlopeActionPerformed

    private void settingExportSpeedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingExportSpeedActionPerformed
    }//GEN-LAST:event_settingExportSpeedActionPerformed

    private void settingExportTrackActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingExportTrackActionPerformed
    }//GEN-LAST:event_settingExportTrackActionPerformed

    private void settingXaxisTimeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingXaxisTimeActionPerformed
    }//GEN-LAST:event_settingXaxisTimeActionPerformed

    private void settingXaxisDistanceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingXaxisDistanceActionPerformed
    }//GEN-LAST:event_settingXaxisDistanceActionPerformed

    private void buttonGraphExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonGraphExportActionPerformed

        // Same sequence as the Export Track button on the options tab.
        exportTrack();
        updateLegend(true);

        viewResults(settingsViewResult.getSelectedIndex());
    }//GEN-LAST:event_buttonGraphExportActionPerformed

    private void buttonGraphResetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonGraphResetActionPerformed

        // Discards ChartManager's stored range and recalculates on the event dispatch thread right
        // away, bypassing the delay timer.
        ChartManager.getInstance().resetRange();
        calculateCharts();

    }//GEN-LAST:event_buttonGraphResetActionPerformed

    private void buttonSetToStartActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonSetToStartActionPerformed

        // The spinner change fires rangeCheckSpinners and spinnerChanged, which move the slider
        // and schedule the charts.
        spinnerBegin.setValue(0);

    }//GEN-LAST:event_buttonSetToStartActionPerformed

    private void copySelectionToEndActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copySelectionToEndActionPerformed

        // The (int) cast unboxes the Integer from getValue. The spinner listener then moves the
        // end slider.
        spinnerEnd.setValue((int) spinnerSelect.getValue());

    }//GEN-LAST:event_copySelectionToEndActionPerformed

    /**
     * Splits the first active, shown track that contains the selection time; the flags stop all
     * three loops after one split. Example: a selection spinner of 1,800 with the span starting at
     * 08:00:00 gives pos 08:30:00.
     */
    private void buttonSplitTrackActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonSplitTrackActionPerformed
        // get active tracks
        LinkedHashMap<GprId, GprTrack> workingGprTrack = fileman.getWorkingGprTrack();
        Iterator it = workingGprTrack.keySet().iterator();

        // Absolute selection time in ms: spinner seconds * 1000 plus the span start.
        long pos = (int) spinnerSelect.getValue() * 1000L + gprSlider.getBeginTime();
        boolean splitted = false;

        while (it.hasNext()) {

            GprId key = (GprId) it.next();

            if (key.isActive()) {

                GprTrack gt = workingGprTrack.get(key);

                // Iterator time with track range times
                if ((pos >= gt.getBeginTime()) && (pos <= gt.getEndTime()) && gt.isShow()) {

                    // now find the same gt in all gtl's:
                    LinkedHashMap<GprId, GprTrackList> workingGprTrackList = fileman.getWorkingGprTrackList();
                    Iterator i = workingGprTrackList.keySet().iterator();

                    while (i.hasNext()) {

                        GprId key2 = (GprId) i.next();
                        GprTrackList gtl = workingGprTrackList.get(key2);

                        for (int n = 0; n < gtl.getTrack().size(); n++) {

                            GprTrack gt2 = gtl.getTrack().get(n);

                            if (gt2 == gt) {

                                // splitAtTime changes the list contents, so the track map is
                                // rebuilt and the profile view set up again below.
                                gtl.splitAtTime(gt, pos);
                                splitted = true;
                                break;
                            }
                        }

                        if (splitted) {
                            break;
                        }
                    }
                }
            }

            if (splitted) {
                break;
            }
        }

        // Nothing is rebuilt when the selection lies outside every active, shown track.
        if (splitted) {
            fileman.resetWorkingGprTrack();
            refreshTrackTable();
            initProfileView();
        }
    }//GEN-LAST:event_buttonSplitTrackActionPerformed

    private void buttonMoreStatisticsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonMoreStatisticsActionPerformed

        // enuemrate print views
        statisticsType = (statisticsType + 1) % 2;

        fillInStatistics(ChartManager.getInstance().getGprStatistic());

    }//GEN-LAST:event_buttonMoreStatisticsActionPerformed

    private void copySelectionToBeginActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copySelectionToBeginActionPerformed

        spinnerBegin.setValue((int) spinnerSelect.getValue());

    }//GEN-LAST:event_copySelectionToBeginActionPerformed

    private void buttonSetToEndActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonSetToEndActionPerformed

        // Sets the slider, not the spinner, to the full span in milliseconds. sliderChanged then
        // copies the value, in seconds, to the spinner.
        sliderEnd.setValue((int) gprSlider.getNumOfPoints());

    }//GEN-LAST:event_buttonSetToEndActionPerformed

    /**
     * Unlike split, hides and unmarks every active, shown track that contains the selection time.
     * The tracks are not flagged updated here.
     */
    private void buttonHidePartActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonHidePartActionPerformed

        // get active tracks
        LinkedHashMap<GprId, GprTrack> workingGprTrack = fileman.getWorkingGprTrack();
        Iterator it = workingGprTrack.keySet().iterator();

        long pos = (int) spinnerSelect.getValue() * 1000L + gprSlider.getBeginTime();

        while (it.hasNext()) {

            GprId key = (GprId) it.next();

            if (key.isActive()) {

                GprTrack gt = workingGprTrack.get(key);

                // Iterator time with track range times
                if ((pos >= gt.getBeginTime()) && (pos <= gt.getEndTime()) && gt.isShow()) {
                    gt.setShow(false);
                    key.setActive(false);
                    setMarkerStringOnActive(key);
                }
            }
        }

        // Rebuilds the span and sliders without the hidden tracks. If none remain, the labels show
        // no time.
        initProfileView();
    }//GEN-LAST:event_buttonHidePartActionPerformed

    private void spinnerSelectStateChanged(ChangeEvent evt) {//GEN-FIRST:event_spinnerSelectStateChanged
        // Clamps first, so that spinnerChanged copies in-range values to the sliders.
        rangeCheckSpinners();

        spinnerChanged();
    }//GEN-LAST:event_spinnerSelectStateChanged

    private void spinnerSelectMouseWheelMoved(MouseWheelEvent evt) {//GEN-FIRST:event_spinnerSelectMouseWheelMoved

        // Only clamps. The spinner's own change listener updates the slider and schedules the
        // charts.
        spinnerSelect.setValue((int) spinnerSelect.getValue() - evt.getWheelRotation());
        rangeCheckSpinners();
    }//GEN-LAST:event_spinnerSelectMouseWheelMoved

    private void sliderSelectStateChanged(ChangeEvent evt) {//GEN-FIRST:event_sliderSelectStateChanged
        // All three sliders share sliderChanged, which refreshes every spinner and label, not only
        // this one.
        sliderChanged();
    }//GEN-LAST:event_sliderSelectStateChanged

    private void spinnerEndStateChanged(ChangeEvent evt) {//GEN-FIRST:event_spinnerEndStateChanged
        rangeCheckSpinners();

        spinnerChanged();
    }//GEN-LAST:event_spinnerEndStateChanged

    private void spinnerEndMouseWheelMoved(MouseWheelEvent evt) {//GEN-FIRST:event_spinnerEndMouseWheelMoved

        spinnerEnd.setValue((int) spinnerEnd.getValue() - evt.getWheelRotation());
        rangeCheckSpinners();
    }//GEN-LAST:event_spinnerEndMouseWheelMoved

    private void sliderEndStateChanged(ChangeEvent evt) {//GEN-FIRST:event_sliderEndStateChanged
        sliderChanged();
    }//GEN-LAST:event_sliderEndStateChanged

    private void spinnerBeginStateChanged(ChangeEvent evt) {//GEN-FIRST:event_spinnerBeginStateChanged
        rangeCheckSpinners();

        spinnerChanged();
    }//GEN-LAST:event_spinnerBeginStateChanged

    private void spinnerBeginMouseWheelMoved(MouseWheelEvent evt) {//GEN-FIRST:event_spinnerBeginMouseWheelMoved

        spinnerBegin.setValue((int) spinnerBegin.getValue() - evt.getWheelRotation());
        rangeCheckSpinners();
    }//GEN-LAST:event_spinnerBeginMouseWheelMoved

    private void sliderBeginStateChanged(ChangeEvent evt) {//GEN-FIRST:event_sliderBeginStateChanged
        sliderChanged();
    }//GEN-LAST:event_sliderBeginStateChanged

    private void selectPanelFocusGained(FocusEvent evt) {//GEN-FIRST:event_selectPanelFocusGained
    }//GEN-LAST:event_selectPanelFocusGained

    private void buttonUnmarkAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonUnmarkAllActionPerformed
        unmarkAllTracks();
    }//GEN-LAST:event_buttonUnmarkAllActionPerformed

    private void buttonSaveTracklayoutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonSaveTracklayoutActionPerformed

        // Also reachable with the s key in the track table.
        saveTrackTable();
    }//GEN-LAST:event_buttonSaveTracklayoutActionPerformed

    /* name track with base file location name, and start and end of every track */
    private void buttonNameTracksActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonNameTracksActionPerformed

        // Finds place names for the selected rows through Google Maps. Show flags are forced on to
        // load waypoints, each row is named from the addresses at two of its points, and the show
        // flags are restored. Rows that already have a name are cleared instead, as in
        // nameTrackAfterFile.
        DefaultTableModel model = (DefaultTableModel) trackTable.getModel();
        int[] sels = trackTable.getSelectedRows();

        boolean[] saveShow = new boolean[sels.length];

        // save current view
        for (int s = 0; s < sels.length; s++) {
            GprId gi = (GprId) model.getValueAt(sels[s], 0);
            saveShow[s] = gi.getGt().isShow();
            gi.getGt().setShow(true);
        }

        // update wpts to show, which are not nulled
        requestWaypointsForShow();

        for (int s = 0; s < sels.length; s++) {

            GprId gi = (GprId) model.getValueAt(sels[s], 0);

            // if a name is set, clear it, otherwise read names from googlemaps
            String location = (String) model.getValueAt(sels[s], 5);
            String trackname = (String) model.getValueAt(sels[s], 6);
            if (((location != null) && !"".equals(location)) || ((trackname != null) && !"".equals(trackname))) {
                location = "";
                trackname = "";
            } else {

                // call gmaps with wp coordinate to get location.
                GprTrack gt = gi.getGt();

                // A track whose waypoints could not be loaded gets not found as its location.
                if (gt.getWaypoints() == null) {
                    location = "not found";
                    trackname = "";
                } else {

                    String[] arr = gt.getWaypoints().split("\n");
                    GpsPoint gpsSrc;
                    GpsPoint gpsDest;

                    if (arr.length > 10) {
                        gpsSrc = new GpsPoint(arr[5]); // read coordinates from 6th entry
                        gpsDest = new GpsPoint(arr[arr.length - 5]);
                    } else {
                        gpsSrc = new GpsPoint(arr[0]); // read coordinates from first entry
                        gpsDest = new GpsPoint(arr[arr.length - 1]);
                    }

                    // wait, there are often numbers in the google streetnames, so lets get rid of them and the surplus comma's
                    String loc_source = trimLocationString(getFromGoogleMaps(gpsSrc).replaceAll("[0-9]", ""));
                    String loc_dest = trimLocationString(getFromGoogleMaps(gpsDest).replaceAll("[0-9]", ""));

                    // the common suffix of both addresses from its first comma on becomes the location,
                    // the rest of both addresses becomes the track name
                    try {
                        // find the suffix location name at the ending of the given strings
                        int equal = 0;
                        // Counts how many characters the two addresses share at their ends.
                        while ((equal < loc_source.length())
                                && (equal < loc_dest.length())
                                && (loc_source.charAt(loc_source.length() - 1 - equal)
                                == loc_dest.charAt(loc_dest.length() - 1 - equal))) {
                            equal++;
                        }

                        // Moves the cut to the first comma at or after the start of the shared
                        // suffix. Main St,Town,Country and Park Rd,Town,Country share
                        // ,Town,Country (13 chars). The comma at index 7 gives equal = 20 - 7 - 1
                        // = 12, location Town,Country and, after trimming, track name Main St ->
                        // Park Rd.
                        equal = loc_source.length() - loc_source.indexOf(",", loc_source.length() - equal) - 1;
                        location = trimLocationString(loc_source.substring(loc_source.length() - equal, loc_source.length()));

                        trackname = trimLocationString(loc_source.substring(0, loc_source.length() - equal))
                                + " -> "
                                + trimLocationString(loc_dest.substring(0, loc_dest.length() - equal));
                    } catch (Exception e) {
                        // Any exception while cutting leaves both names empty.
                        location = "";
                        trackname = "";
                    }
                }
            }

            model.setValueAt(location, sels[s], 5);
            model.setValueAt(trackname, sels[s], 6);
        }

        // restore current view
        for (int s = 0; s < sels.length; s++) {
            // Restores the show flags in the same order they were saved.
            GprId gi = (GprId) model.getValueAt(sels[s], 0);
            gi.getGt().setShow(saveShow[s]);
        }

        trackTable.repaint();
    }//GEN-LAST:event_buttonNameTracksActionPerformed

    private void buttonRemoveTrackActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonRemoveTrackActionPerformed

        // create window
        int answer = questionWindow(OPTIONS_YESNO,
                "Delete Track",
                "Really delete selected tracks?",
                OPTIONS_YESNO_YES, JOptionPane.QUESTION_MESSAGE);

        // Only Yes removes. No, or closing the dialog, does nothing.
        if (answer == OPTIONS_YESNO_YES) {
            removeTrack();
        }
    }//GEN-LAST:event_buttonRemoveTrackActionPerformed

    private void buttonPreviewTrackActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonPreviewTrackActionPerformed

        previewTracks();
    }//GEN-LAST:event_buttonPreviewTrackActionPerformed

    private void buttonContinueToProfileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonContinueToProfileActionPerformed

        // Switching tabs runs setTabActive(2), which prepares the profile view.
        tabbedPane.setSelectedIndex(2);
    }//GEN-LAST:event_buttonContinueToProfileActionPerformed

    private void buttonMarkKeyPressed(KeyEvent evt) {//GEN-FIRST:event_buttonMarkKeyPressed

        // Keys typed while a cell editor is open belong to the editor, not to the shortcuts.
        if (trackTable.isEditing()) {
            return;
        }

        // Shortcuts work only while the selected column is below 5, one of the read-only columns.
        // Typing in Location, Trackname or Type starts cell editing instead.
        if (trackTable.getSelectedColumn() < 5) {
            char key = evt.getKeyChar();

            if (key == 'm') {
                trackSelectionMark();
            } else if (key == 'c') {
                unmarkAllTracks();
            } else if (key == '>') {
                tabbedPane.setSelectedIndex(2);
            } else if (key == 's') {
                saveTrackTable();
            } else if (key == 'p') {
                previewTracks();
            } else if (key == 'n') {
                // n names rows from their file names; the Name selected button uses Google Maps
                // instead.
                nameTrackAfterFile();
            }
        }
    }//GEN-LAST:event_buttonMarkKeyPressed

    private void buttonMarkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonMarkActionPerformed

        trackSelectionMark();
    }//GEN-LAST:event_buttonMarkActionPerformed

    private void trackTableKeyPressed(KeyEvent evt) {//GEN-FIRST:event_trackTableKeyPressed
        buttonMarkKeyPressed(evt);
    }//GEN-LAST:event_trackTableKeyPressed

    private void trackTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_trackTableMouseClicked

        int clickCount = evt.getClickCount();

        if (clickCount == 2) {
            trackSelectionMark();
        }
    }//GEN-LAST:event_trackTableMouseClicked

    private void buttonContinueWithSelectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonContinueWithSelectActionPerformed

        // Marks the chosen file's tracks first. The tab switch then runs setTabActive(1), which
        // rebuilds the table with the new marks.
        selectTracksAsFilechosen();
        tabbedPane.setSelectedIndex(1);
    }//GEN-LAST:event_buttonContinueWithSelectActionPerformed

    private void buttonOpenImportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonOpenImportActionPerformed

        //Create a file chooser
        final JFileChooser fc = new JFileChooser();

        //In response to a button click:
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle("Import NMEA file");

        // A null parent centres the dialog on the screen.
        int returnVal = fc.showOpenDialog(null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            File file = fc.getSelectedFile();

            // open progressbar
            ProgressBar bar = new ProgressBar();
            bar.setOpaque(true);

            // The import runs through ImportFileThread with the bar attached, so this handler
            // returns at once.
            ImportFileThread ft = new ImportFileThread(fileman, file, bar, this);
            bar.setImportFileThread(ft);
            ft.execute();
        }
    }//GEN-LAST:event_buttonOpenImportActionPerformed

    private void buttonRefreshTableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonRefreshTableActionPerformed

        // Rescans the working directory through fileman and rebuilds the file table from the
        // result.
        fileman.readWorkingDirectory(null);
        refreshFileTable();
    }//GEN-LAST:event_buttonRefreshTableActionPerformed

    private void buttonExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonExitActionPerformed

        // dispose releases the frame without going through the close operation set in
        // initComponents.
        dispose();
    }//GEN-LAST:event_buttonExitActionPerformed

    private void buttonContinueToSelectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonContinueToSelectActionPerformed

        tabbedPane.setSelectedIndex(1);
    }//GEN-LAST:event_buttonContinueToSelectActionPerformed

    private void buttonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonDeleteActionPerformed

        int answer = questionWindow(OPTIONS_YESNO,
                "Delete File",
                "Really delete the selected file with all tracks inside?",
                OPTIONS_YESNO_YES, JOptionPane.QUESTION_MESSAGE);

        if (answer == OPTIONS_YESNO_YES) {

            int row = fileTable.getSelectedRow();        // Get the selected row of the JTable

            // The question comes first, so with no row selected the user is asked and then nothing
            // happens.
            if (row > -1) {

                DefaultTableModel model = (DefaultTableModel) fileTable.getModel();
                GprId gi = (GprId) model.getValueAt(row, 0);
                // fileman deletes the file behind the key, and the table is rebuilt from the
                // working list afterwards.
                fileman.deleteFile(gi);

                refreshFileTable();
            }
        }
    }//GEN-LAST:event_buttonDeleteActionPerformed

    private void settingDbSyncToActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingDbSyncToActionPerformed
    }//GEN-LAST:event_settingDbSyncToActionPerformed

    private void settingDbSyncFromActionPerformed(ActionEvent evt) {//GEN-FIRST:event_settingDbSyncFromActionPerformed
    }//GEN-LAST:event_settingDbSyncFromActionPerformed

    private void buttonDbSyncActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonDbSyncActionPerformed

        // open progressbar on db sync
        ProgressBar bar = new ProgressBar();
        bar.setOpaque(true);
        // Syncer holds the bar so it can add it as a progress listener and close it in done.
        // execute starts doInBackground on a worker thread.
        SwingWorker<Void, Void> sc = new Syncer(this, bar);
        bar.setWorker(sc);
        sc.execute();
    }//GEN-LAST:event_buttonDbSyncActionPerformed

    private void buttonJoinTracksActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonJoinTracksActionPerformed

        // create window
        int answer = questionWindow(OPTIONS_YESNO,
                "Join Track",
                "Really join selected tracks?",
                OPTIONS_YESNO_YES, JOptionPane.QUESTION_MESSAGE);

        if (answer == OPTIONS_YESNO_YES) {
            // Only Yes runs the join.
            joinTracks();
        }
    }//GEN-LAST:event_buttonJoinTracksActionPerformed

    /**
     * Static. The constructor fills it with the screen size used for centring.
     */
    private static Dimension screenDimension = null;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buttonContinueToProfile;
    private JButton buttonContinueToSelect;
    private JButton buttonContinueWithSelect;
    private JButton buttonDbSync;
    private JButton buttonDelete;
    private JButton buttonExit;
    private JButton buttonGraphExport;
    private JButton buttonGraphExport_;
    private JButton buttonGraphReset;
    private JButton buttonHidePart;
    private JButton buttonJoinTracks;
    private JButton buttonMark;
    private JButton buttonMoreStatistics;
    private JButton buttonNameTracks;
    private JButton buttonOpenImport;
    private JButton buttonPreviewTrack;
    private JButton buttonRefreshTable;
    private JButton buttonRemoveTrack;
    private JButton buttonSaveTracklayout;
    private JButton buttonSetToEnd;
    private JButton buttonSetToStart;
    private JButton buttonSplitTrack;
    private JButton buttonUnmarkAll;
    private JButton buttonViewResult;
    private JButton copySelectionToBegin;
    private JButton copySelectionToEnd;
    private JPanel databasePanel;
    private JLabel dbLogLabel;
    private JScrollPane dbLogScroll;
    private JLabel fileDropLabel;
    private JScrollPane fileLogScroll;
    /**
     * Column 0 holds the GprId keys of the working track lists.
     */
    private JTable fileTable;
    private JLabel graphBegin;
    private JPanel graphData;
    private JLabel graphEnd;
    private JPanel graphMap;
    private JLabel graphSelect;
    private JPanel importPanel;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel lab1;
    private JLabel lab2;
    private JLabel lab3;
    private JLabel labelBeginDate;
    private JLabel labelBeginDescription;
    private JLabel labelBeginTime;
    private JLabel labelEndDate;
    private JLabel labelEndDescription;
    private JLabel labelEndTime;
    private JLabel labelSelectDate;
    private JLabel labelSelectDescription;
    private JLabel labelSelectTime;
    private JLabel labelTracksInfo;
    private JLabel labelWorkdir;
    private JPanel optionsPanel;
    private JPanel profilePanel;
    private JPanel selectPanel;
    private JLayeredPane selectorsLayerdPane;
    private JCheckBox setting2ndYaxis;
    private JCheckBox settingDbSyncFrom;
    private JCheckBox settingDbSyncTo;
    private JCheckBox settingExportHeight;
    private JCheckBox settingExportInfo;
    private JCheckBox settingExportSlope;
    private JSpinner settingExportSlopeOfs;
    private JCheckBox settingExportSpeed;
    private JCheckBox settingExportTrack;
    private JCheckBox settingExportWaypoints;
    private JCheckBox settingXaxisDistance;
    private JCheckBox settingXaxisTime;
    private JComboBox settingsAltModeCombo;
    private JComboBox settingsFilterCombo;
    private JLabel settingsLegend;
    private JComboBox settingsSpeedCombo;
    private JComboBox settingsViewResult;
    /**
     * The sliders count milliseconds from the span start, up to gprSlider's numOfPoints.
     */
    private JSlider sliderBegin;
    private JSlider sliderEnd;
    private JSlider sliderSelect;
    /**
     * The spinners count whole seconds from the same start. sliderChanged and spinnerChanged keep
     * them in step with the sliders.
     */
    private JSpinner spinnerBegin;
    private JSpinner spinnerEnd;
    private JSpinner spinnerSelect;
    private JTextArea statisticsArea;
    private JLayeredPane statisticsLayeredPane;
    private JScrollPane statisticsScroll;
    private JTabbedPane tabbedPane;
    /**
     * Rows hold the GprId keys of the working track map in column 0. Most track actions read their
     * targets from the selected rows.
     */
    private JTable trackTable;
    // End of variables declaration//GEN-END:variables
}
