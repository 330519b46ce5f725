/*
 * Runs a modal dialog that shows app.theGroups as a tree and lets the user add, rename, edit and
 * remove groups. MakeTree builds the tree and GroupTreeCellRenderer draws it. Each action changes
 * the groups and then calls populateGlobalList, which rebuilds the whole model; that clears the
 * selection and disables the buttons that need one. Selection changes drive updateButtons, which
 * enables Remove, Edit and Rename only for selections those actions can handle, and several
 * actions assume a selection exists. New names and renames face the same checks: they may not be a
 * heading label and may not be a name that findGroup already knows.
 */
package com.pelvera.control.group;

import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;
import com.pelvera.control.timeline.TLGroupList;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 *  Shows global groups and provides ways to add and delete groups.
 *  Allows the user to select groups to light.
 */
public class GroupDialog extends JDialog {

  /**
   * Supplies the group list (theGroups), the timeline groups (theTLGroups) and the mapping panel
   * that the actions read and change.
   */
  private LightSpeed app;

  JButton removeButton = new JButton("Remove Group");
  JButton addButton = new JButton("Add Group");
  JButton editButton = new JButton("Edit Group");
  JButton renameButton = new JButton("Rename Group");

  JButton closeButton = new JButton("Done");
  JPanel controlPanel = new JPanel();
  /**
   * Assigned once in the constructor; populateGlobalList later swaps the tree's model, never the
   * tree itself.
   */
  final JTree tree;


