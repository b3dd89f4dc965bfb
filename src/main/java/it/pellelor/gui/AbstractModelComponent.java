/*
 * Contract for a GUI component bound to one AbstractModel, holding its background color, an index
 * field, the application status and an error flag through paired setters and getters.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;

import java.awt.Color;

public interface AbstractModelComponent {

	/**
	 * Event name for double clicks, kept as a constant so that components and listeners compare
	 * the same string.
	 */
	public static final String EVT_DOUBLE_CLICKED = "DoubleClicked";

	public void setBackgroundColor(Color c);
	public void setAbstractModel(AbstractModel am);
	public void setAbstractModelIndexField(int i);
	public void setApplicationStatus(ApplicationStatus status);
	public void setError(boolean b);

	public Color getBackgroundColor();
	public AbstractModel getAbstractModel();
	public int getAbstractModelIndexField();
	public ApplicationStatus getApplicationStatus();
	public boolean isError();

}
