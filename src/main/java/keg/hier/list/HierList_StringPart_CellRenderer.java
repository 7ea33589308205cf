/*
 * Renders table cells in bold 12-point Helvetica, centered, in red text. The default renderer
 * still sets text and selection background, and only the foreground is overridden afterwards.
 */
package keg.hier.list;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class HierList_StringPart_CellRenderer extends DefaultTableCellRenderer {

	public HierList_StringPart_CellRenderer() {
		super();
		setOpaque(true);
		setFont(new Font("Helvetica", Font.BOLD, 12));
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		// Set after the super call, which resets the foreground for selection, so the text stays
		// red in every state.
		setForeground(Color.red);
		return this;
	}
}
