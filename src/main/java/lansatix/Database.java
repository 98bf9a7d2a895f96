package lansatix;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;

/**
 * this class handles the database connection.
 * this will include opening and updating db entries
 */
public class Database {

    /**
     * Stays null until a connection opens. resetConnection sets it back to null so the next
     * getConnection reopens.
     */
    private Connection connection = null;
    private FileManager fileman;
    private int retry = 0;
    /**
     * True only after the test query on the table returned a row. It is cleared at the start of
     * every open attempt and by resetConnection.
     */
    private boolean dbok = false;
    private String url;
    private String user;
    private String password;
    private String table;
    /**
     * Result of the last updateGtl call, in kb per second.
     */
    private double transferSpeed;

    private GprTrack gprViewAll;         // the view all filter

    private GprStatistic gpStatAll;      // the view all filter

    /**
     * constructor
     *
     * @param url
     * @param user
     * @param password
     * @param table
     * @param fileman
     */
    public Database(String url, String user, String password, String table, FileManager fileman) {

        this.url = url;
        this.user = user;
        this.password = password;
        this.fileman = fileman;
        this.table = table;

        // The time window spans the whole long range, so every track timestamp falls inside it.
        gprViewAll = new GprTrack();
        gprViewAll.setBeginTime(Long.MIN_VALUE);
        gprViewAll.setEndTime(Long.MAX_VALUE);
        gprViewAll.setShow(true);

        gpStatAll = new GprStatistic();
        // Fixed elevation bounds handed to every processTrack call from updateGtl.
        gpStatAll.setElevationMin(0.0);
        gpStatAll.setElevationMax(3000.0);

        openConnection();
        // The counter restarts after the constructor's attempt, so later failures get the full
        // allowance again.
        retry = 0;
    }

    /**
     * returns a connection to the database
     *
     * @return
     */
    public Connection getConnection() {
        // Only a null connection triggers a reopen. A connection whose test query failed is
        // returned as is while isConnected stays false. When the attempt is refused or fails, null
        // is returned and the caller's first statement call throws into its catch block.
        if (connection == null) {
            openConnection();
        }
        return connection;
    }

    /**
     * checks if a valid connection is available
     */
    public boolean isConnected() {
        return dbok;
    }

