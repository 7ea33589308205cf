/*
 * Keeps the undo and redo history for one set of commands and keeps optional Swing undo and redo
 * buttons enabled to match. executeCmd runs a command and, in normal mode, records it. unDo and
 * reDo move the top command between the two stacks and call that command's own unDo or reDo.
 * During an undo or redo the mode is moved away from EXEC, so any executeCmd call made inside a
 * command's unDo or reDo runs without touching either stack.
 */
package keg.hier.controller.command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;

import javax.swing.JButton;

/**
 * コマンドのキュー<br>
 * 
 **/
public class CommandMgr implements ActionListener {
	private static final int LIMIT = 20;
	private static final int EXEC = 0;
	private static final int UNDO = 1;
	private static final int REDO = 2;

	/**
	 * The top of undo_cmds is the most recent done command; redo_cmds holds the commands undone
	 * since the last new one.
	 */
	private Stack<ICommand> undo_cmds = new Stack<ICommand>();
	private Stack<ICommand> redo_cmds = new Stack<ICommand>();

	private JButton undoB;
	private JButton redoB;

	private int mode = EXEC;

	/** コマンドを実行<br> */
	/** @param cmd 実行コマンド<br> */
	public void executeCmd(ICommand cmd) {
		if (getMode() == EXEC) {
			boolean result = cmd.execute();
			// Only a command whose execute returns true is recorded, and recording it clears the
			// redo stack because the undone commands no longer follow from the current state.
			if (result) {
				undo_cmds.push(cmd);
				redo_cmds.clear();
			}
		} else {
			cmd.execute();
		}
		updateState();
	}

	/** Undo用のスタックをクリア<br> */
	public void clearUndoStack() {
		undo_cmds.clear();
		updateState();
	}

	/** 
	 * Undo<br>
	 * 
	 */
	public void unDo() {
		// The caller must check canUnDo first, because popping an empty Stack throws
		// EmptyStackException. Buttons are not refreshed here; actionPerformed does that after the
		// call.
		setUnDoMode();
		unDoCmd(undo_cmds.pop());
		setExecMode();
	}

	/** 
	 * ReDo<br>
	 * 
	 */
	public void reDo() {
		setReDoMode();
		reDoCmd(redo_cmds.pop());
		setExecMode();
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source.equals(undoB)) {
			unDo();
		} else if (source.equals(redoB)) {
			reDo();
		}
		updateState();
	}

	private void setReDoMode() {
		mode = REDO;
	}

	private void setUnDoMode() {
		mode = UNDO;
	}

	private void setExecMode() {
		mode = EXEC;
	}

	public int getMode() {
		return mode;
	}

	public void setUnDoButton(JButton undoB) {
		this.undoB = undoB;
		undoB.addActionListener(this);
		updateState();
	}

	public void setReDoButton(JButton redoB) {
		this.redoB = redoB;
		redoB.addActionListener(this);
		updateState();
	}

	/**
	 * The command goes onto the redo stack before its unDo runs, so it is already on that stack
	 * while undoing.
	 */
	private synchronized void unDoCmd(ICommand comm) {
		redo_cmds.push(comm);
		comm.unDo();
	}

	private synchronized void reDoCmd(ICommand comm) {
		undo_cmds.push(comm);
		comm.reDo();
	}

	public boolean canUnDo() {
		return !undo_cmds.isEmpty();
	}

	public boolean canReDo() {
		return !redo_cmds.isEmpty();
	}

	private void updateState() {
		if (undoB != null) {
			undoB.setEnabled(canUnDo());
		}
		if (redoB != null) {
			redoB.setEnabled(canReDo());
		}
	}

	/**
	 * Returns the top of the undo stack, the last recorded command, or null when nothing can be
	 * undone.
	 */
	public ICommand getLastCmd() {
		if (undo_cmds.size() > 0) {
			return undo_cmds.lastElement();
		} else {
			return null;
		}
	}

	private boolean isUndo() {
		return (getMode() == UNDO);
	}

	private boolean isRedo() {
		return (getMode() == REDO);
	}

	public boolean isExec() {
		return !isUndo() && !isRedo();
	}

}
