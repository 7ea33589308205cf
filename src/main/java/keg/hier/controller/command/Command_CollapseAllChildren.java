/*
 * Command that collapses a set of descendant nodes chosen by the tree table, and re-expands
 * exactly that set on undo.
 */
package keg.hier.controller.command;

import java.util.ArrayList;

import javax.swing.JTree;

import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.model.HierTreeTableNode;

public class Command_CollapseAllChildren implements ICommand {

	private HierTreeTable treetable;
	private HierTreeTableNode node;
	private ArrayList collapseList;
	private JTree tree;

	public Command_CollapseAllChildren(HierTreeTable treetable, JTree tree,
			HierTreeTableNode node) {
		this.treetable = treetable;
		this.tree = tree;
		this.node = node;
	}

	public boolean execute() {
		// The command passes itself so the list can come back through setCollapseList.
		// collapseList is set nowhere else, so it must be in place when this call returns.
		treetable.calcAndSetCollapseTargetChildren(tree, node, this);
		// treetableを対象として、refreshの際の再描画を抑制する
		treetable.setAllChildrenMode(true);
		treetable.collapseNodes(tree, collapseList);
		// 再描画の抑制を解除する
		treetable.setAllChildrenMode(false);
		return true;
	}

	/**
	 * 子を全て閉じた後の状態から閉じる前の状態に戻す<br>
	 * 
	 */
	public void unDo() {
		treetable.setAllChildrenMode(true);
		// Expanding only the saved list reopens just the nodes that execute closed, not every
		// descendant.
		treetable.expandNodes(tree, collapseList);
		// 再描画の抑制を解除する
		treetable.setAllChildrenMode(false);
	}

	/** 
	 * 子を再度全て閉じる<br>
	 * 
	 */
	public void reDo() {
		treetable.setAllChildrenMode(true);
		treetable.collapseNodes(tree, collapseList);
		// 再描画の抑制を解除する
		treetable.setAllChildrenMode(false);

	}

	/**
	 * @param collapseList the collapseList to set
	 */
	public void setCollapseList(ArrayList collapseList) {
		this.collapseList = collapseList;
	}

}
