package lansatix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class FileManager {

    /**
     * Shared instance. The constructor is public too, and pathWorkingDirectory is static, so every
     * instance uses the same path.
     */
    private static FileManager fm = new FileManager();
    private static String pathWorkingDirectory;
    private LinkedHashMap<GprId, GprTrackList> workingGprTrackList;
    private LinkedHashMap<GprId, GprTrack> workingGprTrack;
    private String[] gprfiles;									// contains names of *.gpr files
    private int numTasks;
    private int counterTasks;
    /**
     * Random offset from 0 to 1999 that getCounter adds to its count.
     */
    private int timelessImportTimestamp;        // contains a random number as a timestamp for tracks imported multiple times
    /**
     * Stays true until setPathWorkingDirectory finds a missing path. An existing plain file also
     * counts as valid.
     */
    private boolean workingDirectoryValid = true;

    public static final short MARSHAL_GPRTRACK = 1;		// more constants for Marshalling XML
    public static final short MARSHAL_GPRTRACKLIST = 2;

    public FileManager() {
        workingGprTrackList = new LinkedHashMap<GprId, GprTrackList>();  // initialize the gpr track list
        numTasks = 0;
        Random randomGenerator = new Random();
        timelessImportTimestamp = randomGenerator.nextInt(2000);
    }

    public static FileManager getInstance() {
        return fm;
    }

    public void resetWorkingGprTrackList() {
        workingGprTrackList =
            new LinkedHashMap<GprId, GprTrackList>();  // initialize the gpr track list
    }

    public void setPathWorkingDirectory(String _pathWorkingDirectory) {
        pathWorkingDirectory = _pathWorkingDirectory;
        File dir = new File(pathWorkingDirectory);
        if (dir.exists()) {
            workingDirectoryValid = true;            
        } else {
            workingDirectoryValid = false;
        }
    }

    public String getPathWorkingDirectory() {
        return pathWorkingDirectory;
    }

    public synchronized int getCounter() {
        // Example: with offset 500 the calls return 501, 502, 503, and values only grow within one
        // run.
        counterTasks++;
        return counterTasks + timelessImportTimestamp;
    }

    /**
     * reads all *.gpr files in the current directory and fills the workingGprTrackList
     * @param ll the task list holding a counter for display during reading
     */
    public synchronized void readWorkingDirectory(LoadList ll) {

        // Cleared first, so a directory that cannot be listed leaves an empty list.
        resetWorkingGprTrackList();   // initialize the gpr track list

        File dir = new File(pathWorkingDirectory);


        // only accept *.gpr files
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // The match ignores case here, but readGprFile renames only for a lowercase ".gpr"
                // ending.
                return name.toLowerCase().endsWith(".gpr");
            }
        };
        // list returns null when the path is not a readable directory.
        gprfiles = dir.list(filter);

        if (gprfiles == null) {
            return;
        }

        if (ll != null) {
            ll.setMax(gprfiles.length);
        }

        //
        // read the directory for *.gpr files and process each
        //
        for (int i = 0; i < gprfiles.length; i++) {
            if (ll != null) {
                // Shows the index of the file about to be read, so the last value shown is length
                // - 1.
                ll.displayProgress(i);
            }
            readGprFile(gprfiles[i]);
        }
    }

    /**
     * reads the gprtracklist stored in filename of the working directory.
     * a missing timestamp gets renewed and the gtl is marked as updated.
     *
     * @param filename name of a *.gpr file found in the working directory
     */
    public synchronized GprTrackList readGprTrackList(String filename) {

        GprTrackList gtl =
            (GprTrackList) UnMarshalContent(pathWorkingDirectory + "/" + filename,
                MARSHAL_GPRTRACKLIST);

        if (gtl == null) {
            System.out.println("unmarshalling failed: " + filename);
        }

        // Timestamps 0 and 1 count as missing. The renewed list is flagged as updated.
        if (gtl != null && gtl.getTimeStamp() < 2) {
            gtl.updateTimestamp();
            gtl.setUpdated(true);
        }

        return gtl;
    }

    /**
     * reads a gtl from a file which is NOT in the current working directory
     * 
     * @param filenamepath
     * @return
     */
    public synchronized GprTrackList readExternalGprTrackList(String filenamepath) {

        GprTrackList gtl =
            (GprTrackList) UnMarshalContent(filenamepath,
                MARSHAL_GPRTRACKLIST);

        if (gtl == null) {
            System.out.println("unmarshalling failed: " + filenamepath);
        }

        return gtl;
    }


    /**
     * reads the content of filename and inserts it to a gprtracklist.
     * a gpridentifier is built and the gtl is put
     * into a hashmap with the gpri as key.
     * 
     * @param filename name of the file
     */
    public synchronized void readGprFile(String filename) {

        // delete existing gt if filename is already in workingGprTrackList
        Iterator i = workingGprTrackList.keySet().iterator();
        GprId key;
        while (i.hasNext()) {
            key = (GprId) i.next();
            // At most one entry is removed, and breaking right after removing from the map avoids
            // a ConcurrentModificationException from the iterator. If the reread fails, the old
            // entry stays removed.
            if (filename.equals(key.getKey())) {
                workingGprTrackList.remove(key);
                break;
            }
        }

        GprTrackList gtl = readGprTrackList(filename);
        if (gtl == null) {
            return;
        }

        //
        // if the source filename does not match the file, use the filename without extension
        //
        if (!filename.equals(gtl.getSourceFilename() + ".gpr") &&
            filename.endsWith(".gpr")) {
            // Strips the four characters of ".gpr", so trip.gpr gives the source name trip. A name
            // ending in .GPR keeps the stored source name.
            gtl.setSourceFilename(
                filename.substring(0, filename.length() - 4));
        }

        //
        // free some memory, waypoints get read when track is opened/loaded
        //
        for (int t = 0; t < gtl.getTrack().size(); t++) {
            // Every track in this list has had its waypoints dropped.
            gtl.getTrack().get(t).deleteWaypoints();
        }

        //
        // now place this gtl in the tracklist
        //
        GprId gi = new GprId(gtl, filename);
        gi.setString(filename);
        getWorkingGprTrackList().put(gi, gtl);
    }

    /**
     * reduces the task counter by one
     * @param f
     */
    public synchronized void completeTask(File f) {
        numTasks--;
        if (numTasks == 0) {
        }
    }

    /**
     * increases the task counter by one
     * @param f
     */
    public synchronized void startTask(File f) {
        numTasks++;
    }

    /**
     * reduces the task counter by one for a canceled task
     * @param f
     */
    public synchronized void cancelTask(File f) {
        numTasks--;
    }

    /**
     * returns the current number of tasks (= number of threads running)
     * @return number of tasks
     */
    public synchronized int getNumTasks() {
        return numTasks;
    }

    /**
     * generates and writes the xml file for the given gtl and overwrites
     * older version, if existing by always using same filename
     * @param gtl
     */
    public synchronized void writeGprTrackList(GprTrackList gtl) {

        // The name comes from the source filename, so the same list always overwrites the same
        // file.
        String gprFileName = pathWorkingDirectory + "/" + gtl.getSourceFilename() + ".gpr";
        String xml = MarshalContent(gtl);
        // A failed marshalling was printed by MarshalContent and writes nothing.
        if (xml == null) {
            return;
        }
        // getBytes encodes with the platform default charset.
        writeByteArray(xml.getBytes(), gprFileName);
    }

    /**
     * writes gt to gpr file.
     * 
     * @param gt
     */
    public synchronized void writeGprTrack(GprTrack gt) {

        String gprFileName =
            pathWorkingDirectory + "/" + "temp.gpr";
        // Every call overwrites the single temp.gpr file.
        String xml = MarshalContent(gt);
        if (xml == null) {
            return;
        }
        writeByteArray(xml.getBytes(), gprFileName);
    }

    /**
     * returns an xml string representation of the given gtl
     * @param gtl
     * @return
     */
    public synchronized String getXmlGprTrackList(GprTrackList gtl) {
        return MarshalContent(gtl);
    }


    /**
     * Failures are only printed, so callers cannot tell whether the file was written.
     */
    private void writeByteArray(byte[] data, String filename) {

        File f = new File(filename);

        try (FileOutputStream writer = new FileOutputStream(f)) {
            writer.write(data);
        } catch (FileNotFoundException ex) {
            System.err.println(ex);
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }

    /**********************************************************************************
     * XML management
     **********************************************************************************/
    /**
     * generic method to marshal object types to xml string representations
     * @param obj either gprtrack or gprtracklist
     * @return xml string representation of object
     */
    private String MarshalContent(Object obj) {

        // Returns null for any type other than GprTrack or GprTrackList, and on marshalling
        // errors. A new JAXBContext is built on each call.
        try {
            JAXBContext jaxbContext = null;
            if (obj instanceof GprTrack) {
                jaxbContext = JAXBContext.newInstance(GprTrack.class);
            } else if (obj instanceof GprTrackList) {
                jaxbContext = JAXBContext.newInstance(GprTrackList.class);
            } else {
                return null;
            }
            Marshaller marshaller = jaxbContext.createMarshaller();

            StringWriter writer = new StringWriter();

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(obj, writer);
            return writer.getBuffer().toString();

        } catch (JAXBException ex) {
            System.err.println(ex);
            return null;
        }
    }

    /**
     * reverse marshalling
     * 
     * @param filename
     * @param contentType
     * @return an object, which needs to be typecast according to given contentType
     */
    private Object UnMarshalContent(String filename, int contentType) {

        try {
            File XMLfile = new File(filename);

            // A missing file, an unknown content type and a parse error all yield null, so callers
            // cannot tell them apart.
            if (!XMLfile.exists()) {
                return null;
            }

            JAXBContext jaxbContext = null;
            if (contentType == MARSHAL_GPRTRACK) {
                jaxbContext = JAXBContext.newInstance(GprTrack.class);
            } else if (contentType == MARSHAL_GPRTRACKLIST) {
                jaxbContext = JAXBContext.newInstance(GprTrackList.class);
            } else {
                return null;
            }
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

            // no DTDs or external entities
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);

            try (FileInputStream in = new FileInputStream(XMLfile)) {
                return unmarshaller.unmarshal(xif.createXMLStreamReader(in));
            }

        } catch (JAXBException ex) {
            return null;
        } catch (FileNotFoundException ex) {
            return null;
        } catch (XMLStreamException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }
    }

    /**********************************************************************************
     * getter and setter
     **********************************************************************************/
    public LinkedHashMap<GprId, GprTrackList> getWorkingGprTrackList() {
        return workingGprTrackList;
    }

    /**
     * Raw map type, so keys and values are not checked against GprId and GprTrackList here.
     */
    void setWorkingGprTrackList(LinkedHashMap _workingGprTrackList) {
        workingGprTrackList = _workingGprTrackList;
    }

    /**
     * @return the workingGprTrack
     */
    public LinkedHashMap<GprId, GprTrack> getWorkingGprTrack() {
        return workingGprTrack;
    }

    /**
     * @param _workingGprTrack the workingGprTrack to set
     */
    void setWorkingGprTrack(LinkedHashMap<GprId, GprTrack> _workingGprTrack) {
        workingGprTrack = _workingGprTrack;
    }

    /**
     * this will reset the workingGprTrack. this should only be called when
     * changing directories.
     */
    public void resetWorkingGprTrack() {
        // Afterwards getWorkingGprTrack returns null until a new map is set.
        workingGprTrack = null;
    }

    /**
     * physically deletes the file from the hard drive
     * @param gi
     */
    public synchronized void deleteFile(GprId gi) {
        // The map entry is removed whether or not the file deletion succeeded.
        File f = new File(pathWorkingDirectory + "/" + gi.getKey());
        f.delete();
        getWorkingGprTrackList().remove(gi);
    }

    /**
     * generates the google earth kml file for the track data
     * @param gdp
     */
    public void writeKmlTrack(GpsDataPool gdp, ArrayList<StringBuffer> kmlData, String altMode) {
        File f = new File(pathWorkingDirectory + "/google_track.kml");
        toFile(f, gdp.printKmlTrack(kmlData, "8cff8800", altMode));
    }

    /**
     * generates the google earth kml file for a single point
     * @param gdp
     */
    public void writeKmlPoint(GpsDataPool gdp, GpsPoint p, String altMode) {
        File f = new File(pathWorkingDirectory + "/google_point.kml");
        toFile(f, gdp.printKmlPoint(p, altMode));
    }

    /**
     * generates a google earth kml file as a preview for a track to load
     * @param gdp
     */
    public void writeKmlPreview(GpsDataPool gdp, ArrayList<StringBuffer> kmlData, String altMode) {
        File f = new File(pathWorkingDirectory + "/google_preview.kml");
        toFile(f, gdp.printKmlTrack(kmlData, "997a00f4", altMode));
    }

    /**
     * writes the datalink kml file
     * 
     * @param gdp
     */
    public void writeKmlDatalink(GpsDataPool gdp) {
        File f = new File(pathWorkingDirectory + "/google_link.kml");
        toFile(f, gdp.printKmlDatalink());
    }

    /**
     * copies the dot image used by kml into the working directory, if missing
     */
    public void writeKmlPics() {

        File f = new File(pathWorkingDirectory + "/dot.png");

        // Copied only when missing, so an existing dot.png is never replaced.
        if (!f.exists()) {

            try {

                // A missing resource gives a null stream. That failure and any I/O error are only
                // printed, which can leave a partial file.
                InputStream is =
                    getClass().getClassLoader().getResourceAsStream("images/dot.png");
                DataOutputStream os =
                    new DataOutputStream(new FileOutputStream(f, false));
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                is.close();
                os.close();
            
            } catch (Exception e) {
                System.out.println("writeKmlPics:\n" + e);
            }
            
        }        
    }

    public void toFile(File f, StringBuffer content) {
        try {

            // Replaces the contents of f with the whole buffer, encoded in the platform default
            // charset.
            FileWriter fw = new FileWriter(f);
            fw.write(content.toString());
            fw.flush();
            fw.close();

        } catch (IOException ex) {
            System.out.println("file write error: " + f.getAbsolutePath() + "/" + f.getName());
        }
    }

    public void copyFile(File f1, File f2) {

        // Copies one character at a time through the default charset. Errors are ignored, so f2
        // may be absent or partial.
        try (FileReader in = new FileReader(f1);
            FileWriter out = new FileWriter(f2)) {
            int c;
            while ((c = in.read()) != -1) {
                out.write(c);
            }

        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
    }


    public File createKMZ(int type) {

        // Names derive from OUTPUT_FILENAMES[type]: a name x reads output_x and writes
        // output_x.kmz.
        File fileFrom = new File(getPathWorkingDirectory() + "/output_" + TrackProcessor.OUTPUT_FILENAMES[type]);
        File fileTo = new File(getPathWorkingDirectory() + "/doc.kml");

        File fileZip = new File(getPathWorkingDirectory() + "/output_" + TrackProcessor.OUTPUT_FILENAMES[type] + ".kmz");

        //
        // copy original kml file to temporary doc.kml
        // zip content
        //
        copyFile(fileFrom, fileTo);

        zipFile(fileTo, fileZip);

        return fileZip;
    }


    public void zipFile(File f1, File f2) {

        try {

            // The source is opened first, so a missing source leaves no empty archive.
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(f1));
            ZipOutputStream out =
                new ZipOutputStream(
                new BufferedOutputStream(
                new FileOutputStream(f2)));
            int count;
            byte data[] = new byte[1024];

            // The archive holds exactly one entry named doc.kml, whatever f1 is called.
            out.putNextEntry(new ZipEntry("doc.kml"));
            while ((count = in.read(data, 0, data.length)) != -1) {
                out.write(data, 0, count);
            }

            in.close();
            out.flush();
            // Closing writes the zip directory. Errors are only printed and can leave f2
            // incomplete.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isWorkingDirectoryValid() {
        return workingDirectoryValid;
    }

}
