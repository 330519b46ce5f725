package com.pelvera.control.group;

import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.timeline.TLGroupList;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Holds every Group, both single-light groups and groups of groups; names are matched ignoring
 * case. The dirty flag marks changes not yet saved and is cleared by saveToFile and loadFromFile.
 */
public class AllGroups extends Vector{

	protected LightSpeed							LSApp;
	protected boolean								dirty = false;

	public AllGroups(LightSpeed app){
		super();
		LSApp = app;
	}

	public boolean isDirty(){return dirty;}

	public void setDirty(boolean value){dirty = value;}

	//finds a group by name. Returns null if doesn't find this name
	public Group findGroup(String name){

		for(int i=0; i<size(); i++){
			Group g = (Group)elementAt(i);
			// The first case-insensitive match wins, so names that differ only in case cannot both
			// be found.
			if(g.getName().equalsIgnoreCase(name))
				return g;
		}

		return null;

	}

	//deletes a group by name from list of all groups
	//also deletes name from subgroup list in groups (parent)
	public void removeGroup(String name){

		//first we remove the group from the compendium of groups
		Group g = findGroup(name);
		if(g != null){
			removeElement(g);
			dirty = true;
		}
		//then we remove it from the subgroup lists in all parents, if it is there
		for(int i=0; i<size(); i++){
			g = (Group)elementAt(i);
			Vector sg = g.getSubGroupNames();
			if(sg != null){
				for(int j=0; j<sg.size(); j++){
					String sgName = (String)sg.elementAt(j);
					if(sgName.equalsIgnoreCase(name)){
						sg.removeElementAt(j);
					}
				}
			}
		}

		//lastly, we see if its TL group is cued in the timelines and
		//remove it
		TLGroupList tlg = LSApp.theTLGroups;
		// Timeline entries are deleted by name even when no group of that name was found.
		tlg.deleteGroupByName(name);
		return;
	}

	//if a group with this name is not in the list of all groups yet,
	//we'll add it. The added group is now owned by this object
	public void addGroup(Group g){

		if(findGroup(g.getName()) == null){
			g.owner = this;
			addElement(g);
			dirty = true;
		}

		return;
	}

	public boolean renameGroup(String oldName, String newName){

		// A rename that only changes letter case returns false, because findGroup(newName) finds
		// the group itself.
		Group g = findGroup(newName);
		if(g != null)return false;
		g = findGroup(oldName);
		if(g == null)return false;

		g.setName(newName);
		if(g.isLight()){//this is a light group
			g.getLight().setLightName(newName);//update name in light on panel too
		}

		for(int i=0; i<size(); i++){
			g = (Group)elementAt(i);
			Vector sg = g.getSubGroupNames();
			if(sg != null){
				for(int j=0; j<sg.size(); j++){
					String sgName = (String)sg.elementAt(j);
					if(sgName.equalsIgnoreCase(oldName)){
						// The name is replaced at the same index, so the parent's subgroup order
						// is kept.
						sg.removeElementAt(j);
						sg.insertElementAt(newName, j);
					}
				}
			}
		}

		//update timelines
		TLGroupList tlg = LSApp.theTLGroups;
		tlg.renameGroup(oldName, newName);

		dirty = true;

		return true;
	}

	//returns a collection of DMX addresses for the named group and all
	//subgroups if any
	public int[] getDMXAddresses(String name){

		int[] addrs;

		Group g = findGroup(name);
		if(g != null){
			Vector a = new Vector();
			Vector n = new Vector();
			// After a repeated name the dialog is shown, but the addresses gathered so far are
			// still returned.
			if(g.buildDMXVector(a, n) == false){
				String[] mess = new String[2];
				mess[0] = new String("Error building DMX vector for group "+name);
				mess[1] = new String("Possible loop?");
				JOptionPane.showMessageDialog(LSApp, mess, "Error", JOptionPane.ERROR_MESSAGE);
			}

			int len = a.size();
			addrs = new int[len];
			for(int i=0; i<len; i++)
				addrs[i] = ((Integer)(a.elementAt(i))).intValue();

			return addrs;
		}

		// An unknown name gives an empty array, never null.
		addrs = new int[0];//empty
		return addrs;
	}

	public int countLights(){
		int lightCount = 0;
		for(int i=0; i<size(); i++){
			Group g = (Group)elementAt(i);
			if(g.isLight())
				lightCount++;
		}
		return lightCount;
	}

