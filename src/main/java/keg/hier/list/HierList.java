/*
 * Manages the list of hierarchy files shown as a tree-rendered table, and drives the HierTreeTable
 * view beside it. Selecting an item calls requestSelectView, which starts a worker thread that
 * runs selectViewImpl on the event dispatch thread. That method reads the item's content if needed
 * and builds a model: an XLModel for JOIN or ".xl" items, otherwise a HierTreeTableModel. The
 * model is stored in one of two Hashtables under the node's hash-code string and then shown. Items
 * are added through a lazily created HierFileReader, and removed with their models and possibly
 * their local copies. The renderer's isNoActionMode flag stops selection changes from loading
 * views while the list is being changed.
 */
package keg.hier.list;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import keg.hier.KegHier;
import keg.hier.controller.KegHierFrame;
import keg.hier.controller.command.CommandMgrs;
import keg.hier.controller.command.Command_CloseFile;
import keg.hier.controller.command.Command_OpenURL;
import keg.hier.controller.command.Command_SelectHierListItem;
import keg.hier.controller.command.ICommand;
import keg.hier.controller.dnd.DragGestureListener_HierList;
import keg.hier.controller.dnd.DropTargetListener_HierList;
import keg.hier.list.model.HierListModel;
import keg.hier.list.model.HierListNode;
import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.JoinHierFileListner;
import keg.hier.treetable.OpenHierFileListner;
import keg.hier.treetable.SearchEventlListener;
import keg.hier.treetable.model.FindAPI;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.XLModel;
import keg.hier.util.BrowserOpener;
import keg.hier.util.PropertiesManager;
import keg.hier.util.TagParser;

/**
 * This class is the control class of the hier list of the list part.
 */
