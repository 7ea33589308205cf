/*
 * Serves as the tree column of a table, draws the hierarchy and tracks its selection. For each
 * cell the table asks it to render, it records the row, stretches to the table's height and shifts
 * its painting so only that row shows in the cell. Selection changes become select commands in the
 * window's command manager unless isNoActionMode is set. storeList and storeSelectedItem save the
 * item list and the selected row into properties.
 */
package keg.hier.list;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import keg.hier.controller.KegHierFrame;
import keg.hier.controller.command.CommandMgrs;
import keg.hier.list.model.HierListModel;
import keg.hier.list.model.HierListNode;
import keg.hier.util.PropertiesManager;

public class HierList_TCR_TreePart extends JTree implements TableCellRenderer,
		TreeSelectionListener {

	private HierListModel model;

	private KegHierFrame hierFrame;

	private DefaultMutableTreeNode selectedData;

	private HierList parent;

	/**
	 * Row of the cell currently being rendered, read by paint to choose the vertical shift.
	 */
	private int visibleRow;

	/**
	 * While true, selection changes issue no select command, but checkState still runs.
	 */
	public boolean isNoActionMode = false;

	public HierList_TCR_TreePart(final KegHierFrame hierFrame,
			final HierList parent) {
		this.hierFrame = hierFrame;
		this.parent = parent;
		model = new HierListModel(this);
		setModel(model);

		// Only one item can be selected, which valueChanged relies on when it takes the last node
		// of the event path.
		getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		setRootVisible(false);
		setShowsRootHandles(false);

		setCellRenderer(new HierList_TCR_TreePart_CellRenderer(this));
		setEditable(true);
		addTreeSelectionListener(this);

		setBackground(parent.getBackground());
		setOpaque(true);

	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		if (isSelected)
			setBackground(table.getSelectionBackground());
		else
			setBackground(table.getBackground());

		// The same component serves every row; this row is remembered so paint can show it.
		visibleRow = row;
		return this;
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		// The y and height passed in are ignored: the tree starts at the top and is as tall as the
		// parent table, so every row exists to be shifted into view.
		super.setBounds(x, 0, w, parent.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		// shift the whole tree so that the row being rendered lands in the cell
		int x = 0;
		// With row height 20 and row 3, painting starts 60 pixels up, so row 3 falls at the top of
		// the cell.
		int y = -visibleRow * (getRowHeight());
		g.translate(x, y);
		super.paint(g);
	}

	public DefaultMutableTreeNode getSelectedData() {
		return selectedData;
	}

	public void setSelectedData(DefaultMutableTreeNode selectedData) {
		this.selectedData = selectedData;
	}

	public void valueChanged(TreeSelectionEvent e) {
		if (!isNoActionMode) {
			DefaultMutableTreeNode node;
			Object n[] = e.getPath().getPath();
			node = (DefaultMutableTreeNode) n[n.length - 1];

			// Re-selecting the tracked node does nothing; the command receives the previous and
			// the new node before the field changes.
			if (getSelectedData() == null || !getSelectedData().equals(node)) {
				CommandMgrs.get(parent.getRootPane()).getCmdMgr().executeCmd(
						parent.select(selectedData, node));
				setSelectedData(node);

			}
		}
		// Runs on every selection event, including those in no-action mode.
		hierFrame.checkState();
	}

	public DefaultMutableTreeNode contain(URL url) {
		return null;
	}

	public void storeList() {

		DefaultTreeModel model = ((DefaultTreeModel) getModel());
		TreeNode root = (TreeNode) model.getRoot();
		String itemList = storeListImpl(model, root);
		// An empty list is saved as a single tab, so the stored value is never an empty string.
		if (itemList.length() == 0)
			itemList += "\t";
		PropertiesManager.setProperties("ITEMLIST", itemList);
	}

	/**
	 * Each YELLOW, JOIN or XL node adds "\t" + title + "\t" + type + "\t" + path, followed by its
	 * children in depth-first order; a child of any other type is skipped together with its
	 * subtree.
	 */
	public String storeListImpl(DefaultTreeModel model, TreeNode root) {
		String ret = "";
		int n = model.getChildCount(root);
		for (int i = 0; i < n; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) model
					.getChild(root, i);
			HierListNode listNode = (HierListNode) node.getUserObject();

			int type = listNode.getType();
			if (type == HierList.YELLOW || type == HierList.JOIN
					|| type == HierList.XL) {
				ret += "\t";
				ret += listNode.getTitle();
				ret += "\t" + listNode.getType();
				ret += "\t" + listNode.getPath();

				if (node.getChildCount() > 0) {
					ret += storeListImpl(model, node);
				}
			}
		}
		return ret;
	}

	/**
	 * Saves the selected node as its visible row index, not as a path; nothing is stored without a
	 * selection.
	 */
	public void storeSelectedItem() {
		if (selectedData != null)
			PropertiesManager.setProperties("SELECTEDITEM", ""
					+ getRowForPath(new TreePath(selectedData.getPath())));
	}

}
