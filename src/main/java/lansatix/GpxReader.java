package lansatix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the track points of a GPX 1.0 or 1.1 document.
 */
public class GpxReader {

	/**
	 * Returns one point per trkpt in document order, over every trk and trkseg. A missing ele
	 * gives 0 and a missing time gives null. A document that cannot be read ends in an IOException.
	 */
	public static GpxTrackpoint[] readTrack(InputStream is) throws IOException {
		ArrayList<GpxTrackpoint> points = new ArrayList<GpxTrackpoint>();
		try {
			// no DTDs or external entities
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader xr = xif.createXMLStreamReader(is);
			DatatypeFactory df = DatatypeFactory.newInstance();
			boolean inPoint = false;
			double lat = 0, lon = 0, ele = 0;
			Date time = null;
			while (xr.hasNext()) {
				int event = xr.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					String name = xr.getLocalName();
					if ("trkpt".equals(name)) {
						inPoint = true;
						lat = Double.parseDouble(xr.getAttributeValue(null, "lat"));
						lon = Double.parseDouble(xr.getAttributeValue(null, "lon"));
						ele = 0;
						time = null;
					} else if (inPoint && "ele".equals(name)) {
						ele = Double.parseDouble(xr.getElementText().trim());
					} else if (inPoint && "time".equals(name)) {
						// ISO 8601 as in xsd:dateTime, e.g. 2024-05-15T10:00:00.250Z
						time = df.newXMLGregorianCalendar(xr.getElementText().trim()).toGregorianCalendar().getTime();
					}
				} else if (event == XMLStreamConstants.END_ELEMENT && "trkpt".equals(xr.getLocalName())) {
					points.add(new GpxTrackpoint(lat, lon, ele, time));
					inPoint = false;
				}
			}
			xr.close();
		} catch (XMLStreamException | DatatypeConfigurationException | IllegalArgumentException e) {
			throw new IOException("GPX not readable: " + e.getMessage(), e);
		}
		return points.toArray(new GpxTrackpoint[points.size()]);
	}
}
