package keg.hier.treetable.model;

import javax.swing.tree.TreeModel;

/**
 * TreeTableModel is the model used by an JTreeTable.<br>
 * It extends TreeModel by adding methods which query the columns, and to retrieve the value for a column in an object.<br>
 *
 */
public interface TreeTableModel extends TreeModel {



    	/**
    	 * Return total number of columns of this model.
    	 *
    	 * @return
    	 */
    	  public int getColumnCount();

    // Names of the columns.
    public String getColumnName(int column);

    // Type of the columns.
    Class getColumnClass(int column);

    // Value to be displayed for node in column of tree table.
    Object getValueAt(Object node, int column);

    // A TreeTableModel must be able to report which cells are editable.
    boolean isCellEditable(Object node, int column);

    // Set the value of node in column.
    void setValueAt(Object aValue, Object node, int column);

}
