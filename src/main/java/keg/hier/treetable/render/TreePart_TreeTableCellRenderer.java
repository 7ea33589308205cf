package keg.hier.treetable.render;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import keg.hier.controller.command.CommandMgrs;
import keg.hier.treetable.JTreeTable;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;

/**
 * The tree column of JTreeTable: a JTree painted into column 0, one row at a time. In view mode it
 * is also that column's editor, which hands clicks to the tree and follows links.
 */
public class TreePart_TreeTableCellRenderer extends JTree implements TableCellRenderer, TableCellEditor,
		TreeSelectionListener, ListSelectionListener {

	/**
	 * Background of unselected even rows, shared with the string columns.
	 */
	public static Color evenRowColor = new Color(237, 243, 254);

	private JTreeTable treeTable;

	private int visibleRow;

	private HierTreeTableNode selectedData;

	private boolean isHTMLEditor = true;

	public TreePart_TreeTableCellRenderer(HierTreeTableModel model, JTreeTable treeTable) {
		super(model);
		this.treeTable = treeTable;
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new HTMLCellRenderer(this));
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		addTreeSelectionListener(this);
		treeTable.getSelectionModel().addListSelectionListener(this);
	}

	public String[] getSearchKeyword() {
		return treeTable.getLowerdSearchKeyword();
	}

	public HierTreeTableNode getSelectedData() {
		TreePath path = getSelectionPath();
		return (path == null) ? null : (HierTreeTableNode) path.getLastPathComponent();
	}

	public void setHTMLEditor(boolean isHTMLEditor) {
		this.isHTMLEditor = isHTMLEditor;
	}

	// ---------------------------------------------
	// painting
	// ---------------------------------------------

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (isSelected) {
			setBackground(table.getSelectionBackground());
		} else if (row % 2 == 0) {
			setBackground(evenRowColor);
		} else {
			setBackground(table.getBackground());
		}
		visibleRow = row;
		return this;
	}

	/**
	 * The tree is as high as the table, so that its rows line up with the table's rows.
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, 0, w, treeTable.getHeight());
	}

	public void paint(Graphics g) {
		// shift the whole tree so that the row being rendered lands in the cell
		g.translate(0, -visibleRow * getRowHeight());
		super.paint(g);
	}

	// ---------------------------------------------
	// selection, kept in step with the table's rows
	// ---------------------------------------------

	public void valueChanged(TreeSelectionEvent e) {
		if (treeTable.getTree() != this) {
			return;
		}
		HierTreeTableNode node = getSelectedData();
		int row = getLeadSelectionRow();
		if (row < 0) {
			treeTable.getSelectionModel().clearSelection();
		} else if (treeTable.getSelectedRow() != row) {
			treeTable.getSelectionModel().setSelectionInterval(row, row);
		}
		if (node != null && node != selectedData) {
			HierTreeTableNode prev = selectedData;
			selectedData = node;
			CommandMgrs mgrs = CommandMgrs.get(treeTable.getRootPane());
			if (mgrs != null) {
				mgrs.getCmdMgr().executeCmd(treeTable.getHierTreeTable().get_SelectCommand(prev, node));
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		if (treeTable.getTree() != this || e.getValueIsAdjusting()) {
			return;
		}
		int row = treeTable.getSelectedRow();
		if (row > -1 && row < getRowCount()) {
			if (!isRowSelected(row)) {
				setSelectionRow(row);
			}
		} else if (!isSelectionEmpty()) {
			// the table forgets its selection when its rows change: take it back from the tree
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					int r = getLeadSelectionRow();
					if (treeTable.getTree() == TreePart_TreeTableCellRenderer.this && r > -1
							&& treeTable.getSelectedRow() != r) {
						treeTable.getSelectionModel().setSelectionInterval(r, r);
					}
				}
			});
		}
	}

	// ---------------------------------------------
	// editor of the tree column in view mode
	// ---------------------------------------------

	/**
	 * Hands a mouse click to the tree, which opens, closes and selects, and follows a link under
	 * it. It never starts a text edit.
	 */
	public boolean isCellEditable(EventObject e) {
		if (!(e instanceof MouseEvent)) {
			return false;
		}
		MouseEvent me = (MouseEvent) e;
		int x = me.getX() - treeTable.getCellRect(0, 0, true).x;
		int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
		for (int i = 0; i < ids.length; i++) {
			dispatchEvent(new MouseEvent(this, ids[i], me.getWhen() + i, me.getModifiersEx(), x, me.getY(),
					me.getClickCount(), false, me.getButton()));
		}
		if (isHTMLEditor) {
			openLinkAt(x, me.getY());
		}
		return false;
	}

	private void openLinkAt(int x, int y) {
		int row = getRowForLocation(x, y);
		if (row < 0) {
			return;
		}
		TreePath path = getPathForRow(row);
		Rectangle bounds = getPathBounds(path);
		Object node = path.getLastPathComponent();
		Component c = getCellRenderer().getTreeCellRendererComponent(this, node, isRowSelected(row),
				isExpanded(row), getModel().isLeaf(node), row, false);
		c.setBounds(0, 0, bounds.width, bounds.height);
		HyperlinkUtil.openLinkAt((JEditorPane) c, new Point(x - bounds.x, y - bounds.y - HTMLCellRenderer.shiftY));
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		return this;
	}

	public Object getCellEditorValue() {
		return null;
	}

	public boolean shouldSelectCell(EventObject e) {
		return true;
	}

	public boolean stopCellEditing() {
		return true;
	}

	public void cancelCellEditing() {
	}

	public void addCellEditorListener(CellEditorListener l) {
	}

	public void removeCellEditorListener(CellEditorListener l) {
	}
}
