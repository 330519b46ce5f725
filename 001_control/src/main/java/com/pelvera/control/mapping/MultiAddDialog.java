package com.pelvera.control.mapping;

import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.util.IntegerInput;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

/**
 * Modal dialog that places a chosen number of copies of one light in a row beside it, in one
 * direction, with consecutive DMX addresses. Each copy goes straight onto the map through
 * MapAddAction; wasOK and the direction getters report the choice afterwards.
 */
public class MultiAddDialog
    extends JDialog
{
    private LightSpeed app;
    private JButton OKButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");
    private JRadioButton upButton = new JRadioButton("Up");
    private JRadioButton downButton = new JRadioButton("Down");
    private JRadioButton rightButton = new JRadioButton("Right");
    private JRadioButton leftButton = new JRadioButton("Left");
    private ButtonGroup radioButtons = new ButtonGroup();
    private boolean up = false;
    private boolean down = false;
    private boolean right = false;
    private boolean left = false;

    private boolean ok = false;
    /**
     * Set by disposeDialog, which only hides the dialog, so the owner polls getOkToDispose to know
     * when to dispose it.
     */
    private boolean okToDispose = false;
    
    private IntegerInput dmxField;
    private IntegerInput numField;
    private Light light;

    JPanel globalPanel = new JPanel();

    public boolean wasOK ()
     {
       return ok;
     }
    public boolean isUp ()
     {
       return up;
     }
    public boolean isDown ()
     {
       return down;
     }
    public boolean isRight ()
     {
       return right;
     }
    public boolean isLeft ()
     {
       return left;
     }

    /** Gets the DMX base address field from the dialog                     */
    public int getBaseDMX () { return dmxField.getValue(); }
    /** Gets the number of lights to place from the dialog                  */
    public int getNumLights () { return numField.getValue(); }

    public MultiAddDialog (LightSpeed app, Light light)
     {
       // Construct the dialog box.                                     

       super (app, "Duplicate light: " + light.getLightName (), true);
       this.app = app;
       this.light = light;
       
       setResizable (false);

       globalPanel.setLayout (new BoxLayout (globalPanel, BoxLayout.Y_AXIS));

       // Number of lights to place
       JLabel numLabel = new JLabel ("Number to place: ");
       numLabel.setForeground (Color.black);
       JPanel numLabelPanel = new JPanel ();
       numLabelPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
       numLabelPanel.add (numLabel);

       numField = new IntegerInput (1,3);
       numField.setToolTipText ("Enter the number of times to duplicate this light");

       // Selection of starting DMX address
       JLabel dmxLabel = new JLabel ("Start with DMX Address: ");
       dmxLabel.setForeground (Color.black);
       JPanel dmxLabelPanel = new JPanel ();
       dmxLabelPanel.setLayout (new FlowLayout (FlowLayout.LEFT));

       dmxLabelPanel.add (dmxLabel);

       // Get the starting address for the field by scanning through the groups
       Light lt = app.theGroups.findLastDMX();
       int greatestDMX = lt.getDMXAddr();
       int usedChannels = lt.getNumberOfChannels();
       // Light addresses are 0-based and the field is 1-based, so the next free channel is the
       // last light's address plus its channel count, plus one for display. Example: last light at
       // 9 using 3 channels gives 13 in the field. Past 508 the suggestion falls back to 1.
       int total = greatestDMX + usedChannels + 1;
       if (total > 508)
           total = 1;
       dmxField = new IntegerInput (total,3, 1, 510);
       dmxField.setToolTipText ("Enter the starting DMX address for the duplicate lights");

       globalPanel.add (numLabelPanel);
       globalPanel.add (numField);
       globalPanel.add (Box.createVerticalStrut(10));
 
       globalPanel.add (dmxLabelPanel);
       globalPanel.add (dmxField);
       globalPanel.add (Box.createVerticalStrut(10));


     
       JLabel posLabel = new JLabel ("Select the alignment of the duplicated lights:  ");
       posLabel.setForeground (Color.black);
       JPanel posLabelPanel = new JPanel ();
       posLabelPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
       posLabelPanel.add (posLabel);

       globalPanel.add (posLabelPanel);

       // Lay out up / down / left / right radio buttons.
       globalPanel.add (Box.createVerticalStrut(10));

       JPanel upButtonPanel = new JPanel ();
       upButtonPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
       upButtonPanel.add(Box.createHorizontalStrut(110));
       upButtonPanel.add(upButton);
       globalPanel.add (upButtonPanel);
       globalPanel.add (Box.createVerticalStrut(10));

       // Left button, the light's icon and the right button on one row.
       JPanel p = new JPanel ();
       p.setLayout (new BoxLayout (p, BoxLayout.X_AXIS));
       p.add (leftButton);
       p.add(Box.createHorizontalStrut(15));
       JLabel bt = new JLabel (light.getLightIcon ());
       p.add (bt);
       p.add(Box.createHorizontalStrut(20));
       p.add(rightButton);
       globalPanel.add (p);

       globalPanel.add (Box.createVerticalStrut(10));
       JPanel downButtonPanel = new JPanel ();
       downButtonPanel.setLayout (new FlowLayout (FlowLayout.LEFT));

       // line the down button up with the up button
       downButtonPanel.add(Box.createHorizontalStrut(110));
       downButtonPanel.add(downButton);
       globalPanel.add (downButtonPanel);

       globalPanel.add (Box.createVerticalStrut(10));

       JPanel bp = new JPanel ();
       bp.setLayout (new BoxLayout (bp, BoxLayout.X_AXIS));

       OKButton.setDefaultCapable (true);
       OKButton.requestFocus();
       bp.add (OKButton);
       bp.add (Box.createHorizontalStrut(10));
       bp.add (cancelButton);

       globalPanel.add (bp);

       JRootPane rp = getRootPane();
       // Enter anywhere in the dialog triggers OK.
       rp.setDefaultButton (OKButton);

       Container contentPane = getContentPane ();
       contentPane.add (globalPanel);

       pack ();

       setLocationRelativeTo (app);

       // The listener keeps the four direction flags in step with the clicked button; the
       // ButtonGroup below lets only one button be selected.
       RadioListener myListener = new RadioListener ();
       upButton.addActionListener (myListener);
       downButton.addActionListener (myListener);
       leftButton.addActionListener (myListener);
       rightButton.addActionListener (myListener);

       radioButtons.add (upButton);
       radioButtons.add (downButton);
       radioButtons.add (leftButton);
       radioButtons.add (rightButton);
       // setSelected does not fire an ActionEvent, so RadioListener never sees this default and
       // the flag is set by hand to match.
       rightButton.setSelected (true);
       right = true;


       // attach me to the buttons
        cancelButton.addActionListener (
            new ActionListener()
            {
                public void actionPerformed (ActionEvent e)
                {
                    disposeDialog ();
                }
            });
	   

       // Validate the input, then place the lights.
        OKButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed (ActionEvent e)
                {
                  // RadioListener clears all flags before setting one, so an unrecognised action
                  // command leaves all four false and this check catches it. On either error the
                  // dialog stays open.
                  if (!isUp()&&!isDown()&&!isRight()&&!isLeft())  {
                    JOptionPane.showMessageDialog
                      (LightSpeed.theApp, "Please select a duplicate direction", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                  } // end check for direction
                  // With a count below one every placement loop would place nothing.
                  if (getNumLights() < 1){
                    JOptionPane.showMessageDialog
                      (LightSpeed.theApp, "Please enter a positive number of lights to place", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                  } //end check for integer.

                  OkAction();

                } // end of actionPerformed method.
            } // end of inner class definition.
        ); // end of parameter list to function call.
     } // end of dialog box constructor.

    /**
     * ok is set before the lights are placed and stays true even if multiAdd stops early; lights
     * already placed are not removed here.
     */
    private void OkAction()
     {
       ok = true; // Tell them we we're actually OK, not a cancel.
       multiAdd ();

       disposeDialog ();
     } // end of OkAction method.

   /**
    * Places getNumLights() copies of the light, each one offset further in the selected direction.
    * Copies at or beyond the origin are skipped and reported once at the end. Reaching address 509
    * stops the whole run with its own message, and the lights placed so far stay.
    */
   private void multiAdd ()
    {
      // Try to add up / down / left / right lights according to the # you need,
      // and the DMX base address you want.

       boolean bOutOfBounds = false;
      // Back to the 0-based address a light stores.
      int iDMXaddr = getBaseDMX() - 1;


      if (isUp()) {
            Point pos = light.getLightPosition ();

            int y = pos.y;
            // finds amount of snap Grid squares taken up by a light.
            double lightmult = light.getPreferredSize().height /
                app.mappingTask.controlPanel.toolPanel.getSnapGrid();

            // get an amount which is still a multiple of the snapgrid.
            // The +1 keeps it from stacking if it's beyond the snapgrid.
            int offset = ((int)(lightmult + 1)) * app.mappingTask.controlPanel.toolPanel.getSnapGrid();
            // The offset is the light's height in whole snap grid cells plus one cell. Example:
            // height 20 on an 8 pixel grid gives 3 cells, 24 pixels; height 16 also gives 24,
            // which leaves one empty cell between copies.
            for (int i = 0; i < getNumLights(); i++) {
              y -= offset;
              // y only decreases, so after the first copy that reaches 0 or less, every later copy
              // in this direction is skipped too.
              if (y > 0)
              {
                // The Light Dialog functions note the point in the middle,
                // so must do here too.
                Point newPos = new Point (
						  pos.x + (light.getPreferredSize().width / 2),
						  y + (light.getPreferredSize().height / 2));
                // Checked before each placement, so a copy is placed only while its last channel
                // is below 511; a 3-channel copy starts below 509. This matches the 508 fallback
                // in the constructor.
                if (iDMXaddr + light.getNumberOfChannels() > 511) {
                  String message = "Could not add the remaining lights because they would\n have addresses beyond one DMX universe.";
                  JOptionPane.showMessageDialog (LightSpeed.theApp, message, "Alert", JOptionPane.ERROR_MESSAGE);
                  return;
                }

                MapAddAction maa = new MapAddAction (app.mappingTask, light, newPos,iDMXaddr);

                maa.doAction();

                // Each copy uses as many channels as the original, so addresses run back to back:
                // base 12 with 3 channels gives 12, 15, 18.
                iDMXaddr += light.getNumberOfChannels();
              } // end bounds check for 'fallen off map'
              else {
                // couldn't add it b/o off map...bad.
                bOutOfBounds = true;
              }
            } // end for loop 
      } // end of "if addlights up"
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
      if (isDown()) {
            Point pos = light.getLightPosition ();

            int y = pos.y;
            // finds amount of snap Grid squares taken up by a light.
            double lightmult = light.getPreferredSize().height /
                app.mappingTask.controlPanel.toolPanel.getSnapGrid();

            // get an amount which is still a multiple of the snapgrid.
            // The +1 keeps it from stacking if it's beyond the snapgrid.
            int offset = ((int)(lightmult + 1)) * app.mappingTask.controlPanel.toolPanel.getSnapGrid();



            for (int i = 0; i < getNumLights(); i++) {
              y += offset;
              // Same origin check as the up direction, so off-map copies are reported the same way
              // in every direction.
              if (y > 0) {
                 // The Light Dialog functions note the point in the middle,
                // so must do here too.
                Point newPos = new Point (
						  pos.x + (light.getPreferredSize().width / 2),
						  y + (light.getPreferredSize().height / 2));
                if (iDMXaddr + light.getNumberOfChannels() > 511) {
                  String message = "Could not add the remaining lights because they would\n have addresses beyond one DMX universe.";
                  JOptionPane.showMessageDialog (LightSpeed.theApp, message, "Alert", JOptionPane.ERROR_MESSAGE);
                  return;
                } // end bounds check on DMX addresses

                MapAddAction maa = new MapAddAction (app.mappingTask, light, newPos,iDMXaddr);

                maa.doAction();
                iDMXaddr += light.getNumberOfChannels();
              } // end bounds check for 'fallen off map'
              else  {
                // couldn't add it b/o off map...bad.
                bOutOfBounds = true;
              }
            }
      } // end "if it's down"


      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
      if (isRight()) {
            Point pos = light.getLightPosition ();

            int x = pos.x;
            // finds amount of snap Grid squares taken up by a light.
            double lightmult = light.getPreferredSize().width /
                app.mappingTask.controlPanel.toolPanel.getSnapGrid();

            // get an amount which is still a multiple of the snapgrid.
            // The +1 keeps it from stacking if it's beyond the snapgrid.
            int offset = ((int)(lightmult + 1)) * app.mappingTask.controlPanel.toolPanel.getSnapGrid();


            // Horizontal spacing uses the width instead of the height, rounded to grid cells the
            // same way.
            for (int i = 0; i < getNumLights(); i++) {
              x += offset;
              if (x > 0) {
                // The Light Dialog functions note the point in the middle,                                               
                // so must do here too.
                Point newPos = new Point (
						  x + (light.getPreferredSize().width / 2),
						  pos.y + (light.getPreferredSize().height / 2));
                if (iDMXaddr + light.getNumberOfChannels() > 511) {
                  String message = "Could not add the remaining lights because they would\n have addresses beyond one DMX universe.";
                  JOptionPane.showMessageDialog (LightSpeed.theApp, message, "Alert", JOptionPane.ERROR_MESSAGE);
                  return;
                } // end bounds check on DMX addresses

                MapAddAction maa = new MapAddAction (app.mappingTask, light, newPos,iDMXaddr);

                maa.doAction();
                iDMXaddr += light.getNumberOfChannels();
              } // end bounds check for 'fallen off map'
           else {
                // couldn't add it b/o off map...bad.
                bOutOfBounds = true;
              }
            }
      }
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - --
      if (isLeft()) {
            Point pos = light.getLightPosition ();

            int x = pos.x;
            // finds amount of snap Grid squares taken up by a light.
            double lightmult = light.getPreferredSize().width /
                app.mappingTask.controlPanel.toolPanel.getSnapGrid();

            // get an amount which is still a multiple of the snapgrid.
            // The +1 keeps it from stacking if it's beyond the snapgrid.
            int offset = ((int)(lightmult + 1)) * app.mappingTask.controlPanel.toolPanel.getSnapGrid();

            for (int i = 0; i < getNumLights(); i++) {
              x -= offset;
              // As in the up direction, x only decreases, so after the first miss the remaining
              // copies are all skipped.
              if (x > 0) {

                // The Light Dialog functions note the point in the middle,
                // so must do here too.
                Point newPos = new Point (
						  x + (light.getPreferredSize().width / 2),
						  pos.y + (light.getPreferredSize().height / 2));
                if (iDMXaddr + light.getNumberOfChannels() > 511) {
                  String message = "Could not add the remaining lights because they would\n have addresses beyond one DMX universe.";
                  JOptionPane.showMessageDialog (LightSpeed.theApp, message, "Alert", JOptionPane.ERROR_MESSAGE);
                  return;
                } // end bounds check on DMX addresses

                MapAddAction maa = new MapAddAction (app.mappingTask, light, newPos,iDMXaddr);

                maa.doAction();
                iDMXaddr += light.getNumberOfChannels(); 
              } // end bounds check for 'fallen off map'
              else {
                // couldn't add it b/o off map...bad.
                bOutOfBounds = true;
              }
            }
      }
      // Reached only when no DMX overflow returned early.
      if (bOutOfBounds) {
        String message = "Could not add the remaining lights because they would\n have gone beyond the origin of the mapping panel";
        JOptionPane.showMessageDialog (LightSpeed.theApp, message, "Alert", JOptionPane.ERROR_MESSAGE);
      }
    } // end of multiAdd method.


    /** Hides the dialog and flags it as ready to be disposed.
    */
    protected void disposeDialog ()
     {
       // Hides without disposing; the owner disposes once getOkToDispose returns true.
       setVisible (false);
       setOkToDispose (true);
     } // end of disposeDialog method.

    public void setOkToDispose (boolean value) { okToDispose = value; }

 	/** public method callable by the owner so the owner can find out
 	    if it's time to dispose the dialog.
 	*/
    public boolean getOkToDispose () { return okToDispose; }
  /**
   * No action command is set on the radio buttons, so getActionCommand returns the button text,
   * which the case-insensitive compare matches.
   */
  class RadioListener implements ActionListener
    {
    public void actionPerformed ( ActionEvent e )
       {
        String buttonName;
        // just confirm which one is selected & set the others to false
         
        up = down = right = left = false;
	 
        // get its button name
        buttonName = e.getActionCommand ();

        // Note - when using Radio buttons, we are handed the _clicked_ button!!!
        // don't change anything if you get something weird
        if (buttonName.equalsIgnoreCase ("up"))
          up = true;
        else if (buttonName.equalsIgnoreCase ("down"))
          down = true;
        else if (buttonName.equalsIgnoreCase ("left"))
          left = true;
        else if (buttonName.equalsIgnoreCase ("right"))
          right = true;

      }
      }
} // end of class definition.
