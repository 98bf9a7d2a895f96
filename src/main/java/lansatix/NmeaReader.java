/*
 * Parses one NMEA sentence at a time. It walks the comma-separated fields by repeatedly cutting
 * the string just after the next comma, and writes position, time, speed, heading, precision,
 * altitude and satellite data into the shared GpsDataPool. decodeNmea returns true once a record
 * is complete, and the static finTrigger decides which sentence completes it: GGA until any RMC
 * arrives, then RMC, and VTG once a VTG has followed an RMC. Parse errors are caught and kept as a
 * message for getErrorMessage, not thrown.
 */
package lansatix;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * NmeaReader decodes NMEA sentences and stores the decoded values in a GpsDataPool.
 */

public class NmeaReader {
	InputStream inputStream;
	InputStreamReader inputSR;
	Thread readerThread;
	String readSentence = "";
    GpsDataPool gdp = null;
    /**
     * Reused UTC calendar for building RMC timestamps; it is cleared before each use.
     */
    GregorianCalendar stamp = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    String errorMessage;
    /**
     * 0 until an RMC arrives, then 1; a VTG after that makes it 2. It never goes back, and being
     * static it is shared by every reader.
     */
    static int finTrigger = 0; // note: only allows one GPS device
	
    public NmeaReader(GpsDataPool _gdp) {
        gdp = _gdp;
    }
    
    /**
     * @return a String containing information about an eventual Exception thrown while parsing a sentence
     */
    public String getErrorMessage() {
        return errorMessage;
    }
    
