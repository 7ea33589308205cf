/*
 * Gives drop feedback on a JTreeTable and performs the move on drop. As the pointer moves,
 * dragOver checks where it sits inside the row under it: a thin band at the top or bottom edge
 * draws an insert line, and anywhere else selects that row's node. On drop, the dragged node,
 * which the table itself holds, is cut and pasted under the node at the drop point. Static helpers
 * map an event's location to the node of the row there, or fetch the dragged node from the table;
 * they come in pairs for drag and drop events.
 */
package keg.hier.treetable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import keg.hier.treetable.model.HierTreeTableNode;

public class DropTargetListener_JTreeTable
implements DropTargetListener
{
	// constructors ======================================================
	/**
	 * コンストラクタ。
	 */
	public DropTargetListener_JTreeTable(JTreeTable treeTable)
	{
	}
	// public methods ====================================================

	public void dragEnter(DropTargetDragEvent event)
	{
	}

	public void dragExit(DropTargetEvent event)
	{
	}

	public void dragOver(DropTargetDragEvent event)
	{
		Point targetPoint = event.getLocation();
		DropTarget dropTarget =
			(DropTarget)event.getSource();
		JTreeTable treeTable =
			(JTreeTable)dropTarget.getComponent();
		int row = treeTable.rowAtPoint(targetPoint);
		Rectangle rect = treeTable.getCellRect(row, 0, true);

		// Feedback is cleared on every call, so only the position now under the pointer is marked.
		treeTable.clearSelection();
		treeTable.clearInsertLine();
		// Worked example with rect.y=40 and height=20: y of 41 or 42 draws the line before the
		// row, 58 or 59 draws it after, and 40 or 43 to 57 selects the node instead.
		if (rect.y < targetPoint.y && targetPoint.y < rect.y + 3)
		{
			// 前に挿入するので、その直前の線を引く
			treeTable.setInsertLine(row);
		}
		else if (
			rect.y + rect.height - 3 < targetPoint.y && targetPoint.y < rect.y + rect.height)
		{
			// 後に挿入するので、その１行後に線を引く
			treeTable.setInsertLine(row + 1);
		}
		else
		{
			// テーブル上にドロップするので選択色にする
			HierTreeTableNode node = (HierTreeTableNode)getDropTarget(event);
			if (node != null)
			{
				treeTable.selectNode(node);
			}
		}
		// Repaint so the new insert line or selection is shown during the drag.
		treeTable.repaint();
	}

	public void drop(DropTargetDropEvent event)
	{
		DropTarget dropTarget =
			(DropTarget)event.getSource();
		JTreeTable treeTable =
			(JTreeTable)dropTarget.getComponent();

		// The dragged node is read from the table, not from the drop event's transferable.
		HierTreeTableNode draggedNode =
			(HierTreeTableNode)getDragTarget(event);

		HierTreeTableNode dropTargetNode =
			(HierTreeTableNode)getDropTarget(event);

		// 同じノードへ移動しないように
		// Nor outside the rows (no target), nor into its own subtree, which the cut takes away too.
		if (dropTargetNode != null
			&& !draggedNode.getTreePath().isDescendant(dropTargetNode.getTreePath()))
		{
			// draggedNode を dropTargetNode に移動
			treeTable.cut(draggedNode);
			// Paste runs after cut, so the node is detached from its old parent before being
			// attached under the target.
			treeTable.paste(draggedNode, dropTargetNode);

			// The UI is refreshed so the table shows the changed tree.
			treeTable.updateUI();
		}
	}

	public void dropActionChanged(DropTargetDragEvent event)
	{
	}

	public static Object getDropTarget(DropTargetDragEvent event)
	{
		DropTarget dropTarget =
			(DropTarget)event.getSource();
		JTreeTable treeTable =
			(JTreeTable)dropTarget.getComponent();
		HierTreeTableNode node = null;

		java.awt.Point loc = event.getLocation();
		int row = treeTable.rowAtPoint(loc);
		// rowAtPoint gives -1 when the point is over no row.
		if (row == -1)
		{
			// このアプリの場合は、最上位層（データ領域最上部・最下部）
			// にDropはできません。
			node = null;
		}
		else
		{
			// ここでDropの予定を返すだけ（移動処理はdropに委ねる）
			node = treeTable.row2node(row);
		}
		return node;
	}

	/**
	 * Same lookup as the drag-event version, used by drop to find the target node.
	 */
	public static Object getDropTarget(DropTargetDropEvent event)
	{
		DropTarget dropTarget =
			(DropTarget)event.getSource();
		JTreeTable treeTable =
			(JTreeTable)dropTarget.getComponent();
		HierTreeTableNode node = null;

		java.awt.Point loc = event.getLocation();
		int row = treeTable.rowAtPoint(loc);
		if (row == -1)
		{
			// このアプリの場合は、最上位層（データ領域最上部・最下部）
			// にDropはできません。
			node = null;
		}
		else
		{
			// ここでDropの予定を返すだけ（移動処理はdropに委ねる）
			node = treeTable.row2node(row);
		}
		return node;
	}

	/**
	 * Both getDragTarget versions ignore the pointer position and return whatever node the table
	 * reports as dragged.
	 */
	public static Object getDragTarget(DropTargetDragEvent event)
	{
		DropTarget dropTarget =
			(DropTarget)event.getSource();
		JTreeTable treeTable =
			(JTreeTable)dropTarget.getComponent();
		// ドラッグ中のノードを返す
		return treeTable.getDraggedHierTreeTableNode();
	}

	public static Object getDragTarget(DropTargetDropEvent event)
	{
		DropTarget dropTarget =
			(DropTarget)event.getSource();
		JTreeTable treeTable =
			(JTreeTable)dropTarget.getComponent();
		// ドラッグ中のノードを返す
		return treeTable.getDraggedHierTreeTableNode();
	}
}
