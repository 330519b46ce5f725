/*
 * Builds the group tree from app.theGroups. The root is labelled Groups, and its first child,
 * Lights, holds each light as a leaf. Each other group becomes a child of the root, which
 * exploreGroup expands recursively through its sub-group names. As a result, nested groups appear
 * both at the top level and under their parents.
 */
package com.pelvera.control.group;

import com.pelvera.control.lightspeed.LightSpeed;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class MakeTree
extends DefaultMutableTreeNode {

  private LightSpeed app;

  public MakeTree(LightSpeed app) {
    super("Groups");
    this.app = app;
    DefaultMutableTreeNode lights = new DefaultMutableTreeNode("Lights");
    add(lights);
    for (int i = 0; i < app.theGroups.size(); i++) {
      Group group = (Group) app.theGroups.elementAt(i);
      if (group != null && !group.isLight()) {
        add(exploreGroup(group));
      }
      else {
        lights.add(new DefaultMutableTreeNode(group.getName()));
      }
    }
  }


  protected DefaultMutableTreeNode exploreGroup(Group group) {
    // Example: group A with members B (a group) and L1 (a light) gets two children, B expanded in
    // turn and the leaf L1.
    DefaultMutableTreeNode parent = new DefaultMutableTreeNode(group.getName());
    Vector subGroupNames = group.getSubGroupNames();
    for (int i = 0; i < subGroupNames.size(); i++) {
      Group subGroup = app.theGroups.findGroup((String) (subGroupNames.elementAt(i)));
      // Lights and unknown names become leaves; real groups are expanded
      if (subGroup != null && !subGroup.isLight()) {
        parent.add(exploreGroup(subGroup));
      }
      else {
        parent.add(new DefaultMutableTreeNode((String) (subGroupNames.elementAt(i))));
      }
    }
    return parent;
  }
}
