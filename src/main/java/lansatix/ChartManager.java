package lansatix;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.PlotChangeListener;
import org.jfree.chart.labels.CustomXYToolTipGenerator;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;

/**
 * ChartManager class is used for creating the map and data charts and keeps the current chart range after changes
 */
public class ChartManager {

    /**
     * A single shared instance. Ranges kept in it persist across makeCharts calls until
     * resetRange.
     */
    private static ChartManager cm = new ChartManager();

    private UserInterface ui;
    private ChartPanel mapChartPanel;
    private ChartPanel dataChartPanel;
    private GprStatistic gpstat;
    private GpsPoint markerPosition;
    private Range[] range;
    private ArrayList<StringBuffer> kmlData;

    /**
     * Parallel arrays indexed by series number 0-6. MARKER_SIZES and SERIES_NAMES must have at
     * least MARKER_COLORS.length entries.
     */
    private static final double[] MARKER_SIZES = { 3, 1.5, 6, 2, 1.5, 6, 4 };      // marker size
    private static final Color[] MARKER_COLORS = { Color.red,                      // active waypoints
                                                   Color.lightGray,                // other
                                                   Color.black,                    // map
                                                   Color.blue,                     // altitude
                                                   Color.green,                    // speed
                                                   Color.black,                    // alt
                                                   Color.black };                  // speed selection
    private static final String[] SERIES_NAMES = { "active waypoints",
                                                   "other waypoints",
                                                   "map selection",
                                                   "altitude",
                                                   "speed",
                                                   "alt selection",
                                                   "speed selection" };
    private static final String[] LABEL_2NDY_AXIS = { "Speed [km/h]", "Slope [°]" };

    public ChartManager() {
          this.gpstat = new GprStatistic();
          this.markerPosition = new GpsPoint();
          // Slots: 0 map longitude, 1 map latitude, 2 data domain, 3 altitude, 4 secondary axis.
          this.range = new Range[5];
    }

    public static ChartManager getInstance() {
        return cm;
    }

    public GprStatistic getGprStatistic() {
        return this.gpstat;
    }

    public ArrayList<StringBuffer> getKmlData() {
        return this.kmlData;
    }

    public GpsPoint getMarkerPosition() {
        return this.markerPosition;
    }

    public ChartPanel getMapChartPanel() {
        return this.mapChartPanel;
    }

    public ChartPanel getDataChartPanel() {
        return this.dataChartPanel;
    }

    /**
     * Creates chart dataset and displays it
     * @param workingGprTrack LinkedHashMap<GprId, GprTrack> identification class and track data class
     * @param newUi UserInterface InterfaceClass
     * @param gprView GprTrack gps points class
     */
    public void makeCharts(LinkedHashMap<GprId, GprTrack> workingGprTrack, UserInterface newUi, GprTrack gprView) {

        this.makeChartsFir(workingGprTrack, newUi, gprView);
    }

