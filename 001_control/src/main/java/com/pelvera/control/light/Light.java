package com.pelvera.control.light;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Color;
import java.awt.Point;
import java.io.StreamTokenizer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

// 
// Base class for a light.
// Provides position, icon
//
//
public class Light extends JLabel {
    
    /** loads the light class names and the light icons */
    public static LightLoader lightLoader = new LightLoader();
    
    // class defined light types
    //
    // KEEP THESE DEFINITIONS JUST AS THEY ARE !!!

    public static final int C30      = 0;
    public static final int C75      = 1;
    public static final int C200     = 2;
    public static final int C200W    = 3;
    public static final int C200T    = 4;
    public static final int C200S    = 5;
    public static final int CSPLASH  = 6;

    public static final int COVE12   = 50;
    public static final int COVE6    = 51;
    public static final int FRESCO   = 52;
    public static final int ACCENT   = 53;
    public static final int CMR      = 100;
    public static final int LINEAR   = 150;

    public static final int HALFBLAST= 151;

    // channel assignments
    public static final String RED   = "red";
    public static final String GREEN = "green";
    public static final String BLUE  = "blue";
    public static final String AMBER = "amber";
    public static final String COLORTEMP = "colorTemp";
    public static final String INTENSITY = "intensity";
    
    // non-static members
    private int DMXAddr = 0;
    private int Universe = 0;
    private int TypeOfLight;
    private int NumberOfChannels;
    private Point Position = new Point(0, 0);
    private Point LastPosition = new Point(0, 0);
    private double Rotation = 0.0;
    private double Scale = 1.0;
    private Icon LightIcon = null;
    private Icon HLLightIcon = null;
    private int orderNumber = -1;

    private String ChnAttributes[];
    private String DisplayName;
    private String BaseName;
    private String FolderName = "C-Series";

    private int displayLightNumber = 0;

    // track instances of this type of light, use for generating instance names
    private int Count = 0;
    
    // non-light type
    private boolean nonLight = false;

    // app reference
    private LightSpeed app = null;

    // mouse listener for moving lights around
    private MyLightListener myListener;

    // background color on select
    private Color selectionColor;

    // simulation color
    protected Color simulationColor = Color.black;

    // simulation sets color if true
    protected boolean displaySimulationColor = true;

    // default constructor
    public Light () {}
    
    // Constructor for non-light type objects
    public Light (String name, LightSpeed app) {
        // app is still null here, so setLightName and setDMXAddr show only the name and leave the
        // groups' dirty flag alone.
        this.setLightName(name);
        // -1 marks an object with no DMX address. If the label is later rebuilt with addresses
        // shown, it reads "[0] : name".
        this.setDMXAddr(-1);
        this.setNonLight(true);   

        // No mouse listener is registered for non-light objects.
        this.app = app;
        this.selectionColor = UIManager.getColor("List.selectionBackground");
    }


    // Constructors for the different types of lights.
    public Light (String s, int Addr, int Univer, String iconFileName, String hlIconFileName, LightSpeed app) {
        
        // app must be set before the setters below. When app is not null, setDMXAddr and
        // setLightName build the label from app.mappingTask and mark app.theGroups dirty, and the
        // listener takes its app reference when it is constructed.
        this.app = app;
        
        setDMXAddr(Addr);
        setUniv(Univer);
        
        setLightName(s);
        
        // Icons come from the cached contents of Lights.jar. A missing entry gives an empty icon,
        // not null.
        setLightIcon(this.lightLoader.getIcon("Lights.jar", iconFileName));
        setHLLightIcon(this.lightLoader.getIcon("Lights.jar", hlIconFileName));

        this.selectionColor = UIManager.getColor("List.selectionBackground");
        
        // register mouse listener for the move
        myListener = new MyLightListener(this, this.getLightSpeedApp());
        this.addMouseListener(myListener);
        this.addMouseMotionListener(myListener);
    }


