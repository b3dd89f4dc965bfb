package it.pellelor.util;

/**
 * This class allows to create a set of flags associated
 * to one or more acronyms which can be parametrically
 * serialized onto a string and deserialized back onto a FlagSet.
 */

public class FlagSet {
	
	/**
	 * acronyms[i] and flagSet[i] are parallel; every method replacing one array replaces the other
	 * with the same length.
	 */
	protected String[] acronyms = new String[0];
	protected boolean[] flagSet = new boolean[0];
	protected String truePrefix = "";
	protected String falsePrefix = "no";

	public FlagSet(String[] acronyms, String truePrefix, String falsePrefix) {
		setAcronyms(acronyms);
		// Assigned before setTruePrefix, which compares against the current falsePrefix: otherwise
		// new FlagSet(a, "no", "yes") would clash with the default "no" and throw.
		this.falsePrefix = falsePrefix;
		setTruePrefix(truePrefix);
		setFalsePrefix(falsePrefix);
	}
	
	public FlagSet(String acronymList, String truePrefix, String falsePrefix) {
		this.falsePrefix = falsePrefix;
		setTruePrefix(truePrefix);
		setFalsePrefix(falsePrefix);
		// Runs after both prefixes are set, since parsing strips whichever prefix each entry
		// starts with.
		fromString(acronymList);
	}

	public FlagSet() {
	}

	/**
	 * set the prefix used in serializing an acronym associated
	 * to a true value.
	 * @throws IllegalArgumentException if truePrefix is null 
	 * or equal to falsePrefix
	 */

	public void setTruePrefix(String truePrefix) {
		if (truePrefix == null) throw new IllegalArgumentException(
			"FlagSet.setTruePrefix: null argument");
		// check the truePrefix is different from the
		// falsePrefix otherwise deserialization 
		// style is ambiguous:
		if (truePrefix.equals(falsePrefix)) throw
			new IllegalArgumentException("FlagSet.setTruePrefix: " +
				"truePrefix and falsePrefix must be different");
		this.truePrefix = truePrefix;
	}

	/*
	 * sets the prefix used in serializing an acronym associated
	 * to a false value.
	 * @throws IllegalArgumentException if falsePrefix is null 
	 * or equal to truePrefix
	 */
	public void setFalsePrefix(String falsePrefix) {
		if (falsePrefix == null) throw new IllegalArgumentException(
			"FlagSet.setFalsePrefix: null argument");
		// check the truePrefix is different from the
		// falsePrefix otherwise deserialization 
		// style is ambiguous:
		if (truePrefix.equals(falsePrefix)) throw
			new IllegalArgumentException("FlagSet.setTruePrefix: " +
				"truePrefix and falsePrefix must be different");
		this.falsePrefix = falsePrefix;
	}

	/**
	 * Specifies the set of acronyms <i>not</i> their associated
	 * values which must be set subsequently.
	 * The flags associated to the acronyms are set to false.
	 */

	public void setAcronyms(String[] acronyms) {
		if (acronyms == null) throw new IllegalArgumentException(
			"FlagSet.setAcronyms: null argument");
		// The caller's array is kept, not copied, so later changes to it rename entries here.
		this.acronyms = acronyms;
		// all flags are set to false
		flagSet = new boolean[acronyms.length];
	}

	/**
	 * returns the array of the
	 *  acronyms in the set.
	 */
	public String[] getAcronyms() {
		// Returns the internal array; writing to it changes this set.
		return acronyms;
	}

	/**
	 * Adds one acronym with a value to the FlagSet.
	 * @throws IllegalArgumentException if the acronym is already present
	 */

	public void add(String acronym, boolean value) {
		if (contains(acronym)) throw new IllegalArgumentException("FlagSet.add: acronym already in set.");
		// Both arrays are copied and grown by one, so each add costs time proportional to the set
		// size.
		String[] newAcronyms = new String[acronyms.length + 1];
		boolean[] newValues = new boolean[acronyms.length + 1];
		System.arraycopy(acronyms,0, newAcronyms, 0, acronyms.length);
		System.arraycopy(flagSet,0, newValues, 0, acronyms.length);
		newAcronyms[acronyms.length] = acronym;
		newValues[acronyms.length] = value;
		this.acronyms = newAcronyms;
		this.flagSet = newValues;
	}


	/**
	 * Specifies the acronym and its value.
	 * @throws IllegalArgumentException if the acronym is absent
	 */
	public void setValue(String acronym, boolean value) {
		int acIndex = indexOf(acronym);
		if ( acIndex == -1) throw new IllegalArgumentException(
			"FlagSet.setValue: acronym unknown.");
		flagSet[acIndex] = value;
	}

