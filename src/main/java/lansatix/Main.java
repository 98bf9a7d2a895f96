/*
 * Starts the program. It reads the properties file, asking for a working directory and appending
 * it when the file or that key is absent. It then sets up the file manager, the database and the
 * time zone. On the Swing event thread it builds the window, shows the popup or thank-you message
 * chosen by readConfig, reports the database connection and starts the background directory scan
 * with a progress monitor. The settings live in static fields that readConfig fills and main
 * reads, so readConfig must finish before the event-thread task runs. A failed configuration ends
 * the process with status 1.
 */
package lansatix;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JFileChooser;

public class Main {
    private static UserInterface ui;
    private static String CONFIGFILENAME = "lansatix.properties";
    private static String pathWorkingDirectory;
    private static String dbUrl;
    private static String dbUser;
    private static String dbPassword;
    private static String dbTable;
    private static int serverPort;
    private static int timeZone;
    private static FileManager fileman = new FileManager();
    private static Database db = null;
    /**
     * Holds the config file's age in days when that age is over six, 0 when the file is younger,
     * or -1 when the payment key is positive; main chooses its startup popup from this value.
     */
    private static long popup = 0;
    
    public static void main(String[] args) {
        // readConfig may open a directory chooser and append to the properties file; false means
        // no working directory could be set, so the program stops.
        if (!readConfig()) {
            System.exit(1);
        }
        fileman.setPathWorkingDirectory(pathWorkingDirectory);
        // The database is built on the main thread from whatever readConfig set; any database
        // setting missing from the file stays null here.
        db = new Database(dbUrl, dbUser, dbPassword, dbTable, fileman);
        
        Utils.getInstance().setTimeZone(timeZone);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ui = new UserInterface(900,750, fileman, db);
                ui.setVisible(true);
                if (popup > 0) {
                    ui.makePaymentPopup(popup);
                } else if (popup == -1) {
                    ui.addImportMessage("Thanks for supporting this product!", true);
                }
                
                // Only a valid working directory starts the scan. The connection result is
                // reported only when all four database settings are present.
                if (fileman.isWorkingDirectoryValid()) {
                    // start the load file list event, decoupled from GUI
                    if ((dbUrl != null) && (dbUser != null) && (dbPassword != null) && 
                            (dbTable != null) ) {
                        if (db.isConnected()) {
                            ui.addImportMessage("Database connection: successful", true);
                        } else {
                            ui.addImportMessage("Database connection: failed", true);
                        }
                    }
                    ui.addImportMessage("Reading work directory: '" + pathWorkingDirectory + "' ", false);
                    ProgressBar bar = new ProgressBar();
                    bar.setOpaque(true);
                    // The bar and the worker are linked both ways: the bar keeps the worker, and
                    // LoadList registers the bar as its progress listener once it starts.
                    LoadList ll = new LoadList(ui, fileman, bar);
                    bar.setWorker(ll);
                    ll.execute();
                } else {
                    ui.addImportMessage("WARNING! Your working directory is invalid: '" + 
                            pathWorkingDirectory + "'.", true );
                    ui.addImportMessage("Edit or delete your 'lansatix.properties' file and start again!", true);
                    ui.makeAlertPopup();
                }
            }
        });
        
    }

    public static boolean readConfig() {
        Properties pr = new Properties();
        
        try {
            // check age of lansatix.properties
            File cf = new File(CONFIGFILENAME);
            // Milliseconds since the last change, divided down to whole days. A file changed 10
            // days ago sets popup to 10; one changed 6 days ago sets it to 0.
            long age = (System.currentTimeMillis() - cf.lastModified()) / 3600 / 1000 / 24;
            if (age > 6) {
                popup = age;
            } else {
                popup = 0;
            }
            // read lansatix.properties
            try (FileInputStream is = new FileInputStream(cf)) {
                pr.load(is);
            }
        } catch (Exception e) {
            System.out.println("error opening the properties file '" + CONFIGFILENAME + "'");
            // A missing or unreadable file is not fatal: the user picks a directory, it is
            // appended to the file, and the file is read again.
            return defineWorkDirectory();
        }
        
        if (pr.getProperty("workingDirectory") == null) {
            System.out.println("error in properties file: 'workingDirectory' not found");
            return defineWorkDirectory();
        }

        pathWorkingDirectory = pr.getProperty("workingDirectory");
        // Defaults are port 8080 and time zone +2. A value that is not a number throws
        // NumberFormatException out of readConfig, because these lines are outside the try.
        if (pr.getProperty("serverPort") == null) {
            serverPort = 8080;
        } else {
            serverPort = Integer.parseInt(pr.getProperty("serverPort"));
        }
        if (pr.getProperty("timeZone") == null) {
            timeZone = +2;
        } else {
            timeZone = Integer.parseInt(pr.getProperty("timeZone"));
        }
        dbUrl = pr.getProperty("dbUrl");
        dbUser = pr.getProperty("dbUser");
        dbPassword = pr.getProperty("dbPassword");
        dbTable = pr.getProperty("dbTable");
        // An empty dbUrl counts as absent, so main skips the connection message.
        if ("".equals(dbUrl)) {
            dbUrl = null;
        }
        // A positive payment value overrides the age reminder with -1, which main shows as a
        // thank-you message.
        if (pr.getProperty("paypal") != null) {
            int paypal = Integer.parseInt(pr.getProperty("paypal"));
            if (paypal > 0) {
                popup = -1;
            }
        }
        
        return true;
    }
    
    public static boolean defineWorkDirectory() {
        JFileChooser fc = new JFileChooser();          
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle("Choose a working directory.");
        
        int returnVal = fc.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            
            // Properties.load treats a backslash as an escape, so each one is doubled: C:\data is
            // written as C:\\data. A file that is not empty gets a line break first, in case its
            // last line has none.
            String addline = (new File(CONFIGFILENAME).length() > 0 ? "\n" : "") +
                "workingDirectory = " + file.getAbsolutePath().replaceAll("\\\\", "\\\\\\\\");
            try {
                // Append mode keeps every setting already in the file.
                FileOutputStream os = new FileOutputStream(CONFIGFILENAME, true);
                os.write(addline.getBytes());
                os.close();
            } catch (Exception e) {
                return false;
            }
        } else {
            // A cancelled chooser ends the start.
            return false;
        }
        
        // Rereads the file. While workingDirectory is still missing, readConfig opens the chooser
        // again.
        return readConfig();
    }
    
    public void windowClosing(WindowEvent e) {
        quit(0);
    }

    /**
     * Prints a line, then ends the JVM with the given status.
     */
    public static void quit(int exitStatus) {
        System.out.println("exit");
        System.exit(exitStatus);
    }
}
