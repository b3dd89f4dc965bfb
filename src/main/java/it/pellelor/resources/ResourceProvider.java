package it.pellelor.resources;

import java.util.ResourceBundle;

/**
 * This class is solely responsible of delivering the resources
 * to each class which needs them, as a singleton.
 */
public class ResourceProvider {

	public static final ResourceBundle resourceBundle = ResourceBundle.
			getBundle("it.pellelor.resources.properties.intl");

}
