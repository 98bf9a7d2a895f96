/*
 * Tests the profile and options tabs on sample.gpr. profile starts the program with a timeZone,
 * marks chosen rows of the track table with the 'm' key and continues to the profile tab. spin and
 * press end with settle, which waits until the delayed chart calculation has run and been painted;
 * choose does not, so its callers settle or switch tabs themselves. Results are read from labels,
 * spinners, the statistics area, the map and data plots held by ChartManager's single instance,
 * and the KML and SRT files written to the working directory.
 */
package lansatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.Test;

/** The Profile Track and Options tabs, and the timeZone setting. */
public class ProfileTest {

    private Gui g;

    @After
    public void close() throws Exception {
        g.close();
    }

    /** Starts on sample.gpr, marks the given tracks and continues to the profile tab. */
    private void profile(String timeZone, int... tracks) throws Exception {
        // Each test starts its own program in a new working directory holding a copy of
        // sample.gpr.
        g = Gui.start(Gui.workDir("sample.gpr"), "timeZone = " + timeZone);
        g.tab(1);
        g.select(tracks);
        // select puts the selection in the first column, so the program's key listener applies 'm'
        // to those rows.
        g.key('m');
        g.click("buttonContinueToProfile");
        g.settle();
    }

    private void spin(String spinner, int value) throws Exception {
        Gui.edt(() -> {
            ((JSpinner) g.get(spinner)).setValue(value);
            return null;
        });
        g.settle();
    }

    private int spinner(String spinner) throws Exception {
        return Gui.edt(() -> (Integer) ((JSpinner) g.get(spinner)).getValue());
    }

    private void press(String button) throws Exception {
        g.click(button);
        g.settle();
    }

    private void choose(String combo, int index) throws Exception {
        Gui.edt(() -> {
            ((JComboBox<?>) g.get(combo)).setSelectedIndex(index);
            return null;
        });
    }

