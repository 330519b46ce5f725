package com.pelvera.control.group;

import com.pelvera.control.light.Light;

import java.io.StreamTokenizer;
import java.util.Vector;

/**
 * A group is either one light (subGroupNames null) or an ordered list of subgroup names, resolved
 * through owner. Most lookups return nothing until owner is set by AllGroups.addGroup.
 */
public class Group{

	protected String name;
	//if this is null, then this means this is for a light, the name
	//should correspond to a light on the map if a loop is not encountered.
	protected Vector subGroupNames;
	protected AllGroups owner;
	//if this group represents a single light, this pointer holds that light.
	//otherwise it is null
	protected Light light;

	public Group(String name){
		this.name = new String(name);
		owner = null;
		subGroupNames = new Vector();
		light = null;
	}

	//creates a group representing 1 light, small group object made out of light--
	//there is only light there
	public Group(Light light){
		// The name is copied from the light once. Later renames go through AllGroups.renameGroup,
		// which keeps the light's name in step.
		name = light.getLightName();
		owner = null;
		// isLight depends only on subGroupNames being null.
		setIsLight();//this group represents a light
		this.light = light;
	}


	public String toString(){
		return getName();
	}

	public String getName(){return name;}

	public void setName(String n){name = n;}

	public Light getLight(){return light;}

	//counts the number of subgroups in this group.
	//if this is a light, zero is returned. This group must be a group
	//to meaningfully use this call.
	public int getNumberOfSubgroups(){
		if(subGroupNames == null){
			return 0;
		}
		return subGroupNames.size();
	}

	//this group is really just a representation of a single light
	public void setIsLight(){
		subGroupNames = null;
	}

	public boolean isLight(){
		if(subGroupNames == null)
			return true;
		else
			return false;
	}

	//returns the subgroups within this group, null if this is a light
	public Vector getSubGroupNames(){
		return subGroupNames;
	}

	//deletes a group reference from the subgroup names
	//under the group
	public void removeSubGroupName(String sg){
		// Removes only the first exact, case-sensitive match.
		if(subGroupNames != null)subGroupNames.removeElement(sg);
		if(owner != null)owner.setDirty(true);
		return;
	}

	//add group to the end of list
	public void addSubGroupName(String sg){
		// Adding to a light group is silently ignored. A group being read from a file has no
		// owner yet, so loading does not mark the groups dirty.
		if(subGroupNames == null)return;
		subGroupNames.addElement(sg);
		if(owner != null)owner.setDirty(true);
		return;
	}

	//add group at a certain position in subGroupNames list.
	//positions start at 0...
	public void addSubGroupNameAt(String sg, int pos){
		if(subGroupNames == null)return;
		subGroupNames.insertElementAt(sg, pos);
		return;
	}

	//swaps the position of two subgroups
	//returns true if it worked
	public boolean swapSubGroups(int pos1, int pos2){

		if(subGroupNames == null){
			System.out.println("Trying to swap a light");
			return false;//should never happen
		}

		if(pos1 > subGroupNames.size()-1 || pos1 < 0){
			System.out.println("Swap pos1 out of range");
			System.out.println("pos1 = "+pos1);
			System.out.println("subgroup size = "+subGroupNames.size());
			return false;//should never happen
		}

		if(pos2 > subGroupNames.size()-1 || pos2 < 0){
			System.out.println("Swap pos2 out of range");
			return false;//should never happen
		}

		// Both names are read before either slot changes. Remove-then-insert at the same index
		// keeps the size; equal positions leave the list unchanged.
		String temp1 = (String)subGroupNames.elementAt(pos1);
		String temp2 = (String)subGroupNames.elementAt(pos2);
		subGroupNames.removeElementAt(pos1);
		subGroupNames.insertElementAt(temp2, pos1);
		subGroupNames.removeElementAt(pos2);
		subGroupNames.insertElementAt(temp1, pos2);

		// Needs owner to be set, otherwise this throws NullPointerException.
		owner.setDirty(true);

		return true;
	}

	//returns a list of strings of the names of the individual lights in this group
	//will recurse if this is a group of groups. May find no individual lights if this
	//is a group of groups whose children are empty
	public Vector getAllLightNames(){

		Vector names = new Vector();

		if(isLight()){
			names.addElement(getName());
		}
		else{

			Group tmpGroup;
			Vector tmp;

			for(int subGroup=0; subGroup<subGroupNames.size(); subGroup++){
				// Names with no matching group are skipped.
				tmpGroup = owner.findGroup((String)subGroupNames.elementAt(subGroup));
				if(tmpGroup != null){
					tmp = tmpGroup.getAllLightNames();
					if(tmp != null)
					for(int i=0; i<tmp.size(); i++)
						names.addElement(tmp.elementAt(i));
				}
			}
		}

		return names;
	}

