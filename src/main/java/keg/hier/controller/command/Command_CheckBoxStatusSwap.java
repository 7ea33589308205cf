/*
 * Command that puts a checkbox into a stored selection state and has the frame set its font to
 * match; undo applies the opposite state.
 */
package keg.hier.controller.command;

import javax.swing.JCheckBox;

import keg.hier.controller.KegHierFrame;

/**
 * checkboxの状態とフォントタイプを変更するためのコマンドクラス<br>
 * 
 */
public class Command_CheckBoxStatusSwap implements ICommand {

	private KegHierFrame frame;
	private JCheckBox cb;
	// ◇true:selectState,false:notSelectState
	private boolean status;

	/**
	 * コンストラクタ<br>
	 * @param frame 親となるフレームクラス<br>
	 * @param cb 状態を表すcheckbox<br>
	 */
	public Command_CheckBoxStatusSwap(KegHierFrame frame, JCheckBox cb) {
		this.frame = frame;
		this.cb = cb;
		// The state is read when the command is built, so the command re-applies what the box
		// shows at that moment. For example, a box just clicked to selected gives status true:
		// execute keeps it selected, unDo clears it and reDo selects it again.
		this.status = cb.isSelected();
	}

	/**
	 * checkboxの状態を変更する<br>
	 * 
	 * @see keg.hier.controller.command.ICommand#execute()
	 * @return 常にtrue<br>
	 */
	public boolean execute() {
		return executeImpl(cb);
	}

	/**
	 * checkboxの状態を変更する実装部.
	 * 
	 * @param cb 状態を変更するcheckbox
	 * @return 常にtrue
	 */
	private boolean executeImpl(JCheckBox cb) {
		// checkBoxの状態を設定
		cb.setSelected(status);
		// フォントタイプを設定
		frame.setCheckBoxStatus(cb, status);
		return true;
	}

	/**
	 * checkboxの状態を元の状態(executeで変更する前の状態)に戻す<br>
	 * 
	 * @see keg.hier.controller.command.ICommand#unDo()
	 */
	public void unDo() {
		// The state before execute is taken to be the opposite of status; no prior state is
		// stored.
		cb.setSelected(!status);
		frame.setCheckBoxStatus(cb,!status);
	}

	/**
	 * checkboxを実行後の状態にする<br>
	 * 
	 * @see keg.hier.controller.command.ICommand#reDo()
	 */
	public void reDo() {
		executeImpl(cb);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Command_CheckBoxStatusSwap");
		buf.append("[");
		buf.append("cb=" + cb);
		buf.append(":status=" + status);
		buf.append("]");
		return buf.toString();
	}

}
