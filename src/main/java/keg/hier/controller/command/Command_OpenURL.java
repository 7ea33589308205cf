/*
 * Command that opens a hierarchy file by URL into a HierList. On undo it removes the added node
 * and reselects what was selected when the command was built; reDo opens the same URL again and
 * refreshes the stored node.
 */
package keg.hier.controller.command;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import keg.hier.list.HierList;

public class Command_OpenURL implements ICommand {

	private HierList list;
	private DefaultMutableTreeNode prev_selected;
	private String path;
	private String title;
	private String url;

	private DefaultMutableTreeNode selectedNode;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param list 親のリストクラス<br>
	 */
	public Command_OpenURL(HierList list) {
		this.list = list;
		this.prev_selected = list.getSelectedData();
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param list 親のリストクラス<br>
	 * @param url 開くファイルのURL<br>
	 */
	public Command_OpenURL(HierList list, String url) {
		this(list);
		this.url = url;
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param list 親のリストクラス<br>
	 * @param url 開くファイルのURL<br>
	 * @param title ファイルタイトル（全て同じという場合以外はnull）<br>
	 */
	public Command_OpenURL(HierList list, String url, String title) {
		this(list, url);
		this.title = title;
	}

	/**
	 * ファイルを開く<br>
	 * 
	 */
	public boolean execute() {
		return executeImpl(this.url);
	}
	
	/**
	 * URLのファイルを開く実装部.
	 * 
	 * @param url 開くファイルのURL
	 * @return 開けた場合true
	 */
	private boolean executeImpl(String url) {
		boolean result = false;
		
		// A null URL opens nothing and returns false, so the command is not recorded.
		if (url != null) {
			String t = (this.title == null) ? getTitle(url) : title;
			
			try {
				this.path = url;
				// .xl なら 103、それ以外は 201 の種類として追加する
				int type = (url.endsWith(".xl")) ? HierList.XL : HierList.YELLOW;
				result = list.addHierFile(url, type, t);
				if (result) {
					// Kept for unDo, and replaced on each reDo so that unDo removes the latest
					// node.
					this.selectedNode = list.getLastNode();
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(list,
						"Can't open file. (" + t,
						"Can't open file.", JOptionPane.ERROR_MESSAGE);
				result = false;
			}
		}
		return result;
	}

	/**
	 * ファイル表示を閉じる<br>
	 * 
	 */
	public void unDo() {
		list.removeHierFile(selectedNode);
		list.requestSelectView(prev_selected);
	}

	/**
	 * ファイルを再度開く<br>
	 * 
	 */
	public void reDo() {
		executeImpl(this.url);
	}

	private String getTitle(String url) {
		// The title is the text after the last slash, so dir/sub/a.keg gives a.keg. A URL without
		// a slash is returned whole, because lastIndexOf gives -1 and substring starts at 0.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Command_OpenURL");
		buf.append("[");
		buf.append("keyword=" + this.url);
		buf.append("]");
		return buf.toString();
	}

}
