/*
 * Holds one GPS fix (position, speed, heading, precision, altitude, timestamp) plus satellite and
 * DOP details, filled either field by field through package-level setters or in one step by
 * parsing a comma-separated or semicolon-separated text line. Every setter raises an activity flag
 * that a caller can poll with getActivity and clear with resetActivity, while reset zeroes the
 * data and runs before each line parse. The same state is written back out as comma-separated
 * lines, a debug summary on stdout, or KML fragments built from the static string templates. It
 * also builds color style tables and an HTML legend whose colors follow the same index-to-color
 * rules. The number formatters are static and are created only by the constructor, so no
 * formatting method may run before the first instance exists.
 */
package lansatix;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * data pool for gps data and methods
 */
public class GpsDataPool
{

  /**
   * Shared by all instances and rebuilt by each constructor call; format_exact and format_coord
   * keep 13 and 5 decimals for coordinates, format_norm two and format_short one.
   */
  private static DecimalFormat format_norm;
  private static DecimalFormat format_coord;
  private static DecimalFormat format_short;
  private static DecimalFormat format_angle;
  private static DecimalFormat format_exact;
  
  /**
   * Maps a value from 0 to 15 to its upper-case hex digit; the color builders index it directly,
   * so every computed index must stay within 0 to 15.
   */
  public final static String[] hex = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};  

  // view settings for gmaps
  private int viewRange = 1500; // max dist.
  /**
   * Written as the tilt element of a point placemark only when adaptView is true.
   */
  private int viewTilt = 40;  // 0-90 viewing angle
  private boolean showCompass = false;  // show compass in direction
  /**
   * When true, printKmlPoint adds the tilt and the point's heading so the view turns with the
   * direction of travel.
   */
  private boolean adaptView = false; // let the view follow the heading

  // input data / status
  private static String[] stat = {"[BAD]","[OK] "};

  // gps position data
  private double Lat; // latitude
  private double Lon; // longitude
  private double Speed; // speed in km/h
  private double Heading; // angle in rad -PI to PI
  private double Precision; // measuring deviation in meter (distance to real point)
  private double Altitude; // altitude in m
  /**
   * Used as an index into stat by printSummary, so only 0 and 1 can be printed there.
   */
  private int Status; // current capture status: 1=ok, 0=no fix yet
  private long Timestamp; // timestamp of localisation (msec. since 1970)

  // any debug information
  private double[] Dop = new double[3];
  /**
   * Twelve slots of satellite IDs used in the fix; an empty string marks a free slot that
   * printSummary skips.
   */
  private String[] SatID = new String[12];

  // special infos about single satellites
  private boolean activity; // update info
  /**
   * Taken as given from the latest setSatInfo call rather than counted here; SatInfoSum likewise
   * holds the last value passed in.
   */
  private int SatInfos; // number of SatInfo entries in last series
  private int SatInfoSum; // amount of satellites captured in all
  /**
   * Parallel arrays: slot k of SatInfoID, SatInfoElev, SatInfoAzi and SatInfoSnr describe the same
   * satellite, filled by setSatInfo at slot num-1.
   */
  private String[] SatInfoID = new String[12];
  private int[] SatInfoElev = new int[12]; // 0-90 degres
  private int[] SatInfoAzi  = new int[12]; // 0-359 degres
  private int[] SatInfoSnr  = new int[12]; // 0-100

  public GpsDataPool()
  {
    // init formatters locale spec.
    Locale.setDefault(Locale.ENGLISH);
    // The default locale is set to English just before this because each DecimalFormat takes its
    // symbols from the default locale when created; a comma decimal separator would break the
    // comma-separated GPr and LLA lines. The setting changes the default for the whole JVM.
    format_exact = new DecimalFormat("##0.0000000000000");
    format_coord = new DecimalFormat("##0.00000");
    format_norm  = new DecimalFormat("0.00");
    format_short = new DecimalFormat("0.0");
    // Pads whole numbers to three digits, so an elevation of 7 prints as 007.
    format_angle = new DecimalFormat("000");

    reset();
  }

  /**
   * Zeroes the position data, empties all twelve satellite slots and the three DOP values, and
   * clears the activity flag; SatInfos, SatInfoSum and the view settings are left unchanged.
   */
  public void reset()
  {
    for(int i=0;i<12;i++)
    {
      SatInfoID[i] = "";
      SatInfoElev[i] = 0;
      SatInfoAzi[i] = 0;
      SatInfoSnr[i] = 0;
      SatID[i] = "";
      // Dop holds only three entries, so within this loop it is cleared for the first three
      // indices only.
      if (i<3) Dop[i] = 0.0;
    }

    activity = false; // update info
    Lat = 0; // latitude
    Lon = 0; // longitude
    Speed = 0; // speed in km/h
    Heading = 0; // angle in rad -PI to PI
    Precision = 0; // measuring deviation in meter (distance to real point)
    Altitude = 0; // altitude in m
    Status = 0; // current capture status: 1=ok, 0=no fix yet
    Timestamp = 0; // timestamp of localisation

  }

  /**
   * Each setter marks the pool as updated, so a poller can tell whether anything arrived since its
   * last resetActivity call; values are stored as given with no range checks.
   */
  void setLon(double lon) { activity=true; Lon = lon; }
  void setLat(double lat) { activity=true; Lat = lat; }
  void setStatus(int status) { activity=true; Status = status; }
  void setSpeed(double speed) { activity=true; Speed = speed; }
  void setHeading(double heading) { activity=true; Heading = heading; }
  void setPrecision(double prec) { activity=true; Precision = prec; }
  void setTimestamp(long timestamp) { activity=true; Timestamp = timestamp; }
  void setAltitude(double alt) { activity=true; Altitude = alt; }
  void resetActivity() { activity = false; }
  boolean getActivity() { return activity; }
  int getSatInfos() { return SatInfos; }

  long getTimestamp() { return Timestamp; }

  /**
   * index must be 0 to 2.
   */
  void setDop(int index, double dop) 
  { 
    activity=true;
    Dop[index] = dop; 
  }
  /**
   * index must be 0 to 11.
   */
  void setSatID(int index, String satId) { 
    activity=true;
    SatID[index] = satId;
  }

  /**
   * num is the 1-based slot of this satellite within the current series; a num above 12 is dropped
   * without changing anything, since for example num 13 gives index 12, equal to the array length.
   */
  void setSatInfo(int infos, int num, String satID, int elev, int azi, int snr, int sumsat)
  {
    if (num-1 >= SatInfoID.length)
      return;

    // infos and sumsat are series-wide counts, so every accepted call overwrites them with the
    // latest values.
    SatInfos = infos;
    SatInfoID[num-1]    = satID;
    SatInfoElev[num-1]  = elev;
    SatInfoAzi[num-1]   = azi;
    SatInfoSnr[num-1]   = snr;
    SatInfoSum          = sumsat;

    activity = true;
  }

  /**
   * tries to print a variety of gps info to stdout (debug)
   */
  void printSummary()
  {
    // Status must be 0 or 1 here because it indexes stat.
    System.out.print("Latitude: ");
    System.out.print(format_coord.format(Lat));
    System.out.print("      Longitude: ");
    System.out.println(format_coord.format(Lon));
    System.out.print("Altitude: ");
    System.out.print(format_norm.format(Altitude));
    System.out.print("m       Precision: ");
    System.out.print(format_short.format(Precision));
    System.out.println("m");
    System.out.print("Speed:    ");
    System.out.print(format_norm.format(Speed));
    System.out.print("km/h      Heading:   ");
    System.out.println(format_norm.format(Heading));
    System.out.print("Sats:     ");
    System.out.print(SatInfoSum);
    System.out.print(" ");
    System.out.print(stat[Status]);
    System.out.print("       Timestamp: ");
    System.out.println(Timestamp);

    System.out.println();

    System.out.print("FixSats: ");
    // Lists only non-empty slots, each in single quotes.
    for(int i=0;i<12;i++)
    {
      if (SatID[i].equals("")) continue;
      System.out.print("'");
      System.out.print(SatID[i]);
      System.out.print("' ");
    }
    System.out.println();

    // Prints elevation/azimuth padded to three digits followed by the SNR, for example 045/270 [38
    // SNR].
    for(int i=0;i<12;i++)
    {
      if (SatInfoID[i].equals("")) continue;
      System.out.print("SatInfo '");
      System.out.print(SatInfoID[i]);
      System.out.print("': ");
      System.out.print(format_angle.format(SatInfoElev[i]));
      System.out.print("/");
      System.out.print(format_angle.format(SatInfoAzi[i]));
      System.out.print(" [");
      System.out.print(SatInfoSnr[i]);
      System.out.println(" SNR]");
    }
  }

  /**
   *
   * @return size of SatInfoID array
   */
  public int getSatIdLength()
  {
    // Always 12, the capacity of the satellite-info slots.
    return SatInfoID.length;
  }

  /**
   * reads gps data point file
   * @param gpr String
   */
  public int readGpr(String gpr)
  {
    // A null line returns 0 without calling reset, so the previous fix stays in place; any other
    // line clears all data first.
    int ret = 0;
    if (gpr==null) return ret;
    // reset gps
    reset();
    try
    {
      // Expected order is lon,lat,alt,timestamp,speed,heading,precision, the same order printGpr
      // writes. Fields are parsed in that order and the first one that fails ends parsing through
      // the caught exception, leaving earlier fields set and later ones at zero; for
      // 8.5,47.3,x,1000 Lon is 8.5 and Lat 47.3 but Altitude and Timestamp stay 0.
      String[] vals = gpr.split(",");
      // The return value is the field count, not the number parsed; an empty string splits into
      // one empty field, so it returns 1 with nothing set.
      ret = vals.length;
      // Fields are assigned directly rather than through the setters, so the activity flag stays
      // false after reset.
      if (ret > 0) Lon = Double.parseDouble(vals[0]);
      if (ret > 1) Lat = Double.parseDouble(vals[1]);
      if (ret > 2) Altitude = Double.parseDouble(vals[2]);
      if (ret > 3) Timestamp = Long.parseLong(vals[3]); 
      // various interesting extended gps values
      if (ret > 4) Speed = Double.parseDouble(vals[4]);
      if (ret > 5) Heading = Double.parseDouble(vals[5]);
      if (ret > 6) Precision = Double.parseDouble(vals[6]);
    }
    catch (Exception e){ }
    return ret;
  }

  /**
   * reads gps data point line as stored in gps log file
   * @param gpr String
   */
  public int readSensorLog(String gpr)
  {
    int ret = 0;
    if (gpr==null) return ret;
    // reset gps
    reset();
    try
    {
      // Semicolon-separated line with latitude at field 3, longitude 4, altitude 5, speed 6
      // multiplied by 3.6 (so 10 becomes 36 km/h), heading 7, precision 9 and a timestamp in
      // seconds at field 10.
      String[] vals = gpr.split(";");
      ret = vals.length;
      // Parsing runs in the order written, not by field index, so a bad timestamp at field 10
      // keeps speed, heading and precision from being read even though they sit earlier in the
      // line.
      if (ret > 4) Lon = Double.parseDouble(vals[4]);
      if (ret > 3) Lat = Double.parseDouble(vals[3]);
      if (ret > 5) Altitude = Double.parseDouble(vals[5]);
      // timestamp: seconds to msec, minus one hour timezone offset
      if (ret > 10) Timestamp = Long.parseLong(vals[10])*1000-3600000;

      // various interesting extended gps values
      if (ret > 6) Speed = Double.parseDouble(vals[6])*3.6;
      if (ret > 7) Heading = Double.parseDouble(vals[7]);
      if (ret > 9) Precision = Double.parseDouble(vals[9]);

    }
    catch (Exception e){ }

    // Like readGpr, returns the number of fields found whether or not they parsed.
    return ret;
  }

  /**
   * produces GPr file line string
   * @return String
   */
  public String printGpr()
  {
    // Writes the fields in the order readGpr expects, ending with a comma and newline; read back,
    // that gives eight fields whose last holds only the newline and is ignored. Speed, heading and
    // precision keep two decimals and altitude one, so a round trip rounds them.
    return format_exact.format(Lon)+","+
           format_exact.format(Lat)+","+
           format_short.format(Altitude)+","+
           Timestamp+","+format_norm.format(Speed)+","+
           format_norm.format(Heading)+","+format_norm.format(Precision)+",\n";
  }

  /**
   * produces ASC file line string (Lon/Lat/Alt)
   * @return String
   */
  public String printLLA()
  {
    // Longitude and latitude with 13 decimals, altitude with two.
    return format_exact.format(Lon)+","+
           format_exact.format(Lat)+","+
           format_norm.format(Altitude)+"\n";
  }


  /**
   * Opening part of a single-point KML file; printKmlPoint inserts the view and name elements
   * after it, then closes with kml_p3, the coordinates and kml_p5.
   */
  public static String kml_p1 =
  "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
  "<kml xmlns=\"http://earth.google.com/kml/2.0\">\n" +
  "  <Document>\n" +
  "    <Placemark>\n";

  /**
   * The altmode placeholder is replaced before use, and the coordinates text is appended directly
   * after this template.
   */
  public static String kml_p3 =
  "      <Style>\n" +
  "        <IconStyle>\n" +
  "          <scale>0.5</scale><Icon>\n" +
  "            <href>dot.png</href>\n" +
  "          </Icon>\n" +
  "        </IconStyle>\n" +
  "      </Style>\n" +
  "      <Point>\n" +
  "        <altitudeMode>$altmode$</altitudeMode>\n" +
  "        <coordinates>";
  /**
   * Closes what kml_p1 and kml_p3 opened, after the coordinates text.
   */
  public static String kml_p5 =
  "</coordinates>\n" +
  "      </Point>\n" +
  "    </Placemark>\n" +
  "  </Document>\n" +
  "</kml>\n";

  // full file track
  public static String kml_t1 =
  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
  "<kml xmlns=\"http://earth.google.com/kml/2.0\">\n" +
  "<Document><name>$name$</name>\n" +

      // point styles
  "<StyleMap id=\"style_waypoint\">" +
    "<Pair><key>normal</key><styleUrl>#style_way</styleUrl></Pair>" +
    "<Pair><key>highlight</key><styleUrl>#style_way</styleUrl></Pair>" +
  "</StyleMap>\n" +

  "<Style id=\"style_way\">" +
    "<IconStyle><scale>0.5</scale><Icon><href>dot.png</href></Icon></IconStyle>" +
  "</Style>\n" +

    // line style
  "<Style id=\"style_line\">"+
    "<LineStyle><color>99ffac59</color><width>4</width></LineStyle>"+
  "</Style>\n";

  // track start
  public static String kml_t2 =
  "    <Placemark>\n" +
  "      <name>$trackname$</name>\n" +
  "      <Style>\n"+
  "        <LineStyle>\n"+
  "          <color>$color$</color>\n"+
  "          <width>3</width>\n"+
  "        </LineStyle>\n"+
  "      </Style>\n"+
  "      <MultiGeometry>\n" +
  "        <LineString>\n" +
  "          <tessellate>0</tessellate>\n" +
  "          <altitudeMode>$altmode$</altitudeMode>\n"+
  "          <coordinates>\n";

  // track end
  public static String kml_t3 =
  "</coordinates>\n" +
  "        </LineString>\n" +
  "      </MultiGeometry>\n" +
  "    </Placemark>\n";

  // full file end
  public static String kml_t4 =
  "  </Document>\n" +
  "</kml>\n";

  // marker
  public static String kml_m1 =
  "    <Placemark>\n" +
  "      <name>$trackname$</name>\n" +
  "      <description>$description$</description>\n" +
  "      <Style>\n"+
  "        <IconStyle>\n"+
  "          <scale>0.5</scale><Icon>\n"+
  "            <href>dot.png</href>\n"+
  "          </Icon>\n"+
  "        </IconStyle>\n"+
  "      </Style>\n"+
  "      <Point>\n" +
  "        <altitudeMode>$altmode$</altitudeMode>\n" + // relativeToGround
  "        <coordinates>";
  /**
   * Closes a marker opened by kml_m1 once its coordinates are written.
   */
  public static String kml_m2 =
  "</coordinates>\n" +
  "      </Point>\n" +
  "    </Placemark>\n";

  // folder start
  public static String kml_f1 =
  "<Folder><name>$foldername$</name>\n";

  // folder end
  public static String kml_f2 =
  "</Folder>\n";

  /**
   * Per-piece line placemark whose styleUrl speed_N points at the style with id speed_N from
   * printKmlSpeedSymbols; kml_c2 and kml_c3 pair the same way with slope_N and height_N.
   */
  public static String kml_c1 =
  "<Placemark><name>#$piece$ [$speed$ km/h]</name><styleUrl>#speed_$style$</styleUrl>\n" +
  "<MultiGeometry><LineString><tessellate>0</tessellate><altitudeMode>$altmode$</altitudeMode><coordinates>\n";

  public static String kml_c2 =
  "<Placemark><name>#$piece$ [$slope$]</name><styleUrl>#slope_$style$</styleUrl>\n" +
  "<MultiGeometry><LineString><tessellate>0</tessellate><altitudeMode>$altmode$</altitudeMode><coordinates>\n";

  public static String kml_c3 =
  "<Placemark><name>#$piece$ [$height$ m]</name><styleUrl>#height_$style$</styleUrl>\n" +
  "<MultiGeometry><LineString><tessellate>0</tessellate><altitudeMode>$altmode$</altitudeMode><coordinates>\n";

  /**
   * Closes any of kml_c1, kml_c2 or kml_c3 after the coordinates.
   */
  public static String kml_cE = "</coordinates></LineString></MultiGeometry></Placemark>\n";

  /**
   * Three network links reload the track, point and preview KML files every second; only the
   * preview link moves the camera to its content.
   */
  public static StringBuffer datalink = new StringBuffer(
  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
  "<kml xmlns=\"http://earth.google.com/kml/2.1\">\n"+
  "<Folder>\n"+
  "<name>LansaTix Link</name>\n"+
  "   <NetworkLink>\n"+
  "        <name>Track</name>\n"+
  "        <open>1</open>\n"+
  "        <visibility>1</visibility>\n"+
  "        <Style>\n"+
  "                <ListStyle>\n"+
  "                        <listItemType>checkHideChildren</listItemType>\n"+
  "                </ListStyle>\n"+
  "        </Style>\n"+
  "        <flyToView>0</flyToView>\n"+
  "        <Url>\n"+
  "                <href>google_track.kml</href>\n"+
  "                <refreshMode>onInterval</refreshMode>\n"+
  "                <refreshInterval>1</refreshInterval>\n"+
  "        </Url>\n"+
  "   </NetworkLink>\n"+
  "   <NetworkLink>\n"+
  "        <name>Points</name>\n"+
  "        <open>1</open>\n"+
  "        <visibility>1</visibility>\n"+
  "        <Style>\n"+
  "                <ListStyle>\n"+
  "                        <listItemType>checkHideChildren</listItemType>\n"+
  "                </ListStyle>\n"+
  "        </Style>\n"+
  "        <Url>\n"+
  "                <href>google_point.kml</href>\n"+
  "                <refreshMode>onInterval</refreshMode>\n"+
  "                <refreshInterval>1</refreshInterval>\n"+
  "        </Url>\n"+
  "   </NetworkLink>\n"+
  "   <NetworkLink>\n"+
  "        <name>Preview</name>\n"+
  "        <open>1</open>\n"+
  "        <visibility>1</visibility>\n"+
  "        <Style>\n"+
  "                <ListStyle>\n"+
  "                        <listItemType>checkHideChildren</listItemType>\n"+
  "                </ListStyle>\n"+
  "        </Style>\n"+
  "        <flyToView>1</flyToView>\n"+
  "         <Url>\n"+
  "                <href>google_preview.kml</href>\n"+
  "                <refreshMode>onInterval</refreshMode>\n"+
  "                <refreshInterval>1</refreshInterval>\n"+
  "        </Url>\n"+
  "   </NetworkLink>\n"+
  " </Folder>\n"+
  "</kml>\n\n");

  /**
   * Builds one line style per index, ids slope_0 to slope_n-1. KML colors read alpha, blue, green,
   * red, so after alpha ff the lower half has blue 11, falling green and red 00, the upper half
   * green 00 and rising red. For n=10, i=0 gives ff115500 and i=9 gives ff110044; n up to 31 keeps
   * every hex index in range.
   */
  public StringBuffer printKmlSlopeSymbols(int slopeSymbols)
  {
     StringBuffer sb = new StringBuffer();
     String col = "";
     for(int i=0;i<slopeSymbols;i++)
     {
        // i > n/2-1 selects indices from n/2 upward; with an odd n the extra index falls in the
        // upper half, so n=5 puts 2, 3 and 4 there.
        if (i > slopeSymbols/2-1) // down
           col = "1100"+hex[(i-slopeSymbols/2)]+hex[i-slopeSymbols/2];
        else // up
           col = "11"+hex[(slopeSymbols/2-i)]+hex[(slopeSymbols/2-i)]+"00";
        sb.append("<Style id=\"slope_")
          .append(i).append("\"><LineStyle><color>ff")
          .append(col).append("</color><width>4</width></LineStyle></Style>\n");
     }
     return sb;
  }

  /**
   * Speed styles speed_0 to speed_n-1 run through three bands: up to 15 blue 00, red FF and rising
   * green (i=10 gives 00AAFF), 16 to 30 green FF with falling red (i=20 gives 00FFAA), above 30
   * red 00 with rising blue and falling green (i=35 gives 55AA00). Indices stay within hex only
   * for n up to 46.
   */
  public StringBuffer printKmlSpeedSymbols(int speedSymbols)
  {
     StringBuffer sb = new StringBuffer();
     String col = "";
     for(int i=0;i<speedSymbols;i++)
     {
        if (i > 30)
           col = hex[i-30]+hex[i-30]+hex[45-i]+hex[45-i]+"00";
        else if (i > 15) 
           col = "00FF"+hex[30-i]+hex[30-i];
        else 
           col = "00"+hex[i]+hex[i]+"FF";
        sb.append("<Style id=\"speed_")
          .append(i).append("\"><LineStyle><color>ff")
          .append(col).append("</color><width>4</width></LineStyle></Style>\n");
     }
     return sb;
  }

  /**
   * Height styles height_0 to height_n-1: lower half blue ff, green falling from n/2, red 00;
   * upper half blue ff, green 00, red rising from 0; same index range as the slope table, so n up
   * to 31.
   */
  public StringBuffer printKmlHeightSymbols(int heightSymbols)
  {
     StringBuffer sb = new StringBuffer();
     String col = "";
     for(int i=0;i<heightSymbols;i++)
     {
        if (i > heightSymbols/2-1) // high
           col = "ff00"+hex[(i-heightSymbols/2)]+hex[i-heightSymbols/2];
        else  // low
           col = "ff"+hex[(heightSymbols/2-i)]+hex[(heightSymbols/2-i)]+"00";
        sb.append("<Style id=\"height_")
          .append(i).append("\"><LineStyle><color>ff")
          .append(col).append("</color><width>4</width></LineStyle></Style>\n");
     }
     return sb;
  }


  /**
   * print html table as external popup
   * @param speedSymbols int
   * @param maxSpeed double
   * @param slopeSymbols int
   * @param heightSymbols int
   * @param slopeRange double
   * @param heightMin double
   * @param heightMax double
   * @return StringBuffer
   */
  public StringBuffer printKmlLegend(int speedSymbols, double maxSpeed, int slopeSymbols, int heightSymbols,
    double slopeRange, double heightMin, double heightMax)
  {
    // slopeOffset shifts the slope labels to run from +slopeRange/2 at index 0 down to
    // -slopeRange/2 at the last index; with slopeRange 20 and 10 symbols, i=0 reads 10 and i=9
    // reads -10.
    double slopeOffset = slopeRange / 2.0d;

    StringBuffer sb = new StringBuffer( 
	"<html><body><html><body><table cellspacing=\"0\" cellpadding=\"0\">\n");

    // print speed codes
    String col = "";
    // The color rules below repeat those of the three style builders so that legend cell i shows
    // the same color as style i; a change to one must be made in both.
    sb.append("<tr><td colspan=\"").append(speedSymbols).append("\">Speed [km/h]</td></tr><tr>\n");

    for(int i=0;i<speedSymbols;i++)
    {
        if (i > 30)
           col = hex[i-30]+hex[i-30]+hex[45-i]+hex[45-i]+"00";
        else if (i > 15)
           col = "00FF"+hex[30-i]+hex[30-i];
        else
           col = "00"+hex[i]+hex[i]+"FF";

        // At index 23 the speed row is closed and a spacer row opened, splitting the speed scale
        // over two rows.
        if (i == (23)) sb.append("</tr><tr><td colspan=\"").append(speedSymbols).append("\">&nbsp;</td></tr><tr>\n");

	// Each KML color is reversed to red-green-blue order for the HTML bgcolor. The label is
	// i*maxSpeed/n rounded, the lower edge of band i: with maxSpeed 92 and 46 symbols, i=10 shows
	// 20.
	sb.append("<td bgcolor=\"#").append(convertBGRtoRGB(col)).append("\">&nbsp;")
          .append(Math.round((1.0d*i*maxSpeed/speedSymbols))).append("&nbsp;</td>\n");
    }
    sb.append("</tr>\n");
    sb.append("<tr><td colspan=\"").append(speedSymbols).append("\">&nbsp;</td></tr><tr>\n");

    // slope codes
    sb.append("<tr><td colspan=\"").append(slopeSymbols).append("\">Slope [°]</td></tr><tr>\n");
    for(int i=0;i<slopeSymbols;i++)
    {
        if (i > slopeSymbols/2-1) // down
           col = "1100"+hex[(i-slopeSymbols/2)]+hex[i-slopeSymbols/2];
        else // up
           col = "11"+hex[(slopeSymbols/2-i)]+hex[(slopeSymbols/2-i)]+"00";

	sb.append("<td bgcolor=\"#").append(convertBGRtoRGB(col)).append("\">&nbsp;")
          .append(Utils.dec1.format(i*-1.0d/(slopeSymbols-1d)*slopeRange + slopeOffset)).append("</td>\n");
    }
    sb.append("</tr>\n");

    sb.append("<tr><td colspan=\"").append(speedSymbols).append("\">&nbsp;</td></tr><tr>\n");

    // height codes
    sb.append("<tr><td colspan=\"").append(heightSymbols).append("\">Height [m]</td></tr><tr>\n");
    for(int i=0;i<heightSymbols;i++)
    {
        if (i > heightSymbols/2-1) // high
           col = "ff00"+hex[(i-heightSymbols/2)]+hex[i-heightSymbols/2];
        else  // low
           col = "ff"+hex[(heightSymbols/2-i)]+hex[(heightSymbols/2-i)]+"00";

	// Label is the lower edge of height band i: with heightMin 100, heightMax 200 and 10 symbols,
	// i=0 shows 100 and i=9 shows 190, so heightMax itself never appears.
	sb.append("<td bgcolor=\"#").append(convertBGRtoRGB(col)).append("\">&nbsp;")
          .append(Math.round((1.0d*i/heightSymbols*(heightMax-heightMin) + heightMin))).append("</td>\n");
    }
    sb.append("</tr>\n");
    sb.append("</table></body></html>\n");
    return sb;
  }

  /**
   * Swaps the first and last two-character pairs of a six-digit color, for example 00AAFF becomes
   * FFAA00; col must be at least six characters long.
   */
  private String convertBGRtoRGB(String col)
  {
    return col.substring(4,6)+col.substring(2,4)+col.substring(0,2);
  }

  /**
   * print a point placemark kml to the kml file string
   */
  public StringBuffer printKmlPoint(GpsPoint p, String altMode)
  {
    // Builds a complete single-placemark KML file for p; the view elements go straight into the
    // Placemark before the name, with viewRange always written and viewTilt plus the point heading
    // only when adaptView is set.
    StringBuffer s = new StringBuffer();
    s.append(kml_p1);
    s.append("<longitude>").append(format_exact.format(p.getLon())).append("</longitude>\n");
    s.append("<latitude>").append(format_exact.format(p.getLat())).append("</latitude>\n");
    s.append("<range>").append(viewRange).append("</range>\n");
    if (adaptView)
    {
      s.append("<tilt>").append(viewTilt).append("</tilt>\n");
      s.append("<heading>").append(format_norm.format(p.getHeading())).append("</heading>\n");
    }
    s.append("<name>").append(format_short.format(p.getSpeed())).append("km/h ")
     .append(format_short.format(p.getAlt())).append("m</name>\n");
    // this is only for a popup
    s.append("<description>").append(p.getTime()/1000).append("</description>\n");
    // altMode is used as a regex replacement string, so a dollar sign or backslash in it is read
    // as a group reference or escape rather than copied.
    s.append(kml_p3.replaceAll("\\$altmode\\$", altMode));    
    // Coordinates are written lon,lat,alt, the order KML requires.
    s.append(format_exact.format(p.getLon())).append(",").append(
           format_exact.format(p.getLat())).append(",").append(
           format_norm.format(p.getAlt()));
    s.append(kml_p5);
    return s;
  }

  public StringBuffer printKmlDatalink()
  {
    // Returns the shared static buffer itself, so anything a caller appends shows up in every
    // later call.
    return datalink;
  }

  /**
   * print the full kml track from all track point string pieces
   * bundles all tracks from arraylist into a singe mg bundle
   */
  public StringBuffer printKmlTrack(ArrayList<StringBuffer> tracks, String color, String altMode)
  {
    // Wraps each buffer in tracks in its own placemark with the same color and altitude mode
    // inside one document; each buffer lands between coordinates tags, so it must hold coordinate
    // text. A null or empty list still yields a complete document with no placemarks.
    StringBuffer s = new StringBuffer();
    s.append(kml_t1.replaceAll("\\$name\\$", "Track"));
    if (tracks != null)
      for(int t=0;t<tracks.size();t++)
      {
        s.append(kml_t2.replaceAll("\\$color\\$", color).replaceAll("\\$altmode\\$", altMode));
        s.append(tracks.get(t));
        s.append(kml_t3);
      }
    s.append(kml_t4);
    return s;
  }


  boolean seemsValid()
  {
    // A fix counts as plausible only if latitude, longitude and altitude each round to a nonzero
    // whole number; the reset state fails, as does any value from -0.5 up to just below 0.5, such
    // as a latitude of 0.3 or an altitude of 0.4 m.
    if (Math.round(Lat) == 0 || Math.round(Lon) == 0 || Math.round(Altitude) == 0)
      return false;
    return true;
  }

}