    /**
     * Creates chart dataset and displays it in first layout
     * @param workingGprTrack LinkedHashMap<GprId, GprTrack> identification class and track data class
     * @param newUi UserInterface InterfaceClass
     * @param gprView GprTrack gps points class
     */
    public void makeChartsFir (LinkedHashMap<GprId, GprTrack> workingGprTrack, UserInterface newUi, GprTrack gprView) {

        this.ui = newUi;
        final boolean[] settings = this.ui.getSettings();     // local interface settings for charts
        Utils u = Utils.getInstance();

                                                      // KML Buffers
        this.kmlData = new ArrayList<StringBuffer>(); // Contains StringBuffers with Track point data: Latitude, Longitude, Altitude

                                                     // Chart JFreeChart graph data series
        @SuppressWarnings("unchecked")
        final
        ArrayList <String> tooltips [] = new ArrayList [MARKER_COLORS.length];         // Chart tooltips data
        for (int p = 0; p < tooltips.length; p++) {
            tooltips[p] = new ArrayList<String>();
        }
        final XYSeries series [] = new XYSeries [MARKER_COLORS.length];                // SeriesNumber of chart series
        for (int p = 0; p < series.length; p++) {
            // autoSort is false and duplicate x values are allowed. Items therefore stay in
            // insertion order, so item i of a series always matches tooltips[p].get(i). X values
            // can repeat, for example when moving time stays flat while idle.
            series[p] = new XYSeries(SERIES_NAMES[p], false, true);
        }
        final int index[] = new int [MARKER_COLORS.length];                            // SeriesNumber of ToolTips
        for (int p = 0; p < index.length; p++) {
            index[p] = 0;
        }

                                      // JFreeChart ranges (axis labels)
        double dlat_max        = - Double.MAX_VALUE;  // Latitude MAX
        double dlat_min        =   Double.MAX_VALUE;  // Latitude MIN
        double dlon_max        = - Double.MAX_VALUE;  // Longitude MAX
        double dlon_min        =   Double.MAX_VALUE;  // Longitude MIN
        double dspeed_max      = - Double.MAX_VALUE;  // MAX Speed
        double dalt_max        = - Double.MAX_VALUE;  // MAX Altitude from Current GPR track
        double dalt_min        =   Double.MAX_VALUE;  // MIN Altitude from Current GPR track
        double dslope_max      = - Double.MAX_VALUE;  // MAX Slope
        double dslope_min      =   Double.MAX_VALUE;  // MIN
        double halt_max        = - Double.MAX_VALUE;  // MAX Altitude (cumulative)
        double halt_min        =   Double.MAX_VALUE;  // MIN
        double salt_plus       =   0;                 // Signed altitude difference (+)
        double salt_minus      =   0;                 // Signed altitude difference Balance
        double marker_min      =   Double.MAX_VALUE;  // Selection marker start
        double marker_max      = - Double.MAX_VALUE;  // Selection marker end

                                      // Additional data and statistics
        double path_waypoints =   0;   // ground path cumulated (waypoints part)
        double path_total     =   0;   // Total path cumulated
        double path_blind     =   0;   // from waypoints to start of track
        double s_act          =   0;   // SPEED of active point
        double sl_act         =   0;   // SLOPE in last point
        double s_max          =   0;   // MAX speed for moving (s > 1.49), below 330
        long time_total       =   0;   // Total time for the track with stops
        long time_moving      =   0;   // Total time for the track without stops
        long time_diff        =   0;   // TIME difference from last known point
        boolean moving        =   false;
        boolean inRange       =   false;

                                    // Visualization parameters
        double altspeedplotXaxis =   0;   // X axis on Speed and Altitude chart series

        GpsPoint gps_last = new GpsPoint();       // previous valid location

        // analysing selected set (series) of points
        Iterator<?> it = workingGprTrack.keySet().iterator();

        // LinkedHashMap keeps insertion order. gps_last carries over from one track to the next,
        // so this order decides the blind distance measured for each track's first point.
        while (it.hasNext()) {
            GprId key = (GprId) it.next();             //get hashMap<gprId,gptTrack>
            if (key.isActive() == true) {              //process only active ones

                // Each track measures its points from its own start. The previous track's last
                // point is only read in the first-point gap check.
                gps_last.setValid(false);
                GprTrack gt = workingGprTrack.get(key);
                StringBuffer kml = new StringBuffer();

                if (gt.getWaypoints() == null) {
                    // A track without waypoints is skipped, and the later tracks are processed.
                    continue;
                }
                String[] arr = gt.getWaypoints().split("\n");
                // All three filters are rebuilt for each track with the configured filter setting,
                // so no history leaks between tracks.
                FirFilter firHeight = new FirFilter(this.ui.getSettingFilter());
                FirFilter firSpeed = new FirFilter(this.ui.getSettingFilter());
                FirFilter firSlope = new FirFilter(this.ui.getSettingFilter());
                gps_last.setValid(false);

                for (int wpNumber = 0; wpNumber < arr.length; wpNumber++) {

                    final GpsPoint gps = new GpsPoint(arr[wpNumber]);

                    // initiating FIR filters
                    if (wpNumber == 0) {
                        firHeight.setAll(gps.getAlt());
                        firSpeed.setAll(gps.getSpeed());
                        firSlope.setAll(0);
                    }

                    // FIR filtering on output publishing
                    gps.setAlt(firHeight.getOutputSample(gps.getAlt()));
                    gps.setSpeed(firSpeed.getOutputSample(gps.getSpeed()));
                    // Altitude and speed are replaced by filtered values before the slope is taken
                    // against the previous point.
                    gps.setSlope(firSlope.getOutputSample(gps.getSlope(gps_last)));

                    // control point for LLA range
                    if (gps.getLat() > dlat_max) dlat_max = gps.getLat();
                    if (gps.getLat() < dlat_min) dlat_min = gps.getLat();
                    if (gps.getLon() > dlon_max) dlon_max = gps.getLon();
                    if (gps.getLon() < dlon_min) dlon_min = gps.getLon();

                    inRange = gprView.inRange(gps.getTime());

                    // Estimating TIME and SPEED data from GPS points
                    if (gps.isExtend()) {       // check that extended GPS data format is used (Sensor logger)
                                  s_act = gps.getSpeed();           // SPEED from measured data
                              time_diff = gps.getTimeDifference(gps_last);  // TIME difference from last known point
                        // breakTime is 28,800,000 ms (8 h). Larger or negative gaps count as a 1
                        // s step.
                        if (time_diff > TrackProcessor.breakTime || time_diff < 0)    // on timer OR device restart
                            time_diff = 1000;                      // default step of 1 second
                    } else {
                                s_act = gps.getSpeed(gps_last, 1); // speed estimated from the distance to the last known point
                                                            // two points, 1 second (for estimating distance moving or idle)
                           time_diff = 1000;                 // default step of 1 second
                    }

                    moving = (s_act > TrackProcessor.movingThreshold);    // moving threshold

                    if (inRange) {

                        /*********************
                         * Specific stats, min / max, time calculations, total / blind to/from a latest track point in range
                         *********************/
                        // GPS DATA:
                        // altitude: min / max is choosed within range
                        if (gps.getAlt() > dalt_max) dalt_max = gps.getAlt();
                        // Zero altitude is left out of the minimum.
                        if (gps.getAlt() < dalt_min && gps.getAlt() != 0) dalt_min = gps.getAlt();

                        sl_act = gps.getSlope();
                        if (sl_act > dslope_max) dslope_max = sl_act;
                        if (sl_act < dslope_min) dslope_min = sl_act;

                        // altitude balance
                        double salt = gps.getVertical(gps_last);
                        if (salt > 0) salt_plus += salt;
                        else salt_minus += salt;

                        // The first point is taken even when idle, so the blind distance to the
                        // track start can be measured.
                        if (moving || wpNumber == 0) {   // moving or tracking start point (count all distance to the track)

                            double dist = gps.getDistance(gps_last);    // current distance
                            // add distance from the last valid point
                            if (gps_last.isValid()) {
                                path_waypoints += dist;
                                path_total += dist;
                            }

                            // For a track's first point, gps_last is briefly marked valid to
                            // measure the gap from whatever it still holds: the last point of the
                            // previous active track, or a fresh GpsPoint for the first one. The
                            // gap counts as blind path only if it is at most 50 km, lasts at most
                            // 8 h, and starts inside the view range. Otherwise it adds nothing and
                            // the time step is 1 s.
                            if (wpNumber == 0 && gps_last.isValid() == false) {   // First valid data point extrapolation

                                gps_last.setValid(true);                          // Need data if initial point is not WP
                                dist = gps.getDistance(gps_last);                 // to calculate distance to the initial waypoint
                                time_diff = gps.getTimeDifference(gps_last);
                                // Worked value: 1.49 km/h / 3.6 = 0.4139 m/s = 0.0004139 m/ms.
                                // This matches dist [m] / time_diff [ms] below.
                                double s_min = 0.0004138888888888889; // min speed of about 1.49 km/h [m/ms]
                                if (!(dist > TrackProcessor.breakDistance) && time_diff <= TrackProcessor.breakTime && gprView.inRange(gps_last.getTime())) {
                                    moving = ((dist / time_diff) > s_min);
                                } else {
                                    dist = 0;
                                    time_diff = 1000;                // default step of 1 second
                                }

                                gps_last.setValid(false);        // reset for further distance calculations

                                path_blind += dist;
                                path_total += dist;
                            }

                            if (moving) time_moving += time_diff;       // adding for Moving Time Total
                            // Speeds of 330 and above are left out of s_max but still raise
                            // dspeed_max, which sets the speed axis.
                            if (s_act < TrackProcessor.maxTopSpeed && s_act > s_max){          // ignore speeds of 330 and above
                                s_max = s_act;                          // MOVING MAX Speed
                            }
                        }

                        time_total += time_diff;                    // adding for Total Time
                        if (s_act > dspeed_max) dspeed_max = s_act; // ALL MAX Speed (zero distance <min speed also)
                        if (gps.getAlt() > halt_max) halt_max = gps.getAlt();           // ALL points
                        if (gps.getAlt() < halt_min && gps.getAlt() != 0) halt_min = gps.getAlt();

                        // KML holds only the in-range points of this track.
                        kml.append(gps.printLLA()); // FOR MAP VISUALIZATION

                    } else if (moving && gps_last.isValid()) {

                        // adding blind movement distance to the total distance
                        path_total += gps.getDistance(gps_last);
                    }

                    // data points for CHARTS
                    final String tooltip = gps.getTime() + " " +
                                           u.getFormattedTime(gps.getTime(), Utils.FORMAT_DATE, true) + " " +
                                           u.getFormattedTime(gps.getTime(), Utils.FORMAT_TIME, true) + " " +
                                           gps.toTooltip();

                    // The time-or-distance setting selects a time axis and the total-or-waypoint
                    // setting selects total rather than moving values. Example: time_total =
                    // 5,400,000 ms gives 1.5 h. Distances are in metres, so 2,500 m gives 2.5 km.
                    if (settings[UserInterface.SETTINGS_XAXISTIMEORDISTANCE]) {
                        if (settings[UserInterface.SETTINGS_XAXISTOTALORWAYPOINT]) {
                            altspeedplotXaxis = time_total / 3.6e6;             // Total time [h]
                        } else {
                            altspeedplotXaxis = time_moving / 3.6e6;   // Moving time [h]
                        }
                    } else if(settings[UserInterface.SETTINGS_XAXISTOTALORWAYPOINT]) {
                        altspeedplotXaxis = (path_waypoints + path_blind) / 1000;       // All Distance Calculated | Total distance
                    } else {
                        altspeedplotXaxis = path_waypoints / 1000;                      // Only Moving Distance | moving distance
                    }

                    /*********************
                     * JFreeChart data
                     *********************/
                    // [0 - 2] map waypoints
                    // [3 - 6] data (time/distance)
                    if (inRange) {

                        // Map active points chart: [0]
                        series[0].add(gps.getLon(), gps.getLat());
                        // index[p] always equals the current list size, so this appends in step
                        // with the series item just added.
                        tooltips[0].add(index[0], tooltip);
                        index[0]++;

                        // Data charts: [3-4]
                        series[3].add(altspeedplotXaxis, gps.getAlt());
                        tooltips[3].add(index[3], tooltip);
                        index[3]++;

                        // Secondary axis chart: [4]
                        if (ui.getSettings()[UserInterface.SETTINGS_2NDY_AXIS]) {  // show slope instead speed in GUI
                            series[4].add(altspeedplotXaxis, sl_act);
                        } else {
                            series[4].add(altspeedplotXaxis, s_act);
                        }
                        tooltips[4].add(index[4], tooltip);
                        index[4]++;
                    }

                    // Map not active points: [1]
                    if (gprView.outRange(gps.getTime())) {
                        series[1].add(gps.getLon(), gps.getLat());
                        tooltips[1].add(index[1], tooltip);
                        index[1]++;
                    }

                    // Refresh selection markers
                    if (Math.abs((gprView.getNumOfPoints() - gps.getTime()) / 1000.0) < 0.5) {  //select point by time

                        // Active point selector for maps: [2]
                        series[2].add(gps.getLon(), gps.getLat());
                        tooltips[2].add(index[2], tooltip);
                        index[2]++;

                        if (inRange) {                              // In confines of visible chart range
                            // Actual point selectors for data charts: [5-6]
                            series[5].add(altspeedplotXaxis, gps.getAlt());
                            tooltips[5].add(index[5], tooltip);
                            index[5]++;
                            if (ui.getSettings()[UserInterface.SETTINGS_2NDY_AXIS]) {
                                series[6].add(altspeedplotXaxis, sl_act);
                            } else {
                                series[6].add(altspeedplotXaxis, s_act);
                            }
                            tooltips[6].add(index[6], tooltip);
                            index[6]++;
                        }
                        // put actual location to Gps Points
                        this.markerPosition.copyfrom(gps);
                    }
                    // Copied only after all uses. The next point's slope, distance and time are
                    // measured against this filtered point.
                    gps_last.copyfrom(gps);
                }

                this.kmlData.add(kml);    // KML data
            }
        }

        // With no in-range points the sentinels would remain at plus or minus Double.MAX_VALUE, so
        // they fall back to 0.
        if (halt_max == - Double.MAX_VALUE) halt_max = 0;
        if (halt_min == Double.MAX_VALUE) halt_min = 0;
        if (dslope_min == Double.MAX_VALUE) dslope_min = 0;
        if (dslope_max == - Double.MAX_VALUE) dslope_max = 0;
        if (dalt_max == - Double.MAX_VALUE) dalt_max = 0;
        if (dalt_min == Double.MAX_VALUE) dalt_min = 0;
        if (dspeed_max == - Double.MAX_VALUE) dspeed_max = 0;

        // data to GUI label
        this.gpstat.setDistanceWaypoints(path_waypoints / 1000);
        this.gpstat.setDistanceBlind(path_blind / 1000);
        this.gpstat.setElevationMin(halt_min);
        this.gpstat.setElevationMax(halt_max);
        // m/ms × 3.6 × 1000 gives km/h. Example: 10,000 m over 3,600,000 ms gives 10 km/h. Blind
        // path is included, but only moving time is used; without moving time it is 0.
        this.gpstat.setSpeedAvg(time_moving > 0 ? (path_waypoints + path_blind) / time_moving * 3.6 * 1000 : 0); // in km/h
        this.gpstat.setSpeedMax(s_max);
        this.gpstat.setTimeMoving(time_moving);
        this.gpstat.setTimeTotal(time_total);
        this.gpstat.setElevationPlus(salt_plus);
        this.gpstat.setElevationMinus(salt_minus);
        this.gpstat.setSlopeMin(dslope_min);
        this.gpstat.setSlopeMax(dslope_max);

        // End of data processing
        if (series[0].isEmpty() && series[2].isEmpty()) {
            return;
        }

        // chart dataset
        final
        XYDataset dataset [] = new XYDataset [MARKER_COLORS.length];
        for (int p = 0; p < dataset.length; p++) {
            dataset[p] = new XYSeriesCollection(series[p]);
        }

        // tooltip generator
        final CustomXYToolTipGenerator ttg [] = new CustomXYToolTipGenerator [MARKER_COLORS.length];
        for (int p = 0; p < ttg.length; p++) {
            ttg[p] = new CustomXYToolTipGenerator();
            ttg[p].addToolTipSeries(tooltips[p]);
        }

        // create a chart...
        final JFreeChart mapChart = ChartFactory.createXYLineChart (
                // CHART
                "",                                  // title
                "",                                  // x-axis label (longitude)
                "",                                  // y-axis label (latitude)
                dataset[0],                          // dataset
                PlotOrientation.VERTICAL,            // orientation
                false,                               // create legend
                true,                                // show tooltips
                false                                // urls
        );
        mapChart.setAntiAlias(true);

        // create a chart...
        final JFreeChart dataChart = ChartFactory.createXYLineChart (
                // CHART
                "",                      // title
                "",                      // x-axis label (time or distance)
                "Altitude [m]",          // y-axis label
                dataset[3],              // dataset
                PlotOrientation.VERTICAL,// orientation
                false,                   // create legend
                true,                    // show tooltips
                false                    // urls
        );
        dataChart.setAntiAlias(true);

        // Plot Renderer
        final XYPlot mapPlot = mapChart.getXYPlot();
        final XYPlot dataPlot = dataChart.getXYPlot();

        // Series Renderer
        final StandardXYItemRenderer mapSxyir [] = new StandardXYItemRenderer [MARKER_COLORS.length];
        for (int p = 0; p < mapSxyir.length; p++) {
            mapSxyir[p] = new StandardXYItemRenderer (9, ttg[p]);    // shapes, discontinuous
            mapSxyir[p].setBaseShapesFilled(false);
            mapSxyir[p].setSeriesPaint(0, MARKER_COLORS[p]);
            mapSxyir[p].setSeriesShape(0, new Ellipse2D.Double(-MARKER_SIZES[p], -MARKER_SIZES[p], 2.0 * MARKER_SIZES[p], 2.0 * MARKER_SIZES[p]));
        }

        // Datasets 0-2 go to the map plot at indexes 0-2, and 3-6 go to the data plot at indexes
        // 0-3. Index 0 of each plot already holds the dataset passed to createXYLineChart.
        for (int p = 0; p < dataset.length; p++) {
            if (p < 3) {
                if (p > 0) mapPlot.setDataset(p, dataset[p]); // 0 is initial
                mapPlot.setRenderer(p, mapSxyir[p]);
            } else if (p < 7) {
                if (p > 3) dataPlot.setDataset(p - 3, dataset[p]); // 3 is initial
                dataPlot.setRenderer(p - 3, mapSxyir[p]);
            }
        }

        // creating secondary axis
        final ValueAxis rangeAxis2 = new NumberAxis(LABEL_2NDY_AXIS[this.ui.getSettings()[UserInterface.SETTINGS_2NDY_AXIS] ? 1 : 0]);     // bind to settings (1)

        // set secondary axis
        dataPlot.setRangeAxis(1, rangeAxis2);                // set secondary range
        // Data plot datasets 1 (speed or slope) and 3 (its selection marker) use the secondary
        // axis. Datasets 0 and 2 (altitude) stay on axis 0.
        dataPlot.mapDatasetToRangeAxis(1, 1);                // map secondary range
        dataPlot.mapDatasetToRangeAxis(3, 1);                // map secondary range

        // parameters
        mapPlot.setBackgroundPaint(new Color(255, 255, 255));
        mapPlot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
        mapPlot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        mapPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        dataPlot.setBackgroundPaint(new Color(255, 255, 255));
        dataPlot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
        dataPlot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        dataPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);

