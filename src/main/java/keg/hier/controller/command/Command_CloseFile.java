/*
 * Command that closes the hierarchy file of the node that was selected in a HierList when the
 * command was built, and on undo opens that file again from its saved path, type and title.
 */
package keg.hier.controller.command;

import javax.swing.tree.DefaultMutableTreeNode;

import keg.hier.list.HierList;
import keg.hier.list.model.HierListNode;

public class Command_CloseFile implements ICommand {

	private HierList list;
	private String path;
	private int type;
	private String title;

	private DefaultMutableTreeNode selectedNode;

	/**
	 * コンストラクタ
	 */
	public Command_CloseFile(HierList list) {
		this.list = list;
		// A selection must exist and must hold a HierListNode. The path, type and title are copied
		// now so they are still there after the node is removed.
		this.selectedNode = (DefaultMutableTreeNode) list.getSelectedData();

		this.path = ((HierListNode) selectedNode.getUserObject()).getPath();
		this.type = ((HierListNode) selectedNode.getUserObject()).getType();
		this.title = ((HierListNode) selectedNode.getUserObject()).getTitle();
	}

	public boolean execute() {
		// 閉じられない種類のファイル
		if (type == HierList.KEGG) {
			return false;
		} else if (type == HierList.RED) {
			return false;
		} else if (type == HierList.BLUE) {
			return false;
		} else if (type == HierList.GREEN) {
			return false;
		} else if (type == HierList.iKeg) {
			return false;
		}
		
		if (path == null) {
			return false;
		}

		return executeImpl(selectedNode);
	}

	private boolean executeImpl(DefaultMutableTreeNode node) {
		return list.removeHierFile(node);
	}

	public void unDo() {
		// Undo reopens the file from the saved path instead of reinserting the removed node, and
		// reDo removes the node made here.
		list.addHierFile(path, type, title);
		selectedNode = list.getLastNode();
	}

	public void reDo() {
		executeImpl(selectedNode);
	}

}
