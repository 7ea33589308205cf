/*
 * Starts drags from the hierarchy list or tree table, sending the dragged item's name as a string.
 * On a drag gesture it checks whether the current selection can be dragged and asks
 * TransferHandler_Hier for the string. It picks the drag image from that string: the join egg when
 * it ends in ".xl", otherwise the yellow egg. The same handler is passed to startDrag as the
 * drag-source listener, so its dragOver sets the cursor while the drag is in progress.
 */
package keg.hier.controller.dnd;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.io.IOException;

import javax.swing.JComponent;

import keg.hier.list.HierList;
import keg.hier.treetable.JTreeTable;
import keg.hier.util.ResourceUtil;

public class DragGestureListener_HierList implements DragGestureListener {

	/**
	 * Static, so all listeners share one copy; the first constructor to find it null loads it.
	 */
	private static Image imageY;

	private static Image imageJoin;

	/**
	 * One handler per listener; it both builds the transferable and receives the drag-source
	 * events.
	 */
	private TransferHandler_Hier transferHandler;

	public DragGestureListener_HierList() {
		transferHandler = new TransferHandler_Hier();
		if (imageY == null)
			imageY = ResourceUtil.getImage(this,
					"/etc/images/egg_y16x16.png");

		if (imageJoin == null)
			imageJoin = ResourceUtil.getImage(this,
					"/etc/images/egg_Join.png");
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent e) {
		// For a HierList the list decides whether its selected row may be dragged; for a
		// JTreeTable any selected row (index above -1) is enough.
		boolean dragenable = ((HierList) e.getComponent())
				.canDrag_SelectedRow();
		if (e.getComponent() instanceof JTreeTable) {
			dragenable = ((JTreeTable) e.getComponent()).getSelectedRow() > -1;
		}
		if (dragenable) {
			// Offset of the drag image from the cursor hot spot, passed to startDrag.
			Point myPoint = new Point(10, 8);

			Transferable transferable = this.transferHandler
					.createTransferable((JComponent) e.getComponent());
			Image dragimage = imageY;
			try {
				// Only the icon depends on this check; if reading the string fails, the trace is
				// printed and the yellow egg is kept.
				if (((String) transferable
						.getTransferData(DataFlavor.stringFlavor))
						.endsWith(".xl"))
					dragimage = imageJoin;
			} catch (UnsupportedFlavorException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Always a copy drag; while the drag moves, transferHandler.dragOver replaces this
			// cursor using DropTargetListener_HierList.STAT.
			e.startDrag(DragSource.DefaultCopyDrop, dragimage, myPoint,
					transferable, transferHandler);
		}
	}

}