        // chart ranges
        ValueAxis axis;
        // Ranges saved by the previous build or by PlotEventListener are reapplied, so zoom and
        // pan survive a rebuild. The else branch and the data plot listener always set all five
        // entries together.
        if (range[0] != null && range[2] != null) {
            axis = mapPlot.getDomainAxis();         // map & default range longitude
            axis.setTickLabelsVisible(false);
            axis.setRange(range[0]);
            axis.setDefaultAutoRange(range[0]);
            axis = mapPlot.getRangeAxis();          // map & default range latitiude
            axis.setTickLabelsVisible(false);
            axis.setRange(range[1]);
            axis.setDefaultAutoRange(range[1]);

            axis = dataPlot.getDomainAxis();       // default range distance
            axis.setRange(range[2]);
            axis = dataPlot.getRangeAxis(0);       // default range altitude
            if (dalt_min < dalt_max) // in case sea level points as result
                    axis.setRange(dalt_min, dalt_max);
            axis.setRange(range[3]);
            axis = dataPlot.getRangeAxis(1);       // default secondary range
            axis.setRange(range[4]);

        } else {
            // creating symmetrical range for square sight
            final double dlat_center = (dlat_max + dlat_min) / 2;
            final double dlon_center = (dlon_max + dlon_min) / 2;

            if (dlat_max - dlat_min > dlon_max - dlon_min) {
                dlon_min = dlon_center - (dlat_max - dlat_min) / 2;
                dlon_max = dlon_center + (dlat_max - dlat_min) / 2;
            } else {
                dlat_min = dlat_center - (dlon_max - dlon_min) / 2;
                dlat_max = dlat_center + (dlon_max - dlon_min) / 2;
            }

            axis = mapPlot.getDomainAxis();         // map & default range longitude
            axis.setTickLabelsVisible(false);
            axis.setRange(dlon_min, dlon_max);
            range[0] = axis.getRange();
            axis.setDefaultAutoRange(range[0]);
            axis = mapPlot.getRangeAxis();          // map & default range latitiude
            axis.setTickLabelsVisible(false);
            axis.setRange(dlat_min, dlat_max);
            range[1] = axis.getRange();
            axis.setDefaultAutoRange(range[1]);

            axis = dataPlot.getDomainAxis();       // default range - redraw after changes
            // Recorded as the automatic range JFreeChart derived from dataset 0.
            range[2] = axis.getRange();
            axis = dataPlot.getRangeAxis(0);       // -10 plus 10 to offset error in display with no line
            axis.setRange(dalt_min - 10, dalt_max + 10);
            range[3] = axis.getRange();
            axis = dataPlot.getRangeAxis(1);       // default secondary range
            if (this.ui.getSettings()[UserInterface.SETTINGS_2NDY_AXIS]) {
                // Symmetric around 0. Example: a slope setting of 30 gives -15 to 15.
                axis.setRange(- this.ui.getSettingSlope() / 2.0, this.ui.getSettingSlope() / 2.0);
            } else {
                // Speed axis runs from just below 0 to 5 above the highest speed seen.
                axis.setRange(-0.5, dspeed_max + 5);
            }
            range[4] = axis.getRange();
        }

