/*
 * Wraps another header renderer, left-aligns its JLabel and pads each header's text: seven spaces
 * in column 0 and two in every other column. The wrapped renderer and its component must be
 * JLabels, or the casts fail.
 */
package keg.hier.treetable;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class HierTreeTableHeaderRenderer implements TableCellRenderer {
	
	private TableCellRenderer tcr;
	public HierTreeTableHeaderRenderer(TableCellRenderer tcr) {
		this.tcr = tcr;
		((JLabel)this.tcr).setHorizontalAlignment(SwingConstants.LEFT);
	}
	
	/* (非 Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = tcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		String base = "  ";
		if(column == 0){
			base = "       ";
		}
		String name = ((JLabel)c).getText();
		
		((JLabel)c).setText(base + name);
		return c;
	}
}
