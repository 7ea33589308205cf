/*
 * Supplies the string data for drags from a JTreeTable or a HierList and sets the cursor while the
 * drag moves. createTransferable turns the selected row into a StringSelection holding a file name
 * or path with HTML tags removed. As the DragSourceListener, dragOver maps the STAT code written
 * by DropTargetListener_HierList.dragOver to a cursor, so the two listeners share that static
 * state. The remaining drag-source callbacks do nothing.
 */
package keg.hier.controller.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.TransferHandler;

import keg.hier.list.HierList;
import keg.hier.list.model.HierListNode;
import keg.hier.treetable.JTreeTable;
import keg.hier.util.TagParser;

public class TransferHandler_Hier extends TransferHandler implements
		DragSourceListener {

	@Override
	public int getSourceActions(JComponent c) {
		// Only copying is offered; nothing is removed from the source.
		return COPY;
	}

	@Override
	protected void exportDone(JComponent c, Transferable t, int act) {
		// Ends any edit still open in the tree table once the export finishes.
		if (c instanceof JTreeTable)
			((JTreeTable) c).getCellEditor().stopCellEditing();
		else if (c instanceof HierList) {
		}
		super.exportDone(c, t, act);
	}

	@Override
	public Transferable createTransferable(JComponent c) {
		// With no selected row, null is returned and no data is produced.
		if (c instanceof JTreeTable) {
			JTreeTable table = (JTreeTable) c;
			int r = table.getSelectedRow();
			if (r < 0)
				return null;
			// Records which node is being dragged before the filename cell is read.
			table.setDraggedNode(table.row2node(r));

			// The model says which column holds the filename; a null cell gives null.
			int col = table.getHTTModel().getFilenameColumn();
			String url = (String) table.getModel().getValueAt(r, col);
			if (url == null)
				return null;
			// Cell text may carry HTML markup, which is stripped so the drop side sees a plain
			// name.
			url = TagParser.stripHTMLTag(url);
			return new StringSelection(url);
		} else if (c instanceof HierList) {
			HierList list = (HierList) c;
			// Uses the list's tracked selection node, whose user object is a HierListNode.
			HierListNode n = (HierListNode) list.getSelectedData()
					.getUserObject();
			// An .xl item carries its whole path, so a drop on a .keg item joins that very file.
			String url = n.getFilename().endsWith(".xl") ? n.getPath() : n.getFilename();

			url = TagParser.stripHTMLTag(url);
			return new StringSelection(url);
		}
		return null;
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		// STAT -1 (no row under pointer) shows copy, 1 (yellow item) shows link, and 2 (join
		// item), 0 or any other value show no-drop.
		if (DropTargetListener_HierList.STAT == -1)
			dsde.getDragSourceContext().setCursor(
					DragSource.DefaultCopyDrop);

		else if (DropTargetListener_HierList.STAT == 1)
			dsde.getDragSourceContext().setCursor(
					DragSource.DefaultLinkDrop);

		else if (DropTargetListener_HierList.STAT == 2)
			dsde.getDragSourceContext().setCursor(
					DragSource.DefaultMoveNoDrop);

		else {
			dsde.getDragSourceContext().setCursor(
					DragSource.DefaultMoveNoDrop);

		}
	}

	/**
	 * Same row lookup as DropTargetListener_HierList.getDropTarget for a drag event.
	 */
	public static Object getDropTarget(DropTargetDragEvent dtde) {
		Point loc = dtde.getLocation();
		JViewport l_vp = ((JViewport) ((DropTarget) dtde.getSource())
				.getComponent());
		Component[] comps = l_vp.getComponents();

		if (comps.length > 0 && (comps[0] instanceof HierList)) {
			HierList l_list = (HierList) comps[0];

			int row_n = l_list.rowAtPoint(loc);

			if (row_n != -1) {
				return l_list.getRowNode(row_n);
			}
		}
		return null;
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

}
