package com.pelvera.control.iplayer;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Two columns: the 1-based trigger number and the show name. An empty string marks an unassigned
 * trigger, and nulls are stored as that empty string.
 */
public class TriggerTableModel extends DefaultTableModel
{
  
  final String EmptySlot = "";
  
  public TriggerTableModel(String[] columnNames, Vector triggerVector)
  {
    super(columnNames, 0);
    
    String FileName;
    for (int i = 0; i < triggerVector.size(); i++)
    {
      if (triggerVector.elementAt(i) == null)
      {
	FileName = EmptySlot;
      }else
      {
	FileName = (String) triggerVector.elementAt(i);
      }
      addRow(new Object[]
	{
	new Integer(i + 1), FileName
      });
    }
  }
  
  //---- Need to override this method for JTable to correctly render these values inferred from the table model
  public Class getColumnClass(int c)
  {
    // Row 0's value sets the class, so column 0 reports Integer and picks up the Number renderer.
    // An empty table reports Object.
    return getRowCount() == 0 ? Object.class : getValueAt(0, c).getClass();
  }
  
  //------- Additional Misc Methods ------------------
  
  public boolean isCellEditable(int row, int col)
  {
    // Read-only. Names change only through addRowInfo and removeRowInfo.
    return false;
  }
  
  public void removeRowInfo(int row)
  {
    // If its not already empty, remove it..
    if (!((String) getValueAt(row, 1)).equals(EmptySlot))
    {
      setValueAt(EmptySlot, row, 1);
    }
  }
  
  public void addRowInfo(int row, String data)
  {
    setValueAt(data, row, 1);
  }
}