    // Note here we do NOT register a mouse listener and keep no app reference
    public Light (String s, int Addr, int Universe, String iconFileName, String hlIconFileName) {

        // With no app, the label shows only the name and setDirtyBit does nothing.
        setDMXAddr(Addr);
        setUniv(Universe);

        setLightName(s);

        setLightIcon(this.lightLoader.getIcon("Lights.jar", iconFileName));
        setHLLightIcon(this.lightLoader.getIcon("Lights.jar", hlIconFileName));

        this.selectionColor = UIManager.getColor("List.selectionBackground");
    }

    
    // private method to mark the groups as modified
    private void setDirtyBit () {
        // Lights built without an app, or before the groups exist, skip the dirty mark.
        if ((this.app != null) && (this.app.theGroups != null)) {
            this.app.theGroups.setDirty(true);
        }
    }

    // getters and setters
    
    public String getFolderName() { 
        return FolderName; 
    }
  
    public void setFolderName (String n) { 
        this.FolderName = n; 
    }

    public LightSpeed getLightSpeedApp () { 
        return app; 
    }
    
    public void setLightSpeedApp (LightSpeed LSapp) { 
        this.app = LSapp; 
    }
    
    /**
     * Each call adds another listener pair. The listener reads the app reference now, so set the
     * app first.
     */
    public void setMouseListener () {
        this.myListener = new MyLightListener(this, this.getLightSpeedApp());
        this.addMouseListener(myListener);
        this.addMouseMotionListener(myListener);
    }
    
    public MyLightListener getMouseListener () {
        return myListener; 
    }
  
    public int getDMXAddr () { 
        return DMXAddr; 
    }
    
  
    // overwrites the previous value
    public void setDMXAddr (int addr) { 
        // Besides storing the value, this rebuilds the label, which may show the address, and
        // marks the groups modified. setUniv does neither.
        this.DMXAddr = addr; 
        updateDisplayLabel(); 
        setDirtyBit();
    }

    public int getUniv () { 
        return Universe; 
    }
  
    // overwrites the previous value
    public void setUniv (int univ) { 
        this.Universe = univ; 
    }

    public int getTypeOfLight () { 
        return TypeOfLight; 
    }
    
    protected void setTypeOfLight (int type) { 
        TypeOfLight = type; 
    }
    
    public int getNumberOfChannels () { 
        return NumberOfChannels; 
    }
    
    protected void setNumberOfChannels (int num) { 
        NumberOfChannels = num; 
    }
    
    // Return the center position of the light considering its size and position
    public Point getCenterLightPosition () { 
        // The result is a copy, so moving it does not move the light. Size 41x30 at (10,20) gives
        // (30,35), since halves are rounded down.
        Point pos = new Point( this.getLightPosition());
        
        pos.x += this.getSize().width / 2;
        pos.y += this.getSize().height / 2;
        
        return pos; 
    }

    // get the light's top left position
    public Point getLightPosition () { return Position; }

    // set the light's top left position 
    public void setLightPosition (Point point) {
        // The caller's Point becomes the stored position, and getLightPosition hands that same
        // object back. Bounds are the preferred size plus 2 pixels: 60x20 at (5,5) gives
        // (5,5,62,22).
        this.Position = point;
        this.setLocation(this.Position);
        this.setBounds(point.x, point.y,
                       getPreferredSize().width + 2, getPreferredSize().height + 2);
        setDirtyBit();
    }

    // offset of the light from the mouse pointer, used as reference while dragging
    public Point getLastLightPosition () { return LastPosition; }
    public void setLastLightPosition (Point last) { this.LastPosition = last; }

    public double getRotation () { return Rotation; }

    public void setRotation (double rot) { this.Rotation = rot; }

    public double getScale () { return Scale; }

    public void setScale (double scale) { this.Scale = scale; }

    // This one is the Icon that gets displayed
    public Icon getLightIcon () { return LightIcon; }

    // protected setter
    protected void setLightIcon (Icon icon) {
        // This also sets the icon the label paints. The highlight icon is only stored until
        // selectLight shows it.
        this.LightIcon = icon;
        this.setIcon(LightIcon);}

    // This one is displayed when the light is selected in the mapping window
    public Icon getHLLightIcon () { return HLLightIcon; }

    // protected setter
    protected void setHLLightIcon (Icon icon) {
        this.HLLightIcon = icon;}

