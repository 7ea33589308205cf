/*
 * Draws table cells with grey text for rows that MyTableModel marks as default and black text for
 * the other rows.
 */
package keg.hier;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// ゴースト選択肢等を灰色で表すためのレンダラー
public class MyStringRender extends DefaultTableCellRenderer {
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean isFocusedm, int row, int column){
		Component c = super.getTableCellRendererComponent(table, value, isSelected, isFocusedm, row, column);
		MyTableModel tableModel = (MyTableModel)table.getModel();
		boolean isDefault = tableModel.getRowObject(row).isDefault();
		if (isDefault) {
			// The colour is set in both branches because the renderer component is reused for
			// every cell and would otherwise keep the previous cell's colour.
			c.setForeground(Color.gray);
		}
		else {
			c.setForeground(Color.black);
		}
		return c;
	}

}
