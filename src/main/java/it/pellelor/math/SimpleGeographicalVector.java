/*
 * Keeps a point as two decimal-degree doubles and converts it to and from text such as
 * 43°49'45.10N and separate integer parts. The string and integer setters pass parts through
 * getDegree, which clamps and sums them. The DMS getters go through getDMSC, which splits and
 * rounds. distanceFrom works on the decimal values directly.
 */
package it.pellelor.math;

import java.util.StringTokenizer;

public class SimpleGeographicalVector implements GeographicalVector
{
	private double lat;

	private double lon;

	public SimpleGeographicalVector()
	{
	}

	public SimpleGeographicalVector(String latDMS, String lonDMS)
	{
		setLatitude(latDMS);
		setLongitude(lonDMS);
	}

	public SimpleGeographicalVector(int latG, int latM, int latS, int latCsec, int lonG, int lonM, int lonS, int lonCsec)
	{
		setLatitude(latG, latM, latS, latCsec);
		setLongitude(lonG, lonM, lonS, lonCsec);
	}

	/**
	 * Assigns directly, so unlike setLatitude(double) and setLongitude(double) these values are
	 * not clamped.
	 */
	public SimpleGeographicalVector(double latDEG, double lonDEG)
	{
		lat = latDEG;
		lon = lonDEG;
	}

	public void setLatitude(String latDMS)
	{
		try
		{
			// 43°49'45.10N splits into 43, 49, 45 and 10N; the last character of the fourth token
			// is the letter, and the rest must be exactly two digits.
			StringTokenizer st = new StringTokenizer(latDMS, "°'\".");
			String gra = st.nextToken();
			String min = st.nextToken();
			String sec = st.nextToken();
			String csec = st.nextToken();
			String symb = csec.substring(csec.length() - 1, csec.length());
			csec = csec.substring(0, csec.length() - 1);
			if (csec.length() != 2) throw new IllegalArgumentException("è obbligatorio esprimere i centesimi di grado con due cifre");
			if (st.hasMoreTokens()) throw new IllegalArgumentException();
			if ((!NORTH_SYMBOL.equals(symb)) && (!SOUTH_SYMBOL.equals(symb))) throw new IllegalArgumentException(symb + " non è un simbolo ammesso per la latitudine");

			lat = (NORTH_SYMBOL.equals(symb) ? 1 : -1) * getDegree(Integer.parseInt(gra), Integer.parseInt(min), Integer.parseInt(sec),
					Integer.parseInt(csec), 90);
		} catch (Exception ex)
		{
			// Missing tokens (NoSuchElementException) and message-less errors give the bare hint.
			// Messaged IllegalArgumentExceptions, including NumberFormatException, get the hint
			// appended right after their text.
			if (ex instanceof IllegalArgumentException && ex.getMessage() != null) throw new IllegalArgumentException(ex.getMessage() + "formato atteso [0,90]°[0,59]'[0,59].[00,99]{N|S}");
			throw new IllegalArgumentException("formato atteso [0,90]°[0,59]'[0,59].[00,99]{N|S}");
		}
	}

	public void setLongitude(String lonDMS)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(lonDMS, "°'\".");
			String gra = st.nextToken();
			String min = st.nextToken();
			String sec = st.nextToken();
			String csec = st.nextToken();
			String symb = csec.substring(csec.length() - 1, csec.length());
			csec = csec.substring(0, csec.length() - 1);
			if (csec.length() != 2) throw new IllegalArgumentException("è obbligatorio esprimere i centesimi di grado con due cifre");
			if (st.hasMoreTokens()) throw new IllegalArgumentException();
			if ((!WEST_SYMBOL.equals(symb)) && (!EAST_SYMBOL.equals(symb))) throw new IllegalArgumentException(symb + " non è un simbolo ammesso per la longitudine");

