package it.pellelor.gui.renderers;

import it.pellelor.gui.models.ApplicationContext;
import it.pellelor.models.AbstractModel;

import java.awt.Component;

public interface AbstractModelRenderer {
	/**
	 * Gets the rendererComponent for the table cell, according to component
	 * @param object
	 * @param value
	 * @param appContext
	 * @return a component containing the provided value of the AbstractModel
	 *      (or related context in the cell of the graphical table
	 */
	public Component getRendererComponent(Component object, AbstractModel value, ApplicationContext appContext);

}
