/*
 * A Swing text document that accepts only text forming a number within configured integer and
 * fraction digit counts and optional bounds. Every setter rebuilds the shared DecimalFormat df,
 * and the digit setters also reset minimum and maximum to the widest values the digits allow, so
 * custom bounds must be set after the digit setters or they are overwritten. insertString builds
 * the text as it would read after the insertion and lets checks accept or reject it as a whole.
 * The getters parse the current text with df, while setNumber and format rewrite the text through
 * df by calling PlainDocument directly, so checks does not run on them.
 */
package it.pellelor.gui.models;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberDocument extends PlainDocument {
	/**
	 * Rebuilt by setDecimalFormat on every setter call; checks, parsing and formatting all read
	 * its symbols, so the separators follow the default locale that DecimalFormat picks up.
	 */
	protected DecimalFormat df;
	/**
	 * Zero makes adjustMinimumMaximum clear both bounds, so no range check applies until
	 * setMinimum or setMaximum is called.
	 */
	protected int integerDigits = 0;
	protected int fractionDigits = 0;
	protected boolean integerZeroFilled = false;
	protected boolean fractionZeroFilled = true;
	protected boolean currencyDecimalPoint = false;
	protected Number minimum, maximum;

	/**
	 * Source of the all-nines bound strings; substring throws if integerDigits or fractionDigits
	 * exceeds its length, and new Long fails above 18 digits.
	 */
	static String nines = "9999999999999999999999999999999999999999999999";

	/**
	 * Derives symmetric bounds from the digit counts: integerDigits 3 with fractionDigits 2 gives
	 * Doubles -999.99 and 999.99, while fractionDigits 0 gives Longs -999 and 999.
	 */
	private void adjustMinimumMaximum () {
		if (integerDigits > 0)
			if (fractionDigits == 0) {
				minimum = new Long("-" + nines.substring(0, integerDigits));
				maximum = new Long(nines.substring(0, integerDigits));
			} else {
				minimum = new Double("-" + nines.substring(0, integerDigits) + "." + nines.substring(0, fractionDigits));
				maximum = new Double(nines.substring(0, integerDigits) + "." + nines.substring(0, fractionDigits));
			}
		else {
			minimum = null;
			maximum = null;
		}
	}
	/**
	 * Each setter rebuilds df and the bounds in turn, so the final state reflects all five
	 * arguments.
	 */
	public NumberDocument(int integerDigits, int fractionDigits, 
			boolean integerZeroFilled, boolean fractionZeroFilled, 
			boolean currencyDecimalPoint) {
		super();
		this.setIntegerDigits(integerDigits);
		this.setFractionDigits(fractionDigits);
		this.setIntegerZeroFilled(integerZeroFilled);
		this.setFractionZeroFilled(fractionZeroFilled);
		this.setCurrencyDecimalPoint(currencyDecimalPoint);
		adjustMinimumMaximum();
	}
	
	public NumberDocument(int integerDigits, int fractionDigits,
			  boolean integerZeroFilled, boolean fractionZeroFilled) {
		this(integerDigits, fractionDigits, integerZeroFilled, fractionZeroFilled, false);
	}
	
	public NumberDocument(int integerDigits, int fractionDigits) {
		this(integerDigits, fractionDigits, false, true);
	}
	
	// La classe Document non prevede il controllo di bound-checking
	// al contrario del DefaultFormatterFactory
	public void setMinimum (long number) {
		// The digit count ignores the minus sign: -999 has four characters but three digits, so it
		// fits integerDigits 3.
		if (fractionDigits != 0)
			throw new IllegalArgumentException("NumberDocument.setMinimum(long): method not allowed with fraction digits. Please use setMinimum(double).");
		int digits = String.valueOf(number).length();
		if (number < 0)
			digits--;
		if (integerDigits < digits)
			throw new IllegalArgumentException("NumberDocument.setMinimum(long): incompatible argument (" + number + ") v/s integerDigits (" + integerDigits + ")");
		minimum = new Long(number);
	}
	
	/**
	 * Unlike the long overload, no digit-count check is made here.
	 */
	public void setMinimum (double number) {
		if (fractionDigits == 0)
			throw new IllegalArgumentException("NumberDocument.setMinimum(double): method not allowed without fraction digits. Please use setMinimum(lon).");
		minimum = new Double(number);
	}
	public Number getMinimum() {
		return minimum;
	}
	
	public void setMaximum (long number) {
		if (fractionDigits != 0)
			throw new IllegalArgumentException("NumberDocument.setMinimum(long): method not allowed with fraction digits. Please use setMinimum(double).");
		// Same digit count as setMinimum(long): the minus sign is not counted.
		int digits = String.valueOf(number).length();
		if (number < 0)
			digits--;
		if (integerDigits < digits)
			throw new IllegalArgumentException("NumberDocument.setMinimum(long): incompatible argument (" + number + ") v/s integerDigits (" + integerDigits + ")");
		maximum = new Long(number); 
	}
	
	public void setMaximum (double number) {
		if (fractionDigits == 0)
			throw new IllegalArgumentException("NumberDocument.setMinimum(double): method not allowed without fraction digits. Please use setMinimum(lon).");
		maximum = new Double(number);
	}
	public Number getMaximum() {
		return maximum;
	}
	
	/**
	 * Validates a complete candidate text rather than a single keystroke, so partial inputs such
	 * as a lone minus sign pass while malformed ones fail; the first rule broken returns false.
	 * The text must be non-empty, because charAt(0) below throws on an empty string.
	 */
	public synchronized boolean checks (String s) {
		int i, l;
		
		// A minus sign is allowed only at index 0, and not at all when the minimum is
		// non-negative.
		int minusPosition = s.indexOf(df.getDecimalFormatSymbols().getMinusSign());
		if (minusPosition > 0)					// Controllo - non in prima posizione
			return false;
		if (minusPosition == 0 && minimum != null && minimum.intValue() >= 0)
			return false;
		
		// Controllo minus a cascata
		if (minusPosition == 0 && s.length() > 1 && fractionDigits == 0 && s.charAt(1) == '0')
			return false;
			
		int doubleZeroPosition = s.indexOf("00");// Controllo doppio 0 in prima posizione
		if (doubleZeroPosition == 0 || (minusPosition == 0 && doubleZeroPosition == 1))
			return false;
		// When df requires no fraction digits, a leading zero must stand alone, so "05", or "0"
		// followed by the decimal separator, is rejected; a zero-filled fraction pattern has
		// mandatory fraction digits, so this rule is skipped.
		if (s.charAt(0) == '0' && s.length() > 1 && df.getMinimumFractionDigits() == 0)
			return false;
		if (minusPosition == 0 && fractionDigits == 0 && s.length() > 2 && s.charAt(1) == '0' && s.charAt(1) != '0')
			return false;
		
		
		// Index of the first decimal separator, -1 if there is none; every grouping check below is
		// anchored on it.
		int decimalSeparatorPosition = s.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
		if (decimalSeparatorPosition >= 0 && fractionDigits == 0) // Controllo separatore decimale con fractionDigits nullo
			return false;
		
		// Controllo su separatori
		if ((decimalSeparatorPosition >= 0 && decimalSeparatorPosition < s.length()) &&																		// Presenza separatore decimale
				(s.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator(), decimalSeparatorPosition + 1) >= 0) // Separatore decimale ripetuto
			)
			return false;
		if ((decimalSeparatorPosition >= 0 && decimalSeparatorPosition < s.length()) &&																		// Presenza separatore decimale
				(s.indexOf(df.getDecimalFormatSymbols().getGroupingSeparator(), decimalSeparatorPosition + 1) >= 0)	// Separatore di gruppo dopo decimale
			)
			return false;

		// Grouping separators are accepted only when currencyDecimalPoint has turned grouping on
		// in df.
		int firstGroupSeparatorPosition = s.indexOf(df.getDecimalFormatSymbols().getGroupingSeparator());
		if (firstGroupSeparatorPosition >= 0 && !currencyDecimalPoint)
			return false;
		// Starting four characters after the first grouping separator, every fourth position in
		// the integer part must hold a separator: with the first one at index 1, indexes 5 and 9
		// must be separators too, leaving three digits per group.
		if (firstGroupSeparatorPosition > 0) {
			// Controllo inserimento di gruppi di 3 cifre
			l = decimalSeparatorPosition >= 0 ? decimalSeparatorPosition : s.length();
			i = firstGroupSeparatorPosition + 4;
			while (i < l) {
				if (s.charAt(i) != df.getDecimalFormatSymbols().getGroupingSeparator() && 
					s.charAt(i) != df.getDecimalFormatSymbols().getDecimalSeparator())
						return false;
				i += 4;
			}
		}

		// Separatore gruppi a 3 eventuali (interi)
		i = firstGroupSeparatorPosition;
		// Steps from each grouping separator to the next and requires exactly three characters
		// between them; the loop stops when indexOf returns -1.
		while (i > 0 && i < s.length()) {
			int groupSeparatorPositionIndex 
				= s.indexOf(df.getDecimalFormatSymbols().getGroupingSeparator(), i + 1);
			if (groupSeparatorPositionIndex > 0)
				if (groupSeparatorPositionIndex - i != 4) // | + 4 separation digits between
					return false;
			i = groupSeparatorPositionIndex;
		}

		// Any character other than the two separators, a digit, or a '-' at index 0 rejects the
		// text.
		for (i = 0; i < s.length(); i++) {
			if (s.charAt(i) != df.getDecimalFormatSymbols().getGroupingSeparator() &&
				s.charAt(i) != df.getDecimalFormatSymbols().getDecimalSeparator() && 
				(s.charAt(i) != '-' || (s.charAt(i) == '-' && i != 0)) &&
				!(s.charAt(i) >= '0' && s.charAt(i) <= '9')
				)
			{
				return false;
			}
		}
		// parse with a ParsePosition returns null instead of throwing when nothing can be parsed,
		// as with a lone minus sign, and then the bounds check is skipped.
		Number n = df.parse(s, new ParsePosition(0));
		double value;
		if (n != null) {
			value = n.doubleValue();
			if ((minimum != null && value < minimum.doubleValue()) || (maximum != null && value > maximum.doubleValue()))
				return false;
		}
		// Counts integer digits from the parsed value; intValue drops the fraction, so 123.45
		// counts 3 digits, and unparsed text counts 0.
		int currentIntegerDigits = n != null ? (Math.abs(n.intValue()) + "").length() : 0;

		if (currentIntegerDigits > integerDigits) // Troppe cifre xx.xxx.xxx ma ammessi 3
			return false;

		
		int lastGroupSeparatorPosition = s.lastIndexOf(df.getDecimalFormatSymbols().getGroupingSeparator());
		// possibleDigit is how many integer digits may still be typed; the group after the last
		// separator may stay short only if those digits can bring it to three. With integerDigits
		// 3, a digit, a separator and a digit parse as 12, so possibleDigit is 1, and 1 + 1 < 3
		// rejects it.
		int possibleDigit = integerDigits - currentIntegerDigits;
		int digitAfterLastGroupSeparator
			= (decimalSeparatorPosition > 0 ? decimalSeparatorPosition : s.length()) 
				- lastGroupSeparatorPosition - 1;
        
		if (lastGroupSeparatorPosition > 0 && (digitAfterLastGroupSeparator + possibleDigit) < 3)
        	return false;
        // Once a decimal separator is present, the last integer group must be complete, with
        // exactly three digits between the last grouping separator and the decimal separator.
        if (decimalSeparatorPosition > 0 && lastGroupSeparatorPosition > 0
        	&& decimalSeparatorPosition - lastGroupSeparatorPosition != (3 + 1)) {
        	return false;
        }
        
		// With fractionDigits 2, three characters after the decimal separator fail.
		if (decimalSeparatorPosition >= 0 &&							// Controllo mantissa eccessiva
			((s.length() - decimalSeparatorPosition - 1) > fractionDigits)
			)
			return false;
		return true;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.text.Document#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
	 */
	public void insertString(int offs, String t, AttributeSet as) throws BadLocationException {
		// Builds the full text as it would read after the insertion; a rejected insert is dropped
		// silently and leaves the document unchanged.
		String s = getText(0, offs) + t + getText(offs, getLength() - offs);
		if (checks(s)) {
			super.insertString(offs, t, as);
		}
	}
	
	/**
	 * Rewrites the text in df's own form, for example adding zero-filled fraction digits, only
	 * when it differs, so no document events fire for text already in that form; unparseable text
	 * is cleared. Exceptions are printed and swallowed.
	 */
	public synchronized void format() {
		try {
			Number number = getNumber();
			String s = number != null ? df.format(number) : "";
			if (!s.equals(getText(0, getLength()))) {
				super.remove(0, getLength());
				if (number != null)
					super.insertString(0, s, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Reads the current value converted to the same wrapper type as n, so setNumber compares like
	 * with like; any other Number type gets df's own parse result.
	 */
	protected Number getNumber(Number n) {
		if (n instanceof Integer)
			return getInteger();
		if (n instanceof Long)
			return getLong();
		if (n instanceof Float)
			return getFloat();
		if (n instanceof Double)
			return getDouble();
		return getNumber();
	}
	
	protected synchronized Number getNumber() {
		try {
			// Parses the whole text; a ParseException, as on empty text, yields null.
			return df.parse(getText(0, getLength()));
		} catch (Exception e) {
			return null;
		}
	}
	
	public Long getLong() {
		// Like the other typed getters, returns null for unparseable text and otherwise narrows
		// the parsed value, e.g. getInteger on 12.7 gives 12.
		Number n = getNumber();
		return n != null ? new Long (n.longValue()) : null;
	}
	public Integer getInteger() {
		Number n = getNumber();
		return n != null ? new Integer (n.intValue()) : null;
	}
	public Float getFloat() {
		Number n = getNumber();
		return n != null ? new Float (n.floatValue()) : null;
	}
	public Double getDouble() {
		Number n = getNumber();
		return n != null ? new Double (n.doubleValue()) : null;
	}

	
	public void setLong(Long l) {
		setNumber(l);
	}
	
	public void setInteger(Integer i) {
		setNumber(i);
	}
	
	public void setFloat(Float f) {
		setNumber(f);
	}
	
	public void setDouble(Double d) {
		setNumber(d);
	}
	
	public synchronized void setNumber(Number number) {
		// Skips the rewrite when the text already holds an equal value of the same type, e.g.
		// setInteger(5) on text that parses to 5; otherwise the text is replaced with df's
		// rendering, or cleared for null.
		if (numberEquals(getNumber(number), number))
			return;
		try {
			super.remove(0, getLength());
			if (number != null)
				super.insertString(0, number != null ? df.format(number) : "", null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static boolean numberEquals(Number n1, Number n2) {
		// equals is type-sensitive, so Integer 5 and Long 5 are not equal here.
		return (n1 == null && n2 == null) || (n1 != null && n1.equals(n2));
	}
	
	public void setIntegerDigits(int integerDigits) {
		// Also resets minimum and maximum to the all-nines bounds, discarding any custom bounds.
		this.integerDigits = integerDigits;
		setDecimalFormat();
		adjustMinimumMaximum();
	}
	
	public int getIntegerDigits() {
		return integerDigits;
	}
	
	public void setFractionDigits(int fractionDigits) {
		this.fractionDigits = fractionDigits;
		setDecimalFormat();
		adjustMinimumMaximum();
	}
	
	public int getFractionDigits() {
		return fractionDigits;
	}
	
	public void setIntegerZeroFilled(boolean integerZeroFilled) {
		this.integerZeroFilled = integerZeroFilled;
		setDecimalFormat();
	}
	
	public boolean isIntegerZeroFilled() {
		return integerZeroFilled;
	}
	
	public void setFractionZeroFilled(boolean fractionZeroFilled) {
		this.fractionZeroFilled = fractionZeroFilled;
		setDecimalFormat();
	}
	
	public boolean isFractionZeroFilled() {
		return fractionZeroFilled;
	}
	
	public void setCurrencyDecimalPoint(boolean currencyDecimalPoint) {
		this.currencyDecimalPoint = currencyDecimalPoint;
		setDecimalFormat();
	}
	
	public boolean isCurrencyDecimalPoint() {
		return currencyDecimalPoint;
	}
	
	/**
	 * Builds a pattern of integerDigits - 1 optional or zero symbols, a mandatory units zero, then
	 * fractionDigits fraction symbols: 5 integer digits and 2 fraction digits, with no integer
	 * zero fill and with fraction zero fill, give "####0.00".
	 */
	protected synchronized void setDecimalFormat() {
		int i;
		String s = "";
		for (i = 0; i < integerDigits - 1; i++)
			s += integerZeroFilled ? "0" : "#";

		String t = "";
		for (i = 0; i < fractionDigits; i++)
			t += fractionZeroFilled ? "0" : "#";
		
		df = new DecimalFormat(s + "0." + t);
		df.setMaximumIntegerDigits(integerDigits);
		df.setMaximumFractionDigits(fractionDigits);
		// Groups of three appear only with currencyDecimalPoint, matching the grouping rules
		// enforced in checks.
		df.setGroupingSize(currencyDecimalPoint ? 3 : 0);
		df.setGroupingUsed(currencyDecimalPoint);
		// With fraction digits configured, the separator is printed even for whole values.
		df.setDecimalSeparatorAlwaysShown(fractionDigits > 0);
	}
	
	/**
	 * Formats any number as this document would show it, or empty for null, without touching the
	 * text.
	 */
	public synchronized String viewOf(Number n) {
		return (n != null) ? df.format(n) : "";
	}
	
	public static void main(String[] args) {
		// Runs checks on a grouped string with grouping turned on; the result depends on which
		// separators the default locale gives df.
		NumberDocument doc = new NumberDocument(9, 2, false, true, true);
		boolean x = doc.checks("4.563.123,12");
		System.err.println(x);
	}
}
