/*
 * Serves one node tree both as a Swing tree model and as a table model whose rows are the linked
 * tree component's visible rows. Each add or remove changes the tree through the inherited insert
 * and remove calls, then tells table listeners the whole table changed. Each parent's HierListNode
 * also keeps its own list of child tree nodes, updated alongside the tree. Adding needs a non-null
 * tree, since every add scrolls it to the new node.
 */
package keg.hier.list.model;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import keg.hier.list.HierList_TCR_TreePart;

public class HierListModel extends DefaultTreeModel implements TableModel
{
	private HierList_TCR_TreePart tree;				//関連付けるtreeへの参照
	/**
	 * Two columns: column 0 holds the title and column 1 an access mark; both headers are empty.
	 */
	protected String[] cNames = { "", "" };		//列名
	/**
	 * This private list shadows the inherited listenerList, so table listeners stay apart from the
	 * tree listeners the superclass notifies.
	 */
	private EventListenerList listenerList = new EventListenerList();

	//コンストラクタ
	public HierListModel(HierList_TCR_TreePart tree)
	{
		// A static helper supplies the root because no instance state may be used before the super
		// constructor returns.
		super(createModel());
		this.tree=tree;
		this.addTreeModelListener(new MyTreeModelListener());
	}

	//特にすることもないのでroot登録したノードを返すだけ
	private static DefaultMutableTreeNode createModel()
	{
		HierListNode rootObj = new HierListNode();
		return new DefaultMutableTreeNode(rootObj);
	}

	//リスト追加
	public DefaultMutableTreeNode addListItem(String path,String title) {
		return addObject(null, new HierListNode(path,title));
	}
	public DefaultMutableTreeNode addListItem( DefaultMutableTreeNode parent,String path,String title) {
		return addObject(parent, new HierListNode(path,title));
	}
	
