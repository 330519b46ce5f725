/*
 * Modal editor for one group's membership: the left tree shows the edited group's own subtree, the
 * right tree shows all groups, and the buttons between them add right-hand selections, remove
 * left-hand ones, move a member among its siblings, or close. Selecting in one tree clears the
 * other and recomputes which buttons are enabled. Each edit changes the groups in app.theGroups
 * and then throws away both tree models, rebuilding them from those groups, because the old node
 * objects no longer match the data. Selections are matched back by comparing node labels along
 * each path. The left tree's expansion is restored from row numbers that each edit first adjusts
 * for the rows it removes or swaps. Closing deletes every non-light group that has no lights.
 */
package com.pelvera.control.group;

import com.pelvera.control.lightspeed.LightSpeed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SubGroupDialog extends JDialog
{
    private JScrollPane globalGroupPane;
    private JScrollPane groupPane;
    private LightSpeed app;
    private JButton copyButton = new JButton("Add to Group");
    private JButton removeButton = new JButton("Remove from Group");
    private JButton closeButton = new JButton("Done");
    /**
     * Name of the edited group; it is looked up again with findGroup on every use, so each edit
     * sees the current Group object.
     */
    private String groupName;
    private JTree globalTree;
    private JTree groupTree;
    /**
     * Path passed in by the opener; after every rebuild of the right-hand tree this path is
     * removed from that tree's selection.
     */
    private TreePath treePath;
    private JButton upButton = new JButton("Move Up");
    private JButton downButton = new JButton("Move Down");


    /**
     * Builds the layout, wires the listeners, starts with every button disabled, then fills both
     * trees before pack() so the dialog is sized to their content.
     */
    SubGroupDialog (String groupName, TreePath treePath, LightSpeed app) 
    {
	super (app, "Group Editor", true); // modal
	this.app = app;
	this.groupName = groupName;
	this.treePath = treePath;
	setResizable(false);
	// set up panels, layout managers and appropriate borders for the dialog
	JPanel panel = new JPanel();
	panel.setLayout (new BoxLayout(panel, BoxLayout.Y_AXIS));
	// Set up a group of labels with All Groups and the name of the selected group
	JPanel titlePanel = new JPanel();
	titlePanel.setLayout (new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	JLabel allListTitle = new JLabel("All Groups");
	JLabel subListTitle = new JLabel(groupName);
	// The edited group's name goes on the left and "All Groups" on the right, with glue between,
	// to sit above the two scroll panes added in the same order below.
	titlePanel.add(subListTitle);
	titlePanel.add(Box.createHorizontalGlue());
	titlePanel.add(allListTitle);
	panel.add(titlePanel);
	panel.add(Box.createRigidArea(new Dimension(0,5)));
	// Add the panels with group tree, global tree and buttons
	JPanel groupPanel = new JPanel();
	groupPanel.setLayout (new BoxLayout(groupPanel, BoxLayout.X_AXIS));
	MakeTree tmp = new MakeTree(app);
	// This first model is replaced by populateGroupList before the dialog is shown.
	groupTree = new JTree(tmp.
			      exploreGroup(this.app.theGroups.findGroup(groupName)));
	GroupTreeCellRenderer treeRender = new GroupTreeCellRenderer(app);
	groupTree.setCellRenderer(treeRender);
	groupPane = new JScrollPane(groupTree);
	groupPane.setPreferredSize(new Dimension(200,350));
	groupPane.setMinimumSize(new Dimension(200,350));
	groupPanel.add(groupPane);
	groupPanel.add(Box.createHorizontalStrut(10));
        // The remove button's label is the longest of the five, so its preferred size is forced on
        // all buttons to give the column one uniform width.
        Dimension buttonDims = removeButton.getPreferredSize();
        removeButton.setMinimumSize(buttonDims);
        removeButton.setMaximumSize(buttonDims);
        copyButton.setPreferredSize(buttonDims);
        copyButton.setMinimumSize(buttonDims);
        copyButton.setMaximumSize(buttonDims);
        upButton.setPreferredSize(buttonDims);
        upButton.setMinimumSize(buttonDims);
        upButton.setMaximumSize(buttonDims);
        downButton.setPreferredSize(buttonDims);
        downButton.setMinimumSize(buttonDims);
        downButton.setMaximumSize(buttonDims);
        closeButton.setPreferredSize(buttonDims);
        closeButton.setMaximumSize(buttonDims);
        closeButton.setMinimumSize(buttonDims);
	// Set up the button column
	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout (new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
	buttonPanel.add(removeButton);
	buttonPanel.add(Box.createVerticalStrut(10));
	buttonPanel.add(copyButton);
	buttonPanel.add(Box.createVerticalStrut(10));
	buttonPanel.add(upButton);
	buttonPanel.add(Box.createVerticalStrut(10));
	buttonPanel.add(downButton);
	// The glue pushes the Done button to the bottom of the column, away from the editing buttons.
	buttonPanel.add(Box.createVerticalGlue());
	buttonPanel.add(closeButton);
	groupPanel.add(buttonPanel);
	groupPanel.add(Box.createHorizontalStrut(10));
	// Like the left tree, this model is replaced by populateGlobalList before display.
	globalTree = new JTree(new MakeTree(app));
	treeRender = new GroupTreeCellRenderer(app);
	globalTree.setCellRenderer(treeRender);
	globalGroupPane = new JScrollPane(globalTree);
	globalGroupPane.setPreferredSize(new Dimension(200,350));
	globalGroupPane.setMinimumSize(new Dimension(200,350));
	groupPanel.add(globalGroupPane);
	panel.add(groupPanel);
	panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	// set the content pane of this dialog window and lay out components using the BoxLayout manager
	Container contentPane = getContentPane();
	contentPane.add(panel);
	// Add action listeners to buttons.
	copyButton.addActionListener
	    (new ActionListener() 
		{
		    public void actionPerformed(ActionEvent e)
		    {
			copyGroup();
		    }
		}
		);
	closeButton.addActionListener
	    (new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			disposeDialog();
		    }
		}
		);
	removeButton.addActionListener
	    (new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			removeGroup();
		    }
		}
		);
	upButton.addActionListener
	    (new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			upGroup();
		    }
		}
		);
	downButton.addActionListener
	    (new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			downGroup();
		    }
		}
		);
	globalTree.addTreeSelectionListener
	    (new TreeSelectionListener()
		{
		    public void valueChanged(TreeSelectionEvent e)
		    {   
			// clearSelection on the other tree fires that tree's listener with nothing selected;
			// the null check makes it return early, so the two listeners do not keep clearing each
			// other.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)globalTree.getLastSelectedPathComponent();
			if (node != null)
			    {
				updateButtonsFromGlobalClick();
				groupTree.clearSelection();
			    }
		    }
		}
		);
	// A double-click on a row of all groups adds it, once the tree has selected it on the press.
	globalTree.addMouseListener
	    (new MouseAdapter()
		{
		    public void mousePressed(MouseEvent e)
		    {
			// getRowForLocation gives -1 when the press is below the last row, so double-clicks on
			// empty space are ignored.
			if (e.getClickCount() == 2 && globalTree.getRowForLocation(e.getX(), e.getY()) != -1)
			    {
				doubleClickAction();
			    }
		    }
		}
		);
	groupTree.addTreeSelectionListener
	    (new TreeSelectionListener()
		{
		    public void valueChanged(TreeSelectionEvent e)
		    {	
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)groupTree.getLastSelectedPathComponent();
			if (node != null)
			    {
				updateButtonsFromGroupClick();
				globalTree.clearSelection();
			    }
		    }
		}
		);
	// Disable all buttons by default.
	copyButton.setEnabled(false);
	removeButton.setEnabled(false);
	upButton.setEnabled(false);
	downButton.setEnabled(false);
	// populate the trees
	populateGlobalList();
	populateGroupList();
	pack(); 
	//center dialog
	setLocationRelativeTo(app);
    }


    private void doubleClickAction() 
    {
	copyGroup();
    }
    
    /**
     * Clears all four buttons, then enables Add only when something is selected and the root row 0
     * is not part of the selection. For example, selecting the root together with a group leaves
     * Add disabled. With no selection, getMultipleSelected returns null and everything stays
     * disabled.
     */
    protected void updateButtonsFromGlobalClick()
    {
	
	copyButton.setEnabled(false);
	removeButton.setEnabled(false);
	upButton.setEnabled(false);
	downButton.setEnabled(false);
	
	String[] selected = getMultipleSelected(globalTree);
	if (selected != null)
	{
	    if (selected.length > 0 && globalTree.isRowSelected(0) == false)
		{
		    copyButton.setEnabled(true);	
		}
	    else
		{
		    copyButton.setEnabled(false);
		}	
	}
	
    }

    /**
     * Remove follows the same rule as Add does for the right tree: enabled only for a non-empty
     * selection that excludes root row 0. Up and Down are left to updateMoveButtons.
     */
    protected void updateButtonsFromGroupClick()
    {
	
	copyButton.setEnabled(false);
	removeButton.setEnabled(false);
	
	String[] selected = getMultipleSelected(groupTree);
	if (selected != null)
	{
	    if (selected.length > 0 && groupTree.isRowSelected(0) == false)
		{
		    removeButton.setEnabled(true);
		}
	    else
		{
		    removeButton.setEnabled(false);
		}	
	}

	updateMoveButtons();
	
    }
    
    /**
     * Needs a selection; getSelectionPath returns null when there is none, and the chained call
     * then throws.
     */
    protected String getSingleSelected(JTree treeTmp)
    {
	return (treeTmp.getSelectionPath().
		getLastPathComponent().toString());
    }
    
    /**
     * Returns the label of the last node of each selected path, in the same order as
     * getSelectionPaths, so index i lines up with path i. Returns null when nothing is selected.
     */
    protected String[] getMultipleSelected(JTree treeTmp)
    {
	TreePath[] tp = treeTmp.getSelectionPaths();
	//Create a String array from a tree path array
	
	if (tp != null) {
	    String[] strs = new String[tp.length];
	    for (int i = 0; i < tp.length; i++) {
		strs[i] = tp[i].getLastPathComponent().toString();
	    }
	    return strs;
	}
	else {
	    return null;
	}
    }
    
    protected TreePath[] getMultipleSelectedPath(JTree treeTmp)
    {
	return treeTmp.getSelectionPaths();	
    }
    
    protected TreePath getSingleSelectedPath(JTree treeTmp)
    {
	return treeTmp.getSelectionPath();
    }

    /**
     * Hides the dialog first, then checks every group. Each non-light group whose light list is
     * empty gets its own error message and is queued by name. Removal waits until the scan ends so
     * that deleting does not shift the indices used by elementAt(i).
     */
    protected void disposeDialog() 
    {
	setVisible(false);
	Vector toBeRemoved = new Vector();
	for (int i = 0; i < app.theGroups.size(); i++)
	    {
		Group currGroup = (Group)app.theGroups.elementAt(i);
		if (!currGroup.isLight())
		    {
			Vector victor = currGroup.getAllLightNames();
			if (victor.size() < 1)
			    {
				JOptionPane.showMessageDialog(LightSpeed.theApp, "You must have at least one light in a group " + currGroup + ". Removing group.", "Error", JOptionPane.ERROR_MESSAGE);
				toBeRemoved.addElement(currGroup.getName());
			    }
		    }
	    }
	for (int cnt = 0; cnt < toBeRemoved.size(); cnt++)
	    {
		app.theGroups.removeGroup((String)toBeRemoved.elementAt(cnt));
	    }
	dispose();
    }
    
    /**
     * Saves what the user had open and selected, installs a new model, then re-expands and
     * reselects the new paths whose labels match level by level.
     */
    protected void populateGlobalList() 
    {
	
	Vector openRows = getOpenRows(globalTree);
	Vector openComp = new Vector();
	TreePath tmpPath;
	for (int i = 0; i < openRows.size(); i++)
	    {
		// Row numbers must be turned into paths now, while the old model is still installed; after
		// setModel they would point at different rows.
		tmpPath = globalTree.getPathForRow(((Integer)openRows.elementAt(i)).intValue());
		if (tmpPath != null)
		    {
			openComp.addElement(tmpPath);
		    }
	    }
	Vector selectedPaths = getSelectedPaths(globalTree);
	
	globalTree.setModel(new DefaultTreeModel(new MakeTree(app)));
	if (treePath != null)
	    {
		globalTree.removeSelectionPath(treePath);
	    }
	
	TreePath rootPath = globalTree.getPathForRow(0);
	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)rootPath.getPathComponent(0);
	
	// Collects the path of every node in the new tree, in breadth-first order, as candidates to
	// match saved paths against.
	Enumeration e = rootNode.breadthFirstEnumeration();
	
	Vector allNodes = new Vector();
	
	DefaultMutableTreeNode tn;
	TreeNode[] tnarray;
	TreePath tnpath;
	
	while (e.hasMoreElements())
	    {
		tn = (DefaultMutableTreeNode)e.nextElement();
		tnarray = tn.getPath();
		tnpath = new TreePath(tnarray);
		allNodes.addElement(tnpath);
	    }

	TreePath newPath, prevPath;
	// Each saved path is compared with every new path, so the cost is saved paths times nodes.
	// Expanding a matched path also opens its ancestors, so the order of the saved paths does not
	// matter.
	for (int i = 0; i < openComp.size(); i++)
	    {
		prevPath = (TreePath)openComp.elementAt(i);
		for (int j = 0; j < allNodes.size(); j++)
		    {
			newPath = (TreePath)allNodes.elementAt(j);
			if (compareTreePaths(prevPath, newPath))
			    {
				globalTree.expandPath(newPath);
			    }
		    }
	    }
	for (int i = 0; i < selectedPaths.size(); i++)
	    {
		prevPath = (TreePath)selectedPaths.elementAt(i);
		for (int j = 0; j < allNodes.size(); j++)
		    {
			newPath = (TreePath)allNodes.elementAt(j);
			if (compareTreePaths(prevPath, newPath))
			    {
				globalTree.addSelectionPath(newPath);
			    }
		    }
	    }
    }

    /**
     * Paths match when they have the same length and the same label at each level. For example,
     * [root, G1, L2] matches another [root, G1, L2] but not [root, G1], which fails the length
     * check.
     */
    private boolean compareTreePaths(TreePath a, TreePath b)
    {
	if (a.getPathCount() != b.getPathCount())
	    {
		return false;
	    }
	String aName, bName;
	for (int i = 0; i < a.getPathCount(); i++)
	    {
		aName = ((DefaultMutableTreeNode)a.getPathComponent(i)).toString();
		bName = ((DefaultMutableTreeNode)b.getPathComponent(i)).toString();
		if (!aName.equals(bName))
		    {
			return false;
		    }
	    }
	return true;
    }


    /**
     * Restores only the selection, by label. Callers restore this tree's expansion themselves with
     * setOpenRows, using row numbers they adjust for their edit.
     */
    protected void populateGroupList() 
    {
	Vector selectedPaths = getSelectedPaths(groupTree);
	MakeTree mt = new MakeTree(app);

	Group tmp = app.theGroups.findGroup(groupName);
	groupTree.setModel(new DefaultTreeModel(mt.exploreGroup(tmp)));
	TreePath rootPath = groupTree.getPathForRow(0);
	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)rootPath.getPathComponent(0);
	
	Enumeration e = rootNode.breadthFirstEnumeration();
	
	Vector allNodes = new Vector();
	
	DefaultMutableTreeNode tn;
	TreeNode[] tnarray;
	TreePath tnpath;
	
	while (e.hasMoreElements())
	    {
		tn = (DefaultMutableTreeNode)e.nextElement();
		tnarray = tn.getPath();
		tnpath = new TreePath(tnarray);
		allNodes.addElement(tnpath);
	    }

	TreePath newPath, prevPath;
	for (int i = 0; i < selectedPaths.size(); i++)
	    {
		prevPath = (TreePath)selectedPaths.elementAt(i);
		for (int j = 0; j < allNodes.size(); j++)
		    {
			newPath = (TreePath)allNodes.elementAt(j);
			if (compareTreePaths(prevPath, newPath))
			    {
				groupTree.addSelectionPath(newPath);
			    }
		    }
	    }

    }
    
    /**
     * The first selected label picks the mode. "Lights" tries to add every light group, each one
     * checked with checkForLoop. "Groups" is refused. Any other selection is handled name by name.
     */
    protected void copyGroup() 
    {
	
	String[] selected = getMultipleSelected(globalTree);
	
	if (selected != null)
	{
	    if (selected[0].equals("Lights")){
		for (int i = 0; i < app.theGroups.size(); i++){
		    Group tmpGroup;
		    tmpGroup = (Group)app.theGroups.elementAt(i);
		    if (tmpGroup.isLight()){
			Vector tmpGroupName = new Vector();
			tmpGroupName.addElement(tmpGroup.getName());
			// checkForLoop is given a one-element vector holding the light group's name; a true
			// result means the light is refused.
			if (app.theGroups.findGroup(this.groupName).checkForLoop(tmpGroupName)) {
			    JOptionPane.showMessageDialog(LightSpeed.theApp, "You can not add light: " + tmpGroup.getName() + " because it already belongs to this group", "Error", JOptionPane.ERROR_MESSAGE);
			}
			else {   String lightName = ((Group)app.theGroups.elementAt(i)).getLight().getLightName();
			app.theGroups.findGroup(this.groupName).addSubGroupName(lightName);
			}
			
		    }			
		}	
	    }
	    else if (selected[0].equals("Groups"))
		{
		    
		    JOptionPane.showMessageDialog(LightSpeed.theApp, "You can not add this group", "Error", JOptionPane.ERROR_MESSAGE);
		    
		}
	    else
		{
		for (int grp = 0; grp < selected.length; grp++)
		    {
			Group tmpGroup; 
			// Labels with no matching group, such as a category node selected along with others,
			// give null and are skipped.
			tmpGroup = app.theGroups.findGroup(selected[grp]);
			if (tmpGroup != null) {
			
			Vector memberNames = tmpGroup.getAllLightNames();
			if (tmpGroup.isLight()) {
			    boolean safeToAdd = true;
			    // A light is refused when its name is already among all lights reachable from the
			    // edited group, checked by equals on each entry.
			    Vector allMyLights = app.theGroups.findGroup(this.groupName).getAllLightNames();
			    for (int g = 0; g < allMyLights.size(); g++){
				if(allMyLights.elementAt(g).equals(selected[grp])){
				    safeToAdd = false;
				}
			    }
			    
			    if (safeToAdd){
				app.theGroups.findGroup(this.groupName).addSubGroupName(selected[grp]);
			    }
			    else {
				JOptionPane.showMessageDialog(LightSpeed.theApp, "You can not add light " + selected[grp] + " because it already belongs to group " + this.groupName, "Error", JOptionPane.ERROR_MESSAGE);
			    }
			}
			else if (memberNames.size() != 0){
			    if (app.theGroups.findGroup(this.groupName).checkForLoop(memberNames)) {
				JOptionPane.showMessageDialog(LightSpeed.theApp, "You can not add group " + selected[grp] + " because it contains members already belonging to group " + this.groupName, "Error", JOptionPane.ERROR_MESSAGE);
			    }
			    else{
				app.theGroups.findGroup(this.groupName).addSubGroupName(selected[grp]);
			    }
			    
			}
		    }
		    }
	    }
	}
	// The left tree's open rows are read before the rebuild and reapplied afterwards, because the
	// new model starts fully collapsed.
	Vector victor = getOpenRows(groupTree);
	populateGlobalList();
	populateGroupList();
	setOpenRows(groupTree, victor);
	repaint();
    }

    /**
     * Every selected path must lie below the root, because the parent is taken from the
     * second-to-last component. The button rule enforces this by keeping Remove disabled while row
     * 0 is selected. Each name is removed from the group named by its parent node.
     */
    protected void removeGroup() 
    {
	String[] selected = getMultipleSelected(groupTree);
	TreePath[] tp = getMultipleSelectedPath(groupTree);
	DefaultMutableTreeNode parentGroup;
	Integer myRow;
	Vector removedRows = new Vector();
	for (int i = 0; i < selected.length; i++)
	    {
		parentGroup = (DefaultMutableTreeNode)tp[i].getPathComponent(tp[i].getPathCount() -2);
		app.theGroups.findGroup(parentGroup.toString()).removeSubGroupName(selected[i]);
		myRow = new Integer(groupTree.getRowForPath(tp[i]));
		removedRows.addElement(myRow);
		// Collapsing the removed row first keeps its expanded children out of the open-row list
		// read just after.
		groupTree.collapseRow(myRow.intValue());
	    }
	Vector victor = getOpenRows(groupTree);
	int cnt;
	int r;
	Integer newInt;
	// Each open row moves up by the number of removed rows above it. For example, with row 3
	// removed, open row 5 becomes 4 and open row 2 stays 2.
	for (int v = 0; v < victor.size(); v++)
	    {
		cnt = 0;
		for (r = 0; r < removedRows.size(); r++)
		    {
			if (((Integer)removedRows.elementAt(r)).intValue() < ((Integer)victor.elementAt(v)).intValue())
			    {
				cnt++;
			    }
		    }
		newInt = new Integer(((Integer)victor.elementAt(v)).intValue() - cnt);
		victor.removeElementAt(v);
		victor.insertElementAt(newInt, v);
	    }
	populateGlobalList();
	populateGroupList();
	setOpenRows(groupTree, victor);
	repaint();
    }
    
    /**
     * Swaps the selected member with the one before it in its parent group. Any failed
     * precondition prints a message and returns without change.
     */
    protected void upGroup()
    {
	if (groupTree.isSelectionEmpty())
	    {
		System.out.println("Empty selection in move group up");
		return;
	    }
	TreePath tPath = groupTree.getSelectionPath();
	int selIndex = groupTree.getRowForPath(tPath);
	DefaultMutableTreeNode sel = (DefaultMutableTreeNode)tPath.getLastPathComponent();
	TreeNode selParent = sel.getParent();
	if (selParent == null)
	    {
		System.out.println("Null parent in move group up");
		return;
	    }
	Group parentGroup = app.theGroups.findGroup(selParent.toString());
	if (parentGroup == null)
	    {
		System.out.println("No parent group: " + selParent + "in move group up");
		return;
	    }
	// The position comes from the parent Group's own subgroup list, not the tree; 0 means it is
	// already first.
	int pos1 = parentGroup.getSubGroupIndex(sel.toString());
	if (pos1 == -1)
	    {
		System.out.println("Selection not found in parent in move group up");
		return;
	    }
	if (pos1 == 0)
	    {
		System.out.println("Trying to move first elt in move group up");
		return;
	    }
	if (!(parentGroup.swapSubGroups(pos1, pos1 - 1)))
	    {
		System.out.println("Swap failed in move group up!");
		return;
	    }
	// Both swapped nodes are collapsed first, so they fill exactly two rows and the swap leaves
	// every other row number unchanged for setOpenRows. The moved node itself comes back
	// collapsed.
	groupTree.collapseRow(selIndex);
	DefaultMutableTreeNode prev = sel.getPreviousSibling();
	TreePath prevPath = new TreePath(prev.getPath());
	boolean prevExpanded = false;
	if (groupTree.isExpanded(prevPath))
	    {
		prevExpanded = true;
		groupTree.collapsePath(prevPath);
	    }
	// The rows are read after both collapses, since collapsing the sibling above shifts the moved
	// node's row.
	Vector victor = getOpenRows(groupTree);
	if (prevExpanded)
	    {
		// After the swap, the previous sibling sits at the moved node's old row.
		victor.insertElementAt(new Integer(groupTree.getRowForPath(tPath)), 0);
	    }
	populateGlobalList();
	populateGroupList();
	// The rebuild has reselected the moved node by label, so this recomputes Up and Down for its
	// new position.
	updateButtonsFromGroupClick();
	setOpenRows(groupTree, victor);
	repaint();
    }

    /**
     * Mirror of upGroup, swapping with the following member. Here the next sibling is below the
     * moved node, so collapsing it does not move the moved node's row.
     */
    protected void downGroup()
    {
	if (groupTree.isSelectionEmpty())
	    {
		System.out.println("Empty selection");
		return;
	    }
	TreePath tPath = groupTree.getSelectionPath();
	int selIndex = groupTree.getRowForPath(tPath);
	DefaultMutableTreeNode sel = (DefaultMutableTreeNode)tPath.getLastPathComponent();
	TreeNode selParent = sel.getParent();
	if (selParent == null)
	    {
		System.out.println("Null parent");
		return;
	    }
	Group parentGroup = app.theGroups.findGroup(selParent.toString());
	if (parentGroup == null)
	    {
		System.out.println("No parent group: " + selParent);
		return;
	    }
	int pos1 = parentGroup.getSubGroupIndex(sel.toString());
	if (pos1 == -1)
	    {
		System.out.println("Selection not found in parent");
		return;
	    }
	// Positions at or beyond the subgroup count are rejected here; otherwise the boolean from
	// swapSubGroups decides whether the move goes ahead.
	if (pos1 >= parentGroup.getNumberSubGroups())
	    {
		System.out.println("Trying to move last elt");
		return;
	    }
	if (!(parentGroup.swapSubGroups(pos1, pos1 + 1)))
	    {
		System.out.println("Swap failed!");
		return;
	    }
	groupTree.collapseRow(selIndex);
	DefaultMutableTreeNode next = sel.getNextSibling();
	TreePath nextPath = new TreePath(next.getPath());
	boolean nextExpanded = false;
	if (groupTree.isExpanded(nextPath))
	    {
		nextExpanded = true;
		groupTree.collapsePath(nextPath);
	    }
	Vector victor = getOpenRows(groupTree);
	if (nextExpanded)
	    {
		// After the swap the next sibling sits at the moved node's old row, so that row is
		// reopened when the sibling was expanded.
		victor.insertElementAt(new Integer(groupTree.getRowForPath(tPath)), 0);
	    }
	populateGlobalList();
	populateGroupList();
	updateButtonsFromGroupClick();
	setOpenRows(groupTree, victor);
	repaint();
    }

    /**
     * Starts with both enabled and turns them off for an empty selection, a multiple selection,
     * the root, or a node with no parent. For a single child, index 0 disables Up and the last
     * index disables Down. For example, with three siblings, index 1 keeps both enabled and index
     * 2 (equal to 3 - 1) disables Down.
     */
    protected void updateMoveButtons()
    {
	TreePath[] tp = groupTree.getSelectionPaths();
	upButton.setEnabled(true);
	downButton.setEnabled(true);
	if (groupTree.isSelectionEmpty())
	    {
		upButton.setEnabled(false);
		downButton.setEnabled(false);
		return;
	    }
	if (tp.length != 1)
	    {
		upButton.setEnabled(false);
		downButton.setEnabled(false);
	    }
	if (tp != null && tp.length == 1)
	    {
		TreePath tPath = tp[0];
		DefaultMutableTreeNode sel = (DefaultMutableTreeNode)tPath.getLastPathComponent();
		if (sel.isRoot())
		    {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			return;
		    }
		TreeNode parent = sel.getParent();
		if (parent == null)
		    {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			return;
		    }
		int ourIndex = parent.getIndex(sel);
		if (ourIndex == 0)
		    {
			upButton.setEnabled(false);
		    }
		if (ourIndex == sel.getSiblingCount() - 1)
		    {
			downButton.setEnabled(false);
		    }
	    }
    }


    /**
     * Returns the current row numbers of the expanded paths under the root row. The result is
     * empty when the tree is null, has no rows, or has nothing expanded. The numbers are only
     * valid for the current expansion state.
     */
    private Vector getOpenRows(JTree targetTree)
    {
	Vector victor = new Vector();
	Enumeration expPath = null;
	if (targetTree != null)
	    {
		TreePath tp = targetTree.getPathForRow(0);
		if (tp != null)
		    {
			expPath = targetTree.getExpandedDescendants(targetTree.getPathForRow(0));
		    }
	    }
	TreePath tmpPath;
	if (expPath != null)
	    {
		while( expPath.hasMoreElements() )
		    {
			tmpPath = (TreePath)expPath.nextElement();
			if (tmpPath != null)
			    {
				victor.addElement(new Integer(targetTree.getRowForPath(tmpPath)));
			    }
		    }
		return victor;
	    }
	else
	    {
		return victor;
	    }
    }

    /**
     * Expands each row number against the tree as it stands at that moment, from the top down, so
     * the rows above have been reopened when a row is expanded.
     */
    private void setOpenRows(JTree targetTree, Vector victor)
    {
	if (targetTree != null)
	    {
		// Sorting matters here. Rows [5, 2] are expanded as 2 then 5, so row 2's children appear
		// first and the saved row 5 again names the node it named before.
		Collections.sort(victor);
		for (int i = 0; i < victor.size(); i++)
		    {
			targetTree.expandRow(((Integer)victor.elementAt(i)).intValue());
		    }
		return;
	    }
    }

    /**
     * Copies the current selection paths into a Vector. It is empty when there is no selection, so
     * callers' restore loops simply run zero times.
     */
    private Vector getSelectedPaths(JTree targetTree)
    {
	Vector victor = new Vector();
	TreePath[] selPaths = null;
	if (targetTree != null)
	    {
		selPaths = getMultipleSelectedPath(targetTree);
	    }
	TreePath tmpPath;
	if (selPaths != null)
	    {
		for (int i = 0; i < selPaths.length; i++)
		    {
			tmpPath = selPaths[i];
			victor.addElement(tmpPath);
		    }
		return victor;
	    }
	else
	    {
		return victor;
	    }
    }


}
