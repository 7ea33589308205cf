/*
 * Command that moves the HierList selection from prev to node. It can carry a
 * Command_CollapseAllChildren whose effect is undone and redone together with the selection.
 */
package keg.hier.controller.command;

import javax.swing.tree.DefaultMutableTreeNode;

import keg.hier.list.HierList;

public class Command_SelectHierListItem implements ICommand {

	private HierList list;
	private DefaultMutableTreeNode node;
	private DefaultMutableTreeNode prev;

	private Command_CollapseAllChildren collapseCmd;

	/**
	 * コンストラクタ
	 * 
	 * @param list 親のHierListクラス
	 * @param prev 前に選択されていたノード
	 * @param node 次に選択されるノード
	 */
	public Command_SelectHierListItem(HierList list, DefaultMutableTreeNode prev,
			DefaultMutableTreeNode node) {
		this.list = list;
		this.prev = prev;
		this.node = node;
	}

	/* (非 Javadoc)
	 * @see keg.hier.controller.command.ICommand#execute()
	 */
	public boolean execute() {
		return executeImpl(node);
	}

	private boolean executeImpl(DefaultMutableTreeNode node) {
		boolean result = false;

		// requestSelectView's result becomes the command's result. An exception is printed and
		// gives false, so the selection is not recorded.
		try {
			result = list.requestSelectView(node);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * 前のcollapseActionの戻し
	 * 
	 */
	public void unDo() {
		// The order mirrors reDo: the attached collapse is undone before the old selection is
		// restored, while reDo selects first and then collapses again.
		if (getCollapseCmd() != null) {
			getCollapseCmd().unDo();
		}
		executeImpl(prev);
	}

	public void reDo() {

		executeImpl(node);
		if (getCollapseCmd() != null) {
			getCollapseCmd().reDo();
		}
	}

	/**
	 * @return Returns the collapseCmd.
	 */
	public Command_CollapseAllChildren getCollapseCmd() {
		return collapseCmd;
	}

	/**
	 * @param collapseCmd
	 *            The collapseCmd to set.
	 */
	public void setCollapseCmd(Command_CollapseAllChildren collapseCmd) {
		this.collapseCmd = collapseCmd;
	}
}
