/*
 * Command that collapses one tree-table node through the table's tree renderer; unDo expands the
 * same node and reDo collapses it again.
 */
package keg.hier.controller.command;

import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.treetable.render.TreePart_TreeTableCellRenderer;

public class Command_CollapseHierTreeTableItem implements ICommand {

	private HierTreeTable treetable;
	private HierTreeTableNode node;
	private TreePart_TreeTableCellRenderer tree;

	public Command_CollapseHierTreeTableItem(HierTreeTable treetable,
			TreePart_TreeTableCellRenderer tree, HierTreeTableNode node) {
		this.treetable = treetable;
		this.tree = tree;
		this.node = node;
	}

	public boolean execute() {
		treetable.collapseNode(tree, node);
		// Always true, so every collapse is recorded for undo.
		return true;
	}

	public void unDo() {
		treetable.expandNode(tree, node);
	}

	public void reDo() {
		treetable.collapseNode(tree, node);
	}

}
