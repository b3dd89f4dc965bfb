/*
 * Extends the model-component contract with a read-only switch and separate editability flags for
 * search, insert and update, each with a getter.
 */
package it.pellelor.gui;

public interface AbstractModelEditableComponent extends AbstractModelComponent
{
    public void setReadOnly(boolean rd);

    public void setEditableSearch(boolean search);

    public void setEditableInsert(boolean insert);

    public void setEditableUpdate(boolean update);

    public boolean isReadOnly();

    public boolean isEditableSearch();

    public boolean isEditableInsert();

    public boolean isEditableUpdate();
}
