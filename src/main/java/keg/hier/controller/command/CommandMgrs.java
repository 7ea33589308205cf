/*
 * Holds a stack of CommandMgr objects for each JRootPane, kept in a static table, so a nested
 * editing context can push its own manager and undo or redo always go to the top one.
 */
package keg.hier.controller.command;

import java.util.Hashtable;
import java.util.Stack;

import javax.swing.JRootPane;

public class CommandMgrs {

	private Stack<CommandMgr> cmdMgrs = new Stack<CommandMgr>();
	/**
	 * Hashtable rejects null keys and values, so add needs a non-null pane and a non-null manager.
	 */
	private static Hashtable<JRootPane, CommandMgrs> table = new Hashtable<JRootPane, CommandMgrs>();

	

	public CommandMgr getCmdMgr() {
		return cmdMgrs.lastElement();
	}

	public void pushCmdMgr(CommandMgr mgr) {
		cmdMgrs.push(mgr);
	}

	public CommandMgr popCmdMgr() {
		// The bottom manager is never removed: with one left it is returned and stays on the
		// stack.
		if (cmdMgrs.size() == 1) {
			return cmdMgrs.lastElement();
		} else {
			return cmdMgrs.pop();
		}
	}

	public static void add(CommandMgrs mgrs, JRootPane rootpane) {
		table.put(rootpane, mgrs);
	}

	public static CommandMgrs get(JRootPane pane) {
		return table.get(pane);
	}

	/**
	 * 何もしない<br>
	 * 
	 */
	public void clearUndoAndRedo() {
	}

	public void undo() {
		getCmdMgr().unDo();
	}

	public void redo() {
		getCmdMgr().reDo();
	}

	public boolean canUndo() {
		return getCmdMgr().canUnDo();
	}

	public boolean canRedo() {
		return getCmdMgr().canReDo();
	}

	/**
	 * 何もしない<br>
	 * @param ht 使用しない<br>
	 */
	public void pushUndoUntil(java.util.Hashtable ht) {
	}
}
