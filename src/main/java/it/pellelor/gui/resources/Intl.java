/*
 * Translates interface labels through a resource bundle loaded once at class initialization;
 * getString looks each label up and falls back to the label text itself when there is no bundle or
 * no entry.
 */
package it.pellelor.gui.resources;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Implementa un messaggio Internazionale per i nomi dei componenti statici 
 * (es. label, pulsanti, ecc.) dell'interfaccia
 */
public class Intl {

    static Logger logger = Logger.getLogger(Intl.class);

    private static ResourceBundle rb;

    static {

        // With an Italian default locale no bundle is loaded, so rb stays null and every key is
        // returned unchanged.
        if (!Locale.getDefault().equals(Locale.ITALY))
            try {

                rb = ResourceBundle.getBundle("it/pellelor/gui/resources/properties/intl");

            } catch (Throwable t) {

                try {

                    // If the first bundle fails to load, a second bundle path is tried with the UK
                    // locale.
                    rb = ResourceBundle.getBundle("it/pellelor/desktop/resources/properties/intl", Locale.UK);

                    logger.warn("Error loading '"+Locale.getDefault().getISO3Country()+"' Resource Bundle ("+t.getMessage()+"). UK will be used.");

                } catch (Throwable t1) {

                    logger.warn("Exception loading UK Resource Bundle. No localization will be done.",t1);

                }

            }

    }

    public static String getString(String key) {

        if (rb == null)
            return key;
        try {

            // Spaces become underscores for lookup, so "Save file" is looked up as "Save_file".
            String bundleKey = key.replace(' ', '_');

            return bundleKey.length() != 0 ? rb.getString(bundleKey) : bundleKey;

        } catch (MissingResourceException mre) {

            logger.trace(mre.getMessage());

            // On a missing entry the original key, spaces included, is shown.
            return key;
        }

    }
}