	//checks through all the groups to find lights and those groups
	//which are empty of subgroup names
	public void verifyGroups(){
		// Walks backwards so each removal does not shift the indices still to be visited.
		for(int i=size()-1; i>= 0; i--){
			Group g = (Group)elementAt(i);
			if(!g.isLight()){//this is a group only
				if(g.getNumberSubGroups() == 0){
					removeGroup(g.getName());//remove this group
				}
			}
		}
	}

	//looks for the light with the highest DMX...returns it
	public Light findLastDMX(){

		// Starting at -1 lets address 0 count. On ties the first light is kept; with no lights
		// this returns null.
		int DMX = -1;
		Light tmp = null;

		for(int i=0; i<size(); i++){
			Group g = (Group)elementAt(i);
			if(g.isLight()){//this is a single light group
				if(g.getDMXAddr()>DMX){
					DMX = g.getDMXAddr();
					tmp = g.getLight();
				}
			}
		}
		return tmp;
	}

	//returns the first DMX address available for a group with width
	//number of channels
	public int findFirstAvailableDMX(int width){

		// Becomes the last channel of the light whose start is at or above the running value. With
		// no lights the result is 0.
		int highestDMX = -1;

		Vector allDMX = new Vector();

		//grab all the DMX addresses
		for(int i=0; i<size(); i++){
			Group g = (Group)elementAt(i);
			if(g.isLight()){//this is a single light group
				int dA = g.getDMXAddr();
				Light tmp = g.getLight();
				if(dA >= highestDMX){
					highestDMX = dA+tmp.getNumberOfChannels()-1;
				}
				for(int j=0; j<tmp.getNumberOfChannels(); j++)
					allDMX.addElement(new Integer(dA+j));
			}
		}

		boolean probs = false;
		int bestDMX = highestDMX+1;

		// This is a first-fit search below highestDMX. For lights on channels 0-2 and 10-12,
		// highestDMX is 12. Width 4 returns 3; width 8 finds no gap before 10 and returns 13.
		for(int i=0; i<highestDMX; i++){
			if(allDMX.indexOf(new Integer(i)) == -1){//available one
				if(i<bestDMX){//better than current
					for(int j=0; j<width; j++){//check now many
						if(allDMX.indexOf(new Integer(i+j)) != -1){
							probs = true;
							break;
						}
					}
					if(!probs)
						bestDMX = i;
				}
				probs = false; // reset normal operation
			}
		}

		if(bestDMX < 0) bestDMX = 0;

		return bestDMX;
	}

	//finds the highest display light number amongst all lights of the same class as myLight
	//if none are found, returns 0
	public int findLastDisplayLightNumber(Light myLight){

		int bestNumber = 0;
		Light currLight;
		// Only the exact class counts; subclasses of myLight's class are ignored.
		Class myClass = myLight.getClass();

		for(int i=0; i<size(); i++){
			Group g = (Group)elementAt(i);
			if(g.isLight()){
				currLight = g.getLight();
				if(currLight.getClass() == myClass){
					if(currLight.getDisplayLightNumber()>bestNumber)
						bestNumber = currLight.getDisplayLightNumber();
				}
			}
		}
		return bestNumber;
	}

	private void saveLightsToFile(PrintWriter pw) throws IOException{

		Light l;

		pw.println("num_lights = "+countLights());

		for(int i=0; i<size(); i++){
			Group g = (Group)elementAt(i);
			if(g.isLight()){
				l = g.getLight();
				if(l != null)
					pw.println(l.outputState());
				else
					System.out.println("Warning: null light. Group = "+g.getName());
			}
		}
	}

	//saves all groups and lights with 1/0 single light subgroups
	//to the writer pw.
	public void saveToFile(PrintWriter pw) throws IOException{

		//tells how many dmx addresses are occupied by the lights
		pw.println("dmx_light_count = "+LSApp.mappingTask.mapPanel.GetLightCount());

		// Lights are written before groups because loadFromFile must create the lights before the
		// single-light group lines can be matched.
		saveLightsToFile(pw);

		int num = size();
		pw.println("num_groups = "+num);
		for(int i=0; i<num; i++){
			Group g = (Group)elementAt(i);
			pw.println(g.outputState());
		}

		// Cleared only after every line is written; if writing throws, the flag stays set.
		dirty = false;
	}

