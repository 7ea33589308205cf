package keg.hier.treetable.render;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.IgetLowerdSearchKeyword;
import keg.hier.util.TagParser;

/**
 * The editor of the string columns in view mode. It shows a cell as
 * StringPart_TreeTableCellRenerer does and changes no value: a click follows a link of the cell,
 * and in the file-name column the add button asks to open the named hierarchy.
 */
public class StringPart_TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private IgetLowerdSearchKeyword parent;

    private StringPart_TreeTableCellRenerer view;

    private Object value;

    public StringPart_TreeTableCellEditor(IgetLowerdSearchKeyword p) {
        parent = p;
        view = new StringPart_TreeTableCellRenerer(p);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        this.value = value;
        return view.getTableCellRendererComponent(table, value, true, false, row, column);
    }

    public Object getCellEditorValue() {
        return value;
    }

    /**
     * Acts on a mouse click at once and never starts an edit.
     */
    public boolean isCellEditable(EventObject e) {
        if (!(e instanceof MouseEvent) || !(e.getSource() instanceof JTable)) {
            return false;
        }
        MouseEvent me = (MouseEvent) e;
        JTable table = (JTable) me.getSource();
        int row = table.rowAtPoint(me.getPoint());
        int column = table.columnAtPoint(me.getPoint());
        if (row < 0 || column < 0) {
            return false;
        }
        Rectangle cell = table.getCellRect(row, column, false);
        Object v = table.getModel().getValueAt(row, column);
        getTableCellEditorComponent(table, v, true, row, column);
        view.setBounds(0, 0, cell.width, cell.height);
        layout(view);
        Point p = new Point(me.getX() - cell.x, me.getY() - cell.y);
        Component hit = SwingUtilities.getDeepestComponentAt(view, p.x, p.y);
        if (hit == view.button && view.button.isVisible()) {
            HierTreeTable htt = parent.getHierTreeTable();
            if (htt != null && v != null) {
                htt.fireOpenHierFile(TagParser.stripHTMLTag(v.toString()).trim());
            }
        } else if (hit == view.jep) {
            HyperlinkUtil.openLinkAt(view.jep, SwingUtilities.convertPoint(view, p, view.jep));
        }
        return false;
    }

    // lays out a component that is not on screen, where validate() does nothing
    private static void layout(Container c) {
        c.doLayout();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Container) {
                layout((Container) children[i]);
            }
        }
    }
}
