package com.pelvera.control.mapping;

import com.pelvera.control.group.Group;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.IntegerInput;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog for renaming a light and changing its DMX start address. OK applies the changes
 * through MapChangeAction. Cancel, or closing the dialog without a completed OK, puts back the
 * address the light had when the dialog opened.
 */
public class PropDialog
    extends JDialog
{
  public String selectedName;
  private JLabel  nameLabel;
  private JPanel  controlPanel;
  private JPanel 	  bottomPanel;
  private MappingTask mapPanel;
  private LightSpeed LSapp;
  private UniverseNumberPanel unp;
  private LightNumberPanel  lnp;
  private Light light;
  private JButton closeButton = new JButton("OK");
  private JButton cancelButton = new JButton("Cancel");
  private JTextField nameField;
  /**
   * 0-based address captured at construction. It is restored on cancel, and in show when
   * validMapping is still false.
   */
  private int orgDMX;
  private boolean validMapping = false;
  /**
   * Set by the number field listeners. When true, changedDMXValue holds the 0-based address to
   * apply.
   */
  private boolean changedValues = false;
  private int changedLightValue = 0;
  private int changedDMXValue = 0;

  public PropDialog (LightSpeed app, Light light)
  {
          // Construct the dialog box.

          super (app, "Light Properties", true);
          LSapp = app;
          this.light = light;

          lnp = new LightNumberPanel (this, light);
          unp = new UniverseNumberPanel (this, light);
          orgDMX = light.getDMXAddr();

          setResizable (false);

          controlPanel = new JPanel();
          controlPanel.setLayout (new BoxLayout (controlPanel, BoxLayout.Y_AXIS));
    controlPanel.setBorder (BorderFactory.createEmptyBorder (10,10,10,10));

          nameLabel =  new JLabel( "Light Name: ");
          nameLabel.setForeground (Color.black);
          nameField = new JTextField (light.getLightName ());
          // Stack up label and text field THEN add it to our panel...

          JPanel lightName = new JPanel ();
          lightName.setLayout (new BoxLayout (lightName, BoxLayout.X_AXIS));
          lightName.add (nameLabel);
          lightName.add (nameField);

          controlPanel.add (lightName);
          // add space between DMX field & Name
          controlPanel.add(Box.createVerticalStrut(10));


          controlPanel.add (lnp);

          // add space between the DMX field & the buttons
          controlPanel.add(Box.createVerticalStrut(10));
          controlPanel.add(Box.createVerticalStrut(10));

          closeButton.setDefaultCapable (true);

          JPanel buttonPanel =  new JPanel();
          buttonPanel.setLayout (new BoxLayout (buttonPanel, BoxLayout.X_AXIS));
          buttonPanel.add (closeButton);
          buttonPanel.add (Box.createHorizontalStrut(5));
          buttonPanel.add (cancelButton);
          controlPanel.add (buttonPanel);


          // attach me to the buttons
        closeButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed (ActionEvent e)
                {
                    disposeDialog ();
                }
            });
        cancelButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed (ActionEvent e)
                {
                    cancelDisposeDialog ();
                }
            });
          JRootPane rp = getRootPane();
          rp.setDefaultButton (closeButton);

          Container contentPane = getContentPane();
          contentPane.add (controlPanel);

          pack();

          setLocationRelativeTo (app);
  } // end PropDialog constructor.


    /** Restores the original DMX address and closes the dialog.
    */
    protected void cancelDisposeDialog ()
     {
       // leave it where you found it
       light.setDMXAddr (orgDMX);
       setVisible (false);
       // Same reset as in disposeDialog, so both exits leave the mapping panel in the default tool
       // with the default cursor.
       LSapp.mappingTask.controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);
       Cursor c = Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR);
       LSapp.setCursor (c);
       dispose ();
     } // end of cancelDisposeDialog method.

    /* Check the values the user has typed in & set them in the light. 
    */
    protected void disposeDialog ()
     {

	 int newDMXAddr;
      // check if the name is different or the DMX is different...

      String newName = nameField.getText ();
      // Tells show not to restore orgDMX once the dialog is hidden. The name checks below return
      // with the dialog still open so the name can be corrected.
      validMapping = true;

      // Changed the light name
       if (!newName.equals (light.getLightName()))  {
	 // to an empty name
	 if (newName.equals (""))
	  {
	    String message = "The light must have a name.\nPlease enter a new name.";
	    JOptionPane.showMessageDialog (LightSpeed.theApp, message, "Alert", JOptionPane.ERROR_MESSAGE);
	    return;
	  } // end blank check on name

	// to duplicates

	Group g = LSapp.theGroups.findGroup (newName);
	// Only reached when the name differs from the light's own, so any group found here is another
	// one using that name.
	if (g != null) {

	  String message = "The light name: " +  newName + " is already in use.\nPlease select a new name.";
	  JOptionPane.showMessageDialog (LightSpeed.theApp, message, "Alert", JOptionPane.ERROR_MESSAGE);

	  return;
	} // end duplicate check

	  newDMXAddr = orgDMX;  // by default, they didn't change the DMX address
	  if (changedValues)  // here is where we add the actual DMX setting
	    newDMXAddr = changedDMXValue;

        // Name and address go through one MapChangeAction so both are applied together.
        MapChangeAction mca = new MapChangeAction (LSapp.mappingTask, light, newName, newDMXAddr);

        mca.doAction();
        light.revalidate();
      } // end check of name

        // this is the case where they just changed the DMX channels and left the name alone.

      else if (changedValues) { // changed the values only
        // The name is unchanged, so the current name is passed back together with the new address.
        MapChangeAction mca = new MapChangeAction (LSapp.mappingTask, light, light.getLightName(), changedDMXValue);

        mca.doAction();
      } // end check for changed DMX value leaving name alone.

      // When neither the name nor the address changed, the dialog closes without any change
      // action.
      setVisible (false);
      // Reset our mapping panel so the next time it has us, it'll be in the default tool mode.
      LSapp.mappingTask.controlPanel.toolPanel.setCurrentTool(MapControlsPanel.POINTER);

      Cursor c = Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR);
      LSapp.setCursor (c);
      dispose ();
  } // end of disposeDialog method.

    /**
     * For a modal dialog super.show() returns only after the dialog is hidden, so the check below
     * runs once editing has ended.
     */
    public  void show ()
    {
    // Once the dialog has closed, restore the DMX address unless OK was pressed
     super.show ();
      if (!validMapping) {
	light.setDMXAddr (orgDMX);
      } // end if the mapping was valid
	
    } // end of show method.


      /** Lays out a sub-panel with Light Number selection feature.
   * 
   * One may set the light number, or the DMX channel number;
   * we confine you to a single choice so we can keep our synchronization simple.
   */

  static class LightNumberPanel
  extends JPanel
{
  private final PropDialog propDialog;
  private JRadioButton lightNumButton;
  private JRadioButton dmxNumButton;
  /** Necessary "button group" machinery for the two buttons we'll hold */
  private  ButtonGroup bg;

  private IntegerInput lightNumField;
  private IntegerInput dmxNumField;

  // since we have to be synchronized, the listeners guard against re-entry.

  private LightUpdateListener lightUpdateListener;
  private DMXUpdateListener dmxUpdateListener;
  /**
   * Shared by both listeners. While one listener updates the other field, any event that update
   * fires returns at once instead of echoing back.
   */
  private boolean noInsertUpdate;

  private Light light;

  /** we apply offsets within this panel so that our caller doesn't have to */

  public class LightUpdateListener
      implements DocumentListener
    {
    public void insertUpdate (DocumentEvent e)
    {
      if ( !noInsertUpdate )		// Disable further events until we're finished
	{
	  // important - acknowledge we got it so it can become unrecursed
	  noInsertUpdate = true;

	  // each light takes 3 DMX channels; both fields are 1-based.
	  int dv = (lightNumField.getValue () - 1) * 3 + 1;

	  // to confirm cycles done, we'll only change the dmx field
	  // if the value's actually different.
	  if (dmxNumField.getValue() != dv) {
	    dmxNumField.setValue (dv);
	  }
	  // remember the DMX value!  watch the minus-1.
          propDialog.changedValues = true;
	  // Example: light 4 shows channel 10 in the DMX field and stores address 9 here.
	  propDialog.changedDMXValue = dv - 1;
	  noInsertUpdate = false;

	} // end disable
    } // end
    /**
     * Deleting digits recomputes as well, so the other field follows every edit.
     */
    public void removeUpdate (DocumentEvent e) { insertUpdate (e); }
    public void changedUpdate (DocumentEvent e) { }
      } // end definition of Update Listener
  public class DMXUpdateListener
      implements DocumentListener
    {
    public void insertUpdate (DocumentEvent e) {
      if ( !noInsertUpdate )		// Disable further events until we're finished
	{
	  // important - acknowledge we got it so it can become unrecursed
	  noInsertUpdate = true;

	  // DMX channel is 1-based; every 3 channels make one light number.
	  int dv = dmxNumField.getValue ();
	  
	  int lv;
	  // Integer division maps every channel of a light to the same light number: channels 10, 11
	  // and 12 all give light 4.
	  lv = ((dv - 1) / 3) + 1;

	  // to confirm cycles done, we'll only change the light field
	  // if the value's actually different.
	  if (lightNumField.getValue() != lv) {
	    lightNumField.setValue (lv);
	  }
	  // remember the DMX value!  watch the minus-1.
          propDialog.changedValues = true;
	  // Stores the typed channel, not the light's first channel, so typing 11 stores 10 even
	  // though the light field shows 4.
	  propDialog.changedDMXValue = dv - 1;

	  noInsertUpdate = false;

 	} //end check of disable
    } // end implementation of insertUpdate method
    public void removeUpdate (DocumentEvent e) { insertUpdate (e); }
    public void changedUpdate (DocumentEvent e) {}
      } // end definition of DMXUpdateListener

  public LightNumberPanel (PropDialog propDialog, Light light)
  {
    // Stored before the setLightValueFromDMX call at the end, because the listeners write their
    // results into propDialog.
    this.propDialog = propDialog;
    lightNumButton = new JRadioButton ("Light number: ", true);
    dmxNumButton = new JRadioButton ("DMX channel number: ", false);
    bg = new ButtonGroup();
    // 170 lights of 3 channels fill 510 channels, which matches the DMX field's upper limit of
    // 510; light 170 starts at channel 508.
    lightNumField = new IntegerInput (1,3,1, 170);
    dmxNumField = new IntegerInput (1,3, 1, 510);
    lightUpdateListener = new LightUpdateListener ();
    dmxUpdateListener = new DMXUpdateListener ();
    noInsertUpdate = false;
    this.light = light;

    bg.add (lightNumButton);
    bg.add (dmxNumButton);
    // Enable & disable the proper fields
    // Default to Light Number
    lightNumField.setEnabled (true);
    dmxNumField.setEnabled (false);
    // Stack up RadioButton and text field THEN add it to our panel...
    JPanel lightNumber = new JPanel ();
    lightNumber.setLayout (new BoxLayout (lightNumber, BoxLayout.X_AXIS));
    lightNumber.add (lightNumButton);
    lightNumber.add (lightNumField);

    JPanel dmxNumber = new JPanel ();
    dmxNumber.setLayout (new BoxLayout (dmxNumber, BoxLayout.X_AXIS));
    dmxNumber.add (dmxNumButton);
    dmxNumber.add (dmxNumField);

    // attach me here
    lightNumField.getDocument().addDocumentListener(lightUpdateListener);
    dmxNumField.getDocument().addDocumentListener(dmxUpdateListener);

    setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
    add (lightNumber);
    add (dmxNumber);

    // enable only the field that belongs to the selected radio button.
    lightNumButton.addItemListener(
				   new ItemListener() {
				     public void itemStateChanged(ItemEvent event) {
				       if (lightNumButton.isSelected ()) {
					 lightNumField.setEnabled (true);
				       }
				       else {
					 lightNumField.setEnabled (false);
				       } // end disable

				     } // end handling radioSelect change.
				   }); // end setting up the listeners...

    dmxNumButton.addItemListener(
				 new ItemListener() {
				   public void itemStateChanged(ItemEvent event) {
				     if (dmxNumButton.isSelected ()){
				       dmxNumField.setEnabled (true);
				     }
				     else {
				       dmxNumField.setEnabled (false);
				     } // end of disable
				   } // end handling radioSelect change
				 }); // end setting up the listeners...

    // Now do the setting for the current light - this should cascade to the other side.
    // The light's address is 0-based, the field is 1-based.

    setLightValueFromDMX (light.getDMXAddr()+1);
    // Showing the light's own address is no change.
    propDialog.changedValues = false;
  } // end LightNumberPanel (constructor).

  /**
   * The value is written only when it differs, so a value already shown causes no listener update.
   */
  public void setLightValueFromDMX (int value) { if (dmxNumField.getValue()!= value)
    dmxNumField.setValue (value); }
  public int getLightValueInDMX () { return dmxNumField.getValue(); }

} // end LightNumberPanel class definition


  /** Universe number selection feature.
   */



