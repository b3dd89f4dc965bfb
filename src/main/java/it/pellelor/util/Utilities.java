/*
 * Static helpers for loading classpath images and property files, splitting and joining delimited
 * strings, converting between upper-case-underscore and camel-case names, and creating objects by
 * class name. The name conversions and the string/array conversions are mirror pairs meant to undo
 * each other for simple inputs. getInstanceByName ties the pieces together: it tries each package
 * in turn and, failing that, reads an alias.properties resource through getResourceProperties to
 * map the requested name to another class name.
 */
package it.pellelor.util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/**
 * static utilities widely used in the entire application.
 *
 */

public class Utilities {
	
  public static ImageIcon getGifJpgResource(Class cl, String resourceName) {
	 URL url = cl.getResource(resourceName);
	 if (url == null) {
		 // A missing resource is reported through Diagnostic and yields an empty ImageIcon instead
		 // of null, so callers can use the result unchecked.
		 Diagnostic.trace(Diagnostic.ERROR, "Utilities.getGifJpgResource: " + resourceName + " missing.");
		 Diagnostic.printStackTrace();
		 return new ImageIcon();
	 }
	else return new ImageIcon(url);
 }

  public static ImageIcon getGifJpgResource(String resourceName) {
 	// The name must start with '/' because it is resolved from this class; an empty string throws
 	// StringIndexOutOfBoundsException here.
 	if (resourceName.charAt(0) != '/') {
		throw new IllegalArgumentException("getResourceProperties: " + resourceName + " non absolute path");
	 }
 	return getGifJpgResource(Utilities.class, resourceName);
  }
	
	
  public static Properties getResourceProperties(Class cl, String resourceName) {
	 Properties properties = new Properties();
	 try {
		 InputStream inputStream = cl.getResource(resourceName).openStream();
		 properties.load(inputStream);
		 inputStream.close();
	 }
	 catch (Exception ex) {
		 Diagnostic.printStackTrace(ex);
	 }
	 return properties; 
  }
	
  public static Properties getResourceProperties(String resourceName) {
	 if (resourceName.charAt(0) != '/') {
		throw new IllegalArgumentException("getResourceProperties: " + resourceName + " non absolute path");
	 }
	 return getResourceProperties(Utilities.class, resourceName);
  }
	  	
	public static String[] stringToArray(String tokenString) {
		return stringToArray(tokenString, ",");
	}
	
	public static String[] stringToArray(String tokenString, String token) {
		// StringTokenizer skips empty fields, so "a,,b" gives two elements, "a" and "b", and each
		// token is trimmed.
		StringTokenizer tok = new StringTokenizer(tokenString, token);
		int tokenNumber = tok.countTokens();
		String[] array = new String[tokenNumber];
		for (int i=0 ; i<tokenNumber ; i++){
			array[i] = tok.nextToken().trim();
		}
		return array;
	}
	
	public static ArrayList stringToArrayList(String tokenString) {
		return stringToArrayList(tokenString, ",");
	}
	
	public static ArrayList stringToArrayList(String tokenString, String token) {
		ArrayList arrayList = new ArrayList();
		StringTokenizer tok = new StringTokenizer(tokenString, token);
		int tokenNumber = tok.countTokens();
		for (int i=0 ; i<tokenNumber ; i++){
			arrayList.add(tok.nextToken().trim());
		}
		return arrayList;
	}
	
	public static String arrayToString(String[] array) {
		return arrayToString(array, ",");
	}
	
	public static String arrayToString(String[] array, String token) {
	    String string = "";
	    for (int i=0; i < array.length; i++) {
	        string += array[i] + token + " ";
	    }
		// Each element is followed by the token and a space, and the trailing pair is cut off:
		// {"a","b"} becomes "a, b"; an empty array gives "".
		return string.length() > 0 ? string.substring(0, string.length() - token.length() - 1) : string;
	}

	public static String arrayToString(ArrayList array) {
		return arrayToString(array, ",");
	}

