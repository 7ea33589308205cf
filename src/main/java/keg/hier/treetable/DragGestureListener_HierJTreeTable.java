/*
 * Starts a drag from a JTreeTable when its selected row may be dragged, with a
 * TransferHandler_Hier building the transferred data and also receiving the drag-source callbacks.
 * Two drag images are loaded into static fields shared by all instances. Each drag uses one of
 * them, chosen by whether the transferred string ends with ".xl".
 */
package keg.hier.treetable;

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

import keg.hier.controller.dnd.TransferHandler_Hier;
import keg.hier.util.ResourceUtil;

public class DragGestureListener_HierJTreeTable
implements DragGestureListener
{
	/**
	 * Loaded by the constructor only while still null, so later instances reuse the images already
	 * read from resources.
	 */
	private static Image imageY = null;
	private static Image imageJoin = null;

	// fields ============================================================
	private TransferHandler_Hier transferHandler = null;
	// constructors ======================================================
	/**
	 * コンストラクタ。
	 */
	public DragGestureListener_HierJTreeTable()
	{
		// Each listener owns one handler, which creates the transferable and is also passed to
		// startDrag as the drag source listener.
		transferHandler = new TransferHandler_Hier();
		if (imageY == null)
		{
			imageY = ResourceUtil.getImage(this,
				"/etc/images/egg_y16x16.png");
		}
		if (imageJoin == null)
		{
			imageJoin = ResourceUtil.getImage(this,
				"/etc/images/egg_Join.png");
		}
	}
	// public methods ====================================================

	@Override
	public void dragGestureRecognized(DragGestureEvent event)
	{
		Point dragOrigin = event.getDragOrigin();
		int column = 0;	// 常にインデント部のColumn取得

		// ルートノードで無く、選択中ノードである事
		JTreeTable treeTable = (JTreeTable)event.getComponent();
		if (treeTable.canDrag_SelectedRow())
		{
			// Offset of the drag image's origin from the cursor hotspot when the drag starts.
			Point imageOffset = new Point(10, 8);
			Transferable transferable = transferHandler.createTransferable((JComponent)event.getComponent());
			if (transferable == null)
			{
				// If the handler produces nothing to transfer, no drag is started.
				return;
			}
			Image image = imageY;
			try
			{
				// For example, a transferred string "a.xl" switches to the join image, while any
				// other string keeps imageY; if reading the string flavor throws, imageY is kept
				// too.
				if (((String)transferable.getTransferData(DataFlavor.stringFlavor)).endsWith(".xl"))
				{
					image = imageJoin;
				}
			}
			catch (UnsupportedFlavorException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// The drag uses the standard move cursor, so the gesture is offered as a move.
			event.startDrag(DragSource.DefaultMoveDrop, image, imageOffset, transferable,
				transferHandler);
		}
	}
}