static class UniverseNumberPanel
  extends JPanel
{
  private final PropDialog propDialog;
  private JLabel universeLabel;

  private IntegerInput universeNumField;

  private UniverseUpdateListener	  universeUpdateListener;
  private boolean noInsertUpdate;

  private Light light;

  public class UniverseUpdateListener
      implements DocumentListener
    {
    public void insertUpdate (DocumentEvent e)
    {
      if ( !noInsertUpdate )		// Disable further events until we're finished
        {
          noInsertUpdate = true;
	  noInsertUpdate = false;

	} // end disable
    } // end
    public void removeUpdate (DocumentEvent e) { insertUpdate (e); }
    public void changedUpdate (DocumentEvent e) { }
      } // end definition of universe Update Listener
  public UniverseNumberPanel (PropDialog propDialog, Light light)
  {
    this.propDialog = propDialog;
    universeLabel = new JLabel ("Universe Number: ");
    universeNumField = new IntegerInput (1,3,1, 170);
    universeUpdateListener = new UniverseUpdateListener ();
    noInsertUpdate = false;
    universeLabel.setForeground (Color.black);
    this.light = light;
    // Stack up label and text field THEN add it to our panel...

    JPanel universeNumber = new JPanel ();
    universeNumber.setLayout (new BoxLayout (universeNumber, BoxLayout.X_AXIS));
    universeNumber.add (universeLabel);
    universeNumber.add (universeNumField);

    // attach me here
    universeNumField.getDocument().addDocumentListener(universeUpdateListener);

    setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
    add (universeNumber);

  } // end UniverseNumberPanel (constructor).

} // end UniverseNumberPanel class definition.

} // end PropDialog class definition.
