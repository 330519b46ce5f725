/*
 * Provides the General preferences tab: fillPanel copies the application's debug level and
 * tool-tip flag into the widgets, and updatePrefValues writes them back. The debug-level row is
 * added only when isShift is true.
 */
package com.pelvera.control.lightspeed;

import com.pelvera.control.util.IntegerInput;

import javax.swing.JCheckBox;
import javax.swing.ToolTipManager;

public class GeneralPrefsPanel extends PrefsDialogPanel {

    IntegerInput debugLevelInput = new IntegerInput(0, 4);
    JCheckBox toolTipsCheck = new JCheckBox();

    boolean isShift;
    
    public GeneralPrefsPanel(LightSpeed app, boolean isShift) {
        super(app);
        this.isShift = isShift;
        // fillPanel reads isShift, so it must run after the field is assigned.
        fillPanel();
    }

    public void fillPanel() {
        debugLevelInput.setValue(app.debugLevel);
        toolTipsCheck.setSelected(app.toolTips);

        addItem("Enable Tool Tips", toolTipsCheck);
        if (isShift) {
            addItem("Debug level", debugLevelInput);
        }

        doneItems();
    }

    public void updatePrefValues() {
        app.debugLevel = debugLevelInput.getValue();

        // Besides storing the flag, this switches the shared ToolTipManager so the change takes
        // effect at once.
        if (toolTipsCheck.isSelected()) {
            ToolTipManager.sharedInstance().setEnabled(true);
            app.toolTips = true;
        }
        else {
            ToolTipManager.sharedInstance().setEnabled(false);
            app.toolTips = false;
        }
    }
}
