/*
 * Command that expands a set of descendant nodes chosen by the tree table and collapses exactly
 * that set on undo, mirroring Command_CollapseAllChildren.
 */
package keg.hier.controller.command;

import java.util.ArrayList;

import javax.swing.JTree;

import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.model.HierTreeTableNode;

public class Command_ExpandAllChildren implements ICommand {

	private HierTreeTable treetable;
	private HierTreeTableNode node;
	private ArrayList expandList;
	private JTree tree;

	public Command_ExpandAllChildren(HierTreeTable treetable, JTree tree,
			HierTreeTableNode node) {
		this.treetable = treetable;
		this.tree = tree;
		this.node = node;
	}

	public boolean execute() {
		// Passing this lets the list come back through setExpandList, its only setter. expandList
		// stays null until then, so execution depends on that call filling it.
		treetable.calcAndSetExpandTargetChildren(tree, node, this);
		// treetableを対象として、refreshの際の再描画を抑制する
		treetable.setAllChildrenMode(true);
		treetable.expandNodes(tree, expandList);
		// 再描画の抑制を解除する
		treetable.setAllChildrenMode(false);
		return true;
	}

	/**
	 * 子を全て展開した後の状態から展開前の状態に戻す
	 * 
	 */
	public void unDo() {
		treetable.setAllChildrenMode(true);
		// Collapsing only the saved list leaves open the nodes that were already open before
		// execute.
		treetable.collapseNodes(tree, expandList);
		// 再描画の抑制を解除する
		treetable.setAllChildrenMode(false);
	}

	public void reDo() {
		treetable.setAllChildrenMode(true);
		treetable.expandNodes(tree, expandList);
		// 再描画の抑制を解除する
		treetable.setAllChildrenMode(false);
	}

	/**
	 * @param expandList the expandList to set
	 */
	public void setExpandList(ArrayList expandList) {
		this.expandList = expandList;
	}
}
