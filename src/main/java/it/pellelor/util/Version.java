package it.pellelor.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.NoSuchFileException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Manifest;
import java.util.zip.ZipException;

/**
 * Utilities to read version information and dependencies from jar Manifest files.
 */
public class Version {
	public static final String JAR_VERSION="JarVersion";
	public static final String JAR_VERSION_DATE="JarVersionDate";

	private Version() {
	}

	/**
	 * Get a value of a particular attribute tag in Manifest file belonging to the package in which a particular class cl is running
	 * @param cl the class
	 * @param attribute the Manifest attribute name
	 * @return the value of the Manifest attribute
	 */
	public static String getManifestValue(Class cl, String attribute) {
	    String manifestAttribute="";
	    // getResource("") yields the class's package location; null becomes "", which fails the
	    // jar: check below.
	    String path=cl.getResource("")!=null?cl.getResource("").toString():"";
		if(!path.startsWith("jar:")) {
		    Diagnostic.trace(1, attribute+" of "+cl.getName()+" unavailable (not running from jar).");
            return "";
		}
		// The '!' is kept in the base, so "jar:file:/app/a.jar!/pkg/" becomes
		// "jar:file:/app/a.jar!", and appending "/META-INF/MANIFEST.MF" addresses the jar's own
		// manifest.
		int basePathLength=path.indexOf('!')+1;
		if(basePathLength<=0) {
		    Diagnostic.trace(1, attribute+" of "+cl.getName()+" unavailable ('!' not found in "+path+").");
		    return "";
		}
		String basePath=path.substring(0,basePathLength);
		InputStream is=null;
		try {
		    URL url = new URL(basePath+"/META-INF/MANIFEST.MF");
		    is=url.openStream();
		    Manifest manifest=new Manifest(is);
		    manifestAttribute=manifest.getMainAttributes().getValue(attribute);
		    if(manifestAttribute==null) {
		        Diagnostic.trace(1, attribute+" of "+cl.getName()+" unavailable (tag missing in Manifest file).");
                return "";
		    }
		    is.close();
		}
		catch(Exception ex) {
		    Diagnostic.printStackTrace(ex);
		}
		finally {
			// Any exception from this second close is ignored, including when the stream was never
			// opened.
			try { is.close();} catch(Exception ex2){}
		}
	    return manifestAttribute;
	}

	/**
	 * Verify that a particular URL is accessible
 	 * @param url the URL
	 */
	public static boolean urlAccessible(URL url) {
	    try {
		   InputStream is=url.openStream();
	       is.close();
	       return true;
	    }
	    catch(Exception ex) {
	    	return false;
	    }
	}

	/**
	 * Return the Jar version string
 	 * @param url the jar url
	 */
	public static String getVersionFromJar(URL url) {
		try {
			InputStream is;
			try {
				is=new URL("jar:"+url+"!/META-INF/MANIFEST.MF").openStream();
			}
			catch(ZipException | NoSuchFileException ex1) {
				return "unversioned - jar file does not exsist";
			}
			catch(FileNotFoundException ex2) {
				return "unversioned - manifest file does not exsist";
			}
		    Manifest manifest=new Manifest(is);
			String jarVersion=manifest.getMainAttributes().getValue(JAR_VERSION);
			jarVersion=(jarVersion!=null?jarVersion.trim():"");
			String jarVersionDate=manifest.getMainAttributes().getValue(JAR_VERSION_DATE);
			jarVersionDate=(jarVersionDate!=null?jarVersionDate.trim():"");
			is.close();
			// Both values empty gives "unversioned"; version "1.2" with no date gives "version 1.2
			// " with a trailing space.
			return (jarVersion+jarVersionDate).equals("")?"unversioned":"version "+jarVersion+" "+jarVersionDate;
		}
		catch(Exception ex) {
			Diagnostic.printStackTrace(ex);
			return "";
		}
	}

