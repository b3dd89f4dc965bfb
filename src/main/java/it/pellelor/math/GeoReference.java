/*
 * Holds a position as degree, minute, second and hundredth-of-second fields plus a hemisphere
 * letter for each axis. The fields live in AbstractModel's attribute storage, reached through
 * setInt/setString and getInt/getString using the static indices. The Float setters and getters
 * convert to and from signed decimal degrees through a temporary SimpleGeographicalVector. The
 * setters store an unsigned degree and keep the sign only in the letter.
 */
package it.pellelor.math;

import it.pellelor.models.AbstractModel;
import it.pellelor.models.Attribute;

public class GeoReference extends AbstractModel {
	public static final String LAT_NORTH_SYMBOL = "N";
	public static final String LAT_SOUTH_SYMBOL = "S";
	public static final String LON_WEST_SYMBOL = "W";
	public static final String LON_EAST_SYMBOL = "E";

	public static final int LAT_NORTH_SIGN = 1;
	public static final int LAT_SOUTH_SIGN = -1;
	public static final int LON_WEST_SIGN = -1;
	public static final int LON_EAST_SIGN = 1;
	/**
	 * Key passed to setInt/getInt for latitude degrees; each non-final index below plays the same
	 * role for its own field.
	 */
	public static int LAT_DEG;

	public static int LAT_MIN;

	public static int LAT_SEC;

	public static int LAT_CSEC;

	public static int LAT_SYMBOL;

	public static int LON_DEG;

	public static int LON_MIN;

	public static int LON_SEC;

	public static int LON_CSEC;

	public static int LON_SYMBOL;

	public static final Attribute[] attributes = buildAttributes(GeoReference.class, new Attribute[] {
			new Attribute("latDeg", Integer.class, false), new Attribute("latMin", Integer.class, false),
			new Attribute("latSec", Integer.class, false), new Attribute("latCsec", Integer.class, false),
			new Attribute("latSymbol", String.class, false), new Attribute("lonDeg", Integer.class, false),
			new Attribute("lonMin", Integer.class, false), new Attribute("lonSec", Integer.class, false),
			new Attribute("lonCsec", Integer.class, false), new Attribute("lonSymbol", String.class, false) });

	public GeoReference() {
	}

	/**
	 * A null source leaves the object as the no-argument constructor does.
	 */
	public GeoReference(GeoReference geoReference) {
		if (geoReference != null) {
			copyFrom(geoReference);
		}
	}

	/**
	 * Both Floats are unboxed to double inside the setters, so a null latitude or longitude raises
	 * NullPointerException.
	 */
	public GeoReference(Float latitude, Float longitude) {
		this.setLatitude(latitude);
		this.setLongitude(longitude);
	}

	public void setLatDeg(Integer value) {
		setInt(LAT_DEG, value);
	}

	public Integer getLatDeg() {
		return getInt(LAT_DEG);
	}

	public void setLatMin(Integer value) {
		setInt(LAT_MIN, value);
	}

	public Integer getLatMin() {
		return getInt(LAT_MIN);
	}

	public void setLatSec(Integer value) {
		setInt(LAT_SEC, value);
	}

	public Integer getLatSec() {
		return getInt(LAT_SEC);
	}

	public void setLatCsec(Integer value) {
		setInt(LAT_CSEC, value);
	}

	public Integer getLatCsec() {
		return getInt(LAT_CSEC);
	}

	public void setLatSymbol(String value) {
		setString(LAT_SYMBOL, value);
	}

	public String getLatSymbol() {
		return getString(LAT_SYMBOL);
	}

	public void setLonDeg(Integer value) {
		setInt(LON_DEG, value);
	}

	public Integer getLonDeg() {
		return getInt(LON_DEG);
	}

	public void setLonMin(Integer value) {
		setInt(LON_MIN, value);
	}

	public Integer getLonMin() {
		return getInt(LON_MIN);
	}

	public void setLonSec(Integer value) {
		setInt(LON_SEC, value);
	}

	public Integer getLonSec() {
		return getInt(LON_SEC);
	}

	public void setLonCsec(Integer value) {
		setInt(LON_CSEC, value);
	}

	public Integer getLonCsec() {
		return getInt(LON_CSEC);
	}