    // This one is the type of sources assigned to each channel
    public String[] getChnAttributes () {
        return this.ChnAttributes;
    }
  
    // setter
    public void setChnAttributes (String att[]) {
        // Copies the array itself, not the strings. A null argument throws NullPointerException.
        // getChnAttributes returns the stored array directly.
        this.ChnAttributes = new String[att.length];
        for (int i = 0; i < att.length; i++)
            this.ChnAttributes[i] = att[i];
        return;
    }

    public int getDisplayLightNumber() {
        return this.displayLightNumber;
    }

    public void setDisplayLightNumber (int i) {
        this.displayLightNumber = i;
    }


    // This returns the name of the light that gets displayed
    public String getLightName () {
        // Returns DisplayName. The base name from setBaseName is a separate field.
        return DisplayName;
    }

    // setter for the light display name
    public void setLightName (String t) { 
        // Rebuilds the label text and marks the groups modified.
        this.DisplayName = t; 
        updateDisplayLabel();
        setDirtyBit();
    }

    // base name getter
    public String getBaseName () {
        return BaseName; 
    }

    // base name setter
    // Note that protected method
    protected void setBaseName (String t) { 
        this.BaseName = t; 
    }

    public int getInstanceCount () { 
        return Count; 
    }
    
    public void setInstanceCount (int count) { 
        this.Count = count; 
    }
    
    // getter and setter indicating whether this is a light or not
    public void setNonLight (boolean val) { 
        this.nonLight = val; 
    }
    
    public boolean getNonLight () { 
        return this.nonLight; 
    }

    public void setSimulationColor(Color c) { 
        this.simulationColor = c;
    }
    
    public Color getSimulationColor() {
        return this.simulationColor;
    }

    public void setDisplaySimulationColor(boolean val) {
        this.displaySimulationColor = val;
    }

    public boolean getDisplaySimulationColor() {
        return this.displaySimulationColor;
    }

    public void setOrderNumber(int orderNum) {
        this.orderNumber = orderNum;
    }

    public int getOrderNumber() {
        return this.orderNumber;
    }

    // builds the display to indicate the address and name is box
    public void updateDisplayLabel() {

        // app.theGroups must not be null here, unlike in setDirtyBit. The dirty flag is saved and
        // restored because setLightPosition below marks the groups dirty, and a label refresh
        // alone is not an edit.
        if (this.app != null) {
            boolean dirtyState = app.theGroups.isDirty();

            if (app.mappingTask.showDMXAddr) {
                //
                // Show both the DMX address (+1) alongwith the name
                //
                int addr = getDMXAddr();
                // The stored address is 0-based and shown 1-based: address 0 displays "[1] :
                // name".
                addr++;
                String nom = "[" + addr + "]" + " : "
                    + this.getLightName();
                setText(nom);
                // Re-applying the position recomputes the bounds from the preferred size, which
                // changes with the text.
                setLightPosition(this.getLightPosition()); // resize label
                repaint();

            } else {
                //
                // Show only the name
                //
                setText(this.getLightName());
                setLightPosition(this.getLightPosition()); // resize label
                repaint();
            }
            app.theGroups.setDirty(dirtyState);
        }

        else {
            setText(this.getLightName());
            setLightPosition(this.getLightPosition()); // resize label
            repaint();
        }

    }
    
	// Create a light instance using "this" as the class.
    // used for Copy Light operations 
    public Light newInstance (boolean incCount) {
        
        // The count goes up on this light, the source, not on the new one.
        if (incCount) {
            this.setInstanceCount( this.getInstanceCount() + 1);
        }
      
        Light newLight;
    
        try {
            // Uses the runtime subclass, which needs a public no-arg constructor. On failure the
            // trace is printed and null returned. The new light carries only what that constructor
            // sets.
            Class cl = getClass();
            newLight = (Light) cl.newInstance();
        
        } catch (Exception e) {
            e.printStackTrace();
            newLight = null;
        }
        
        return newLight;
    }