public class HierList extends JTable implements TableModelListener,
		SearchEventlListener, OpenHierFileListner, JoinHierFileListner,
		MouseListener, ActionListener {

	/**
	 * Item-type codes stored on HierListNode through getType/setType. In this class, JOIN marks an
	 * xl file attached under a base item, and XL marks a standalone ".xl" file.
	 */
	public static final int KEGG = 101;
	public static final int iKeg = 102;
	public static final int XL = 103;
	public static final int JOIN = 104;

	/**
	 * YELLOW is the type addHierFile(File, ...) gives to files not ending in ".xl". It is the only
	 * type canJoin and getCanJoinBaseFilename accept as a join base.
	 */
	public static final int YELLOW = 201;
	public static final int GREEN = 202;
	public static final int RED = 203;
	public static final int BLUE = 204;

	/** KEGGサーバーへのURL */
	public static final String KEY_OF_HIERFILES_KEGG = "http://__BIO_HIER_FILES_SERVER_KEGG__/";
	/** ドキュメントフォルダのパス */
	public static final String KEY_OF_HIERFILES_FILE = "file://__BIO_HIER_FILES_DIRECTORY__/";
	/** 各種キーグのデータを取得するCGIのパスと引数 */
	public static final String GET_RESOURCE_CGI_PATH_AND_ARGUMENTS = "/kegg/brite/";
	/** カタログを取得するCGIのパスと引数 */
	public static final String GET_PATHTABLE_CGI_PATH_AND_ARGUMENTS = "/kegg-bin/open_catalog?-p";

	/** 背景色 */
	private static final Color BGCOLOR = new Color(231, 237, 246);

	/** アプリケーション本体 */
	private KegHier hier;
	/** コントロール部 */
	private KegHierFrame frame;
	/** リスト部のjComponentに入れる部品 */
	private JPanel centerPanel;
	/** 左側のリストと右側の表の分割ペイン */
	private JSplitPane splitP;
	/** リスト部*/
	private HierList_TCR_TreePart treeRenderer;
	/** リストのデータ */
	private HierListModel treeModel;
	/** 木表部品 */
	private HierTreeTable htt;
	/** モデルデータセット */
	private Hashtable treetableModel_ht = new Hashtable();
	/**
	 * Holds the XLModel for JOIN and ".xl" items; treetableModel_ht holds the HierTreeTableModel
	 * for all other items. A key lands in only one of the two maps, picked by the same
	 * JOIN-or-".xl" test in setDataModel, selectViewImpl_PostAction and removeHierFile.
	 */
	private Hashtable tableModel_ht = new Hashtable();
	/** 木データの設定 */
	private HierFileReader reader;
	/** データモデル初期化のスレッド */
	private Thread thread;
	/** ポップアップメニュー */
	private JPopupMenu popup;
	/** マージメジャーアイテム */
	private JMenuItem joinMI;
	/** マージ対象ファイルリストコンボボックス */
	private JComboBox filesComboB;
	/** 内部マージラジオボタン */
	private JRadioButton innerB;
	/** マージ実行ボタン */
	private JButton join_okB;
	/** 外部マージラジオボタン */
	private JRadioButton outerB;
	/** 閉じるメジャーアイテム */
	private JMenuItem removeMI;
	/** 情報メジャーアイテム */
	private JMenuItem infoMI;

	/**
	 * The table's model is taken from the renderer, so the renderer must be built before setModel,
	 * and the column width cap works only after setModel has created the columns.
	 */
	public HierList(KegHier hier, KegHierFrame frame) {
		this.hier = hier;
		this.frame = frame;
		setBackground(BGCOLOR);

		/** List-見出し-ライン*/
		centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.setBackground(Color.white);

		/** XML＿木表モジュール */
		htt = new HierTreeTable();
		// Registering here routes search messages and open-file requests from the tree table back
		// into this list.
		htt.addSearchEventlListener(this);
		htt.addOpenFileListenerlListener(this);
		centerPanel.add(htt, BorderLayout.CENTER);

		/** Tree-データ-モデル*/
		treeRenderer = new HierList_TCR_TreePart(frame, this);
		// Sharing one model keeps each table row paired with the tree row the renderer paints in
		// it.
		treeModel = (HierListModel) treeRenderer.getModel();
		treeRenderer.setRowHeight(getRowHeight());

		/** List */
		setIntercellSpacing(new Dimension(0, 0));
		// Column values of type HierListNode are painted by the tree renderer, and String values
		// by the plain string renderer.
		setDefaultRenderer(HierListNode.class, treeRenderer);
		setDefaultRenderer(String.class, new HierList_StringPart_CellRenderer());
		setModel(treeModel);
		// Copy and paste are turned off. Dragging still works through the gesture recognizer
		// registered next, which offers only the copy action.
		setTransferHandler(null); // コピー＆貼り付けの無効化
		setDragEnabled(true);
		new DragSource().createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_COPY, new DragGestureListener_HierList());
		setShowGrid(false);
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		setTableHeader(null);
		// Column 1 is capped at 12 pixels, so nearly all the width goes to the tree column under
		// AUTO_RESIZE_ALL_COLUMNS.
		getColumnModel().getColumn(1).setMaxWidth(12);
		// Rows grow by three pixels, and the renderer's row height is set again to match. Without
		// that, tree rows would drift out of line with table rows.
		setRowHeight(getRowHeight() + 3);
		treeRenderer.setRowHeight(getRowHeight());
	}

	/** 編集不可にする。 */
	public boolean isCellEditable(int row, int column) {
		// Every cell is read-only, so clicks only select rows.
		return false;
	}

	/** 部品のメインパネルの取得 */
	public Component getCenterPanel() {
		return centerPanel;
	}

	/** スプリットペインをセットする。 */
	public void setSplitPane(JSplitPane splitP) {
		// Must be called once the table sits inside a scroll pane, because the parent is cast to
		// JViewport. The divider stored here is read in selectViewImpl_PostAction, so it must be
		// set before any view is selected.
		this.splitP = splitP;
		// The drop target and background are placed on the viewport, not on the table itself.
		JViewport v = (JViewport) getParent();
		v.setBackground(BGCOLOR);
		v.setDropTarget(new DropTarget(this,
				new DropTargetListener_HierList(this)));
	}

	// ----------------------------------------------------
	// 操作パート
	// ----------------------------------------------------
	/** クリップボードのデータを編集して反映するのに用いる。例えば編集後の木表のデータ */
	public void addHierLines(String data) {
		// Content added this way is listed under the title "MEMO".
		addHierLines(data, "MEMO");
	}

	/** 指定タイトルでデータをリストに追加し、選択する。 */
	public void addHierLines(String data, String title) {
		/** リストに格納 */
		DefaultMutableTreeNode node = treeModel.addHierLines(title);
		((HierListNode) node.getUserObject()).setData(data);
		requestSelectView(node);
	}

	/** テーブルモデルの設定。（Hash使用） */
	private void put_TableModel(XLModel model, String key) {
		tableModel_ht.put(key, model);
	}

	/** テーブルモデルの取得。（Hash使用） */
	private XLModel get_TableModel(String key) {
		return ((XLModel) tableModel_ht.get(key));
	}

	/** 木表テーブルモデルの設定。（Hash使用） */
	private void put_TreeTableModel(FindAPI model, String key) {
		// Only HierTreeTableModel instances should be put here, since get_TreeTableModel casts
		// what it reads back to that type.
		treetableModel_ht.put(key, model);
	}

	/** 木表テーブルモデルの取得。（Hash使用） */
	private HierTreeTableModel get_TreeTableModel(String key) {
		// Hashtable.get throws on a null key, so a node with no stored key yields null here
		// instead.
		if (key == null) {
			return null;
		} else {
			return ((HierTreeTableModel) treetableModel_ht.get(key));
		}
	}

	/** 木表テーブルモデルの削除。（Hash使用） */
	public boolean removeHierTreeTableModel(String key) {
		// True only when a model was actually stored under the key.
		return treetableModel_ht.remove(key) == null ? false : true;
	}

	/** テーブルモデルの削除。（Hash使用） */
	public boolean removeTableModel(String key) {
		return tableModel_ht.remove(key) == null ? false : true;
	}

	/** 直近に追加したモデルを選択する。 */
	public void requestSelectViewOfLastAddedNode() {
		// reader is created only by addHierFile or addHierFileByURL, so one of them must have run
		// first.
		requestSelectView(reader.getLastNode());
	}

	/** 指定の行を選択する。 */
	public boolean requestSelectView(int index) {
		DefaultMutableTreeNode node = null;
		// A row with no tree path leaves node null. The overload then falls back to the first
		// top-level item, or clears the view when the list is empty.
		TreePath path = treeRenderer.getPathForRow(index);
		if (path != null && path.getPathCount() > 0) {
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
		}

		return requestSelectView(node);
	}

	/**
	 * 例えばURLを使って取り込んだファイルを、削除する。
	 */
	public boolean removeHierFile(DefaultMutableTreeNode node) {
		// Removes one item: detaches a JOIN column from its parent, drops the list entry and moves
		// the selection. It may delete the local file, then releases the model and reports whether
		// a model was found.
		if (node == null)
			return false; // 選択ファイルがnullの場合

		HierListNode listNode = (HierListNode) node.getUserObject();

		// KEGGサーバーのファイルはドキュメントフォルダ内のパスに変換する
		String path = listNode.getPath();
		// A path under the KEY_OF_HIERFILES_KEGG prefix is mapped to the document folder, so the
		// copy saved there can be found. For example, prefix + "x.keg" becomes "file:" +
		// DocumentFolder + "/x.keg".
		if (path.startsWith(KEY_OF_HIERFILES_KEGG)) {
			String docPath = PropertiesManager.getProperties("DocumentFolder");
			path = "file:" + docPath + "/"
					+ path.substring(KEY_OF_HIERFILES_KEGG.length());
		}

		// listNode.getType()==JOIN
		if (listNode.getType() == JOIN) {
			// The join column's index is the node's position under its parent. It must be read
			// before removeListItem detaches the node.
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			if (parent==null)
				return false;

			HierTreeTableModel thxml = get_TreeTableModel((String) ((HierListNode)parent.getUserObject()).getUserData());
			if (thxml != null)
				thxml.removeJoinColumn(parent.getIndex(node));
			
		}
		
		

		// アイテムの削除
		int lastActionRow = treeRenderer.getRowForPath(new TreePath(node
				.getPath()));
		start_NoActionMode(); // the table, told of the removal, must not load the row below
		// The returned key names the model to free at the end.
		String key = treeModel.removeListItem(node);
		stop_NoActionMode();
		repaint();
		requestSelectView(lastActionRow < 1 ? 0 : lastActionRow - 1);
		treeRenderer.storeList();

		// properties.ITEMLISTに無く、ドキュメントフォルダ内にあるファイルは削除する。
		if (PropertiesManager.getProperties("ITEMLIST").indexOf(path) == -1
				&& path.startsWith("file:"
						+ PropertiesManager.getProperties("DocumentFolder"))) {
			removeEntityFile(path);
		}

		// メモリーによるモデルの削除
		return listNode.getType() == JOIN || listNode.getPath().endsWith(".xl") ? 
				removeTableModel(key) : removeHierTreeTableModel(key);
	}

	/**
	 * ファイルを消す。
	 * 
	 * @param path
	 * @return
	 */
	private boolean removeEntityFile(String path) {
		// "file:/tmp/a.keg" becomes "/tmp/a.keg". File.delete returns false when nothing was
		// deleted.
		if (path.startsWith("file:"))
			path = path.substring("file:".length());

		return new File(path).delete();
	}

	/**
	 * 全ての対応付きファイルをリストから削除し、メモリーモデルも解放する。
	 */
	public boolean removeAllHierFiles() {
		// Both selections are cleared before the items go, so no selection still points at a
		// removed row.
		clearSelection();
		treeRenderer.clearSelection();
		repaint();

		String[] keys = treeModel.removeAllListItems();

		boolean isSuccess = true;
		for (int i = 0; i < keys.length; i++) {
			// Each key is tried in both maps. The non-short-circuit | makes both removals run, and
			// isSuccess turns false for any key found in neither map.
			isSuccess = removeHierTreeTableModel(keys[i]) | removeTableModel(keys[i]) ? isSuccess : false;
		}

		// Row -1 has no path. With the list now empty, requestSelectView clears the view.
		requestSelectView(-1);
		return isSuccess;
	}

	/** 現在自分が選択しているモデルビューを取得する。 */
	public FindAPI getSelectedView() {
		// A row must be selected. Items of type JOIN or ".xl" return null, because their key lives
		// in tableModel_ht.
		HierListNode node = (HierListNode) getSelectedData().getUserObject();
		return get_TreeTableModel((String) node.getUserData());
	}

	/** 現在自分が選択しているデータ要素を取得する。 */
	public DefaultMutableTreeNode getSelectedData() {
		return treeRenderer.getSelectedData();
	}

	/** 指定されたモデル選択を要求する。 */
	public boolean requestSelectView(DefaultMutableTreeNode node) {
		// With no node given, the first top-level item is used if there is one.
		if (node == null) {
			// nullの場合はツリーに一つキーがある場合はそれを初期選択する。
			HierListModel model = (HierListModel) getModel();
			if (model.getChildCount(model.getRoot()) > 0) {
				node = (DefaultMutableTreeNode) model.getChild(model.getRoot(),
						0);
			}
		}

		if (node == null) {
			// ロード対象がない場合は保管してある項目を削除する。
			clear();
			return false;
		}

		final DefaultMutableTreeNode n_final = node;
		// Only one load runs at a time. A request made while the previous thread is alive is
		// dropped and returns false.
		if (thread != null && thread.isAlive())
			return false;
		thread = new Thread() {
			public void run() {
				// The view is built on the event dispatch thread, as Swing requires; this worker
				// thread only waits for it.
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							selectViewImpl(n_final);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		// True means the load was started, not that it finished.
		return true;
	}

	/**
	 * 保管してある項目をクリアする。
	 */
	private void clear() {
		// Empties the view, blanks the frame title and lets the frame refresh its state.
		htt.clear();
		frame.setTitle("");
		frame.checkState();
	}

	/** 選択されたデータを元にビューを生成して表示する。 */
	public void selectViewImpl(DefaultMutableTreeNode node) {

		HierListNode listNode = (HierListNode) node.getUserObject();

		// A node with no model key, or one marked disabled after a failure, is read (if it has no
		// data yet) and its model is built.
		if (listNode.getUserData() == null || !listNode.isEnabled()) {
			/** ロード実行。リスト要素からリストファイルのURL取得 */
			requiredReadeingHierFile(node);
			setDataModel(listNode, listNode.getData(null));
		}
		// No model could be built (no key was stored), so there is nothing to show.
		if (listNode.getUserData() == null) {
			clear();
			return;
		}

		HierTreeTableModel thxml = get_TreeTableModel((String) listNode
				.getUserData());
		// Recorded join nodes are attached as columns when the model reports onlyTree. This
		// restores the columns after a model has been rebuilt.
		if (listNode.hasJoinNode() && thxml.onlyTree()) {
			Iterator it = listNode.iteratorOfJoinNode();
			while (it.hasNext()) {
				DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) it
						.next();
				join_XLFile(node, node2);
			}
		}

		// After the model is built, the view is switched to it and the selection and settings are
		// saved.
		selectViewImpl_PostAction(node);
		
		frame.checkState();
	}

	private void selectViewImpl_PostAction(DefaultMutableTreeNode node) {
		HierListNode listNode = (HierListNode) node.getUserObject();
		// The divider position is taken before the view is swapped and restored afterwards, so
		// changing the model does not leave the divider elsewhere.
		int position = splitP.getLastDividerLocation();

		setSearchMessage("");
		// The view stays hidden while its model is replaced, and is shown again once the keyword
		// and base code are set.
		htt.setVisible(false);
		if (listNode.getTitle() != null)
			frame.setTitle(listNode.getTitle());

		String key = (String) listNode.getUserData();
		// Table items clear the search keyword. Tree-table items restore the keyword the view
		// keeps.
		if (listNode.getType() == HierList.JOIN || listNode.getPath().endsWith(".xl")) {
			XLModel xlModel = get_TableModel(key);
			htt.setTableModel(xlModel);
			frame.setSearchKeyword("");
		} else {
			HierTreeTableModel treeModel = get_TreeTableModel(key);
			htt.setTreeTableModel(treeModel , frame.isClearViewMode());
			frame.setSearchKeyword(htt.getSearchKeyword());
		}
		updateTargetBaseCode();

		htt.setVisible(true);
		splitP.setDividerLocation(position);
		// The list row is reselected to match the node just shown, then the list and properties
		// are saved.
		setSelectionPath(new TreePath(node.getPath()));
		treeRenderer.storeList();
		PropertiesManager.storeProperties(true);
	}

	/** リソースデータを取得する。 */
	private void requiredReadeingHierFile(DefaultMutableTreeNode node) {
		HierListNode listNode = (HierListNode) node.getUserObject();
		String data = listNode.getData(null);
		// Content is fetched only when the node holds no data. The fetched lines are passed to
		// getData, and its result becomes the content.
		if (data.length() == 0) {
			try {
				data = listNode.getData(HierFileReader.getLines(listNode.getURL(), listNode.getTitle(), frame));
			} catch (IOException ioExc) {
				// A failed read marks the node disabled and leaves data empty; the callers still
				// go on to setDataModel.
				listNode.setEnabled(false);
			}

			// Content read from an http source of type YELLOW or JOIN is copied into the document
			// folder as UTF-8. The node path is then changed to that local file URL, so later
			// loads read from disk. A failed read is not copied.
			if (listNode.isEnabled() && isNeedSave(listNode.getPath(), listNode.getType())) {
				String documentFolder = PropertiesManager
						.getProperties("DocumentFolder");
				// The copy is named DocumentFolder + "/" + the node's file name.
				String newPath = documentFolder + '/';
				String newFullPath = newPath + listNode.getFilename();
				File file = new File(newFullPath);

				try (OutputStreamWriter w = new OutputStreamWriter(
							new FileOutputStream(file), "UTF-8")) {
					w.write(data, 0, data.length());
					w.close();
					listNode.setPath(file.toURL().toExternalForm());
				} catch (IOException e) {
					e.printStackTrace();
					// If the write fails, the node's path stays at its http source.
					return;
				}
			}
		}
	}

	/**
	 * 選択されたデータからデータモデルを生成し、キーを付けて登録する。
	 * xlファイルならテーブルモデル、それ以外は木表モデルとする。
	 */
	private void setDataModel(HierListNode listNode, String data) {
		// データモデルのHashTableへの登録
		String key = String.valueOf(listNode.hashCode());
		try {
			if (listNode.getType() == HierList.JOIN || listNode.getPath().endsWith(".xl")) {
				// The table model reads from the node's path rather than from data. The node's
				// path, content and title are then replaced with the model's values.
				XLModel wiseTable = XLModel.create(listNode.getPath(), frame);
				put_TableModel(wiseTable, key);
				listNode.setPath(wiseTable.getPath());
				listNode.setData(wiseTable.getContent());
				listNode.setTitle(wiseTable.getTitle());
			} else {
				HierTreeTableModel hierTreeTableModel = HierTreeTableModel
						.createTreeTableModel(listNode.getTitle(), data);
				listNode.setTitle(hierTreeTableModel.getName());
				put_TreeTableModel(hierTreeTableModel, key);
			}
			// The key is stored only after a model was registered. The raw text is then dropped
			// from the node.
			listNode.setUserData(key);
			// 元データをノードから削除
			listNode.clearData();
		} catch (OutOfMemoryError err) {
			// On running out of memory the user is told and asked whether to reset the file list.
			// Yes disables the config file and exits with status 1; No quits through the
			// application.
			JOptionPane.showMessageDialog(frame,
					"Out of memory occur.\nthis application quit now.");
			int ret = JOptionPane.showConfirmDialog(this,
					"Clear the configuration(Reset the file list)?", "Confirm",
					JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.YES_OPTION) {
				PropertiesManager.disallowConfigFile();
				System.exit(1);
			} else {
				// アプリケーションの終了
				hier.quit();
			}
		} catch (IOException ioExc) {
			ioExc.printStackTrace();
			// No key is stored; the node is marked as failed, as after a failed read.
			listNode.setEnabled(false);
		}
	}

	/**
	 * The document folder is created only for items that will be saved locally. mkdir makes just
	 * the last directory, so a missing parent returns false and the add is abandoned.
	 */
	private boolean createDocumentFolder(String newPath, int kegType) {
		if (isNeedSave(newPath, kegType)) {
			String documentFolder = PropertiesManager
					.getProperties("DocumentFolder");

			File file = new File(documentFolder);
			if (!file.exists() && !file.mkdir())
				return false;
		}
		return true;
	}

	private boolean isNeedSave(String path, int listItemType) {
		boolean isFile = (listItemType == YELLOW)
				|| (listItemType == JOIN);
		boolean isHttp = ((path != null) && path.startsWith("http"));
		if (isFile && isHttp)
			return true;
		else
			return false;
	}

	/** 選択中のデータがあれば、ブラウザの対象ベースコードを更新する。 */
	public void updateTargetBaseCode() {
		// Nothing happens unless a row is selected and carries a HierListNode. Otherwise the
		// browser's base code is taken from the frame's saved resource server.
		DefaultMutableTreeNode dataNode = getSelectedData();
		if (dataNode == null)
			return;
		HierListNode listNode = (HierListNode) dataNode.getUserObject();
		if (listNode == null)
			return;

		BrowserOpener.setTargetBaseCode(frame.getSavedResourceServer());
	}

	/** 指定パスの行を選択する。 */
	private void setSelectionPath(TreePath _path) {
		// getRowForPath gives -1 for a path that is not shown, and JTable rejects that interval
		// with IllegalArgumentException. In that case both selections are cleared.
		int row = treeRenderer.getRowForPath(_path);

		try {
			setRowSelectionInterval(row, row);
		} catch (IllegalArgumentException e) {
			clearSelection();
			treeRenderer.clearSelection();
		}
	}

	public void setSearchMessage(String message) {
		frame.setSearchMessage(message);
	}

	public void setSearchKeyword(String keyword) {
		frame.setSearchKeyword(keyword);
	}

	/** URLに対応するノードがあるかチェックする。有ればノードを、無ければnullを返す。 */
	public DefaultMutableTreeNode contain(URL url) {
		return treeRenderer.contain(url);
	}

	/** 初期化ファイルの登録 */
	public boolean addHierFilesFileAtInit(String path, int kegType, String title) {
		// The given path is appended to KEY_OF_HIERFILES_KEGG and added without a duplicate check
		// or selection.
		return addHierFileByURL(KEY_OF_HIERFILES_KEGG + path, kegType, title);
	}

	/**
	 * このリストにファイルを追加する。
	 */
	public boolean addHierFile(File file, String title, boolean withView) {
		// The type comes from the extension: ".xl" gives XL, anything else gives YELLOW.
		int type = file.getName().endsWith(".xl") ? XL : YELLOW ;
		return addHierFile(pathstring2urlstring(file.getAbsolutePath()), type, title);
	}

	private static String pathstring2urlstring(String str) {
		// "/tmp/a.keg" becomes "file:/tmp/a.keg", a path without a leading slash gains one first,
		// and a string already starting with "file:" is returned unchanged.
		if (str == null)
			return null;
		
		String ret = new String(str);
		if(!ret.startsWith("file:")){
			if (!ret.startsWith("/"))
				ret = '/' + ret;
			ret = "file:" + ret;
		}
		return ret;
	}

	public boolean addHierFile(File file, String title) {
		return addHierFile(file, title, false);
	}

	/** このリストにファイルを追加する。 */
	public boolean addHierFile(String path, int kegType, String title) {
		return addHierFile(null, path, kegType, title);
	}

	public boolean addHierFile(DefaultMutableTreeNode selectNode, String path, int kegType, String title) {
		// A URL already in the list gets an error dialog and returns false. Otherwise the reader
		// is created if needed, the document folder is ensured, the item is added, and on success
		// the new node is selected.
		boolean isloaded = false;
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		DefaultMutableTreeNode node = contain(url);

		if (node != null) {
			JOptionPane.showMessageDialog(this, "It has already been open. ("
					+ title, "It has already been open.",
					JOptionPane.ERROR_MESSAGE);
		} else {
			if (reader == null)
				reader = new HierFileReader(frame, this);

			// A document folder that cannot be created stops the add before anything is listed.
			if (!createDocumentFolder(url.toExternalForm(), kegType))
				return isloaded;

			if ((isloaded = reader.addHierListItem(selectNode, url, kegType, title, true)) == true)
				requestSelectView(reader.getLastNode());
		}
		return isloaded;
	}

	/**
	 * Used for startup entries. There is no duplicate check, folder creation or selection, and
	 * reader is given false where addHierFile passes true.
	 */
	public boolean addHierFileByURL(String path, int kegType, String title) {
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (reader == null)
			reader = new HierFileReader(frame, this);

		return reader.addHierListItem(null, url, kegType, title, false);
	}

	/** コマンド作成 */
	ICommand select(DefaultMutableTreeNode prev,
			DefaultMutableTreeNode node) {
		// The selection change is wrapped as a command, so it can go through the command manager.
		return new Command_SelectHierListItem(this, prev, node);
	}

	/**
	 * 指定のファイルをKEGGサーバーのURLとして開くコマンドを実行し、リストを保存する。
	 */
	public void openHierFile(String path) {
		// The open runs through this root pane's command manager, then the list and selection are
		// saved.
		ICommand cmd = getCommand_OpenHierFilesURL(path, null);
		CommandMgrs.get(getRootPane()).getCmdMgr().executeCmd(cmd);
		store();
	}

	/** xlファイルをリストに追加して結合する。 */
	public void addAndJoin_XLFile(DefaultMutableTreeNode selectNode, String path) throws IOException {
		// The xl file is first listed under selectNode as a JOIN item, then joined to it.
		join_XLFile(selectNode, add_JoinedXLFile(selectNode, path, null));
	}

	/**
	 * 
	 * @param parent
	 *            木構造に設定される親ノード
	 * @param path
	 * @param title
	 *            null可。その場合はパスのファイル名が使われる。
	 * @throws IOException
	 */
	public DefaultMutableTreeNode add_JoinedXLFile(DefaultMutableTreeNode parent, String path, String title) throws IOException {
		// A null parent falls back to the reader's last added node, so reader must already exist.
		if (parent == null)
			parent = reader.getLastNode();
		
		// タイトルが指定されていない場合、ファイル名をタイトルにする。拡張子が.xlなら除去する。
		if (title == null || title.length() == 0) {
			// "file:/data/b.xl" yields getFile "/data/b.xl", which becomes "/data/b". A plain
			// "b.xl" becomes "b".
			if (path.startsWith("file:/") || path.startsWith("http:/")) {
				title = new URL(path).getFile();
			}else {
				title = path;
			}
			if (title.endsWith(".xl"))
				title = title.substring(0, title.length()-".xl".length());
		}

		// Marking the child JOIN makes setDataModel build an XLModel for it and store it in
		// tableModel_ht.
		DefaultMutableTreeNode node = treeModel.addListItem(parent, path, title);
		((HierListNode) node.getUserObject()).setType(HierList.JOIN);

		return node;
	}

	/**
	 * 選択されたxlファイルをマージ対象として選択されたkegノードに対応付ける。
	 */
	public void join_XLFile(DefaultMutableTreeNode baseNode, DefaultMutableTreeNode joinNode) {
		// The base node may not be loaded yet; its model is then built first, so join_XLFileImpl
		// always finds a HierTreeTableModel for the base.
		HierListNode listNode = (HierListNode) baseNode.getUserObject();
		// If the parent keg node is not loaded yet, it is loaded and all its recorded join nodes
		// are attached. joinNode is not used on that branch.
		if (listNode.getUserData() == null) {
			// ロード実行。リスト要素からリストファイルのURL取得
			requiredReadeingHierFile(baseNode);
			setDataModel(listNode, listNode.getData(null));

			HierTreeTableModel thxml = get_TreeTableModel((String) listNode .getUserData());
			if (listNode.hasJoinNode() && thxml.onlyTree()) {
				Iterator it = listNode.iteratorOfJoinNode();
				while (it.hasNext()) {
					DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) it.next();
					join_XLFile(baseNode, node2);
				}
			}
		} else {
			// With the base already loaded, only the given join node is added.
			join_XLFileImpl(baseNode, joinNode);
		}
	}

	/** xlファイルのモデルを親ノードの木表モデルに列として加える。 */
	public void join_XLFileImpl(DefaultMutableTreeNode baseNode, DefaultMutableTreeNode joinNode) {
		// The join node's model is built on demand, and the join silently stops if that fails. The
		// base node's key must name a HierTreeTableModel, which receives the column.
		HierListNode listNode = (HierListNode) joinNode.getUserObject();
		if (listNode.getUserData() == null)
			setDataModel(listNode, listNode.getData(null));
		if (listNode.getUserData() == null)
			return;
		XLModel model = get_TableModel((String) listNode.getUserData());
		listNode.setTitle(model.getTitle());

		HierTreeTableModel xml = get_TreeTableModel((String) ((HierListNode) baseNode.getUserObject()).getUserData());
		xml.addJoinColumn(model);
	}

	/**
	 *  open_catalogを介さない場合
	 */
	public ICommand getCommand_OpenHierFilesFile(String fileName, String title) {
		// Builds the command without running it; the file name is appended to
		// KEY_OF_HIERFILES_FILE.
		String url = KEY_OF_HIERFILES_FILE + fileName;
		ICommand cmd = new Command_OpenURL(this, url, title);
		return cmd;
	}

	/**
	 *  open_catalogを介する場合
	 */
	public ICommand getCommand_OpenHierFilesURL(String query, String title) {
		// HTML tags are stripped from the query before it is appended to KEY_OF_HIERFILES_KEGG.
		String q = TagParser.stripHTMLTag(query);
		String uri = KEY_OF_HIERFILES_KEGG + q;
		ICommand cmd = new Command_OpenURL(this, uri, title);
		return cmd;
	}

	/** リストデータとリストの選択情報をストアする。 */
	public void store() {
		treeRenderer.storeList();
		treeRenderer.storeSelectedItem();
	}

	/** 操作メジャーアイテムのsetEnableを制御する。 */
	public boolean canClose() {
		// Closing is offered only for YELLOW, JOIN and XL items, and never with no selection.
		if (getSelectedData() == null)
			return false;
		HierListNode node = (HierListNode) getSelectedData().getUserObject();
		return node.getType() == HierList.YELLOW || node.getType() == HierList.JOIN || node.getType() == HierList.XL;
	}

	public HierListModel getTreeModel() {
		return treeModel;
	}

	/**
	 * 以下は、各リスナの動作のデリゲート。
	 */

	/**
	 * リストの選択が変化した場合。
	 */
	public void valueChanged(ListSelectionEvent e) {
		// The superclass handles repainting first. Then, unless no-action mode is on, the lead row
		// from the selection model is mirrored into the tree renderer's selection.
		super.valueChanged(e);
		if (e.getSource() instanceof DefaultListSelectionModel) {
			if (treeRenderer != null && !treeRenderer.isNoActionMode) {
				int selectedRow = ((DefaultListSelectionModel) e.getSource())
						.getLeadSelectionIndex();
				selectRow(selectedRow);
			}
		}
	}

	/**
	 * 行を選択する。
	 * 
	 * @param row -
	 *            行番号
	 */
	private void selectRow(int row) {
		// The table is narrowed to that single row, and the renderer is given the same row's path,
		// keeping the two selections in step.
		getSelectionModel().setSelectionInterval(row, row);
		if (treeRenderer != null) {
			TreePath path = treeRenderer.getPathForRow(row);
			treeRenderer.getSelectionModel().setSelectionPath(path);
		}
	}

	/**
	 * フレームの取得
	 */
	public KegHierFrame getFrame() {
		return frame;
	}

	/** ファイルのパスと更新日の表示 */
	public void showSelectedNodeInfo() {
		HierListNode node = (HierListNode) getSelectedData().getUserObject();
		// The path is assumed to begin with "file:". A file that does not exist gives lastModified
		// 0, which is formatted as the epoch date.
		File file = new File(node.getPath().substring("file:".length()));
		String date = DateFormat.getInstance().format(
				new Date(file.lastModified()));
		String message = "<html><body>";
		message += "<b>File: </b>" + file.getAbsolutePath();
		message += "<br>";
		message += "<b>Date: </b>" + date;
		message += "</body></html>";
		JLabel label = new JLabel(message);
		JOptionPane.showMessageDialog(getFrame(), label, "Information",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/** キーのデータモデルのリロード */
	public void reloadSelectedView() {
		// The selected node's model is rebuilt, and each child's model is rebuilt and rejoined,
		// before the view is selected again.
		DefaultMutableTreeNode node = getSelectedData();
		resetDataModel(node);
		if (node.getChildCount() > 0) {
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode c = (DefaultMutableTreeNode) node
						.getChildAt(i);
				resetDataModel(c);
				join_XLFile(node, c);
			}
		}
		requestSelectView(node);
	}

	/** キーのデータモデルの初期化 */
	private void resetDataModel(DefaultMutableTreeNode node) {
		HierListNode listNode = (HierListNode) node.getUserObject();
		if (listNode == null)
			return;

		// Only the tree-table map is cleared here. For table items, setDataModel puts the new
		// XLModel under the same hash-code key, replacing the old one.
		removeHierTreeTableModel(String.valueOf(listNode.hashCode()));
		listNode.setUserData(null);

		// ロード実行。リスト要素からリストファイルのURL取得
		requiredReadeingHierFile(node);
		setDataModel(listNode, listNode.getData(null));
	}

	/**
	 * 木表部品を返す。
	 */
	public HierTreeTable getHierTreeTable() {
		return htt;
	}

	/**
	 * 
	 * 展開/収縮無しのモード設定
	 * @param expandAll */
	public void setExpandAllMode(boolean expandAll) {
		htt.setExpandAllMode(expandAll);
	}

	/** 
	 * マウスのプレスリスナ 
	 */
	public void mousePressed(MouseEvent e) {
		// The popup is checked only on press.
		maybeShowPopup(e);
	}

	/** 
	 * マウスのリリースリスナ 
	 */
	public void mouseReleased(MouseEvent e) {
	}

	/** 
	 * マウスのクリックリスナ 
	 */
	public void mouseClicked(MouseEvent e) {

	}

	/** 
	 * マウスのエンターリスナ 
	 */
	public void mouseEntered(MouseEvent e) {

	}

	/** 
	 * マウスのエキシットリスナ 
	 */
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * A row must be selected. The menu opens only for YELLOW and JOIN items, and the join entry is
	 * enabled only for YELLOW.
	 */
	private void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			HierListNode node = (HierListNode) getSelectedData()
					.getUserObject();
			if (node.getType() == YELLOW) {
				removeMI.setEnabled(true);
				infoMI.setEnabled(true);
				joinMI.setEnabled(true);
				popup.show(e.getComponent(), e.getX(), e.getY());
			} else if (node.getType() == JOIN) {
				removeMI.setEnabled(true);
				infoMI.setEnabled(true);
				joinMI.setEnabled(false);
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/** actionPerformed */
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();

		if (object.equals(join_okB)) {
			DefaultMutableTreeNode temp_plain = getSelectedData();
			String path = filesComboB.getSelectedItem().toString();

			boolean isInnerJoin = innerB.isSelected() ? true : false;
		} else if (object.equals(removeMI)) {
			// Closing goes through the command manager.
			ICommand cmd = new Command_CloseFile(this);
			CommandMgrs.get(getRootPane()).getCmdMgr().executeCmd(cmd);
		} else if (object.equals(infoMI)) {
			showSelectedNodeInfo();
		}
	}

	/**
	 * 
	 * 動作の起動を停止させる。
	 */
	public void start_NoActionMode() {
		// The flag is set before the selections are cleared, so valueChanged ignores the clearing.
		// Each call must be followed by stop_NoActionMode, or later selections never load views.
		treeRenderer.isNoActionMode = true;
		clearSelection();
		treeRenderer.clearSelection();
		treeRenderer.repaint();
	}

	/** 
	 * 動作の起動停止を解除する。
	 */
	public void stop_NoActionMode() {
		treeRenderer.isNoActionMode = false;
	}

	/** 
	 * 指定行のノードを返す。
	 */
	public DefaultMutableTreeNode getRowNode(int row) {
		// The row is resolved through the list model, not the renderer's tree paths.
		return (DefaultMutableTreeNode) getTreeModel().nodeForRow(row);
	}

	/**
	 * 
	 * 直近に追加したノードを返す。
	 * @return the lastNode
	 */
	public DefaultMutableTreeNode getLastNode() {
		// Null until a file has been added through the reader.
		return reader != null ? reader.getLastNode() : null;
	}

	/**
	 * 選択行がドラッグ可能か調べる。
	 */
	public boolean canDrag_SelectedRow() {
		// A row must be selected, since its user object is read; the result is true whenever that
		// succeeds.
		HierListNode homeObject = (HierListNode) getSelectedData()
				.getUserObject();
		return true;
	}

	/**
	 * マージボタンの有効性を決める。
	 */
	public boolean canJoin() {
		// Only a selected YELLOW item can serve as a join base.
		DefaultMutableTreeNode sNode = getSelectedData();
		HierListNode sHlnode;
		if (sNode != null) {
			sHlnode = (HierListNode) sNode.getUserObject();
			if (sHlnode == null)
				return false;

			if (sHlnode.getType() == HierList.YELLOW) {
				return true;
			}
		}
		return false;
	}

	/** マージの基準となるノードを返す。 */
	public DefaultMutableTreeNode getCanJoinBaseFilename() {
		// Uses the same test as canJoin but returns the node itself, or null.
		DefaultMutableTreeNode sNode = getSelectedData();
		HierListNode sHlnode;
		if (sNode != null) {
			sHlnode = (HierListNode) sNode.getUserObject();
			if (sHlnode == null)
				return null;

			if (sHlnode.getType() == HierList.YELLOW) {
				return sNode;
			}
		}
		return null;
	}

	/** 
	 * xlファイルを追加して指定ノードに結合する。
	 */
	public void joinHierFile(DefaultMutableTreeNode node, String path) throws IOException {
		// Callback from the tree table; it adds the xl file under the node and joins it.
		addAndJoin_XLFile(node, path);
	}
}