	public void setLonSymbol(String value) {
		setString(LON_SYMBOL, value);
	}

	public String getLonSymbol() {
		return getString(LON_SYMBOL);
	}

	/**
	 * The value is clamped to [-90, 90] and split by SimpleGeographicalVector. The letter is taken
	 * from the decimal value because dms[0] loses its sign below one degree, and zero becomes S.
	 * Example: -43.8292 gives S, 43, 49, 45, 12.
	 */
	public void setLatitude(Float lat) {
		SimpleGeographicalVector simpleGeographic = new SimpleGeographicalVector();
		simpleGeographic.setLatitude(lat);
		int[] dms = simpleGeographic.getLatitudeAsDmsArray();
		this.setLatSymbol(simpleGeographic.getLatitudeAsDeg() > 0 ? LAT_NORTH_SYMBOL : LAT_SOUTH_SYMBOL);
		this.setLatDeg(new Integer(Math.abs(dms[0])));
		this.setLatMin(new Integer(dms[1]));
		this.setLatSec(new Integer(dms[2]));
		this.setLatCsec(new Integer(dms[3]));
	}

	/**
	 * Longitude counterpart, clamped to [-180, 180]; positive values get E, and zero or negative
	 * values get W.
	 */
	public void setLongitude(Float lon) {
		SimpleGeographicalVector simpleGeographic = new SimpleGeographicalVector();
		simpleGeographic.setLongitude(lon);
		int[] dms = simpleGeographic.getLongitudeAsDmsArray();
		this.setLonSymbol(simpleGeographic.getLongitudeAsDeg() > 0 ? LON_EAST_SYMBOL : LON_WEST_SYMBOL);
		this.setLonDeg(new Integer(Math.abs(dms[0])));
		this.setLonMin(new Integer(dms[1]));
		this.setLonSec(new Integer(dms[2]));
		this.setLonCsec(new Integer(dms[3]));

	}

	/**
	 * Only a case-insensitive S makes the result negative; any other letter counts as north. The
	 * parts are clamped and summed by getDegree before the sign is applied, so N 43, 49, 45, 10
	 * gives about 43.8292. A set degree with a null letter or minor field raises
	 * NullPointerException.
	 */
	public Float getLatitude() {
		if (this.getLatDeg() == null)
			return null;
		SimpleGeographicalVector simpleGeographic = new SimpleGeographicalVector();
		int sign = this.getLatSymbol().equalsIgnoreCase(LAT_SOUTH_SYMBOL) ? LAT_SOUTH_SIGN : LAT_NORTH_SIGN;
		simpleGeographic.setLatitude(this.getLatDeg(), this.getLatMin(), this.getLatSec(), this.getLatCsec());
		return new Float(sign * simpleGeographic.getLatitudeAsDeg());
	}

	public Float getLongitude() {
		if (this.getLonDeg() == null)
			return null;
		SimpleGeographicalVector simpleGeographic = new SimpleGeographicalVector();
		// Only a case-insensitive W is negative; every other letter counts as east.
		int sign = this.getLonSymbol().equalsIgnoreCase(LON_WEST_SYMBOL) ? LON_WEST_SIGN : LON_EAST_SIGN;
		simpleGeographic.setLongitude(this.getLonDeg(), this.getLonMin(), this.getLonSec(), this.getLonCsec());

		return new Float(sign * simpleGeographic.getLongitudeAsDeg());
	}

	/**
	 * After the base checks, any minutes, seconds or hundredths at exactly 90° latitude or 180°
	 * longitude are rejected. The comparisons unbox the fields, so a null degree raises
	 * NullPointerException instead.
	 */
	@Override
	public void checkValidity() throws Exception {
		super.checkValidity();

		if (this.getLatDeg() == 90) {
			if (!(this.getLatMin() == 0 && this.getLatSec() == 0 && this.getLatCsec() == 0)) {
				throw new RuntimeException("Invalid Latitude Degrees");
			}
		}

		if (this.getLonDeg() == 180) {
			if (!(this.getLonMin() == 0 && this.getLonSec() == 0 && this.getLonCsec() == 0)) {
				throw new RuntimeException("Invalid Longitude Degrees");
			}
		}

	}
}
