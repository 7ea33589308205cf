/*
 * Handles drops onto the hierarchy list and reports what lies under the pointer while a drag
 * moves. dragOver sorts the row under the pointer into the static STAT code, which
 * TransferHandler_Hier.dragOver reads to choose the cursor. drop reads the dragged string and the
 * row under the drop point. It then joins an ".xl" file into a yellow item, ignores the drop, or
 * opens the string as a hierarchy file, in each accepted case through the window's command
 * manager. The other listener methods only log when DEBUG is set.
 */
package keg.hier.controller.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.JViewport;
import javax.swing.tree.DefaultMutableTreeNode;

import keg.hier.controller.command.CommandMgrs;
import keg.hier.controller.command.Command_Join;
import keg.hier.controller.command.ICommand;
import keg.hier.list.HierList;
import keg.hier.list.model.HierListNode;

public class DropTargetListener_HierList implements DropTargetListener {

	/**
	 * When true, each drop-target callback prints its name to standard error.
	 */
	public static boolean DEBUG = false;

	private HierList list;

	/**
	 * Static, so it is shared with the drag-source side: 2 for a JOIN row, 1 for a YELLOW row, 0
	 * for any other row, -1 when no row is under the pointer.
	 */
	protected static int STAT;

	public DropTargetListener_HierList(HierList list) {
		this.list = list;
	}

	@Override
	public void dragEnter(DropTargetDragEvent event) {
		if (DEBUG)
			System.err.println("dragEnter");

	}

	@Override
	public void dragOver(DropTargetDragEvent event) {
		if (DEBUG)
			System.err.println("dragOver");

		// The tree node's user object is expected to be a HierListNode; a null node leaves n null,
		// which gives STAT -1.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getDropTarget(event);
		HierListNode n = null;
		if (null != node) {
			n = (HierListNode) node.getUserObject();
		}

		if (null != n) {
			if (n.getType() == HierList.JOIN)
				STAT = 2;
			else if (n.getType() == HierList.YELLOW) {
				STAT = 1;
			} else
				STAT = 0;
		} else {
			STAT = -1;
		}

	}

	@Override
	public void dropActionChanged(DropTargetDragEvent event) {
		if (DEBUG)
			System.err.println("dropActionChanged");

	}

	@Override
	public void dragExit(DropTargetEvent event) {
		if (DEBUG)
			System.err.println("dragExit");

	}

	@Override
	public void drop(DropTargetDropEvent event) {
		if (DEBUG)
			System.err.println("drop");

		// The dragged string is an item filename, or the path of an ".xl" item; null when the
		// transferable offers no string flavor.
		String name = (String) getDragTaget(event);
		DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) getDropTarget(event);

		HierListNode n = null;
		if (null != dmtn) {
			n = (HierListNode) dmtn.getUserObject();
		}

		// Three outcomes: ".xl" onto a YELLOW row joins; a name with a space, a JOIN target or a
		// target with the same filename returns without accepting; anything else is opened.
		if (null != name) {
			if (name.endsWith(".xl") && n != null
					&& n.getType() == HierList.YELLOW) {
				event.acceptDrop(DnDConstants.ACTION_COPY);

				// The drop target is registered on the scroll viewport, so the list is taken from
				// its first child rather than the list field.
				JViewport l_vp = ((JViewport) ((DropTarget) event.getSource())
						.getComponent());
				Component[] comps = l_vp.getComponents();
				if (comps.length > 0 && (comps[0] instanceof HierList)) {
					HierList l_list = (HierList) comps[0];

					Command_Join cmdJoin = new Command_Join(l_list, dmtn, name);
					// The join command runs between start_NoActionMode and stop_NoActionMode on
					// the list this listener was built for.
					list.start_NoActionMode();

					CommandMgrs.get(l_vp.getRootPane()).getCmdMgr()
							.executeCmd(cmdJoin);

					list.stop_NoActionMode();
					event.dropComplete(true);

				}

			} else if (name.indexOf(' ') != -1
					|| (n != null && (n.getType() == HierList.JOIN || n
							.getFilename().equals(name))))
				return;
			else {
				event.acceptDrop(DnDConstants.ACTION_COPY);

				JViewport l_vp = ((JViewport) ((DropTarget) event.getSource())
						.getComponent());

				// Opens the dragged name as a new hierarchy file with a null second argument; this
				// branch runs with or without a row under the pointer.
				ICommand newCmd = list.getCommand_OpenHierFilesURL(name, null);
				CommandMgrs.get(l_vp.getRootPane()).getCmdMgr()
						.executeCmd(newCmd);
				event.dropComplete(true);
			}
		}
	}

	/**
	 * Resolves the pointer to a row node, given a viewport whose first child is a HierList;
	 * returns null when the layout differs or no row lies at the point.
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

	/**
	 * Same lookup for a drop event, which has no common type with the drag event offering
	 * getLocation.
	 */
	public static Object getDropTarget(DropTargetDropEvent dtde) {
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

	/**
	 * Returns the transferable's string-flavor data, or null if that flavor is missing or reading
	 * it fails.
	 */
	public static Object getDragTaget(DropTargetDropEvent dtde) {
		Transferable t = dtde.getTransferable();
		if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			String name = null;
			try {
				name = (String) t.getTransferData(DataFlavor.stringFlavor);
				return name;
			} catch (UnsupportedFlavorException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
}
