/*
 * Builds the modal preferences dialog: a General tab, plus one tab for each task whose
 * makePrefsPanel returns a panel. The buttons then drive three flows. OK pushes each panel's
 * values into the application and closes the dialog. Cancel closes it and lets each task panel
 * undo its edits. Reset, once confirmed, restores defaults everywhere. OK and Cancel reach task
 * panels through getPrefsPanel, so a task's edits apply only if its makePrefsPanel stored the
 * panel it returned in the field that getPrefsPanel reads.
 */
package com.pelvera.control.lightspeed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;

public class PrefsDialog extends JDialog {

    private LightSpeed app;
    JButton okayButton = new JButton("OK");
    JButton resetButton = new JButton("Reset");
    JButton cancelButton = new JButton("Cancel");
    JTabbedPane tabber = new JTabbedPane();
    GeneralPrefsPanel generalPanel=null;

    public PrefsDialog(LightSpeed app, boolean isShift) {
	super(app, "Edit Preferences", true);
        this.app = app;

        JPanel p1;
        generalPanel = new GeneralPrefsPanel(app, isShift);

        // Falls back to the General tab when the current task contributes no panel.
        Component initialSelection = generalPanel;

	tabber.setPreferredSize(new Dimension(400, 300));

        tabber.add(generalPanel, "General");
            
        for (int i = 0; i < app.allTasks.length; i++) {
            PrefsDialogPanel ppan = app.allTasks[i].makePrefsPanel(isShift);
            if (ppan != null) {
                if (app.allTasks[i] == app.currTask)
                    initialSelection = ppan;

                tabber.add(ppan, app.allTasks[i].getShortName());
            }
        }

        // Must follow the adds, because JTabbedPane rejects selecting a component it does not
        // contain.
        tabber.setSelectedComponent(initialSelection);

        p1 = new JPanel();
        p1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
        p1.add(cancelButton);
        p1.add(Box.createHorizontalGlue());
        p1.add(resetButton);
        p1.add(Box.createHorizontalGlue());
        p1.add(okayButton);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(tabber, BorderLayout.CENTER);
        content.add(p1, BorderLayout.SOUTH);

	// pack comes first so setLocationRelativeTo centres the dialog's final size over the main
	// window.
	pack();
	setLocationRelativeTo(app); 

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                disposeDialog();
                // The dialog is closed before each task panel's cancelAction runs.
                doCancel();
            }
        });

        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If the user declines the confirmation, the dialog stays open with its edits
                // intact.
                if (doResetPrefs())
                    disposeDialog();
            }
        });

        okayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Values are read from the panels before dispose, while the widgets still hold the
                // user's input.
                updatePrefs();
                disposeDialog();
            }
        });
    }

    protected void updatePrefs() {
        generalPanel.updatePrefValues();

        for (int i = 0; i < app.allTasks.length; i++) {
            PrefsDialogPanel pan = app.allTasks[i].getPrefsPanel();
            if (pan != null)
                pan.updatePrefValues();
        }
    }

    protected void doCancel() {
        for (int i = 0; i < app.allTasks.length; i++) {
            PrefsDialogPanel pan = app.allTasks[i].getPrefsPanel();
            if (pan != null)
                pan.cancelAction();
        }
    }

    protected boolean doResetPrefs() {
        int result = JOptionPane.showConfirmDialog(this, "Return all preferences to factory defaults?\nThis cannot be undone.", "Confirm Preference Reset", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (result != JOptionPane.OK_OPTION)
            return false;

        // Restores the same global values that GeneralPrefsPanel edits, tool tips on and debug
        // level 0, and re-enables the shared ToolTipManager to match.
        app.debugLevel = 0;
        app.toolTips = true;
        ToolTipManager.sharedInstance().setEnabled(true);
        app.setScreenLocation(true);
        app.validate();

        // Each task restores its own defaults before the application is told to pick up the new
        // values.
        for (int i = 0; i < app.allTasks.length; i++)
            app.allTasks[i].resetPreferences();
        app.updatePreferences();

        return true;
    }

    protected void disposeDialog() {
        setVisible(false);
        dispose();
    }
}