	/**
	 * returns the value of the acronym or false if
	 * the acronym does not exist.
	 */
	public boolean getValueOrFalse(String acronym) {
		// Relies on getValue throwing for an unknown acronym.
		try {
			return getValue(acronym);
		}
		catch (IllegalArgumentException ex) {
			return false;
		}
	}

	/**
	 * returns the value of the acronym or true if
	 * the acronym does not exist.
	 */
	public boolean getValueOrTrue(String acronym) {
		try {
			return getValue(acronym);
		}
		catch (IllegalArgumentException ex) {
			return true;
		}
	}

	/**
	 * returns the value of the acronym.
	 * @throws IllegalArgumentException if the acronym is absent
	 */
	public boolean getValue(String acronym) {
		int acIndex = indexOf(acronym);
		if ( acIndex == -1) throw new IllegalArgumentException(
			"FlagSet.getValue: acronym unknown.");
		return flagSet[acIndex];
	}

	/**
	 * deserializes the comma separated acronyms into the array
	 * truePrefix-<acronym list>[,] falsePrefix-<acronym list>
	 * and sets the correspondent values for the flagSet.
	 * @throws IllegalArgumentException if an entry starts
	 * with neither prefix
	 */

	private void fromString(String acronymsString) {
		String[] acronymsPrefixed = Utilities.stringToArray(acronymsString);
		acronyms = new String[acronymsPrefixed.length];
		flagSet = new boolean[acronyms.length];
		boolean isTrue;
		boolean isFalse;
		for (int i=0; i < acronyms.length; i++) {
			// When one prefix starts the other, the longer one wins. With true "not" and false
			// "no", "notX" is true X and "noX" is false X; with true "" and false "no", "X" is
			// true X.
			isFalse = acronymsPrefixed[i].startsWith(falsePrefix) &&
				!(truePrefix.length() > falsePrefix.length() && acronymsPrefixed[i].startsWith(truePrefix));
			if (!isFalse) isTrue = acronymsPrefixed[i].startsWith(truePrefix);
			else isTrue = false;
			if (!isTrue && !isFalse) throw new IllegalArgumentException(
				"Flagset.fromString: unparseable argument");				
			acronyms[i] = isFalse ? acronymsPrefixed[i].substring(falsePrefix.length()) : 
				acronymsPrefixed[i].substring(truePrefix.length());
			// acronyms[i] is filled before setValue so indexOf finds it; the flag stays false
			// unless isTrue.
			setValue(acronyms[i], isTrue);
		}
	}	
	
	public String toString() {
	    String string = "";
	    for (int i=0; i < acronyms.length; i++) {
	        // Example: acronyms {"a","b"}, flags {true,false}, prefixes "" and "no" give "a, nob";
	        // an empty set gives "".
	        string += flagSet[i] ? truePrefix + acronyms[i] + ", " : falsePrefix + acronyms[i]  + ", ";
	    }
		// Drops the trailing ", " left by the last entry.
		return string.length() > 0 ? string.substring(0, string.length() - 2) : string;
	}
	
	public String toString(boolean b) {
	    String string = "";
	    for (int i=0; i < acronyms.length; i++) {
	    	// Keeps only entries whose flag equals b; with the example above, toString(false)
	    	// gives "nob".
	    	if (flagSet[i] == b) {
	    		string += flagSet[i] ? truePrefix + acronyms[i] + ", " : falsePrefix + acronyms[i] + ", ";
	    	}
	    }	    	    
		return string.length() > 0 ? string.substring(0, string.length() - 2) : string;
	}
	

	/**
	 * returns true if the given acronym exists in the set.
	 * @throws IllegalArgumentException if falsePrefix is null
	 */

	public boolean contains(String acronym) {
		if (falsePrefix == null) throw new IllegalArgumentException(
			"FlagSet.contains: null argument");
		boolean found = false;
		for (int i=0; i < acronyms.length && !found; i++) {
			found = acronyms[i].equals(acronym);
		}
		return found;
	}

	/**
	 * returns the index of acronym in the acronyms array
	 * or -1 if it does not exist.
	 */

	public int indexOf(String acronym) {
		int i;
		// Empty loop body: stops at the first equal acronym, so with duplicates only the first is
		// found.
		for (i=0; i<acronyms.length && !acronyms[i].equals(acronym); i++);
		return (i<acronyms.length) ? i : -1;
	}
	

}