	//returns a string value of the contents of the group. Doesn't end with whitespace
	//level is always called with level=0 usually
	public String getAllGroupNames(int level){

		String names = new String("");

		if(isLight()){
			names += getName();
			level--;
		}
		else{

			names += new String("<"+getName()+">");

			// Each nesting level indents two spaces. A group A holding light L and group B, with B
			// holding M, gives "<A>\n  L\n  <B>\n    M".
			level++;

			Group tmpGroup;

			for(int subGroup=0; subGroup<subGroupNames.size(); subGroup++){
				tmpGroup = owner.findGroup((String)subGroupNames.elementAt(subGroup));
				if(tmpGroup != null){
					names += new String("\n");
					for(int j=0; j<level; j++)
						names += new String("  ");
					names += tmpGroup.getAllGroupNames(level);
				}
			}
		}

		return names;
	}

	//returns the index within the subGroupNames vector of the subgroup named "sg"
	//if this is a light, and sg is passed, -1 is returned
	//-1 is also returned if not found
	public int getSubGroupIndex(String sg){

		if(subGroupNames == null)//this is a light
			return -1;

		// indexOf is case-sensitive, unlike findGroup.
		return subGroupNames.indexOf(sg);
	}

	//returns the number of subgroups in the group, zero if the group is really
	//an individual light. Used to verify no empty groups
	public int getNumberSubGroups(){

		if(subGroupNames == null)//this is a light
			return 0;

		return subGroupNames.size();
	}

	//returns a DMX address for this group, -1 if this is an invalid group
	public int getDMXAddr(){

		if(subGroupNames != null){//we're not a light
			return -1;
		}

		// A light group without an owner reports -1 even when it holds a light.
		if(owner == null)//this should not happen
			return -1;

		if(light == null)
			return -1;

		return light.getDMXAddr();
	}

	//collects the integers representing all the DMX addresses of lights
	//that this group leads to.
	//names is list of all the names encountered so far to try to detect a loop
	//returns false if a name is encountered twice, which usually means a loop
	public boolean buildDMXVector(Vector addrs, Vector names){

		int i;
		for(i=0; i<names.size(); i++){
			// Each branch gets its own copy of names, so only a group that contains itself
			// returns false, not one reached through two parents.
			if(((String)names.elementAt(i)).equalsIgnoreCase(name)){
				return false;
			}
		}

		names.addElement(name);

		if(subGroupNames == null){
			// A light group with no light adds -1.
			addrs.addElement(new Integer(getDMXAddr()));
			return true;
		}
		else if(owner == null)
			return true;

		//apparently here we have a group and need to go through the subgroups
		for(i=0; i<subGroupNames.size(); i++){
			String sg = (String)subGroupNames.elementAt(i);
			Group g = owner.findGroup(sg);
			if(g!=null){
				boolean t = g.buildDMXVector(addrs, (Vector)names.clone());
				if(t == false)
					return false;
			}
		}

		return true;
	}

	//checks to see if this group contains the subgroup Gname.
	public boolean checkForMultiAdd(String Gname){

		if(subGroupNames == null)//this is a light
			return false;
		else{//retrieve group list and see if G is in it.
			for(int i=0; i< subGroupNames.size(); i++){
				if(((String)subGroupNames.elementAt(i)).equalsIgnoreCase(Gname))
					return true;
			}
		}
		return false;
	}

	//checks to see if this group contains a loop to the parent
	//names is list of all the names encountered so far to try to detect a loop
	public boolean checkForLoop(Vector names){

		int i;
		for(i=0; i<names.size(); i++){
			// As in buildDMXVector, a name counts when it is above this group on its own path.
			if(((String)names.elementAt(i)).equalsIgnoreCase(name)){
				return true;
			}
		}

		names.addElement(name);

		if(subGroupNames == null){
			return false;
		}
		else if(owner == null)
			return false;

		for(i=0; i<subGroupNames.size(); i++){
			String sg = (String)subGroupNames.elementAt(i);
			Group g = owner.findGroup(sg);
			if(g!=null){
				boolean t = g.checkForLoop((Vector)names.clone());
				if(t == true)return true;
			}
		}
		return false;
	}

	public String outputState(){

		// A group with subgroups L1 and L2 gives "All" 2 "L1" "L2"; a light gives "L1" 0.
		String out = new String("\""+name+"\"");

		if(subGroupNames != null){
			int num = subGroupNames.size();
			out += " "+Integer.toString(num);

			for(int i=0; i<num; i++){
				out += " \""+((String)subGroupNames.elementAt(i))+"\"";
			}
		}
		else{
			out += " 0";
		}

		return out;
	}

	public void inputState(StreamTokenizer tokens) throws Exception{

		tokens.nextToken();
		if(tokens.ttype != '"' && tokens.ttype != tokens.TT_WORD)
			throw new Exception("Error parsing group name");
		// sval holds the text for both quoted strings and bare words.
		name = tokens.sval;
		tokens.nextToken();
		if(tokens.ttype != tokens.TT_NUMBER)
			throw new Exception("Error parsing number of sub-groups");

		Double val = new Double(tokens.nval);
		int numSubs = val.intValue();
		// A count of 0 is read back as a light, so an empty group saved to file returns as a light
		// group.
		if(numSubs == 0){
			subGroupNames = null;
			return;
		}
		for(int i=0; i<numSubs; i++){
			tokens.nextToken();
			if(tokens.ttype != '"' && tokens.ttype != tokens.TT_WORD)
				throw new Exception("Error parsing sub-group name");
			addSubGroupName(tokens.sval);
		}

		return;
	}
}
