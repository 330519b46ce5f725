/*
 * Preferences page with one check box for show compression. The box is loaded from
 * task.enableCompression when built, and updatePrefValues writes it back.
 */
package com.pelvera.control.iplayer;

import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.lightspeed.PrefsDialogPanel;

import javax.swing.JCheckBox;

public class IPlayerPrefsPanel extends PrefsDialogPanel{
	JCheckBox enableCompression = new JCheckBox();
	IPlayerTask task;
	
	public IPlayerPrefsPanel( LightSpeed app, IPlayerTask task ) {
		super( app );
		this.task = task;
		fillPanel();
	}
	
	public void fillPanel(){
		enableCompression.setSelected( task.enableCompression );
		addItem("Enable Show Compression", enableCompression);
		doneItems();
	}

	public void updatePrefValues(){
		task.enableCompression = enableCompression.isSelected();
		// Recomputed after the flag changes so the size percent matches the new setting.
		task.computeSizePercent();
	}
}
