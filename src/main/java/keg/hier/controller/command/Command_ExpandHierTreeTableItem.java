/*
 * Command that expands one tree-table node in the given JTree; unDo collapses that node and reDo
 * expands it again.
 */
package keg.hier.controller.command;

import javax.swing.JTree;

import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.model.HierTreeTableNode;

public class Command_ExpandHierTreeTableItem implements ICommand {

	private HierTreeTable treetable;
	private HierTreeTableNode node;
	private JTree tree;

	public Command_ExpandHierTreeTableItem(HierTreeTable treetable, JTree tree,
			HierTreeTableNode node) {
		this.treetable = treetable;
		this.tree = tree;
		this.node = node;
	}

	public boolean execute() {
		treetable.expandNode(tree, node);
		// Always true, so the expand is always recorded for undo.
		return true;
	}

	public void unDo() {
		treetable.collapseNode(tree, node);
	}

	public void reDo() {
		treetable.expandNode(tree, node);
	}

}
