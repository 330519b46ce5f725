/*
 * Base for each task screen in the application. It holds the application reference, the task's
 * display names and a lazily loaded icon. enterTask disables every edit and print menu item, so a
 * subclass calls it and then re-enables what it supports. The enable and label helpers write
 * straight to menu item fields on the application. The remaining hooks do nothing by default.
 * makePrefsPanel and getPrefsPanel supply the task's tab to PrefsDialog.
 */
package com.pelvera.control.lightspeed;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 *
 * Base class for each task. 
 */
public class TaskPanel extends JPanel {

  /**
   * Every menu helper below dereferences this, so the application's menu items must exist before
   * they are called.
   */
  public LightSpeed LSApp;
  protected String name = "Task";
  protected String shortName = "Task";
  protected String iconFile = "Icons/PelveRa.gif";
  protected ImageIcon icon = null;
  protected PrefsDialogPanel prefsPanel = null;

  public TaskPanel(LightSpeed app) {
    super();
    this.LSApp = app;
  }

  /**
   * Overrides Component.getName, so Swing reports the task name as this component's name.
   */
  public String getName() { 
    return name;
  }

  public String getShortName() {
    return shortName; 
  }

  public ImageIcon getIcon() {
    if (icon == null) {
      // Loaded only on the first call and cached for later ones.
      icon = new ImageIcon(iconFile); //we should check if loaded correctly
    }
    return icon;
  }

  public void enterTask() {
    //disable all menu options by default; skipping File functions
    enableUndoMenu(false);
    enableRedoMenu(false);
    enableCutMenu(false);
    enableCopyMenu(false);
    enablePasteMenu(false);
    enableClearMenu(false);
    enableDuplicateMenu(false);
    enableSelAllMenu(false);
    enableSelAllRightRowMenu(false);
    enableSelAllRightMenu(false);
    enablePrintMenu(false);
  }

  public void exitTask() {
  }

  public void refreshUpdatedData() {
  }
  
    public void cleanupTask() {
    }

  public void doPrint() {
  }

  public void doEditUndo() {
  }

  public void doEditRedo() {
  }

  public void doEditCut() {
  }

  public void doEditCopy() {
  }

  public void doEditPaste() {
  }

  public void doEditClear() {
  }

  public void doEditSelectAll() {
  }

  public void doEditSelectRight() {
  }

  public void doEditSelectAllRightRow() {
  }

  public void doEditDuplicate() {
  }

  //enable individual menu items as needed
  public void enableUndoMenu(boolean e) {
    LSApp.undoItem.setEnabled(e);
  }

  public void enableRedoMenu(boolean e) {
    LSApp.redoItem.setEnabled(e);
  }

  public void enableCutMenu(boolean e) {
    LSApp.cutItem.setEnabled(e);
  }

  public void enableCopyMenu(boolean e) {
    LSApp.copyItem.setEnabled(e);
  }

  public void enablePasteMenu(boolean e) {
    LSApp.pasteItem.setEnabled(e);
  }

  public void enableClearMenu(boolean e) {
    LSApp.clearItem.setEnabled(e);
  }

  public void enableDuplicateMenu(boolean e) {
    LSApp.duplicateItem.setEnabled(e);
  }

  public void enableSelAllMenu(boolean e) {
    LSApp.selAllItem.setEnabled(e);
  }

  public void enableSelAllRightMenu(boolean e) {
    LSApp.selAllRightItem.setEnabled(e);
  }

  public void enableSelAllRightRowMenu(boolean e) {
    LSApp.selAllRightRowItem.setEnabled(e);
  }

  public void enablePrintMenu(boolean e) {
    LSApp.printItem.setEnabled(e);
  }


  public void toggleUndoMenuCaption() {
    // Flips "Undo" to "Redo"; any other label, including "Redo" or custom text from
    // setUndoMenuState, is reset to "Undo".
    if (LSApp.undoItem.getLabel().equals("Undo")) {
      LSApp.undoItem.setLabel("Redo");
    }
    else {
      SetUndoMenuItem();
    }
  }

  public void SetUndoMenuItem() {
    LSApp.undoItem.setLabel("Undo");
  }

  /**
   * Sets the label and the enabled state together, so callers can show a caption for the pending
   * action.
   */
  public void setRedoMenuState(String txt, boolean state) {
    LSApp.redoItem.setLabel(txt);
    LSApp.redoItem.setEnabled(state);
  }

  public void setUndoMenuState(String txt, boolean state) {
    LSApp.undoItem.setLabel(txt);
    LSApp.undoItem.setEnabled(state);
  }

  public void loadPreferences(Preferences prefs) {
  }
  public void updatePreferences(Preferences prefs) {
  }

    /**
     * Returning null means PrefsDialog adds no tab for this task.
     */
    public PrefsDialogPanel makePrefsPanel(boolean isShift) {
        return null;
    }

    /**
     * Null unless a subclass assigns prefsPanel; PrefsDialog skips null panels when applying or
     * cancelling.
     */
    public PrefsDialogPanel getPrefsPanel() {
        return prefsPanel;
    }

    public void resetPreferences() {
    }
}