			lon = (EAST_SYMBOL.equals(symb) ? 1 : -1) * getDegree(Integer.parseInt(gra), Integer.parseInt(min), Integer.parseInt(sec),
					Integer.parseInt(csec), 180);
		} catch (Exception ex)
		{
			if (ex instanceof IllegalArgumentException && ex.getMessage() != null) throw new IllegalArgumentException(ex.getMessage() + "formato atteso [0,180]°[0,59]'[0,59].[00,99]{E|W}");
			throw new IllegalArgumentException("formato atteso [0,180]°[0,59]'[0,59].[00,99]{E|W}");
		}
	}

	/**
	 * The sign of g decides the result's sign, and m, s and csec only add magnitude: -43, 49, 45,
	 * 10 gives about -43.8292.
	 */
	public void setLatitude(int g, int m, int s, int csec)
	{
		try
		{
			lat = getDegree(g, m, s, csec, 90);
		} catch (Exception ex)
		{
			if (ex instanceof IllegalArgumentException && ex.getMessage() != null) throw new IllegalArgumentException(ex.getMessage() + "formato atteso [-90,+90], [0,59], [0,59], [00,99]}");
			throw new IllegalArgumentException("formato atteso [-90,+90], [0,59], [0,59], [00,99]}");
		}
	}

	public void setLongitude(int g, int m, int s, int csec)
	{
		try
		{
			lon = getDegree(g, m, s, csec, 180);
		} catch (Exception ex)
		{
			if (ex instanceof IllegalArgumentException && ex.getMessage() != null) throw new IllegalArgumentException(ex.getMessage() + "formato atteso [-180,180], [0,59], [0,59], [00,99]");
			throw new IllegalArgumentException("formato atteso [-180,180], [0,59], [0,59], [00,99]");
		}
	}

	/**
	 * Out-of-range input is clamped rather than rejected, e.g. 95 becomes 90.
	 */
	public void setLatitude(double latDEG)
	{
		if (latDEG < -90.0)
			lat = -90.0;
		else if (latDEG > 90.0)
			lat = 90.0;
		else
			lat = latDEG;
	}

	public void setLongitude(double lonDEG)
	{
		if (lonDEG < -180.0)
			lon = -180.0;
		else if (lonDEG > 180.0)
			lon = 180.0;
		else
			lon = lonDEG;
	}

	public double getLatitudeAsDeg()
	{
		return lat;
	}

	public double getLongitudeAsDeg()
	{
		return lon;
	}

	public String getLatitudeAsDms()
	{
		// The letter comes from lat because n[0] is zero for anything under one degree and cannot
		// carry the sign.
		int[] n = getDMSC(lat);
		return Math.abs(n[0]) + "°" + zeroFilledLeft2(n[1]) + "'" + zeroFilledLeft2(n[2]) + "." + zeroFilledLeft2(n[3]) + (lat < 0 ? "S" : "N");
	}

	public String getLongitudeAsDms()
	{
		int[] n = getDMSC(lon);
		return Math.abs(n[0]) + "°" + zeroFilledLeft2(n[1]) + "'" + zeroFilledLeft2(n[2]) + "." + zeroFilledLeft2(n[3]) + (lon < 0 ? "W" : "E");
	}

	public int[] getLatitudeAsDmsArray()
	{
		return getDMSC(lat);
	}

	public int[] getLongitudeAsDmsArray()
	{
		return getDMSC(lon);
	}

	/**
	 * Uses the spherical law of cosines with radius equal to the average circumference over 2π, so
	 * one degree of arc is about 111,226 m. The clamp keeps rounding from pushing acos outside
	 * [-1, 1], which would give NaN for near-identical points.
	 */
	public double distanceFrom(GeographicalVector v)
	{
		double beta1 = lat * Math.PI / 180;
		double alfa1 = lon * Math.PI / 180;
		double beta2 = v.getLatitudeAsDeg() * Math.PI / 180;
		double alfa2 = v.getLongitudeAsDeg() * Math.PI / 180;

		// angular distance between 0 and pi
		double drad = Math.acos(Math.max(-1, Math.min(1, Math.cos(alfa1 - alfa2) * Math.cos(beta1) * Math.cos(beta2) + Math.sin(beta1) * Math.sin(beta2))));
		return drad * GeographicalVector.AVERAGE_CIRCUMFERENCE_METER / (2 * Math.PI);
	}

	// private static methods
	/**
	 * returns { gradi, primi( <60), secondi( < 60), centesimi( <100 ) }
	 */
	private static int[] getDMSC(double degree)
	{
		int[] retval = new int[4];
		// Degrees, minutes and seconds are truncated; only the hundredths are rounded.
		retval[0] = (int) (Math.abs(degree));
		if (degree < 0) retval[0] = -retval[0];
		degree = Math.abs(degree) - Math.abs(retval[0]);
		degree *= 60.0;
		retval[1] = (int) degree;
		degree -= retval[1];
		degree *= 60.0;
		retval[2] = (int) degree;
		degree -= retval[2];
		degree *= 100.0;
		retval[3] = (int) Math.round(degree);

		// Rounding can reach 100 and is carried upward: 10.99999999 splits into 10, 59, 59 and
		// 99.996, which rounds to 100 and becomes 11°00'00.00.
		if (retval[3] == 100)
		{
			retval[3] = 0;
			retval[2]++;
			if (retval[2] == 60)
			{
				retval[2] = 0;
				retval[1]++;
			}

			if (retval[1] == 60)
			{
				retval[1] = 0;
				retval[0] += retval[0] < 0 ? -1 : 1;
			}
		}
		return retval;
	}

	private static double getDegree(int g, int p, int s, int c, int absMaxG)
	{
		// Degrees are clamped to [-absMaxG, absMaxG], minutes and seconds to [0, 59], and
		// hundredths to [0, 99].
		if (g <= -absMaxG)
			g = -absMaxG;
		else if (g > absMaxG) g = absMaxG;
		if (p < 0)
			p = 0;
		else if (p >= 60) p = 59;
		if (s < 0)
			s = 0;
		else if (s >= 60) s = 59;
		if (c < 0)
			c = 0;
		else if (c >= 100) c = 99;

		// Here /6*10/100 equals /60, so 43, 49, 45, 10 gives 43 + (49 + 45.10/60)/60 ≈ 43.8292.
		double retval = Math.abs(g) + (p + (s + c / 100.0) / 6.0 * 10.0 / 100.0) / 6.0 * 10.0 / 100.0;
		if (g < 0) retval = -retval;
		return retval;
	}

	// privates
	private String zeroFilledLeft2(int n)
	{
		// Pads one character with a leading zero; getDMSC keeps minutes, seconds and hundredths
		// below 100.
		String s = "" + n;
		if (s.length() > 2) throw new IllegalArgumentException(s.length() + " cifre non ammesse (" + s + ")");
		if (s.length() < 2) return "0" + s;
		return s;
	}
}