    /**
     * sets up the connection parameters and tests
     */
    private void openConnection() {
        dbok = false;
    
        // Once the attempt limit is reached, this returns with dbok false and leaves the
        // connection field as it was.
        if (checkRetry()) {
            return;
        }

        // Missing credentials skip the attempt, but the retry counter has already been raised.
        if (url == null || user == null || password == null) {
            return;
        }

        try {
            // Load MM MySQL driver
            Class.forName("com.mysql.jdbc.Driver").newInstance();

            // Create a connection to the database
            connection = DriverManager.getConnection(url, user, password);

            // some test query here
            ResultSet rst = null;
            Statement stmt = null;
            stmt = connection.createStatement();
            // The table name is joined into the SQL text because it cannot be bound as a
            // parameter, so it must be a plain identifier.
            rst = stmt.executeQuery("select count(*) from " + table);

            // A count query returns one row when the table exists, so dbok means the table is
            // reachable.
            if (rst.next()) { dbok = true; }

            rst.close();
            stmt.close();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * determine how many times we tried to connect and if we should give up
     *
     * @return true, if too many attempts, false otherwise
     */
    private boolean checkRetry() {
        // Worked sequence: calls 1 to 11 return false and may connect, and calls 12 to 100 return
        // true. Call 101 drops the counter to 10, so calls 101 and 102 try again before 89 more
        // refusals. A successful read elsewhere sets retry back to 0.
        retry++;
        if (retry > 100) {
            retry = 10;
        }

        if (retry > 11) {
            return true;
        }

        return false;
    }

    /**
     * closes the connection and sets it to NULL so a new connection has to be established
     */
    public void resetConnection() {
        System.out.println("resetConnection called");
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        connection = null;
        dbok = false;
    }

    /**
     * updates the database with given gtl.
     * if a track with same filename and smaller timestamp exists in database
     * it will be overwritten.
     * @param gtl the new track to insert into database
     * @return number of updated records (should be one, if not an error occurred)
     */
    public synchronized int updateGtl(GprTrackList gtl, UserInterface ui) {
    
        // Synchronized because callers share transferSpeed, retry and the connection. Only the
        // first row matching the filename is used, and dbGprId 0 after the query means no row was
        // found.
        ResultSet rst = null;
        PreparedStatement pstmt = null;
        Connection conn = getConnection();

        int dbGprId = 0;
        long dbGprTime = 0;
        int updates = 0;
        long time = System.currentTimeMillis();        
        long bytes = 0;
        transferSpeed = 0.0;

        try {

            // query on Id for current data of database, that means those received from client
            pstmt = conn.prepareStatement("select Id, GprTimeStamp" +
                    " from " + table +
                    " where Filename = ?");
            pstmt.setString(1, gtl.getSourceFilename());

            rst = pstmt.executeQuery();

            if (rst.next()) {
                dbGprId = rst.getInt(1);
                dbGprTime = rst.getLong(2);
                // The attempt counter is cleared only when a matching row is found.
                retry = 0;
            }
            rst.close();
            pstmt.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure drops the connection so the next call reopens it. Nothing is written and
            // 0 is returned.
            resetConnection();
            return 0;
        }

        // avoid overwriting a client track with a newer
        // timestamp by checking the database values.
	if (dbGprTime < gtl.getTimeStamp() || dbGprId == 0) {

            // convert gtl's GprTrack list into a hashmap of tracks based on GprId objects
            LinkedHashMap<GprId, GprTrack> gtlTracks = new LinkedHashMap<GprId, GprTrack>();
            // The title comes from the first track only. With an empty track list it stays null
            // and a null Title is stored.
            String trackName = null;
            GprId gi;
            GprTrack gt;
            for (int n = 0; n < gtl.getTrack().size(); n++) {
                gt = gtl.getTrack().get(n);
                if (trackName == null) {
                    trackName = gt.getTagLocation() + " (" +
                            Utils.getInstance().getFormattedTime(gt.getBeginTime(), Utils.FORMAT_DATE, true) + ")";
                }
                // Keys are labelled part 1, part 2, ... in list order, and LinkedHashMap keeps
                // that order for processTrack.
                gi = new GprId(gt, "part " + (n+1));
                gtlTracks.put(gi, gt);
            }

            // now process the track 
            TrackProcessor tp = TrackProcessor.getInstance();
            tp.processTrack(gtlTracks, ui, fileman, gprViewAll, gpStatAll);

            //
            // first we build the file objects in case there are errors
            //
            File[] kmzFile = new File[TrackProcessor.KMZ_FILES.length];
            // Index i matches the binary parameter order of both statements below, so KMZ_FILES
            // order decides which Kml column receives which file.
            for (int i = 0; i < kmzFile.length; i++) {
                kmzFile[i] = fileman.createKMZ(TrackProcessor.KMZ_FILES[i]);
            }

	    if (dbGprId == 0) {
                try {
                    //
                    // we may have updated a full track from client, but found it missing in database
                    // this should not matter, just insert the track and call this done
                    //
                    pstmt = conn.prepareStatement("insert into " + table +
                            " (Title, Filename, GprTrack, GprTimeStamp, KmlTrack, KmlSpeed, KmlSlope, KmlHeight, KmlTimeline)" +
                            " values (?, ?, ?, ?, ?, ?, ?, ?, ?)");

                    // The insert has nine placeholders and four are set here, so KMZ_FILES must
                    // hold exactly five entries, filling parameters 5 to 9.
                    pstmt.setString(1, trackName);
                    pstmt.setString(2, gtl.getSourceFilename());
                    pstmt.setString(3, fileman.getXmlGprTrackList(gtl));
                    pstmt.setLong(4, gtl.getTimeStamp());

                    // without catching the exception this might cause missing data entries, e.g. null insertions
                    try {
                        for (int i = 0; i < TrackProcessor.KMZ_FILES.length; i++) {
                            pstmt.setBytes(5 + i, Files.readAllBytes(kmzFile[i].toPath()));
                            // bytes counts only files that were bound, and it feeds
                            // transferSpeed.
                            bytes += kmzFile[i].length();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    pstmt.executeUpdate();
                    // Stays 0 if nothing was written, while the caller expects 1.
                    updates = pstmt.getUpdateCount();
                    pstmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    resetConnection();
                    return 0;
                }
                
            } else {
                try {
                    pstmt = conn.prepareStatement("update " + table +
                            " set Title = ?, GprTrack = ?, GprTimeStamp = ?, KmlTrack = ?, KmlSpeed = ?, KmlSlope = ?, KmlHeight = ?, KmlTimeline = ? " +
                            " where Id = ?");

                    // Files take parameters 4 to 3 + KMZ_FILES.length and the Id follows right
                    // after them. For example, with five files the Id is parameter 9.
                    pstmt.setString(1, trackName);
                    pstmt.setString(2, fileman.getXmlGprTrackList(gtl));
                    pstmt.setLong(3, gtl.getTimeStamp());

                    // same as above whether the datasets need exception catching on binary updates
                    try {
                        for (int i = 0; i < TrackProcessor.KMZ_FILES.length; i++) {
                            pstmt.setBytes(4 + i, Files.readAllBytes(kmzFile[i].toPath()));
                            bytes += kmzFile[i].length();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    pstmt.setInt(4 + TrackProcessor.KMZ_FILES.length, dbGprId);

                    pstmt.executeUpdate();
                    updates = pstmt.getUpdateCount();
                    pstmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    resetConnection();
                    return 0;
                }
            }

            // Reached only when the write succeeded. An exception returns earlier and leaves the
            // KMZ files in the working directory.
            for (int i = 0; i < TrackProcessor.KMZ_FILES.length; i++) {
                kmzFile[i].delete();
            }
	}
	
	// Example: 2048 bytes in 500 ms gives 2.0 / 0.5 = 4.0 kb/s. With 0 ms elapsed, double division
	// gives NaN when bytes is 0 and Infinity otherwise.
	transferSpeed = (bytes / 1024.0) / ((System.currentTimeMillis() - time) / 1000.0);	

        return updates;
    }

    /**
     * returns the transfer speed in kb/sec. according to last transaction.
     * @return transfer speed in kb/sec
     */
    public double getTransferSpeed() {
        return transferSpeed;
    }

    // reads the current host site and marks the click path as successful
    public synchronized void temp() {
        
        String clientHostname = "";
        ResultSet rst = null;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        Connection conn = getConnection();

        // A failure in either step is printed and drops the connection.
        try {
            stmt = conn.createStatement();
            rst = stmt.executeQuery("select Hostname, Description, StartURL, Id" +
                " from Site where Id=(select ValueInt from Parameters where Name='CurrentHostId')");

            if (rst.next()) {
                clientHostname = rst.getString(1);
                retry = 0;
            }
            rst.close();
            stmt.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            resetConnection();
            return;
        }

        //
        // second, mark the click path as successful
        //
        try {
            int updates = 0;

            pstmt = conn.prepareStatement("update ClickPath set Success=1 where GameId=? and Target=?");

            pstmt.setInt(1, 0);
            pstmt.setString(2, clientHostname);

            pstmt.executeUpdate();
            updates = pstmt.getUpdateCount();
            pstmt.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            resetConnection();
            return;
        }
        
    }

    @Override
    public String toString() {
        return "database connection";
    }
}