    private String stats() throws Exception {
        return g.text("statisticsArea");
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(g.dir, name).toPath()));
    }

    private ChartPanel map() {
        return ChartManager.getInstance().getMapChartPanel();
    }

    private XYPlot data() {
        return (XYPlot) ChartManager.getInstance().getDataChartPanel().getChart().getPlot();
    }

    @Test
    public void chartsStatisticsAndSelectorsInTheSetTimeZone() throws Exception {
        profile("1", 0);

        // 10:00 UTC shows as 11:00 with timeZone = 1, on a JVM in New York's zone
        assertEquals("11:00:00", g.text("labelBeginTime"));
        assertEquals("11:00:05", g.text("labelEndTime"));
        assertEquals("15.05.2024", g.text("labelBeginDate"));
        assertEquals("unnamed/unnamed", g.text("labelBeginDescription"));
        assertTrue(stats(), stats().startsWith("distance: "));
        assertTrue(stats(), stats().contains("time total: 00:00:06"));
        assertSame(map(), ((JPanel) g.get("graphMap")).getComponent(0));
        // The data chart's first series holds all six points of the marked track.
        assertEquals(6, data().getDataset(0).getItemCount(0));
        // the first and the last point are in the range, so none is drawn as outside it
        assertEquals(0, ((XYPlot) map().getChart().getPlot()).getDataset(1).getItemCount(0));
        assertEquals("Speed [km/h]", data().getRangeAxis(1).getLabel());
        // Coordinates are written as longitude, latitude and altitude, with seven decimals.
        assertTrue(file("google_track.kml").contains("\n8.5390000,47.3717000,400.0\n"));
        assertTrue(file("google_point.kml").contains("<longitude>8.5390000000000</longitude>"));

        press("buttonMoreStatistics");
        assertTrue(stats().contains("cumulative ascent: "));
        // 4146 J over 6 s of moving
        assertTrue(stats(), stats().contains("energy for ascent with 100kg: 4.1kJ (691.1W)"));
        assertEquals("Basic Statistic", ((AbstractButton) g.get("buttonMoreStatistics")).getText());
        press("buttonMoreStatistics");
        assertTrue(stats().contains("average speed: "));

        // The select spinner counts points from 0, so 2 is the third point, two seconds after the
        // begin time.
        spin("spinnerSelect", 2);
        assertEquals("11:00:02", g.text("labelSelectTime"));
        press("copySelectionToBegin");
        assertEquals(2, spinner("spinnerBegin"));
        assertEquals("11:00:02", g.text("labelBeginTime"));
        assertTrue(stats().contains("time total: 00:00:04"));

        // two notches up on the selection's spinner
        Gui.edt(() -> {
            JSpinner s = g.get("spinnerSelect");
            MouseWheelEvent e = new MouseWheelEvent(s, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -2);
            for (MouseWheelListener l : s.getMouseWheelListeners()) {
                if (l.getClass().getName().startsWith("lansatix")) {
                    l.mouseWheelMoved(e);
                }
            }
            return null;
        });
        g.settle();
        assertEquals(4, spinner("spinnerSelect"));
        press("copySelectionToEnd");
        assertEquals("11:00:04", g.text("labelEndTime"));
        assertTrue(stats().contains("time total: 00:00:03"));

        press("buttonSetToStart");
        press("buttonSetToEnd");
        assertEquals(0, spinner("spinnerBegin"));
        assertEquals(5, spinner("spinnerEnd"));
        // A value past the last point is held at index 5, the last point.
        spin("spinnerEnd", 99999);
        assertEquals(5, spinner("spinnerEnd"));
        assertEquals("11:00:05", g.text("labelEndTime"));

        // a click on the last point of the map
        Gui.edt(() -> {
            XYPlot plot = (XYPlot) map().getChart().getPlot();
            // Builds the tooltip the way the map's renderer does for item 5, so the listener gets
            // an entity like the one a real click yields.
            String tip = plot.getRenderer(0).getToolTipGenerator(0, 5).generateToolTip(plot.getDataset(0), 0, 5);
            XYItemEntity point = new XYItemEntity(new java.awt.Rectangle(), plot.getDataset(0), 0, 5, tip, null);
            MouseEvent click = new MouseEvent(map(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
            // Calls every ChartMouseListener registered on the map panel directly, already on the
            // event thread.
            for (java.util.EventListener l : map().getListeners(ChartMouseListener.class)) {
                ((ChartMouseListener) l).chartMouseClicked(new ChartMouseEvent(map().getChart(), click, point));
            }
            return null;
        });
        g.settle();
        assertEquals(5, spinner("spinnerSelect"));
        assertEquals("11:00:05", g.text("labelSelectTime"));
    }

    @Test
    public void splitHideAndReset() throws Exception {
        profile("0", 0, 1);
        spin("spinnerSelect", 3);
        // The split adds a row to the track table, but the stored sample.gpr still holds three
        // tracks afterwards.
        press("buttonSplitTrack");
        assertEquals(4, g.rows("trackTable"));
        assertEquals(3, g.stored("sample.gpr").getTrack().size());

        // the selection is back at the start, on the first part of the split track
        press("buttonHidePart");
        assertEquals("10:00:03", g.text("labelBeginTime"));
        assertEquals("10:10:05", g.text("labelEndTime"));

        Gui.edt(() -> {
            ((XYPlot) map().getChart().getPlot()).getDomainAxis().setRange(0, 1);
            return null;
        });
        press("buttonGraphReset");
        assertTrue(((XYPlot) map().getChart().getPlot()).getDomainAxis().getRange().contains(8.5422));

        // a range that holds no point, while the selection is on a point outside it
        spin("spinnerBegin", 5);
        spin("spinnerEnd", 0);
        spin("spinnerSelect", 0);
        press("buttonGraphReset");
        assertEquals(5.0, data().getRangeAxis(1).getUpperBound(), 1e-9);
    }

    @Test
    public void exportSkipsATrackWithoutWaypointsAndEndsEveryFile() throws Exception {
        profile("0", 0, 1);
        Gui.edt(() -> {
            javax.swing.table.TableModel t = g.table("trackTable").getModel();
            ((GprId) t.getValueAt(0, 0)).getGt().deleteWaypoints();
            ((GprId) t.getValueAt(1, 0)).getGt().setTagLocation("Cost $5 \\ day");
            return null;
        });
        press("buttonGraphExport");
        assertTrue(file("output_track.kml").contains("<name>Cost $5 \\ day: null [2: 15.05.2024 10:10-10:10]</name>"));
        assertTrue(file("output_info.kml").contains("<name>Cost $5 \\ day: null (15.05.2024)</name>"));
        for (String name : TrackProcessor.OUTPUT_FILENAMES) {
            // Every output except the subtitles must be written through to its closing kml tag.
            assertTrue(name, name.endsWith(".srt") || file("output_" + name).endsWith("</kml>\n"));
        }

        // with every track hidden, the files are still written to their end
        press("buttonHidePart");
        // Two presses hide both marked tracks, so the subtitles file ends up empty.
        press("buttonHidePart");
        press("buttonGraphExport");
        assertTrue(file("output_info.kml").endsWith("</kml>\n"));
        assertEquals("", file("output_subtitles.srt"));
    }

    @Test
    public void exportWritesEveryOutputAndOptionsChangeTheCharts() throws Exception {
        profile("0", 0);
        press("buttonGraphExport");
        for (String name : TrackProcessor.OUTPUT_FILENAMES) {
            // Every output file named in TrackProcessor.OUTPUT_FILENAMES must be non-empty after
            // one export.
            assertTrue(name, new File(g.dir, "output_" + name).length() > 0);
        }
        assertTrue(file("output_timeline.kml").contains("<when>2024-05-15T10:00:00Z</when>"));
        assertTrue(file("output_info.kml").contains("distance: "));
        // The first subtitle covers the first second of the track.
        assertTrue(file("output_subtitles.srt").startsWith("1\n00:00:00,000 --> 00:00:00,999\n"));
        // With the default view, google_track.kml has the same content as output_track.kml;
        // picking the speed view below makes it match output_speed.kml instead.
        assertEquals(file("output_track.kml"), file("google_track.kml"));

        g.tab(3);
        choose("settingsViewResult", TrackProcessor.DATA_SPEED);
        assertEquals(file("output_speed.kml"), file("google_track.kml"));
        choose("settingsSpeedCombo", 3);
        // The legend is HTML, so its cells are matched as text with their &nbsp; padding.
        assertTrue(g.text("settingsLegend").contains(">&nbsp;127&nbsp;</td>"));

        Gui.edt(() -> {
            ((JSpinner) g.get("settingExportSlopeOfs")).setValue(30);
            return null;
        });
        // This export button on the options tab applies the new slope offset, and the legend then
        // shows it.
        g.click("buttonGraphExport_");
        assertTrue(g.text("settingsLegend").contains(">&nbsp;15.0</td>"));

        g.click("settingXaxisTime");
        g.click("setting2ndYaxis");
        choose("settingsAltModeCombo", 0);
        g.tab(2);
        g.settle();
        assertEquals("Slope [°]", data().getRangeAxis(1).getLabel());
        // With the time axis, item 5 of the first series lies at 6000 ms expressed in hours, 6000
        // / 3600000.
        assertEquals(6000 / 3.6e6, data().getDataset(0).getXValue(0, 5), 1e-12);
        // Altitude mode index 0 writes absolute altitudes into the map file.
        assertTrue(file("google_track.kml").contains("<altitudeMode>absolute</altitudeMode>"));
    }

    @Test
    public void nmeaTrackShowsItsElevationRange() throws Exception {
        g = Gui.start(Gui.workDir(), "timeZone = 0");
        g.importFile(Gui.data("trip.nmea"));
        g.tab(3);
        // Set on the options tab before the track is marked and profiled.
        choose("settingsFilterCombo", 0);
        g.tab(0);
        Gui.edt(() -> {
            g.table("fileTable").setRowSelectionInterval(0, 0);
            return null;
        });
        g.click("buttonContinueWithSelect");
        g.click("buttonContinueToProfile");
        g.settle();
        // Matches the lowest and highest GGA altitudes that the import stored for this file.
        assertTrue(stats(), stats().contains("elevation range: 520.0m to 565.0m"));
    }
}
