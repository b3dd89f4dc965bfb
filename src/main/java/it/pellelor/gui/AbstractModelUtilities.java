/*
 * Walks a Swing container hierarchy depth-first, handing an AbstractModel or an ApplicationStatus
 * to every AbstractModelComponent it finds.
 */
package it.pellelor.gui;

import it.pellelor.gui.models.ApplicationStatus;
import it.pellelor.models.AbstractModel;

import java.awt.Container;

/** <p>
 *	Metodi di utilita' per collegare AbstractModel e ApplicationStatus ai componenti di un Container.
 *  </p>
 */
public class AbstractModelUtilities {

    /**
     * A component that is an AbstractModelComponent receives the model and its own children are
     * not searched. Any other Container is descended into recursively.
     */
    public static void setAbstractModelToComponents(Container container, AbstractModel am) {
        for(int i=0; i<container.getComponentCount(); i++) {
            if(container.getComponent(i) instanceof AbstractModelComponent)
                ((AbstractModelComponent)container.getComponent(i)).setAbstractModel(am);
            else if(container.getComponent(i) instanceof Container)
                setAbstractModelToComponents((Container)container.getComponent(i), am);
        }
    }

    /**
     * Follows the same walk as setAbstractModelToComponents, passing the status instead.
     */
    public static void setApplicationStatusToComponents(Container container, ApplicationStatus as) {

        for(int i=0; i<container.getComponentCount(); i++) {
            if(container.getComponent(i) instanceof AbstractModelComponent)
                ((AbstractModelComponent)container.getComponent(i)).setApplicationStatus(as);
            else if(container.getComponent(i) instanceof Container)
                setApplicationStatusToComponents((Container)container.getComponent(i), as);
        }

    }

}
