/*
 * Wraps either a GprTrack or a GprTrackList together with a display title and a sort key. Each
 * constructor sets at most one of the two references and leaves the other null. toString returns
 * the title, and ordering uses only the key.
 */
package lansatix;

/**
 * GprId referencing a GprTrack or a GprTrackList.
 * 
 */
public class GprId implements Comparable {
	private GprTrack _gt;
	private GprTrackList _gtl;
	private String _string = "";// title
	/**
	 * getSafe and setSafe read and write this same field, as aliases of getKey and setKey. Setting
	 * it to null makes compareTo throw NullPointerException.
	 */
	private String _key = "";// string for comparison
	private boolean _active = false;

	/**
	 * GprId Constructor
	 */
	public GprId() {
		// With both references null, the id points at nothing until setGt or setGtl is called.
		_gt = null;
		_gtl = null;
	}

	/**
	 * GprId Constructor
	 * 
	 * @param gt
	 *          the GprTrack
	 */
	public GprId(final GprTrack gt) {
		_gt = gt;
		_gtl = null;
	}

	public GprId(final GprTrackList gtl) {
		_gt = null;
		_gtl = gtl;
	}

	public GprId(final GprTrack gt, final String key) {
		_gt = gt;
		_gtl = null;
		_key = key;
	}

	public GprId(final GprTrackList gtl, final String key) {
		_gt = null;
		_gtl = gtl;
		_key = key;
	}

	public GprTrack getGt() {
		return _gt;
	}

	public void setGt(final GprTrack gt) {
		_gt = gt;
	}

	public GprTrackList getGtl() {
		return _gtl;
	}

	public void setGtl(final GprTrackList gtl) {
		_gtl = gtl;
	}

	public String getString() {
		return _string;
	}

	public void setString(final String string) {
		_string = string;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(final String key) {
		_key = key;
	}

	@Override
	public String toString() {
		return _string;
	}

	public String getSafe() {
		return _key;
	}

	public void setSafe(final String safe) {
		_key = safe;
	}

	public boolean isActive() {
		return _active;
	}

	public void setActive(final boolean active) {
		_active = active;
	}

	@Override
	public int compareTo(final Object o) {
		// Only _key is compared, in String order. A non-GprId argument throws ClassCastException.
		return _key.compareTo(((GprId) o)._key);
	}

}
