/*
 * Command that expands the tree table to a fixed level. The table receives this command and can
 * record each step in the inner CommandMgr; unDo unwinds those steps one by one until none remain,
 * and reDo replays them.
 */
package keg.hier.controller.command;

import keg.hier.treetable.HierTreeTable;

public class Command_ExpandConstantLevelHierTreeTableItem implements ICommand {
	private HierTreeTable treetable;
	private int level;
	private CommandMgr cmdMgr = new CommandMgr();

	public Command_ExpandConstantLevelHierTreeTableItem(
			HierTreeTable treetable, int level) {
		this.treetable = treetable;
		this.level = level;
	}

	public boolean execute() {
		treetable.expandConstantLevel(level, this);
		return true;
	}

	/**
	 * 内部のコマンドを全て取り消し、展開前の状態に戻す
	 * 
	 */
	public void unDo() {
		while (cmdMgr.canUnDo()) {
			cmdMgr.unDo();
		}
	}

	/**
	 * 内部のコマンドを全て再実行する
	 * 
	 */
	public void reDo() {
		while (cmdMgr.canReDo()) {
			cmdMgr.reDo();
		}
	}

	public CommandMgr getInnterCmdMgr() {
		return cmdMgr;
	}
}