	/**
	 * Return the Jar version string for a Jar contained in the filesystem
	 * @param fileBasePath - String the jar base path (containing META-INF folder)
	 * @return  String
	 */
	public static String getVersionFromJar(String fileBasePath) {
		InputStream is=null;
		try {
		    // No separator is inserted, so fileBasePath must already end with one.
		    is=new FileInputStream(fileBasePath+"META-INF/MANIFEST.MF");
		    Manifest manifest=new Manifest(is);
			String jarVersion=manifest.getMainAttributes().getValue(JAR_VERSION);
			jarVersion=(jarVersion!=null?jarVersion.trim():"");
			String jarVersionDate=manifest.getMainAttributes().getValue(JAR_VERSION_DATE);
			jarVersionDate=(jarVersionDate!=null?jarVersionDate.trim():"");
			is.close();
			return (jarVersion+jarVersionDate).equals("")?"unversioned":"version "+jarVersion+" "+jarVersionDate;
		}
		catch(FileNotFoundException ex1) {
            return "unversioned - manifest file does not exsist";
		}
		catch(Exception ex) {
			Diagnostic.printStackTrace(ex);
			return "";
		}
		finally {
			try { is.close();} catch(Exception ex2){}
		}
	}

	/**
	 * Get all the URL dependencies listed in the jar passed
	 * @param urls the dependencies URLs
	 * @param jarUrl the jar url
	 */
	public static void getDependenciesFromJar(Vector urls, URL jarUrl) {
		// The caller's vector is filled in place and also serves as the visited set.
		Diagnostic.trace(9,"Version.getDependenciesFromJar: urls.size="+urls.size()+", jarUrl="+jarUrl);
		try {
			InputStream is=null;
			URL manifestUrl=new URL("jar:"+jarUrl+"!/META-INF/MANIFEST.MF");
			try {
				is=manifestUrl.openStream();
			}
			catch(Exception ex4) {
				Diagnostic.trace(4,"Version.getDependenciesFromJar: Cannot access to '"+manifestUrl+"'");
				Diagnostic.printStackTrace(9, ex4);
				return;
			}
		    Manifest manifest=new Manifest(is);
			String jarClassPath=manifest.getMainAttributes().getValue("Class-Path");
			jarClassPath=(jarClassPath!=null?jarClassPath.trim():"");
			is.close();
			// Class-Path entries are space-separated; an empty or missing attribute yields no
			// tokens and adds nothing.
			StringTokenizer st=new StringTokenizer(jarClassPath," ");
			while(st.hasMoreTokens()) {
				// Entries are resolved against the referring jar, so "lib/x.jar" inside
				// "file:/app/a.jar" becomes "file:/app/lib/x.jar".
				URL url=new URL(jarUrl,st.nextToken());
				// Already-listed URLs are skipped before recursing, so jars whose Class-Path
				// entries refer to each other cannot recurse forever.
				if(!urls.contains(url)) {
					if(urlAccessible(url)) {
						// The URL is added before recursing, so the result lists jars depth-first
						// in discovery order.
						urls.add(url);
						getDependenciesFromJar(urls, url);
					}
					else {
						Diagnostic.trace(Diagnostic.WARNING,"Version.getDependenciesFromJar: Cannot access to '"+url+"' (dependency into '"+jarUrl+"')");
					}
				}

			}
		}
		catch(Exception ex) {
			Diagnostic.printStackTrace(ex);
		}
	}

	/**
	 * Get all the dependencies URLs listed in the jar passed
	 * @param jarUrl the jar url
	 * @return the dependencies URLs
	 */
	public static URL[] getDependenciesFromJar(URL jarUrl) {
		Diagnostic.trace(9,"Version.getDependenciesFromJar: jarUrl="+jarUrl);
		Vector dependencies=new Vector();
		getDependenciesFromJar(dependencies, jarUrl);
		return (URL[]) dependencies.toArray(new URL[dependencies.size()]);
	}

	/**
	 * Utility - to get the version of an object from its class
	 * @param o the object
	 * @return a String version
	 */
	public static String getVersionString(Object o) {
		String versionNumber=getManifestValue(o.getClass(),Version.JAR_VERSION);
		// The date is looked up only when a version exists.
		if(versionNumber.equals(""))
			return "(unversioned)";
		else
			return versionNumber+" "+getManifestValue(o.getClass(),Version.JAR_VERSION_DATE);
	}

	/**
	 * Test
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			URL url=new URL("file:/C:/jbuilder5/jbprojects/class");
			url.openStream();

		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