  public GroupDialog(LightSpeed app) {
    super(app, "Groups", true);
    this.app = app;
    setResizable(false);
    // Every button takes renameButton's preferred size as its minimum, maximum and preferred size,
    // so the vertical BoxLayout gives them one common width instead of sizing each to its label.
    Dimension d = renameButton.getPreferredSize();
    renameButton.setMaximumSize(d);
    renameButton.setMinimumSize(d);
    removeButton.setMaximumSize(d);
    removeButton.setMinimumSize(d);
    removeButton.setPreferredSize(d);
    addButton.setMaximumSize(d);
    addButton.setMinimumSize(d);
    addButton.setPreferredSize(d);
    editButton.setMaximumSize(d);
    editButton.setMinimumSize(d);
    editButton.setPreferredSize(d);
    closeButton.setMaximumSize(d);
    closeButton.setMinimumSize(d);
    closeButton.setPreferredSize(d);
    controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
    controlPanel.add(addButton);
    controlPanel.add(Box.createVerticalStrut(10));
    controlPanel.add(editButton);
    controlPanel.add(Box.createVerticalStrut(10));
    controlPanel.add(renameButton);
    controlPanel.add(Box.createVerticalStrut(10));
    controlPanel.add(removeButton);
    // The glue takes the spare height, which pushes Done to the bottom of the column.
    controlPanel.add(Box.createVerticalGlue());
    controlPanel.add(closeButton);
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeAction(e);
      }
    });
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addAction(e);
      }
    });
    renameButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editNameAction(e);
      }
    });
    editButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showSubGroupDialog(null);
      }
    });
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        disposeDialog();
      }
    });
    // These start disabled because nothing is selected yet; updateButtons enables them as rows are
    // chosen.
    removeButton.setEnabled(false);
    renameButton.setEnabled(false);
    editButton.setEnabled(false);
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    JPanel listAndButton = new JPanel();
    listAndButton.setLayout(new BoxLayout(listAndButton, BoxLayout.X_AXIS));
    // This first model is replaced by populateGlobalList below, which also resets the buttons.
    tree = new JTree(new MakeTree(app));
    GroupTreeCellRenderer treeRender = new GroupTreeCellRenderer(app);
    tree.setCellRenderer(treeRender);
    JScrollPane globalGroupPane = new JScrollPane(tree);
    globalGroupPane.setPreferredSize(new Dimension(200, 350));
    globalGroupPane.setMinimumSize(new Dimension(200, 350));
    listAndButton.add(globalGroupPane);
    listAndButton.add(Box.createRigidArea(new Dimension(20, 0)));
    listAndButton.add(controlPanel);
    panel.add(listAndButton);
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    Container contentPane = getContentPane();
    contentPane.add(panel);
    populateGlobalList();
    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        updateButtons();
      }
    });
    // The tree selects the row on the press before this listener runs.
    tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // getRowForLocation gives -1 for a press outside any row, so double-clicks on empty space
        // do nothing.
        if (e.getClickCount() == 2 && tree.getRowForLocation(e.getX(), e.getY()) != -1) {
          doubleClickAction();
        }
      }
    });
    // pack sizes the dialog to the 200x350 tree pane plus the button column before it is centred
    // over the main window.
    pack();
    setLocationRelativeTo(app);
  }

  
  /**
   * Disables the three selection-dependent buttons; Add and Done stay enabled.
   */
  private void ResetButtonStates() {
    removeButton.setEnabled(false);
    renameButton.setEnabled(false);
    editButton.setEnabled(false);
  }


  /**
   * Only non-light groups open the sub-group editor. Lights and the Groups and Lights headings do
   * nothing.
   */
  private void doubleClickAction() {
    String selected = getSingleSelected();
    Group g = app.theGroups.findGroup(selected);
    if (g != null && !g.isLight()) {
      showSubGroupDialog(selected);
    }
  }


  public void populateGlobalList() {
    // A new model starts with no selection and no expanded paths, so the buttons are reset to
    // match.
    tree.setModel(new DefaultTreeModel(new MakeTree(app)));
    ResetButtonStates();
  }


  protected void updateButtons() {
    boolean somethingSelected = false;
    boolean lightSelected = false;
    boolean multipleSelected = false;
    // Example: two plain groups selected sets somethingSelected and multipleSelected, so only
    // Remove is enabled; one group plus one light sets lightSelected and disables all three.
    String[] selected = getMultipleSelected();
    // null here means nothing is selected.
    if (selected != null) {
      multipleSelected = (selected.length > 1 ? true : false);
      for (int i = 0; i < selected.length; i++) {
        // A name that findGroup does not resolve neither enables nor blocks the buttons.
        Group g = app.theGroups.findGroup(selected[i]);
        if (g != null) {
          somethingSelected = true;
        }
        if (g != null && g.isLight()) {
          lightSelected = true;
        }
      }
      // Lights can't be removed, edited or renamed here; only groups can
      if (somethingSelected && !lightSelected) {
        removeButton.setEnabled(true);
        editButton.setEnabled(!multipleSelected);
        renameButton.setEnabled(!multipleSelected);
      }
      else {
        removeButton.setEnabled(false);
        renameButton.setEnabled(false);
        editButton.setEnabled(false);
      }
    }
    else {
      ResetButtonStates();
    }
  }


  protected void removeAction(ActionEvent e) {
    // Remove is enabled only with a selection, so both arrays are non-null. Both are read from the
    // same selection before the loop, so index i pairs a name with its path even though
    // removeGroup drops each path from the selection.
    String[] selected = getMultipleSelected();
    TreePath[] treePath = getMultipleSelectedPath();
    for (int i = 0; i < selected.length; i++) {
      removeGroup(selected[i], treePath[i]);
    }
    // The tree is rebuilt once, after all removals.
    populateGlobalList();
  }


  protected void addAction(ActionEvent e) {
    // null means the user cancelled, or the name was rejected and an error was already shown.
    Group g = newGroupDialog();
    if (g != null) {
      app.theGroups.addGroup(g);
      // The new group is not in the tree yet, so it is opened by name and SubGroupDialog gets a
      // null path.
      showSubGroupDialog(g.getName());
    }

  }


  protected void editNameAction(ActionEvent e) {
    String selected = getSingleSelected();
    getSingleSelectedPath();
    if (selected == null) return;
    String s = (String) JOptionPane.showInputDialog(LightSpeed.theApp,
        "Edit the group name: ", "Group Name", JOptionPane.INFORMATION_MESSAGE, null, null, selected);
    if (s == null) return;
    // The comparison ignores case, so an unchanged name ends here. Renaming Front to FRONT is also
    // dropped as no change.
    if (s.equalsIgnoreCase(selected)) return;
    // Lights and Groups are the labels MakeTree gives the light heading and the root, so a group
    // with either name would share a heading's label; this check is case-sensitive.
    if (s.equals("Lights")) {
      JOptionPane.showMessageDialog(LightSpeed.theApp,
          "You can not rename a group to Lights", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (s.equals("Groups")) {
      JOptionPane.showMessageDialog(LightSpeed.theApp,
          "You can not rename a group to Groups", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // findGroup also finds lights, so the new name cannot clash with a light either.
    Group g = app.theGroups.findGroup(s);
    if (g != null) {
      JOptionPane.showMessageDialog(LightSpeed.theApp,
          "A light or group with that name already exists. Specify a unique name.", "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    app.theGroups.renameGroup(selected, s);
    populateGlobalList();
  }


  /**
   * Creates a group through newGroupDialog and adds to it the names of the lights selected in the
   * active mapping panel; the tree is rebuilt even when creation was cancelled.
   */
  public void newSelectedGroup() {
    Group g = newGroupDialog();
    if (g != null) {
      app.theGroups.addGroup(g);
      Vector selectedLightVector = app.mappingTask.mapPanel.getActivePanel().getSelectedLights();
      if (selectedLightVector != null) {
        for (int i = 0; i < selectedLightVector.size(); i++) {
          Light tmp = (Light) selectedLightVector.elementAt(i);
          // Members are stored by light name, and MakeTree later resolves those names with
          // findGroup.
          g.addSubGroupName(tmp.getLightName());
        }
      }
    }
    populateGlobalList();
  }


  /**
   * Asks for a name and returns a Group that has not been stored, or null after a cancel or a
   * rejected name; the caller must add it to app.theGroups.
   */
  public Group newGroupDialog() {
    String s = JOptionPane.showInputDialog(LightSpeed.theApp, "Enter group name:",
        "Create Group", JOptionPane.QUESTION_MESSAGE);

    // showInputDialog returns null when the user cancels or closes the prompt.
    if (s == null) return null;
    if (s.equals("Lights")) {
      JOptionPane.showMessageDialog(LightSpeed.theApp,
          "You can not make a group named Lights", "Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }
    if (s.equals("Groups")) {
      JOptionPane.showMessageDialog(LightSpeed.theApp,
          "You can not make a group named Groups", "Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }

    Group g = app.theGroups.findGroup(s);
    if (g != null) {

      JOptionPane.showMessageDialog(LightSpeed.theApp,
          "A light or group with this name already exists. Specify a unique name.", "Error",
          JOptionPane.ERROR_MESSAGE);
      return null;
    }
    return new Group(s);
  }


  protected String getSingleSelected() {
    // Returns the label of the last node on the first selected path; with nothing selected
    // getSelectionPath is null and this throws, so callers run only after a row is selected.
    return tree.getSelectionPath().getLastPathComponent().toString();
  }


  protected String[] getMultipleSelected() {
    // Gives null rather than an empty array when nothing is selected; labels follow
    // getSelectionPaths order, which removeAction relies on to pair them with paths.
    TreePath[] tp = tree.getSelectionPaths();
    if (tp != null) {
      String strs[] = new String[tp.length];
      for (int i = 0; i < tp.length; i++) {
        strs[i] = tp[i].getLastPathComponent().toString();
      }
      return strs;
    }
    return null;
  }


  protected TreePath[] getMultipleSelectedPath() {
    return tree.getSelectionPaths();
  }


  protected TreePath getSingleSelectedPath() {
    return tree.getSelectionPath();
  }


  protected void showSubGroupDialog(String selected) {
    TreePath tp = null;
    // A null name means use the current selection and pass its path; a name given by the caller,
    // as from addAction, goes with a null path. The tree is rebuilt after the sub-group dialog's
    // show() returns.
    if (selected == null) {
      selected = getSingleSelected();
      tp = getSingleSelectedPath();
    }
    if (selected != null) {
      SubGroupDialog dlg = new SubGroupDialog(selected, tp, app);
      dlg.show();
      populateGlobalList();
    }

  }


  protected void disposeDialog() {
    setVisible(false);
    dispose();
  }


  protected void removeGroup(String selected, TreePath treePath) {
    // Stays true for a group without timeline effects, so such a group is removed without a
    // prompt.
    boolean doit = true;
    Group g = app.theGroups.findGroup(selected);
    // A heading selected with the groups names no group and is skipped.
    if (g == null) {
      return;
    }
    TLGroupList tlg = app.theTLGroups;
    // A light always asks for confirmation; the message adds a warning when nameHasEffects finds
    // timeline effects for its name.
    if (g.isLight()) {
      String[] mess = null;
      if (tlg.nameHasEffects(g.getName())) {
        mess = new String[2];
        mess[0] = "This light has effects assigned to it in the timeline.";
        mess[1] = "Are you sure you want to delete this light and its effects?";
      }
      else {
        mess = new String[1];
        mess[0] = "Are you sure you want to delete this light?";
      }
      int result = JOptionPane.showConfirmDialog(this, mess, "Are you sure?",
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      doit = (result == JOptionPane.YES_OPTION);
      if (doit) {
        // On Yes the light object is hidden before its entry is removed from the groups.
        g.getLight()
            .setVisible(false);
      }
    }
    else if (tlg.nameHasEffects(g.getName())) {
      String[] mess = new String[2];
      mess[0] = "This group has effects assigned to it in the timeline.";
      mess[1] = "Are you sure you want to delete this group and its effects?";
      int result = JOptionPane.showConfirmDialog(this, mess, "Are you sure?",
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      doit = (result == JOptionPane.YES_OPTION);
    }
    if (doit) {
      // Dropping the path from the selection fires valueChanged, so updateButtons re-checks the
      // rest of the selection before the group is removed.
      tree.removeSelectionPath(treePath);
      app.theGroups.removeGroup(selected);
    }
  }
}
