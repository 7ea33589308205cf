/*
 * Command that selects a node in a HierTreeTable and reselects the previous node on undo.
 */
package keg.hier.controller.command;

import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.model.HierTreeTableNode;

public class Command_SelectHierTreeTableItem implements ICommand {

	private HierTreeTable treetable;
	private HierTreeTableNode node;
	private HierTreeTableNode prev;

	/**
	 * コンストラクタ
	 * 
	 * @param treetable 親のHierTreeTableクラス
	 * @param prev 前に選択されていたノード
	 * @param node 次に選択されるノード
	 */
	public Command_SelectHierTreeTableItem(HierTreeTable treetable, HierTreeTableNode prev,
			HierTreeTableNode node) {
		this.treetable = treetable;
		this.prev = prev;
		this.node = node;
	}

	/* (非 Javadoc)
	 * @see keg.hier.controller.command.ICommand#execute()
	 */
	public boolean execute() {
		return executeImpl(node);
	}

	private boolean executeImpl(HierTreeTableNode node) {
		boolean result = false;

		// selectNode returns nothing, so success means no exception was thrown. Any exception
		// gives false, and the selection is not recorded.
		try {
			treetable.selectNode(node);
			result = true;
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * 前に選択されていたノードを選択し直す
	 * 
	 */
	public void unDo() {
		// With no earlier selection (prev null), undo leaves the current selection in place.
		if (prev != null)
			executeImpl(prev);
	}

	public void reDo() {
		executeImpl(node);
	}

}