    // interface for copying light instances
    // the new light gets its own mouse listener
    public Light copyLight (Light lightToCopy, boolean sameName, int offSet) {
    
        // create a new light and duplicate it
        Light lightCopy = lightToCopy.newInstance(false); 
        // The app must be set before setMouseListener, which captures it, and before setDMXAddr,
        // so the label shows the address form when that is enabled.
        lightCopy.setLightSpeedApp( lightToCopy.getLightSpeedApp());
        lightCopy.setMouseListener();
        lightCopy.setDMXAddr( lightToCopy.getDMXAddr());
        lightCopy.setUniv( lightToCopy.getUniv());

        // if required offset the light coordinates
        final Point pos = lightToCopy.getLightPosition();
        // The same offset goes to x and y: (100,40) with offset 10 becomes (110,50).
        final Point newPos = new Point( pos.x + offSet, pos.y + offSet);
        
        lightCopy.setLightPosition( newPos ); 
        lightCopy.setLastLightPosition( lightToCopy.getLastLightPosition());
        lightCopy.setRotation( lightToCopy.getRotation());
        lightCopy.setScale( lightToCopy.getScale());
        
        // copy light with the same name or with another name
        String tmp = lightToCopy.getLightName();
        if (!sameName) {                               
            // Uses this light's app. " - copy" is appended until no group of that name exists, so
            // "Spot" may become "Spot - copy - copy".
            while (app.theGroups.findGroup(tmp) != null) {
                tmp = tmp + " - copy"; 
            }
        }
        
        lightCopy.setLightName( tmp );
        // The count is copied, not incremented.
        lightCopy.setInstanceCount( lightToCopy.getInstanceCount());

        return lightCopy;
    }

    
    //
    // A method for saving a "snapshot" state of the Light
    // to a file.
    //
    public String outputState () {
        // Fields are space-separated on one line, in the order inputState reads them back after
        // the class name, e.g. ClassName "Name" 0 0 10 20 0.0 1.0 1.
        String out  = this.getClass().getName();
        out += " \"" + this.getLightName() + "\"";
        out += " " + Integer.toString(getDMXAddr());
        out += " " + Integer.toString(getUniv());
        out += " " + Integer.toString(this.getLightPosition().x);
        out += " " + Integer.toString(this.getLightPosition().y);
        out += " " + Double.toString(this.getRotation());
        out += " " + Double.toString(this.getScale());
        out += " " + Integer.toString(this.getInstanceCount());

        return out;
    }

    //
    // A method for reading a "snapshot" state of the Light
    // from a file.
    //
    public void inputState (StreamTokenizer tokens) throws Exception {
        int xpos, ypos;
        Double val;

        // Expects the tokenizer to return the quoted name with ttype '"' and numbers as TT_NUMBER.
        // An unquoted name is accepted only as a single word. On the first bad token an Exception
        // is thrown, and fields read so far stay applied.
        tokens.nextToken();
        if ( (tokens.ttype != '\"') && (tokens.ttype != StreamTokenizer.TT_WORD)) {
            throw new Exception("Error parsing light name");
        }
        setLightName(tokens.sval);
        
        tokens.nextToken();
        if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
            throw new Exception("Error parsing DMX address");
        }
        val = new Double(tokens.nval);
        // Numbers arrive as double and are truncated: 12.7 becomes 12. This setter also marks the
        // groups dirty.
        setDMXAddr(val.intValue());

