package it.pellelor.gui.models;

import java.awt.event.ItemEvent;

import javax.swing.DefaultButtonModel;

/** A button model that supports a third state, 'indeterminate'.<br>
 * setNextState() cycles through its three states.<br>
 * If for some reason programs wishes to exit that cycle, program can
 * disallow use of the 'indeterminate' state, or use program can
 * change the state arbitrarily by calling setState().<br>
 * Note: setState is enhanced to accepting 'null' to mean
 * 'indeterminate'.
 */
public class ThreeStateButtonModel extends DefaultButtonModel {
  /**
   * null means indeterminate.
   */
  protected Boolean state = Boolean.FALSE;
  protected boolean threeStateEnabled = true;

  public ThreeStateButtonModel() {
    super();
  }

  public ThreeStateButtonModel(Boolean state) {
    super();
    setState(state);
  }

  public void setThreeStateEnabled(boolean enable) {
    if (threeStateEnabled != enable) {
      threeStateEnabled = enable;
      // Turning three-state off while indeterminate collapses the state to FALSE.
      if (! threeStateEnabled && getState() == null)
        setState(Boolean.FALSE);
    }
  }

  public boolean isThreeStateEnabled() {
    return threeStateEnabled;
  }

  /**
   * Null-safe inequality: (null, null) gives false, (null, FALSE) gives true.
   */
  public static boolean areDifferent(Object a, Object b) {
    return (a != null || b != null)  &&
      (a == null || ! a.equals(b));
  }

  public void setState(Boolean state) {
    if (! threeStateEnabled && state == null)
      state = Boolean.FALSE;

    // regola la selezione se dis/selezionato (null è neutro)
    if (areDifferent(this.state, state)) {
      this.state = state;

      // Only TRUE sets SELECTED; null clears it like FALSE.
      if (this.state != null && this.state.equals(Boolean.TRUE))
        stateMask |= SELECTED;
      else
        stateMask &= ~SELECTED;

      // Indeterminate is reported as DESELECTED.
      fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                         this,
                                         this.state != null && this.state.equals(Boolean.TRUE) ?
                                           ItemEvent.SELECTED : ItemEvent.DESELECTED));
      fireStateChanged();
    }
  }

  public void setNextState() {
    // Cycle FALSE to TRUE to null to FALSE; with three-state off, TRUE goes back to FALSE.
    if (state == null)
      setState(Boolean.FALSE);
    else if (state.equals(Boolean.FALSE))
      setState(Boolean.TRUE);
    else
      setState(isThreeStateEnabled() ? null : Boolean.FALSE);
  }

  public Boolean getState() {
    return state;
  }

  public String toString() {
    return String.valueOf(state);
  }

  public boolean equals(Object ob) {
    // Only the state is compared.
    if (ob == null || ! (ob instanceof ThreeStateButtonModel))
      return false;
    else
      return ! areDifferent(this.state, ((ThreeStateButtonModel) ob).getState());
  }
}
