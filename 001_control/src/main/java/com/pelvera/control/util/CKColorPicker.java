/*
 * A modal dialog that edits a CKColor's red, green and blue through three numeric fields, a swatch
 * box, a swatch strip and an optional JColorChooser, with check boxes for the noColor and
 * lastColor flags. Every input path writes straight into theColor, which is the caller's own
 * object, and then updateDialog pushes the components back into the fields and the sample panel.
 * The static pickColor helpers build the dialog, show it modally and then call getResult, which
 * either restores the starting copy or, after OK, copies the check box states into the flags.
 * Cancel status lives in one static field shared by every picker.
 */
package com.pelvera.control.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class CKColorPicker extends JDialog
{
    /**
     * theColor is the object the caller passed in, not a copy, so edits made while the dialog is
     * open change it at once; initColor holds the snapshot used to undo them.
     */
    CKColor theColor;
    CKColor initColor;
    JCheckBox noColorCheck = new JCheckBox("Transparent");
    JCheckBox lastColorCheck = new JCheckBox("Last color");
    SwatchBox swatchBox;
    SwatchStrip swatchStrip;
    IntegerInput redInput = new IntegerInput(0, 3);
    IntegerInput greenInput = new IntegerInput(0, 3);
    IntegerInput blueInput = new IntegerInput(0, 3);
    JPanel sampleColor = new JPanel();
    /**
     * Static, so isCancelExitStatus reports the state left by the most recently constructed or
     * closed picker, not by a particular instance.
     */
    static boolean isCancel = false;

    // holds the "advanced" JColorChooser
    JColorChooser advancedCC = null; 
    // used to update the screen
    class JCCOkListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Only the three components are copied from the chooser; the noColor and lastColor
            // flags are left alone.
            Color c = advancedCC.getColor();
            if (c != null)
            {
                theColor.red = c.getRed();
                theColor.green = c.getGreen();
                theColor.blue = c.getBlue();
                updateDialog();
            }
        }
    }

    /**
     * Set only by okAction; getResult uses it to choose between keeping the edits and reverting to
     * initColor.
     */
    private boolean validColor = false;
    
    /**
     * Fills its whole area with the foreground color, not the background, so a caller sets the
     * shown color with setForeground; the zero preferred width leaves the width to the layout.
     */
    static class JCCPreviewPanel extends JPanel {
    	private final CKColorPicker picker;
    	
    	public JCCPreviewPanel(CKColorPicker picker) {
    		super();
    		this.picker = picker;
    		
    		setPreferredSize(new Dimension(0,100));
    		setBorder(BorderFactory.createRaisedBevelBorder());
    	}
    	
    	public void paintComponent(Graphics g) {
            Dimension size = getSize();
            g.setColor(getForeground());
            g.fillRect(0,0,size.width,size.height);
    	}
    }
    
    // Used in displaying the JColorChooser
    JPanel previewPanel;
    
    /**
     * Each RGB field's document shares this listener, which finds the changed component by
     * comparing document identity.
     */
    class InputUpdateListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            Document d = e.getDocument();

            if(d == redInput.getDocument())         theColor.red = redInput.getValue();
            else if(d == greenInput.getDocument())  theColor.green = greenInput.getValue();
            else if(d == blueInput.getDocument())   theColor.blue = blueInput.getValue();

            // getColor clamps theColor in place, so typing 300 in the red field stores 300, then
            // turns it into 255 in theColor before the sample is painted.
            sampleColor.setBackground(theColor.getColor());
        }
        public void removeUpdate(DocumentEvent e)
        {
            // Deleting digits goes through the same path, so the sample follows every edit.
            insertUpdate(e);
        }
        
        /**
         * Attribute changes carry no new digits, so nothing needs updating here.
         */
        public void changedUpdate(DocumentEvent e) { }
    }
    
    public CKColorPicker(CKColor initColor, String title, boolean enableNoColor, boolean enableLastColor, boolean useCustomSwatch, Frame parentFrame)
    {
        super(parentFrame);        

        GridBagConstraints gbc = new GridBagConstraints();
        
        setTitle(title);
        setModal(true);
        // Closing with the window button counts as cancelled; OK clears it.
        isCancel = true;
        
		setVisible(false);
        
        setLocation(200, 200);
        
        // The field gets a copy for reverting, while theColor keeps the parameter itself; the
        // parameter shadows the field, hence this.initColor.
        this.initColor = new CKColor(initColor);
		theColor = initColor;
		
		noColorCheck.setSelected(theColor.noColor);
		lastColorCheck.setSelected(theColor.lastColor);
		noColorCheck.setEnabled(enableNoColor);
		lastColorCheck.setEnabled(enableLastColor);
		
		// Filling the fields here, before the listeners are attached below, keeps these initial
		// setValue calls from triggering InputUpdateListener.
		updateDialog();
		
		InputUpdateListener inputListener = new InputUpdateListener();
		redInput.getDocument().addDocumentListener(inputListener);
		greenInput.getDocument().addDocumentListener(inputListener);
		blueInput.getDocument().addDocumentListener(inputListener);
		
		swatchStrip = new SwatchStrip();
		// A click on a strip swatch replaces only the RGB components, then refreshes the fields
		// and the sample.
		swatchStrip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwatchStrip b = (SwatchStrip)e.getSource();
				Color c = b.getClickedColor();
				
				theColor.red = c.getRed();
				theColor.green = c.getGreen();
				theColor.blue = c.getBlue();
				updateDialog();
			}
		});

		// The useCustomSwatch argument is passed through unchanged to SwatchBox.
		swatchBox = new SwatchBox(useCustomSwatch);
		swatchBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwatchBox b = (SwatchBox)e.getSource();
				Color c = b.getClickedColor();
				
				theColor.red = c.getRed();
				theColor.green = c.getGreen();
				theColor.blue = c.getBlue();
				updateDialog();
			}
		});

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {	
            	// isCancel is cleared before okAction hides the dialog, so the status is final by
            	// the time the modal show call returns.
            	isCancel = false;
                okAction();
            }
        });
        
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
            	isCancel = true;
                cancelAction();
            }
        });
		
		JButton advButton = new JButton("Advanced...");
		advButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
			    doAdvanced();
			}
		});
		
		// Equal minimum, preferred and maximum sizes keep the sample a fixed 60 by 60 square
		// whatever the layout offers.
		Dimension d = new Dimension(60, 60);
		sampleColor.setMinimumSize(d);
		sampleColor.setPreferredSize(d);
		sampleColor.setMaximumSize(d);


		// Button row: Cancel at the left edge, OK at the right, with glue taking the space between
		// and 5-pixel struts at both ends.
		JPanel bc = new JPanel();
		bc.setLayout(new BoxLayout(bc, BoxLayout.X_AXIS));
		bc.add(Box.createHorizontalStrut(5));
		bc.add(cancelButton);
		bc.add(Box.createHorizontalGlue());
		bc.add(okButton);
		bc.add(Box.createHorizontalStrut(5));

		JPanel rgb = new JPanel();


		rgb.setLayout(new GridBagLayout());		
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		JLabel rlab = new JLabel("Red");
		rlab.setForeground(Color.black);
		rgb.add(rlab, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		rgb.add(redInput, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		JLabel glab = new JLabel("Green");
		glab.setForeground(Color.black);
		rgb.add(glab, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		rgb.add(greenInput, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		JLabel blab = new JLabel("Blue");
		blab.setForeground(Color.black);
		rgb.add(blab, gbc);

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		rgb.add(blueInput, gbc);

		gbc.gridx = 0;
		gbc.gridy = 3;
		// gridwidth 2 lets the check box span the label and field columns; this width and the WEST
		// anchor carry over to the next check box, since gbc is reused.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;
		rgb.add(noColorCheck, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.insets = new Insets(5, 5, 10, 5);
		rgb.add(lastColorCheck, gbc);
		
		// The same gbc object is reused, so each property the right-hand panel depends on is reset
		// here rather than inherited from the RGB grid.
		JPanel rpan = new JPanel();
		rpan.setLayout(new GridBagLayout());
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 16, 5, 8);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		rpan.add(swatchBox, gbc);

		gbc.gridx = 0;
		// Increments from row 0, placing the strip directly under the swatch box in row 1.
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.WEST;
		rpan.add(swatchStrip, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 8, 5, 16);
		gbc.anchor = GridBagConstraints.NORTHEAST;
		rpan.add(sampleColor, gbc);

		gbc.gridx = 0; gbc.gridy = 2;
		gbc.insets = new Insets(16, 5, 5, 5);
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.SOUTH;
		rpan.add(advButton, gbc);
		
		gbc.gridx = 0; gbc.gridy = 2;
		gbc.insets = new Insets(0,0,0,0);
		gbc.gridwidth = 1;
		gbc.weighty = 100.0;
		gbc.anchor = GridBagConstraints.CENTER;
		rpan.add(Box.createVerticalGlue(), gbc);
		
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		content.add(bc, BorderLayout.SOUTH);
		content.add(rgb, BorderLayout.CENTER);
		content.add(rpan, BorderLayout.EAST);
		
		// pack sizes the dialog to the preferred sizes of the three panels built above.
		pack();
    }
    
    
    public CKColorPicker(CKColor initColor, String title, Frame parentFrame)
    {
        // Defaults: both check boxes disabled, custom swatch enabled.
        this(initColor, title, false, false, true, parentFrame);
    }
    
	public static boolean isCancelExitStatus() {
		return isCancel;
	}
	
    public CKColorPicker(CKColor initColor, boolean enableNoColor, boolean enableLastColor, Frame parentFrame) {
        this(initColor, "Pick a color", enableNoColor, enableLastColor, true, parentFrame);
    }
    
    public CKColorPicker(CKColor initColor, Frame parentFrame) {
        this(initColor, "Pick a color", false, false, true, parentFrame);
    }
    
    /**
     * Either way the returned object is the same one the caller passed in, so the caller's
     * reference already holds the result.
     */
    public CKColor getResult() {
    	
        // Without OK, the components and flags revert to the starting copy; only OK takes the
        // flags from the check boxes.
        if(!validColor) theColor.copyCKColor(initColor);
        else {
            // The check boxes are read only here, so toggling them while the dialog is open never
            // changes theColor until OK is confirmed.
            theColor.noColor = noColorCheck.isSelected();
            theColor.lastColor = lastColorCheck.isSelected();
        }

    	return theColor;
    }
    
    public static CKColor pickColor(CKColor initColor, String title, boolean enableNoColor, boolean enableLastColor, boolean useCustom, Frame parentFrame) {
        CKColorPicker p = new CKColorPicker(initColor, title, enableNoColor, enableLastColor, useCustom, parentFrame);
    	// show blocks on the modal dialog until OK, Cancel or the window button hides it; only
    	// then is getResult read.
    	p.show();
    	return p.getResult();
    }
    
    public static CKColor pickColor(CKColor initColor, String title, Frame parentFrame) {
        CKColorPicker p = new CKColorPicker(initColor, title, parentFrame);
    	p.show();
    	return p.getResult();
    }
    
    public static CKColor pickColor(CKColor initColor, boolean enableNoColor, boolean enableLastColor, Frame parentFrame) {
        CKColorPicker p = new CKColorPicker(initColor, enableNoColor, enableLastColor, parentFrame);
    	p.show();
    	return p.getResult();
    }
    
    public static CKColor pickColor(CKColor initColor, Frame parentFrame) {
        CKColorPicker p = new CKColorPicker(initColor, parentFrame);
    	p.show();
    	return p.getResult();
    }
    
    /**
     * Once the listeners are attached, each setValue fires document events that write the same
     * value back into theColor; getColor also clamps theColor into 0-255.
     */
    protected void updateDialog()
    {
        redInput.setValue(theColor.red);
        greenInput.setValue(theColor.green);
        blueInput.setValue(theColor.blue);
        sampleColor.setBackground(theColor.getColor());
    }
    
    protected void okAction()
    {
        // validColor is set before hiding, because hiding releases the caller's show call, which
        // goes on to getResult.
        validColor = true;
		setVisible(false);
		
		// The clamped color is passed to SwatchStrip.addColor, a static call, so it is not tied to
		// this dialog's strip instance.
		SwatchStrip.addColor(theColor.getColor());
    }
    
    protected void cancelAction()
    {
        // Restores components and flags alike.
        theColor.copyCKColor(initColor);
        setVisible(false);
    }

	protected void doAdvanced() {
	    
		JDialog dialog;
		// The chooser is created once and kept in advancedCC, so later openings reuse it; the
		// preview panel, by contrast, is rebuilt on each call.
		boolean isNew = (advancedCC == null);
		if (isNew) {
		    advancedCC = new JColorChooser();
		}
		// Seeding with getColor also clamps theColor before the chooser sees it.
		advancedCC.setColor(theColor.getColor());
		
		previewPanel = new JPanel();
		// A one-space label gives the preview panel a nonzero preferred size inside its flow
		// layout.
		JLabel tmp = new JLabel(" ");
		previewPanel.add(tmp);
		previewPanel.setBackground(theColor.getColor());
		previewPanel.setVisible(true);
		
		
		// One listener serves every opening, since it updates the current preview panel.
		if (isNew) advancedCC.getSelectionModel().addChangeListener(new ChangeListener() {
		    public void stateChanged(ChangeEvent e) {
		        Color newColor = advancedCC.getColor();
		        previewPanel.setBackground(newColor);
		    }
		});
		advancedCC.setPreviewPanel(previewPanel);
		
		// The chooser dialog is modal over this picker; its OK runs JCCOkListener, while its
		// Cancel does nothing, leaving theColor as it was.
		dialog = JColorChooser.createDialog(this,
                        "Advanced color picker",
                        true,  //modal
                        advancedCC, 
                        new JCCOkListener(),  // "OK" button handler
                        new ActionListener(){
                            public void actionPerformed(ActionEvent e) {}  //no-op
                        }         
        );
        // show blocks until the chooser closes; dispose then frees that dialog window, while
        // advancedCC keeps the chooser for the next opening.
        dialog.show();
        dialog.dispose();
	}

}
