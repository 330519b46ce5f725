/*
 * Builds a Swing tree rooted at "Lights" from the light classes the loader names. Each class is
 * instantiated by reflection and given one child node per folder name. Then, in comparator order,
 * each light is registered with the shared LightVector and added as a leaf, labelled with its base
 * name, under its folder node.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import java.util.Collections;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class MakeTree extends DefaultMutableTreeNode {
	
	LightVector SelectLights;
	
	public MakeTree(LightVector SelectFromLights, LightSpeed Application) {
		super("Lights");
		SelectLights = SelectFromLights;
		// On a failed load the constructor stops here, leaving only the root node and no lights
		// registered.
		if (!Light.lightLoader.loadLights())
		{
			System.out.println("ERROR: failed to load lights");
			return;
		}
		Vector			lightNameVector	= Light.lightLoader.getLightNames();
		Vector 			lightVector		= new Vector();
		Vector			folderNames 	= new Vector();
		Vector			treeNodes 		= new Vector();
		int				i 				= 0;
		// A class that cannot be found or instantiated is reported and skipped, so the later loops
		// see only the lights that were built.
		for (i = 0; i < lightNameVector.size(); i++) {
			try {
				Class	c 	= Class.forName((String)lightNameVector.elementAt(i));
				Object	o	= c.newInstance();
				lightVector.add(o);
			} catch (Exception exp) {
				System.out.println("error constructing light vector");
				exp.printStackTrace();
			}
		}
		for (i = 0; i < lightVector.size(); i++) {
			try {
				Light	l 	= (Light)lightVector.elementAt(i);
				String	fn	= l.getFolderName();
				// Folder nodes are created in order of first appearance, before sorting;
				// folderNames and treeNodes stay parallel, so an index in one finds the node in
				// the other.
				if (!folderNames.contains(fn)) {
					folderNames.add(fn);
					DefaultMutableTreeNode tn = new DefaultMutableTreeNode(fn);
					treeNodes.add(tn);
					add(tn);
				}
			} catch (Exception e) {
				System.out.println("error listing light folders");
				e.printStackTrace();
			}
		}
		Collections.sort(lightVector,new LightOrderComparator());
		for (i = 0; i < lightVector.size(); i++) {
			try {
				Light	l 	= (Light)lightVector.elementAt(i);
				String	fn	= l.getFolderName();
				int		idx	= folderNames.indexOf(fn);
				addALight(l,(DefaultMutableTreeNode)treeNodes.elementAt(idx));
			} catch (Exception f) {
				System.out.println("error adding lights to select light panel");
				f.printStackTrace();
			}
		}
	}

	private void addALight(Light light,DefaultMutableTreeNode lights) {
		SelectLights.addLight(light);
		lights.add(new DefaultMutableTreeNode(light.getBaseName()));
	}
}
