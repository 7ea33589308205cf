/*
 * Contract for undoable actions; CommandMgr records a command only when execute returns true.
 */
package keg.hier.controller.command;

/**
 * Commandを表すインタフェース
 * 
 */
public interface ICommand {
	
	/**
	 * 
	 * @return Commnad実行に成功した場合true,　そうでない場合(他のクラスで処理が必要な場合)falseを返す。
	 */
	boolean execute();
	public void unDo();
	public void reDo();
}