        tokens.nextToken();
        if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
            throw new Exception("Error parsing Univ");
        }
        val = new Double(tokens.nval);
        setUniv(val.intValue());

        tokens.nextToken();
        if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
            throw new Exception("Error parsing X position");
        }
        val = new Double(tokens.nval);
        xpos = val.intValue();
                
        tokens.nextToken();
        if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
            throw new Exception("Error parsing Y position");
        }
        val = new Double(tokens.nval);
        ypos = val.intValue();
                
        // The position is set only once both coordinates are read.
        setLightPosition(new Point(xpos,ypos));

        tokens.nextToken();
        if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
            throw new Exception("Error parsing Y position");
        }
        val = new Double(tokens.nval);
        setRotation(val.doubleValue());
        
        tokens.nextToken();
        if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
            throw new Exception("Error parsing Y position");
        }
        val = new Double(tokens.nval);
        setScale(val.doubleValue());
        
        tokens.nextToken();
        if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
            throw new Exception("Error parsing light instance count");
        }
        val = new Double(tokens.nval);
        setInstanceCount( val.intValue());
        
    }

    // lightSelect actually does it.

    public void selectLight () {

        // raise light to front
        this.app.mappingTask.mapPanel.panel.remove(this);

        // Index 0 is painted last in Swing, so re-adding the light there draws it above the
        // others. Needs an app reference.
        this.app.mappingTask.mapPanel.panel.add(this, 0);

        // change background color
        this.setOpaque(true);
        // The label is made opaque first, since a non-opaque JLabel does not paint its background.
        this.setBackground(selectionColor);

        // show the highlighted icon
        this.setIcon( getHLLightIcon());
        
        return;
    }

    public void deSelectLight () {

        // do whatever you need to to the light's graphic to indicate it has
        // been deselected.

        // make the background transparent again
        this.setOpaque( false );
        // Ignored while non-opaque. The plain icon replaces the highlight icon.
        this.setBackground( Color.white );

        this.setIcon( this.getLightIcon());
        
        return;
    }


    public boolean isMoveValid (Point pt)  {

        // pt is the pointer in the active panel's coordinates, and the last position is center
        // minus pointer, so x,y is the would-be center, snapped as in updateLocation. Only a
        // negative center fails; edge clamping happens in updateLocation.
        boolean rval = true;

        
        // last known pos for the ref light
        final Point lastPos = this.getLastLightPosition();
        
        // current position
        int x = lastPos.x + pt.x;
        int y = lastPos.y + pt.y;
      
        // if snapping is on. adjust for it
        if (this.app.mappingTask.controlPanel.toolPanel.isSnapping()) {
            final int grid = this.app.mappingTask.controlPanel.toolPanel.getSnapGrid();
            // Rounds to the nearest grid line, halves up: with grid 10, 24 gives 20 and 25 gives
            // 30.
            x = Math.round( (float) x / grid) * grid;
            y = Math.round( (float) y / grid) * grid;
        }

        // if the position is valid then apply the change
        if ((x >= 0) && (y >= 0)) {
            // do nothing
        } 

        // otherwise reset
        else {
            rval = false;    
        }
        
        return rval;
    }
    
    public void updateLocation (Point pt) {
        // Scrolls the map panel by default.
        updateLocation(pt, true);
    }

    // scroll is passed on to the map panel when it is resized
    public void updateLocation (Point pt, boolean scroll) {
        
        Point pos = new Point(0, 0);

        // last known pos for the ref light
        final Point lastPos = this.getLastLightPosition();
        
        // This is the center the light should move to, before snapping.
        pos.x = lastPos.x + pt.x; 
        pos.y = lastPos.y + pt.y;
 
        Point curPos = this.getLightPosition();
    
        if ( curPos != pos ) {
 
            //if snapping is on. adjust for it
            if (this.app.mappingTask.controlPanel.toolPanel.isSnapping()) {
                final int grid = this.app.mappingTask.controlPanel.toolPanel.getSnapGrid();
                pos.x = Math.round( (float) pos.x / grid) * grid;
                pos.y = Math.round( (float) pos.y / grid) * grid;
            }

            // Make sure the new position of the move is within 
            // the display display
            pos.x = pos.x - (this.getSize().width / 2);
            pos.y = pos.y - (this.getSize().height / 2);
            
            // Center (195,103) with size 40x20 gives top-left (175,93). Anything past the left or
            // top edge is pinned to 0.
            if (pos.x < 0) {
                pos.x = 0;
            }

            if (pos.y < 0) {
                pos.y = 0;
            }

            // if the position is valid then apply the change
            if ((pos.x >= 0) && (pos.y >= 0))
                this.setLightPosition(pos);  

            // Grows the map panel to cover the light's new bounds. scroll is true only for the
            // dragged light.
            this.app.mappingTask.mapPanel.reSetSize(pos.x, pos.y,
                                                    this.getPreferredSize().width, this.getPreferredSize().height,
                                                    scroll);    
        }
    }

}
