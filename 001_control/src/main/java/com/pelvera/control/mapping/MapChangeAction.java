/*
 * Undoable change of a light's name and DMX address. doAction finds the light's group by the old
 * name, renames group and light, sets the new address and pushes itself onto the undo vector.
 * undoAction looks the light up by the new name and restores the group's old name and the old
 * address.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.group.Group;
import com.pelvera.control.light.Light;

public class MapChangeAction extends MapAction {
		private int oldDMX;
		private int newDMX;
		private String oldName;
		private String newName;
		boolean doneAction = false;
		      public MapChangeAction(MappingTask task, Light currLight, String newName, int newDMX) {
			            super(task);
			            this.actionType = CHANGE_PARAMS;
			            this.lightName = newName;
			            this.oldDMX = currLight.getDMXAddr();
			            this.newDMX = newDMX;
						this.oldName = currLight.getLightName();
						this.newName = newName;
		      }

		      public boolean doAction() {
			            Group g = task.LSApp.theGroups.findGroup(oldName);
						// Any failed lookup returns false before anything is changed or recorded.
						if (g==null) return false;
						if (!g.isLight()) return false;
							Light lt = g.getLight();
							if(lt==null) return false;

								task.LSApp.theGroups.renameGroup(lt.getLightName(),newName);
								lt.setLightName(newName);
						lt.setDMXAddr(newDMX);

						lt.setLightPosition(lt.getLightPosition());
						doneAction = true;
						task.undoVector.addAction(this);
			            return true;
		      }

		      public boolean undoAction() {
			// Only a done action can be undone, and a second undo in a row returns false.
			if (doneAction) {
							Group g = task.LSApp.theGroups.findGroup(newName);
							if (g==null) return false;
							if (!g.isLight()) return false;
								Light lt = g.getLight();
								if(lt==null) return false;

							task.LSApp.theGroups.renameGroup(lt.getLightName(),oldName);

							lt.setDMXAddr(oldDMX);
							lt.setLightPosition(lt.getLightPosition()); 
							doneAction = false;
							return true;
					}
					return false;
		      }
}