	public static String arrayToString(ArrayList array, String token) {
	    String string = "";
	    for (int i=0; i < array.size(); i++) {
	        string += array.get(i) + token + " ";
	    }
		return string.length() > 0 ? string.substring(0, string.length() - token.length() - 1) : string;
	}

	public static String upperCaseWithUnderscores(String s) {
	    String t = "";
	    for (int i=0; i<s.length(); i++) {
	    	char lastChar = s.charAt(i);
	    	t += Character.toUpperCase(lastChar);
	    	// An underscore goes in only where a lower-case letter is followed by an upper-case
	    	// one: "fooBar" gives "FOO_BAR", while "HTTPServer" gives "HTTPSERVER".
	    	if (i < s.length() - 1 && Character.isLowerCase(lastChar) && Character.isUpperCase(s.charAt(i + 1))) {
	    		t += "_";
	    	}
	    }
	    return t;
	}
	
	public static String camelCaseWithoutUnderscores(String s) {
		char c;
		String camelName = "";
		boolean upperCase = true;
		
		for (int i=0; i<s.length(); i++) {
			c = s.charAt(i);
			
			// Underscores are dropped and make the next letter upper case; the first letter is
			// always upper-cased and the rest lowered, so "FOO_BAR" gives "FooBar".
			if (c == '_') {
				upperCase = true;
	    	} else {
	    		c = upperCase ? Character.toUpperCase(c) : Character.toLowerCase(c);
	    		if (upperCase) {
	    			upperCase = false;
	    		}
	    		camelName += c;
	    	}
		}
		return camelName;
	}
	
    public static String eliminateUndescores(String s) {
        if (s == null) {
            return null;
        }
        String t = "";
        int index;

        // Each pass keeps the text before the first underscore and continues after it, so "a_b_c"
        // gives "abc".
        while ((index = s.indexOf('_')) != -1) {
            t = t.concat(s.substring(0, index));
            if (s.length() > index) {
                s = s.substring(index + 1);
            }
        }
        return t.concat(s);
    }	

    public static Object getInstanceByName(String[] packages, String className) {
    	return getInstanceByName(packages, className, true);
    }
    
    public static Object getInstanceByName(String[] packages, String className, boolean byAliasTrying) {
		Object instance = null;
		String packge;
		Properties aliasProps;
		String aliasPath;
		int i;
		int j;
		// Stops at the first package where the class can be created; package names are tried in
		// the given order.
		for (i = 0; i < packages.length && instance == null; i++) {
			// packages may be given in path format (dir1/dir2/dir3):
			// convert them to the dotted format (dir1.dir2.dir3) for class loading
			instance = tryInstanceByName(packages[i].replace('/', '.') + "." + className);
		}
		// Runs only if no direct match was found and aliasing is allowed; the alias key is the
		// class name upper-cased.
		for (j = 0; instance == null && j < packages.length && byAliasTrying; j++) {
			// alias resources are looked up by path, so convert
			// the dotted format (dir1.dir2.dir3) to the path format (dir1/dir2/dir3)
			packge = packages[j].replace('.', '/');
			aliasPath = "/" + packge + "/alias.properties";
			if (Utilities.class.getResource(aliasPath) != null)	{
				aliasProps = Utilities.getResourceProperties(aliasPath);
				if (aliasProps.getProperty(className.toUpperCase()) != null) {
					// The alias target is looked up again across all packages with aliasing still
					// enabled.
					instance = getInstanceByName(packages, aliasProps.getProperty(className.toUpperCase()));
				}
			}
			
		}    	
    	return instance;
    }
    
    public static Object tryInstanceByName(String fullPath) {
        try {
        	// The class needs an accessible no-argument constructor; an unknown class gives null,
        	// while access or instantiation failures become IllegalArgumentException carrying the
        	// original message.
        	return Class.forName(fullPath).newInstance();
        }
        catch (ClassNotFoundException ex) {
        	return null;
        }
        catch (IllegalAccessException ex) {
           throw new IllegalArgumentException(ex.getMessage());
        }
        catch (InstantiationException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    	
    }
    
}
