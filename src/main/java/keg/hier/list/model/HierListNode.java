/*
 * Holds what one list entry shows and loads: a title, a path, lazily taken text data, a kind
 * number, memo and enabled flags, and the tree nodes joined under it. The tree shows the title,
 * and the table reads the title and an enabled mark. Data is kept from the first getData call
 * until clearData drops it.
 */
package keg.hier.list.model;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public class HierListNode {
	private String title;
	private String data;
	private String path;
	private Object userData;
	private int type;
	private boolean isMemo = false;
	private boolean enabled = true;
	private URL url;
	
	//ノード用静的メンバ
	public static String __NOTFOUND__ = "Not Found";
	private static final String __ROOTKEY__ = "__ROOT__";
	
	//joinノード
	ArrayList children = new ArrayList();
	
	//rootノード用
	public HierListNode() {
		this(__ROOTKEY__,__ROOTKEY__);
	}
	public HierListNode(String path,String title) {
		this.path = path;
		setTitle(title);
		// A title-less entry with a file:/ path names itself: "file:/data/a.txt" drops "file:" to
		// give "/data/a.txt", and its file name "a.txt" becomes the title. The path is stored as
		// given, without the conversion setPath applies.
		if (getTitle()==null && path.startsWith("file:/")) {
			//パスの先頭の"file:"を除いたものからファイル名を得る
			File f = new File(path.substring("file:".length()));
			setTitle(f.getName());
		}
		
	}
	
	//setPath
	public void setPath(String path) {
		//http:/file:で始まらないパスはfile:形式に変換して保存しておく
		if (path != null && !path.startsWith("http:") && !path.startsWith("file:")) {
			path = pathstring2urlstring(path);
		}
		this.path = path;
	}
	public String getPath() { return path; } 
	
	private static String pathstring2urlstring(String path) {
		if (path == null) {
			return null;
		}
		String res = new String(path);
		if (!res.startsWith("file:")) {
			// "data/x.txt" first gains a leading slash and then the prefix, becoming
			// "file:/data/x.txt".
			if (!res.startsWith("/")) {
				res = "/" + res;
			}
			res = "file:" + res;
		}
		return res;
	}
	
	
	//すべてのものを文字列扱い
	//tree用の表示テキストを返す
	public String toString() {
		return getTitle();
	}
	//get(set) data(no loading)
	public String getData(String value) {
		//読み込み
		if (data == null && value != null) {
			// Only the first non-null value is stored; it marks the node live. A trimmed "Not
			// Found" disables the node and stores "" instead.
			//live!
			setEnabled(true);
			data = value;
			if(data == null || data.trim().equals(__NOTFOUND__)) {
				setEnabled(false);
				data = "";
			}
		}
		// Once a value is held, even the "" left by a Not Found result, later calls keep it and
		// ignore their argument until clearData sets it back to null.
		return data != null ? data : "";
	}
	public Object getUserData() { return userData; }
	public void setUserData(Object value) { this.userData = value; }
	//title
	public String getTitle() { return title; }
	public void setTitle(String value) { this.title = value; }
	//set data
	public void setData(String value) { this.data = value; }
	//set URL
	public void setURL(URL value) { this.url = value; }
	public URL getURL() { return url; }
	//set type
	public void setType(int value) { this.type = value; }
	public int getType() { return type; }
	//isMemo
	public boolean isMemo() { return this.isMemo; }
	public void setMemo(boolean value) { this.isMemo = value; }
	public boolean isEnabled() { return this.enabled; }
	public void setEnabled(boolean value) { this.enabled = value; }
	//clear data
	public void clearData() {
		this.data = null;
	}
	
	
	//for List表示
	public Object getValueAt(int columnIndex) {
		Object value = null;
		if (columnIndex == 0) {	//title(filter)
			value = getTitle();
		} else if (columnIndex == 1) {	//アクセスマーク
			value = isEnabled() ? "" : "!";
		}
		return value;
	}
	
	//ファイル名のみを得る
	public String getFilename() {
		//path:/から始まるファイル場合
		if (path != null) {
			// Cuts after whichever of the last '/' or '+' comes later: "file:/a/b+c.txt" gives
			// "c.txt"; with neither present both indices are 0 and the whole path is returned.
			return path.substring(path.lastIndexOf('/')+1 > path.lastIndexOf('+')+1 ? path.lastIndexOf('/')+1 : path.lastIndexOf('+')+1);
		} else {	//定義ノードやjoinノードなど...
			return title;
		}
	}
	
	//JoinNode
	public void addJoinNode(DefaultMutableTreeNode child) {
		this.children.add(child);
	}
	public boolean hasJoinNode() {
		return this.children.size() > 0;
	}
	public void removeJoinNode(DefaultMutableTreeNode child) {
		this.children.remove(child);
	}
	public Iterator iteratorOfJoinNode() {
		return this.children.iterator();
	}
}