	public Light createLightFromString(String str) throws Exception{

		Light light = null;

		StreamTokenizer tokens = new StreamTokenizer(new StringReader(str));

		tokens.nextToken();

		if(tokens.ttype != tokens.TT_WORD)
			throw new Exception("Error parsing light class name");

		// The first token must name a Light subclass. The class is not initialized until
		// newInstance, which needs a no-argument constructor.
		Class cl = Class.forName(tokens.sval, false, AllGroups.class.getClassLoader());
		if(!Light.class.isAssignableFrom(cl))
			throw new Exception("Error parsing light class name: "+tokens.sval+" is not a light");
		light = (Light)cl.newInstance();
		//read in state from string. inputState() expects a StreamTokenizer
		light.inputState(tokens);

		return light;
	}

	public void loadFromFile(BufferedReader in, int file_version, Component parent)
																		throws IOException{

		String nums = in.readLine();
		if(nums == null) throw new IOException("Premature end of file reading dmx_light_count");
		StreamTokenizer tokens = new StreamTokenizer(new StringReader(nums));
		// Makes '_' a word character, so "dmx_light_count" is read as one token.
		tokens.wordChars('_', '_');
		tokens.nextToken();
		if(tokens.ttype != tokens.TT_WORD || !tokens.sval.equals("dmx_light_count"))
			throw new IOException("Error parsing \"dmx_light_count\"");
		// The first call skips the '=' token and the second reads the value.
		tokens.nextToken();
		tokens.nextToken();
		if(tokens.ttype != tokens.TT_NUMBER)
			throw new IOException("Expecting integer value");
		// StreamTokenizer parses numbers as double; intValue truncates.
		Double val = new Double(tokens.nval);
		LSApp.mappingTask.mapPanel.SetLightCount(val.intValue());

		nums = in.readLine();
		if(nums == null) throw new IOException("Premature end of file reading num_groups");
		tokens = new StreamTokenizer(new StringReader(nums));
		tokens.wordChars('_', '_');
		tokens.nextToken();
		if(tokens.ttype != tokens.TT_WORD || !tokens.sval.equals("num_lights"))
			throw new IOException("Error parsing \"num_lights\"");
		tokens.nextToken();
		tokens.nextToken();
		if(tokens.ttype != tokens.TT_NUMBER)
			throw new IOException("Expecting integer value");

		val = new Double(tokens.nval);
		int num_lights = val.intValue();

		Light light;
		String str;

		for(int i=0; i<num_lights; i++){
			str = in.readLine();
			if(str == null) throw new IOException("Premature end of file reading lights");
			try{
				light = createLightFromString(str);
			}catch(Exception e){
				throw new IOException(e.getMessage());
			}

			light.setLightSpeedApp(LSApp);
			light.setMouseListener();

			LSApp.mappingTask.mapPanel.addLight(light, false);//false indicates not to
			//save to undo state list

			//create the group for this light
			Group g = new Group(light);
			// addGroup ignores a repeated name, so a duplicate light name gets a light on the map
			// but no second group.
			addGroup(g);
		}

		nums = in.readLine();
		if(nums == null) throw new IOException("Premature end of file reading num_groups");
		tokens = new StreamTokenizer(new StringReader(nums));
		tokens.wordChars('_', '_');
		tokens.nextToken();
		if(tokens.ttype != tokens.TT_WORD || !tokens.sval.equals("num_groups"))
			throw new IOException("Error parsing \"num_groups\"");
		tokens.nextToken();
		tokens.nextToken();
		if(tokens.ttype != tokens.TT_NUMBER)
			throw new IOException("Expecting integer value");

		val = new Double(tokens.nval);
		int num_groups = val.intValue();

		for(int i=0; i<num_groups; i++){
			str = in.readLine();
			if(str == null) throw new IOException("Premature end of file reading lights");
			// The temporary name is replaced by inputState.
			Group g = new Group("file temp");
			tokens = new StreamTokenizer(new StringReader(str));
			try{
				g.inputState(tokens);
			}catch(Exception e){
				throw new IOException(e.getMessage());
			}
			//A single light group is compared to the existing group of the same name
			//to make sure it previously exists. Otherwise, it is added to the groups...
			if(g.isLight()){//single light group..compare to "real" existing light
				// A matching name already exists, so addGroup below ignores the entry. Light lines
				// in this section are only checked, never added.
				if(findGroup(g.getName()) == null){
					System.out.println("Tried to add bogus single light group "+g.getName());
				}
				else//we can add this one
					addGroup(g);
			}
			else//this is a real group, no comparison
				addGroup(g);
		}

		// A freshly loaded list counts as unchanged.
		dirty = false;
	}

}