    /**
     * Decodes a String that contains an NMEA sentence.
     * @param sentence is the NMEA sentence
     * @return Returns true, if all information for a record is decoded, false otherwise.
     */
    public boolean decodeNmea(String sentence) {
        boolean retval = false;
        // Reset on each call, so getErrorMessage only describes the latest sentence.
        errorMessage = null;
        try {
            // inputSentence is a working copy of the input sentence
            String inputSentence;
            // An empty string makes substring throw StringIndexOutOfBoundsException, which the
            // outer handler turns into an error message and a false result.
            inputSentence = sentence.substring(1); // discard the '$'
            int nextComma = 0;
            if (inputSentence.startsWith("GPGSV12")) {
                System.out.println("break");
            }
            // BOD and RTE sentences change nothing and return false.
            if( inputSentence.startsWith("GPBOD") ||
                inputSentence.startsWith("GPRTE") ) {
                // gps unit was in configuration mode
                // ignore those sentences
            } else if (inputSentence.startsWith("GPGLL")) { //Geographic position latitude/longitude
                
                // Six characters remove the five-letter tag and the comma after it.
                inputSentence = inputSentence.substring(6); // discard the identifying tag
                nextComma = inputSentence.indexOf(',');
                // A comma at index 0 means an empty field, which is skipped. If no comma is left,
                // indexOf gives -1 and substring throws, which ends the sentence in the outer
                // handler.
                if (nextComma != 0) {
                    LatOrLon latitude;
                    // The hemisphere letter follows the value's comma. LatOrLon gets false for N
                    // and true for any other letter, including an empty field.
                    if (inputSentence.charAt(nextComma + 1) == 'N') {
                        latitude = new LatOrLon(inputSentence.substring(0,nextComma),false);
                    } else {
                        latitude = new LatOrLon(inputSentence.substring(0,nextComma),true);
                    }
                    gdp.setLat(latitude.getDegrees());
                }
                // Two cuts are needed: one past the value, then one past its hemisphere letter.
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // ignore N / S
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                if (nextComma != 0) {
                    LatOrLon longitude;
                    if (inputSentence.charAt(nextComma + 1) == 'E') {
                        longitude = new LatOrLon(inputSentence.substring(0,nextComma), false);
                    } else {
                        longitude = new LatOrLon(inputSentence.substring(0,nextComma), true);
                    }
                    gdp.setLon(longitude.getDegrees());
                }
            } else if (inputSentence.startsWith("GPRMC")) { //Recommended minimum specific GPS/Transit data
                // The first RMC moves record completion from GGA to RMC.
                if (finTrigger == 0) {
                    finTrigger = 1;
                }
                inputSentence = inputSentence.substring(6); // discard the identifying tag
                nextComma = inputSentence.indexOf(',');                
                boolean gotTime = false;
                int hours = -1;
                int mins  = -1;
                int secs  = -1;
                int millis = -1;
                if (nextComma != 0) {
                    String time = inputSentence.substring(0, nextComma);
                    // hhmmss needs at least six characters. For "123519.25" this gives 12:35:19,
                    // and the ".25" remainder becomes round(0.25 * 1000) = 250 millis.
                    if (time.length() < 6) {
                        throw new NumberFormatException("Invalid time received.");
                    }
                    hours = new Integer(time.substring(0,2));
                    mins  = new Integer(time.substring(2,4));
                    secs  = new Integer(time.substring(4,6));
                    if (time.length() > 6) {
                        // time also contains millis, as a fraction of a second after the point
                        millis  = (int) Math.round(new Double(time.substring(6)) * 1000);
                    } else {
                        millis = 0;
                    }
                    gotTime = true;
                }
                // status
                inputSentence  = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                if (nextComma != 0) {
                    // Any letter other than A or V leaves the stored status unchanged.
                    char statusChar = inputSentence.charAt(0);
                    switch (statusChar) {
                    case 'A': gdp.setStatus(1); // autonomous, normal mode
                              break;
                    case 'V': gdp.setStatus(0); // invalid data
                              break;
                    }
                }                
                // latitude
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                if (nextComma != 0) {
                    LatOrLon latitude;
                    if (inputSentence.charAt(nextComma + 1) == 'N') {
                        latitude = new LatOrLon(inputSentence.substring(0,nextComma),false);
                    } else {
                        latitude = new LatOrLon(inputSentence.substring(0,nextComma),true);
                    }
                    gdp.setLat(latitude.getDegrees());
                }
                // ignore N/S   
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // longitude
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                if (nextComma != 0) {
                    LatOrLon longitude;
                    if (inputSentence.charAt(nextComma + 1) == 'E') {
                        longitude = new LatOrLon(inputSentence.substring(0,nextComma), false);
                    } else {
                        longitude = new LatOrLon(inputSentence.substring(0,nextComma), true);
                    }
                    gdp.setLon(longitude.getDegrees());
                }
                // ignore E/W 
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // no altitude in this sentence
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // speed over ground in knots
                if (nextComma != 0) {
                    String speedString = inputSentence.substring(0, nextComma);
                    // BigDecimal keeps the product exact before the conversion to double. For
                    // example, 10.5 knots gives 19.446 km/h, the same unit VTG stores directly.
                    BigDecimal knotsToMetres = new BigDecimal("1.852"); // 1 knot = 1.852 km/h
                    double speed = new BigDecimal(speedString).multiply(knotsToMetres).doubleValue();                   
                    gdp.setSpeed(speed);
                }
                // true heading
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                if (nextComma != 0) {
                    double heading = new Double(inputSentence.substring(0, nextComma));
                    gdp.setHeading(heading);
                }
                // date now
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                if (nextComma != 0) {
                    String dateNow = inputSentence.substring(0, nextComma);
                    // The date is ddmmyy. The two-digit year is read as 20yy, and the month is
                    // lowered by one because Calendar months count from zero.
                    if (dateNow.length() != 6) {
                        throw new NumberFormatException("Invalid date received.");
                    }
                    int date = new Integer(dateNow.substring(0,2));
                    int month = new Integer(dateNow.substring(2,4));
                    int year = new Integer(dateNow.substring(4,6));
                    // Without a valid time in the same sentence, no timestamp is stored.
                    if (gotTime) { // only set date if time was OK
                        // clear() zeroes every field, including milliseconds, so only the parsed
                        // millis add a sub-second part. The calendar is in UTC, the receiver's
                        // time zone.
                        stamp.clear();
                        stamp.set(year + 2000, month - 1, date, hours, mins, secs);
                        gdp.setTimestamp(stamp.getTimeInMillis() + millis);
                    }
                }
                // Set only after every field has parsed, so any exception leaves the result false.
                if (finTrigger == 1) {
                    retval = true;
                }
            } else if (inputSentence.startsWith("GPRMB")) { // Recommended minimum navigation information
               // ignore  
            } else if (inputSentence.startsWith("GPGGA")) { //Global positioning system fix data
                // GGA fields run: time, latitude, N/S, longitude, E/W, fix quality, satellites
                // used, HDOP, altitude. Each cut below steps over one of them.
                inputSentence = inputSentence.substring(6); // discard the identifying tag
                nextComma = inputSentence.indexOf(',');
                // ignore time
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                if (nextComma != 0) {
                    LatOrLon latitude;
                    if (inputSentence.charAt(nextComma + 1) == 'N') {
                        latitude = new LatOrLon(inputSentence.substring(0,nextComma),false);
                    } else {
                        latitude = new LatOrLon(inputSentence.substring(0,nextComma),true);
                    }
                    gdp.setLat(latitude.getDegrees());
                }
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // ignore N / S
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                if (nextComma != 0) {
                    LatOrLon longitude;
                    if (inputSentence.charAt(nextComma + 1) == 'E') {
                        longitude = new LatOrLon(inputSentence.substring(0,nextComma), false);
                    } else {
                        longitude = new LatOrLon(inputSentence.substring(0,nextComma), true);
                    }
                    gdp.setLon(longitude.getDegrees());
                }
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // ignore E / W
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // ignore Fix Quality
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // satellites used to compute position, parsed but not stored
                if (nextComma != 0) {
                    int satellitesUsed = new Integer(inputSentence.substring(0, nextComma));
                }
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // horizontal Dilution of Precision (HDOP)
                if (nextComma != 0) {
                    double hdop = new Double(inputSentence.substring(0, nextComma));
                    // HDOP is stored as the pool's precision.
                    gdp.setPrecision(hdop);
                }
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // altitude above Sea level
                // ignore M
                if (nextComma != 0) {
                    double altitude = new Double(inputSentence.substring(0, nextComma));
                    gdp.setAltitude(altitude);
                }
                // GGA completes a record only until the first RMC arrives.
                if (finTrigger == 0) {
                    retval = true;
                }
            } else if (inputSentence.startsWith("GPGSA")) { //GPS DOP and active satellites
                inputSentence = inputSentence.substring(6); // discard the identifying tag
                nextComma = inputSentence.indexOf(',');
                // mode : {a=Automatic, m=manual}, ignore
                inputSentence = inputSentence.substring(nextComma+1);
                // After this search, nextComma points past the fix-type field, so the loop's first
                // cut skips that field.
                nextComma = inputSentence.indexOf(',');
                // fix type : 1 = no fix; 2=2D fix; 3=3D fix, ignore
                for (int i= 0; i<12; i++) { // 0..11
                    inputSentence = inputSentence.substring(nextComma+1);
                    nextComma = inputSentence.indexOf(',');                
                    if (nextComma != 0) {
                        gdp.setSatID(i, inputSentence.substring(0, nextComma));
                    } else {
                        // no satellite used
                        gdp.setSatID(i,"");
                    }
                }
                // In the NMEA layout the first two values after the IDs are PDOP and HDOP; VDOP is
                // not read. An empty value leaves the old one in place.
                for (int i = 0; i < 2; i++) {  // 0..1
                    inputSentence = inputSentence.substring(nextComma+1);
                    nextComma = inputSentence.indexOf(',');                
                    if (nextComma != 0) {
                        double pd = new Double(inputSentence.substring(0, nextComma));
                        gdp.setDop(i, pd);
                    }
                }
            } else if (inputSentence.startsWith("GPGSV")) { //Detailed satellites data
                inputSentence = inputSentence.substring(6); // discard the identifying tag
                nextComma = inputSentence.indexOf(',');
                // These three fields are the total message count, this message's number and the
                // number of satellites in view; an empty one throws NumberFormatException.
                int total = new Integer(inputSentence.substring(0, nextComma));
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                int num = new Integer(inputSentence.substring(0, nextComma));
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                int sumsat = new Integer(inputSentence.substring(0, nextComma));
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                String satID;
                if (nextComma == 0) {
                    satID = "";
                } else {
                    satID = inputSentence.substring(0, nextComma);
                }
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // Only the first satellite block of the message is read. An empty elevation,
                // azimuth or SNR field fails Integer parsing and is stored as 0.
                int elev;
                try {
                     elev =  new Integer(inputSentence.substring(0, nextComma));
                } catch (NumberFormatException ex) {
                    elev = 0;
                }
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                int azi;
                try {
                    azi =  new Integer(inputSentence.substring(0, nextComma));
                } catch (NumberFormatException ex) {
                    azi = 0;
                }
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                int snr;
                try {
                    snr =  new Integer(inputSentence.substring(0, nextComma));
                } catch (NumberFormatException ex) {
                    snr = 0;
                }
                // The message number is checked against the pool's ID length. For example, message
                // 3 is stored only when that length is at least 3; otherwise nothing is stored and
                // the error message is set.
                if ((num - 1) < gdp.getSatIdLength()) {
                    gdp.setSatInfo(total, num, satID, elev, azi, snr, sumsat);
                } else {
                    errorMessage = "Invalid satellite ID";
                }
                // ignore checksum
            } else if (inputSentence.startsWith("GPVTG")) {
                // A VTG after an RMC moves record completion to VTG.
                if (finTrigger == 1) {
                    finTrigger = 2;
                }                
                inputSentence = inputSentence.substring(6); // discard the identifying tag
                nextComma = inputSentence.indexOf(',');
                // The first field is the true track, stored as the heading. The following cuts
                // skip T, the magnetic track, M, the knots speed and N, reaching the km/h speed.
                double heading = new Double (inputSentence.substring(0, nextComma));                
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // ignore T
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // ignore magnetic ?
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // ignore M
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // ignore Knots
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // ignore N
                inputSentence = inputSentence.substring(nextComma+1);
                nextComma = inputSentence.indexOf(',');
                // speed over ground in km/h
                double speed = new Double(inputSentence.substring(0, nextComma));
                // Heading and speed are stored only after both have parsed, so a bad speed leaves
                // the old heading in place as well.
                gdp.setHeading(heading);
                gdp.setSpeed(speed);
                // ignore K
                // ignore Checksum
                if (finTrigger == 2) {
                    retval = true;
                }
            }
        } catch (java.lang.NumberFormatException e) {
            e.printStackTrace();
            errorMessage = "NumberFormatException due to input: " + e;
        } catch (java.lang.StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            errorMessage = "Input sentence was incorrectly formatted." + e;
        }
        
        return retval;
    }
}
