/*
 * Holds one coordinate as decimal degrees, with the minutes and seconds it came from, parsed from
 * an NMEA-style degrees-and-minutes string or built from numeric parts, and formats it back as
 * ddmm or ddmmss text.
 */
package lansatix;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class LatOrLon {
        
	double degrees;
	double minutes;
	double seconds;

	public LatOrLon(String input, boolean negative) throws NumberFormatException, StringIndexOutOfBoundsException {
		int point = input.indexOf('.');
		if (point != -1) {
			// For 4807.038: seconds = 0.038 x 60 = 2.28, minutes = 7.038 and degrees = 48 +
			// 7.038/60, about 48.1173. Fewer than two digits before the point makes substring
			// throw StringIndexOutOfBoundsException.
			seconds = (new Double(input.substring(point))).doubleValue() * 60.0;
			minutes = (new Double(input.substring(point - 2)));
			degrees = (new Integer(input.substring(0, point - 2))).intValue() + minutes / 60.0;
			checkValid();
		} else {
			seconds = 0;
			minutes = (new Double(input.substring(input.length() - 2)));
			degrees = (new Integer(input.substring(0, input.length() - 2))).intValue() + minutes / 60.0;
        }
        // Only degrees change sign; minutes and seconds stay positive.
        if (negative) { degrees = -degrees; }
    }
        
	public LatOrLon(int degs, int mins, double secs) throws NumberFormatException {
		// Minutes include the seconds as a fraction: 48, 7, 2.28 gives minutes 7.038.
		minutes = mins + secs / 60.0;
		seconds = secs;
		degrees = degs + minutes / 60.0;
		checkValid();
	}
        
	public LatOrLon(int degs, double mins) throws NumberFormatException {
		minutes = mins;
		degrees = degs + minutes / 60.0;
		String temp = String.valueOf(mins);
		temp = temp.substring(temp.indexOf('.'));
		// Seconds come from the decimal text of the fractional minutes, so 7.038 gives .038 x 60 =
		// 2.28 in decimal arithmetic.
		seconds = (new BigDecimal(temp)).multiply(new BigDecimal("60")).doubleValue();
		checkValid();
	}
        
	public String toStringDDMM() {
		DecimalFormat minFormatter = new DecimalFormat("00.################");
		DecimalFormat degFormatter = new DecimalFormat("#00");
		// Degrees are truncated, then minutes padded to two integer digits: 48.1173 with minutes
		// 7.038 gives 4807.038.
		return new String(degFormatter.format((int) degrees) + minFormatter.format(minutes));
	}
        
	public String toStringDDMMSS() {
		DecimalFormat secFormatter = new DecimalFormat("00.################");
		DecimalFormat minFormatter = new DecimalFormat("00");
		DecimalFormat degFormatter = new DecimalFormat("#00");
		return new String(degFormatter.format((int) degrees) + minFormatter.format(Math.floor(minutes)) + secFormatter.format(seconds));
	}
        
	public double getDegrees() {
		return degrees;
	}
        
	public double getMinutes() {
		return minutes;
	}
        
	public double getSeconds() {
		return seconds;
	}
        
	/**
	 * Takes a LatOrLon, so it overloads rather than overrides Object.equals, and compares all
	 * three fields exactly.
	 */
	public boolean equals(LatOrLon obj) {
		if (obj != null) {
			return (obj.getDegrees() == this.degrees) && (obj.getMinutes() == this.minutes) && (obj.getSeconds() == this.seconds);
		} else {
			return false;
		}
	}
        
	private void checkValid() throws NumberFormatException {
		// Exactly 60 still passes, and negative values are not checked.
		if (!(minutes <= 60 && seconds <= 60)) {
			throw new NumberFormatException("Invalid latitude/longitude data: mins or secs out of bounds");
		}
	}
}