        // paint marker for selection
        final Paint pr = new Color(237, 194, 148, 128);
        dataPlot.addDomainMarker(new IntervalMarker(marker_min, marker_max, pr), Layer.BACKGROUND);

        this.mapChartPanel = new ChartPanel(mapChart);
        this.mapChartPanel.addChartMouseListener(new ChartEventListener());
        // Each zoom or pan stores the new axis ranges into range, so the next makeCharts restores
        // the view.
        mapPlot.addChangeListener(new PlotEventListener(0));
        this.dataChartPanel = new ChartPanel(dataChart);
        this.dataChartPanel.addChartMouseListener(new ChartEventListener());
        dataPlot.addChangeListener(new PlotEventListener(1));

    }

    /**
     * Resets previously set range to a start
     */
    public void resetRange() {

        for (int p = 0; p < this.range.length; p++) {
            this.range[p] = null;
        }
    }

    /** 
     * ChartListener global variables tracker after zoom and move of a map or data charts
     */
    public class PlotEventListener implements PlotChangeListener {

        int number;

        public PlotEventListener(int plotNumber) {
            this.number = plotNumber;
        }

        /**
         * Plot number 0 is the map and 1 is the data chart. Any other number stores nothing.
         */
        public void plotChanged(PlotChangeEvent pce) {

            final XYPlot plot = (XYPlot) pce.getPlot();

            // keep range of concerned chart
            if (this.number == 0) {                   // map plot subset
                ValueAxis axis = plot.getDomainAxis();
                range[0] = axis.getRange();
                axis = plot.getRangeAxis();
                range[1] = axis.getRange();
            } else if (this.number == 1) {            // data plot subset
                ValueAxis axis = plot.getDomainAxis();
                range[2] = axis.getRange();
                axis = plot.getRangeAxis(0);
                range[3] = axis.getRange();
                axis = plot.getRangeAxis(1);
                range[4] = axis.getRange();
            }
        }
    }

    /**
     * Handles chart mouse click to a selected table output row
     */
    public class ChartEventListener implements ChartMouseListener {

        public void chartMouseClicked(ChartMouseEvent event) {
            if (event.getEntity() != null && event.getEntity() instanceof XYItemEntity) {
                final XYItemEntity e = (XYItemEntity) event.getEntity();        // make a selection
                // The first token is gps.getTime() in ms, because every tooltip is built starting
                // with the time followed by a space.
                final String [] id = e.getToolTipText().split(" ");             // id[0] = time [ms]
                ui.setSelectToTime(Long.parseLong(id[0]));
            }
        }

        public void chartMouseMoved (ChartMouseEvent event) {
        }
    }
}
