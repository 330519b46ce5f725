/*
 * Runs a modal editor over a TLGroupList, showing the group names in a single-selection list
 * beside a column of duplicate, move, remove and done buttons. Each action changes the TLGroupList
 * directly, rebuilds the list model from it with populateList, reselects the affected row and
 * calls updateButtons so the enabled buttons match the selection. Changes take effect as they are
 * made, and Done only closes the dialog. The constructor selects the caller's initial row, or
 * nothing when that row is negative.
 */
package com.pelvera.control.timeline;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//This class handles:
//duplicating, removing, and moving group entries around.

public class TLGroupDialog extends JDialog{
    /**
     * The list being edited; every move, duplicate and remove writes to it straight away.
     */
    protected TLGroupList TLGroups;

    JButton dupButton = new JButton("Duplicate");
    JButton upButton = new JButton("Move up");
    JButton downButton = new JButton("Move down");
    JButton removeButton = new JButton("Remove");
    JButton topButton = new JButton("Move to top");
    JButton bottomButton = new JButton("Move to bottom");
    JButton doneButton = new JButton("Done");
    JList groupList = new JList();
    DefaultListModel groupModel = new DefaultListModel();

    public TLGroupDialog(TLGroupList list, int initialSelect){
        super(list.LSApp, "Timeline Groups", true);
        TLGroups = list;
        setResizable(false);

        // Each button is fixed at the preferred size of bottomButton, whose label is the longest,
        // so the vertical box lays them all out at one width.
        Dimension dim = bottomButton.getPreferredSize();
        dupButton.setMinimumSize(dim);
        dupButton.setMaximumSize(dim);
        dupButton.setPreferredSize(dim);
        upButton.setMinimumSize(dim);
        upButton.setMaximumSize(dim);
        upButton.setPreferredSize(dim);
        downButton.setMinimumSize(dim);
        downButton.setMaximumSize(dim);
        downButton.setPreferredSize(dim);
        removeButton.setMinimumSize(dim);
        removeButton.setMaximumSize(dim);
        removeButton.setPreferredSize(dim);
        topButton.setMinimumSize(dim);
        topButton.setMaximumSize(dim);
        topButton.setPreferredSize(dim);
        doneButton.setMinimumSize(dim);
        doneButton.setMaximumSize(dim);
        doneButton.setPreferredSize(dim);

        // The scroll pane size is fixed, so packing ignores how many names the list holds. Single
        // selection lets each action work on exactly one row.
        JScrollPane groupPane = new JScrollPane(groupList);
        groupPane.setPreferredSize(new Dimension(100, 250));
        groupPane.setMinimumSize(new Dimension(100, 250));
        groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
        controlPanel.add(dupButton);
        controlPanel.add(Box.createVerticalStrut(10));
        controlPanel.add(topButton);
        controlPanel.add(Box.createVerticalStrut(10));
        controlPanel.add(upButton);
        controlPanel.add(Box.createVerticalStrut(10));
        controlPanel.add(downButton);
        controlPanel.add(Box.createVerticalStrut(10));
        controlPanel.add(bottomButton);
        controlPanel.add(Box.createVerticalStrut(10));
        controlPanel.add(removeButton);
        // The glue takes the spare height, so Done sits at the foot of the column.
        controlPanel.add(Box.createVerticalGlue());
        controlPanel.add(doneButton);

        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(groupPane);
        p.add(Box.createHorizontalStrut(20));
        p.add(controlPanel);
        Container content = getContentPane();
        content.add(p);

        pack();
        // Centres the dialog over the owning application window.
        setLocationRelativeTo(list.LSApp);
        populateList();
        if(initialSelect >= 0){
            groupList.setSelectedIndex(initialSelect);
            groupList.ensureIndexIsVisible(initialSelect);
        }
        // Called directly because the selection listener is added only further down, after the
        // initial selection has been made.
        updateButtons();

        dupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
                doDuplicate();
            }
        });
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
                doMoveUp();
            }
        });
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
                doMoveDown();
            }
        });
        topButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
                doMoveTop();
            }
        });
        bottomButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
                doMoveBottom();
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
                doRemove();
            }
        });
        doneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event){
                disposeDialog();
            }
        });

        groupList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event){
                updateButtons();
            }
        });
    }

    /**
     * Clearing the model drops the selection, so each caller sets it again afterwards.
     */
    protected void populateList(){
        if(groupModel.size() > 0)
            groupModel.clear();
        for(int i = 0; i < TLGroups.size(); i++){
            String s = TLGroups.getName(i);
            groupModel.addElement(s);
        }
        groupList.setModel(groupModel);
    }

    /**
     * With no selection, every action button is off. Up and top are off on the first row, down and
     * bottom are off on the last row, and remove is on only when countCopies reports more than one
     * entry for the selected name.
     */
    protected void updateButtons(){
        int sel = groupList.getSelectedIndex();
        if(sel < 0){
            dupButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
            topButton.setEnabled(false);
            bottomButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
        else {
            dupButton.setEnabled(true);
            upButton.setEnabled(sel != 0);
            downButton.setEnabled(sel != groupModel.size()-1);
            topButton.setEnabled(sel != 0);
            bottomButton.setEnabled(sel != groupModel.size()-1);
            String name = (String)groupList.getSelectedValue();
            int count = TLGroups.countCopies(name);
            removeButton.setEnabled(count > 1);
        }
    }

    /**
     * After the insert, two entries carry the name, and row+1 is selected in the refreshed list.
     */
    protected void doDuplicate(){
        int row = groupList.getSelectedIndex();
        String name = (String)groupList.getSelectedValue();
        TLGroups.addGroupAt(name, row);
        populateList();
        groupList.setSelectedIndex(row+1);
        groupList.ensureIndexIsVisible(row+1);
        updateButtons();
    }

    /**
     * For row 3, this swaps rows 3 and 2 and selects 2. The guard repeats what updateButtons
     * already enforces by disabling the button on row 0.
     */
    protected void doMoveUp(){
        int row = groupList.getSelectedIndex();
        if(row > 0)
            TLGroups.swapGroups(row, row-1);
        populateList();
        groupList.setSelectedIndex(row-1);
        groupList.ensureIndexIsVisible(row-1);
        updateButtons();
    }

    /**
     * Mirrors doMoveUp; the last row is left in place.
     */
    protected void doMoveDown(){
        int row = groupList.getSelectedIndex();
        if(row < TLGroups.size()-1)
            TLGroups.swapGroups(row, row+1);
        populateList();
        groupList.setSelectedIndex(row+1);
        groupList.ensureIndexIsVisible(row+1);
        updateButtons();
    }

    /**
     * Adjacent swaps carry the entry up while the others keep their order: from row 3 the swaps
     * are 3-2, 2-1 and 1-0.
     */
    protected void doMoveTop(){
        int row = groupList.getSelectedIndex();
        while(row > 0){
            TLGroups.swapGroups(row, row-1);
            row--;
        }
        populateList();
        groupList.setSelectedIndex(0);
        groupList.ensureIndexIsVisible(0);
        updateButtons();
    }

    /**
     * Works like doMoveTop in the other direction and ends on the last index.
     */
    protected void doMoveBottom(){
        int bottom = TLGroups.size()-1;
        int row = groupList.getSelectedIndex();
        while(row < bottom){
            TLGroups.swapGroups(row, row+1);
            row++;
        }
        populateList();
        groupList.setSelectedIndex(bottom);
        groupList.ensureIndexIsVisible(bottom);
        updateButtons();
    }

    // call this to verify deletion of group entry/cell if
    // cell has effects assigned
    protected void doRemove(){
        int row = groupList.getSelectedIndex();
        // Rows without effects are deleted without asking; otherwise a yes/no dialog decides.
        boolean doit = !TLGroups.rowHasEffects(row);

        if (!doit){
            String mess[] = {"This group has effects assigned to it.",
                    "Delete this row and its effects?"};
            int result = JOptionPane.showConfirmDialog(this, mess,
                    "Are you sure?", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            doit = result == JOptionPane.YES_OPTION;
        }
        if (doit){
            TLGroups.deleteGroupAt(row);
        }
        populateList();
        // The same index now holds the following entry. If the last entry was removed, the index
        // equals the list size, JList ignores it, and all action buttons turn off.
        groupList.setSelectedIndex(row);
        groupList.ensureIndexIsVisible(row);
        updateButtons();
    }

    /**
     * Hides and releases the dialog, which returns control to the code that showed this modal
     * dialog.
     */
    protected void disposeDialog(){
        setVisible(false);
        dispose();
    }
}
