/*
 * Runs a keyword search in a HierTreeTable and passes itself to find, so the table can record
 * search steps in the inner CommandMgr. unDo unwinds all of those steps and restores the previous
 * keyword; reDo replays them and restores this one.
 */
package keg.hier.controller.command;

import keg.hier.treetable.HierTreeTable;

/**
 * HierTreeTable 内のkeywordに基づいた検索を行う<br>
 * 
 */
public class Command_KeywordSearch implements ICommand {
	private HierTreeTable table;
	private String keyword;
	private String prevKeyword;
	private CommandMgr cmdMgr = new CommandMgr();
	
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param table 親のHierTreeTableクラス<br>
	 * @param keyword 入力された検索語<br>
	 * @param prevKeyword prevKeyword
	 */
	public Command_KeywordSearch(HierTreeTable table, String keyword, String prevKeyword) {
		this.table = table;
		this.keyword = new String(keyword);
		// keyword must be non-null, since new String(null) throws NullPointerException. A null
		// prevKeyword becomes an empty string, so undoing the first search clears the keyword.
		this.prevKeyword = (prevKeyword == null) ? "" : new String(prevKeyword);
	}

	/**
	 * Keyword Search 実行<br>
	 * 
	 * @see keg.hier.controller.command.ICommand#execute()
	 * @return 検索の結果
	 */
	public boolean execute() {
		// A false result from find keeps the command off the undo stack.
		return table.find(keyword, this);
	}
	
	/**
	 * Keyword Search の取り消し<br>
	 * 
	 * @see keg.hier.controller.command.ICommand#unDo()
	 */
	public void unDo() {
		while ((cmdMgr.canUnDo())) {
			cmdMgr.unDo();
		}
		
		this.table.setSearchKeyword(prevKeyword);
		this.table.repaint();
	}

	/**
	 * Keyword Search 再度実行<br>
	 * 
	 * @see keg.hier.controller.command.ICommand#reDo()
	 */
	public void reDo() {
		while ((cmdMgr.canReDo())) {
			cmdMgr.reDo();
		}
		
		this.table.setSearchKeyword(keyword);
		this.table.repaint();
	}

	public CommandMgr getInnterCmdMgr() {
		return cmdMgr;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Command_KeywordSearch");
		buf.append("[");
		buf.append("tableName=" + table.getItemname());
		buf.append(":keyword=" + keyword);
		buf.append(":prevKeyword=" + prevKeyword);
		buf.append("]");
		return buf.toString();
	}

}
