package it.pellelor.math;

public interface GeographicalVector
{
	// constants

	// symbols
	public static final String NORTH_SYMBOL = "N";

	public static final String SOUTH_SYMBOL = "S";

	public static final String EAST_SYMBOL = "E";

	public static final String WEST_SYMBOL = "W";

	// simple Earth measures (metres)
	public static final int EQUATORIAL_CIRCUMFERENCE_METERS = 40075020;

	public static final int MERIDIONAL_CIRCUMFERENCE_METERS = 40007860;

	public static final int AVERAGE_CIRCUMFERENCE_METER = 40041440;

	// methods
	/**
	 * Error with the following exact messages "formato atteso
	 * [0,90]°[0,59]'[0,59].[00,99]{N|S}" "è obbligatorio esprimere i centesimi
	 * di grado con due cifre" "<simbolo> non è un simbolo ammesso per la
	 * latitudine"
	 */
	public void setLatitude(String latDMS);

	public void setLongitude(String lonDMS);

	/**
	 * standard degrees, regarding Latitude always bounded in [-90, +90]
	 */
	public void setLatitude(double latDEG);

	/**
	 * standard degrees, regarding Longitude always bounded in [-180, +180]
	 */
	public void setLongitude(double lonDEG);

	public void setLatitude(int g, int m, int s, int csec);

	public void setLongitude(int g, int m, int s, int csec);

	// accessors

	public double getLatitudeAsDeg();

	public double getLongitudeAsDeg();

	/**
	 * es: 43°49'45.10N
	 */
	public String getLatitudeAsDms();

	/**
	 * es: 11°02'39.04E
	 */
	public String getLongitudeAsDms();

	/**
	 * returns [ gradi, primi, secondi, centesimi ] (centesimi = centesimi di
	 * secondo)
	 */
	public int[] getLatitudeAsDmsArray();

	/**
	 * returns [ gradi, primi, secondi, centesimi ] (centesimi = centesimi di
	 * secondo)
	 */
	public int[] getLongitudeAsDmsArray();

	/**
	 * approxinated distance in metres
	 */
	public double distanceFrom(GeographicalVector v);
}
