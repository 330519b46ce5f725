package com.pelvera.control.mapping;

import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

/**
 * Vector of Light entries. lightCount counts only entries added through addLight, and dirty marks
 * changes since the last save or load.
 */
public class LightVector extends Vector {
    
    // has the list been modified?
    protected boolean dirty=false;
    // pointer to our main App should be
    // - set in constructor
    protected LightSpeed app;
    private int lightCount=0;
    
    public LightVector(LightSpeed app){
	    this.app=app;
    }
    
    public boolean isDirty(){
	    return dirty;
    }
    
    public int getLightCount(){
	    return lightCount;
    }
    
    /**
     * Each light takes three channels and addresses start at 1. With 4 lights, the next address is
     * 13.
     */
    public int getNextDMX(){
	    // compute the next vacant DMX address
  	    return lightCount*3+1;
    }

    /**
     * Non-light entries are stored as Light objects but do not change lightCount.
     */
    public void addNonLight(String name){
        addElement(new Light(name,app));
        dirty=true;
    }
    
    public void addLight(Light light){
	    addElement(light);
	    lightCount++;
	    dirty=true;
    }

    /**
     * Names match ignoring case. Only an entry flagged as non-light is removed, and lightCount,
     * which never counted it, stays as it is. A name with no entry is ignored.
     */
    public void removeLight(String name){
	    Light light=null;
	    light = findLight(name);
	    
	    if(light!=null && light.getNonLight()){
	        removeElement(light);
	        dirty=true;
	    }
    }
    
    /**
     * Returns the first case-insensitive name match, or null if there is none.
     */
    public Light findLight(String name){
        for(int i=0;i<size();i++){
            Light light=(Light)elementAt(i);
            if(light.getLightName().equalsIgnoreCase(name)){
                return light;
            }
        }
        return null;
    }
    
    /**
     * Returns the index of the first case-insensitive match, or -1.
     */
    public int findLightIndex(String name){
        for(int i=0;i<size();i++){
            Light light=(Light)elementAt(i);
            if(light.getLightName().equalsIgnoreCase(name)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes one line per entry in list order, then clears dirty.
     */
    public void saveToFile(PrintWriter pw) throws IOException{
        // create string for saving
        int num=size();
        for (int i=0;i<num;i++){
            Light lt=(Light)elementAt(i);
            pw.println(lt.outputState());
        }
        // no longer dirty
        dirty=false;
    };
    
    /**
     * A line is a class name followed by the state that the class's inputState reads. The class
     * must extend Light and have a no-argument constructor.
     */
    public Light createLightFromString(String str) throws Exception{
	    Light light=null;
	    StreamTokenizer tokens=new StreamTokenizer(new StringReader(str));
            // first token is the class name
            tokens.nextToken();
            if(tokens.ttype!=StreamTokenizer.TT_WORD) throw new Exception("Error parsing effect class name");
            // Create an instance of the named class
            Class cl = Class.forName(tokens.sval);
            // only instantiate classes that are lights
            if(!Light.class.isAssignableFrom(cl)) throw new Exception("Error parsing effect class name");
            light=(Light)cl.newInstance();
	    light.inputState(tokens);
        
	    return light;
    }

    
    public void loadFromFile(BufferedReader in) throws IOException{
        // look for the line with the number
        String nums=in.readLine();
        if(nums==null) throw new IOException("Premature end of file reading num_lights");
        StreamTokenizer tokens=new StreamTokenizer(new StringReader(nums));
        // Update to accept underscore as part of a word
        tokens.wordChars('_','_');
        tokens.nextToken();
        if((tokens.ttype==StreamTokenizer.TT_WORD) && (tokens.sval.equals("num_lights"))){
            tokens.nextToken();
            tokens.nextToken();
            if(tokens.ttype!=StreamTokenizer.TT_NUMBER) throw new IOException("Expecting integer value");
            Double val=new Double(tokens.nval);
	        // A fractional count is truncated toward zero.
	        int num_lights=val.intValue();
            
            // loop here loading lights
            for (int i=0;i<num_lights;i++){
                String str=in.readLine();
                if(str==null) throw new IOException("Premature end of file reading effects");
                Light light=null;
                try{
                    light=createLightFromString(str);
				}catch (Exception e){
					// Any parse failure becomes an IOException naming the line. Lights read before
					// it stay in the list.
					throw new IOException("Error creating light from string \""+str+"\"");
				}
                // An entry saved with DMX address -1 is a non-light, which lightCount leaves out.
                if(light!=null && light.getDMXAddr()==-1) addNonLight(light.getLightName());
                else if(light!=null) addLight(light);
            }
            // dirty is cleared only after every light line has loaded.
            dirty=false;
        }else {
            throw new IOException("Error parsing \"num_lights\"");
        }                
    } 
}
