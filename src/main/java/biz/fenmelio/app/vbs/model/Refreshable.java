/*
 * Lets a caller reload an object's data and redraw its user interface as separate calls.
 */
package biz.fenmelio.app.vbs.model;

public interface Refreshable {
  public void refreshData();
  public void refreshUI();
}