	//リストアイテム削除/リスト上から削除
	public String removeListItem(DefaultMutableTreeNode node) {
		HierListNode listNode = (HierListNode)node.getUserObject();
		//親のjoinNodereferenceから削除
		if (node.getParent() != null) {
			((HierListNode)((DefaultMutableTreeNode)node.getParent()).getUserObject()).removeJoinNode(node);
		}
		// The removed entry is reported as the decimal string of its HierListNode hashCode, taken
		// before the node leaves the tree.
		String ret = String.valueOf( listNode.hashCode() );
		removeNodeFromParent(node);
		fireTableChangedEvent(); 	//table にモデルの変更をしらせる
		return ret;
	}
	public String[] removeAllListItems() {
		ArrayList ret = new ArrayList();
		// Always takes child 0 until the root is empty, so indices never shift under the loop; for
		// three top-level items the result holds three strings in their former top-to-bottom
		// order.
		while ( this.getChildCount(this.getRoot()) > 0 ) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.getChild(this.getRoot(),0);
			ret.add(String.valueOf(((HierListNode)node.getUserObject()).hashCode()));
			((HierListNode)((DefaultMutableTreeNode)this.getRoot()).getUserObject()).removeJoinNode(node);
			this.removeNodeFromParent(node);
		}
		fireTableChangedEvent(); 	//table にモデルの変更をしらせる
		return (String[])ret.toArray(new String[ret.size()]);
	}
	
	//説明行読み込み/リスト追加
	public DefaultMutableTreeNode addHierLines(String value) {
		// Memo lines get a fixed path marker and the memo flag, which the renderer shows with the
		// note icon.
		HierListNode node = new HierListNode("__MEMO__",value);
		node.setMemo(true);
		return addObject(null, node);
	}
	
	//オブジェクト追加(現在選択されているノードのそのすぐ下)
	public DefaultMutableTreeNode addObject(Object child) {
		 DefaultMutableTreeNode parentNode = null;
		 // With no selection the new object goes under the root; otherwise it becomes the last
		 // child of the selected node.
		 TreePath parentPath = tree.getSelectionPath();
		 if (parentPath == null) {
			parentNode = (DefaultMutableTreeNode)this.getRoot();
		 } else {
			parentNode = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
		 }
		return addObject(parentNode,child, true);
	}
	//オブジェクト追加(2,文字列への変換可能)
	public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,Object child) {
		return addObject(parent,child,false);
	}
	
	//オブジェクト追加
	public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,Object child,boolean shouldBeVisible) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
		//親のjoinNodeにchildNodeを追加
		if (parent != null) ((HierListNode)parent.getUserObject()).addJoinNode(childNode);

		//親がnullなら無条件にroot下に置く
		if (parent == null) {
			// The join-list update above runs only for an explicit parent, so items put under the
			// root through a null parent do not enter the root's join list.
			parent = (DefaultMutableTreeNode)this.getRoot();
		}
		
		//nodeの登録!
		this.insertNodeInto(childNode,parent,parent.getChildCount());
	
		fireTableChangedEvent(); 	//table にモデルの変更をしらせる
		
		//自動展開(shouldBeVisibleに関わらず常に行う)
		tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		return childNode;
	}
	
	//行数指定
	public int getRowCount() { return tree.getRowCount(); }
	//列数取得
	public int getColumnCount() { return cNames.length; }
	//列名を取得
	public String getColumnName(int column) { return cNames[column]; }
	//列クラスを取得
	public Class getColumnClass(int column) { return column == 0 ? HierListNode.class : String.class; }
	//セル編集可？->編集不可
	public boolean isCellEditable(int row, int column) { return false; }
	//指定セルの値を取得->オブジェクトに問い合わせるよ
	//Object型で返してみる
	public Object getValueAt(int row, int columnIndex) {
		// Rows follow the tree's visible rows, so children of a collapsed node have no row, and a
		// row past the end yields null.
		Object node = nodeForRow(row);
		if (node == null) { return null; }
		return getValueAt(node,columnIndex);
	}
	private Object getValueAt(Object node,int column) {
		HierListNode listNode = (HierListNode)((DefaultMutableTreeNode)node).getUserObject();
		return listNode.getValueAt(column);
	}
	//指定行のノードを取得->tree経由で
	public Object nodeForRow(int row) {
		if (tree == null) { return null; }
		TreePath tPath = tree.getPathForRow(row);
		if (tPath == null) { return null; }
		return tPath.getLastPathComponent();
	}
	//セル値変更->なし
	public void setValueAt(Object aValue, int row, int columnIndex) {
	}
	//リスナ登録
	public void addTableModelListener(TableModelListener l) {
		listenerList.add(TableModelListener.class, l);
	}
	public void removeTableModelListener(TableModelListener l) {
		listenerList.remove(TableModelListener.class, l);
	}
	
	//イベントを知らせる(あるなら)
	protected void fireTableChangedEvent() {
		Object[] listeners = listenerList.getListenerList();
		// Each listener occupies two elements - the first is the listener class
		// and the second is the listener instance
		for (int i=listeners.length-2; i>=0; i-=2) {
			// A fresh event naming the whole model is built for each listener, so listeners learn
			// only that something changed, not which rows.
			if (listeners[i]==TableModelListener.class) {
				((TableModelListener)listeners[i+1]).tableChanged(new TableModelEvent(this));
			}
		}
	}
	
	//tree model listener class
	class MyTreeModelListener implements TreeModelListener 
	{		
		public void treeNodesChanged(TreeModelEvent e)
		{
			//ノード取得
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getTreePath().getLastPathComponent();
			try
			{
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(e.getChildIndices()[0]);
			} catch (NullPointerException exc) {
				//何もしない
			}
		}
		public void treeNodesInserted(TreeModelEvent e){}
		public void treeNodesRemoved(TreeModelEvent e){}
		public void treeStructureChanged(TreeModelEvent e){}
	}
	
}
