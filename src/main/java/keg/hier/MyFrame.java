/*
 * Builds one KegHier window: a hierarchical tree table in the centre, an undo/redo and keyword
 * search bar on top, and a hidden Add/Add child/Remove bar below that only shows in edit mode.
 * Each window registers its own CommandMgrs under its root pane. The undo and redo buttons and
 * keyword searches find that registration through the root pane. The frame listens to its own
 * window events so that it can move the single shared main menu bar onto whichever window is
 * active and report closing to KegHier. It also receives search text, search messages and
 * open-file requests from the tree table, and hands editing, search and undo/redo calls on to the
 * tree table or the command managers.
 */
package keg.hier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import keg.hier.controller.command.CommandMgr;
import keg.hier.controller.command.CommandMgrs;
import keg.hier.controller.command.Command_KeywordSearch;
import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.OpenHierFileListner;
import keg.hier.treetable.SearchEventlListener;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.util.PreferencesDialog;
import keg.hier.util.ResourceUtil;

/**
 *	階層構造を扱うKegHier共通のフレームです。
 *	
 */
public class MyFrame extends JFrame implements WindowListener, SearchEventlListener, OpenHierFileListner, ActionListener {
	
	// main メニュー
	private MenuBar mainMenuBar;
	
	// KegHierへの参照
	KegHier kegHier;
	
	// ツリーテーブル
	HierTreeTable htt;
	
	/**編集用パネル*/ 
	private JPanel editPanel;
	
	// コマンドクラスの設定
	private CommandMgrs _commandMgrs = new CommandMgrs();
	
	// コンストラクタ
	public MyFrame(KegHier kegHier) {
		// The command managers must be registered and given a first CommandMgr before
		// create_Panel_NorthLeft runs, because that method looks them up again through
		// getRootPane() to attach the undo and redo buttons.
		CommandMgrs.add(_commandMgrs, this.getRootPane());
		_commandMgrs.pushCmdMgr(new CommandMgr());

		// KegHierクラスを参照保持
		this.kegHier = kegHier;

		// フレームが持つメニューを「kegHier本体」のメインメニューとします。
		// 各フレームに対応するメニューではありません。
		mainMenuBar = this.kegHier.getMainMenuBar();
		
		// The frame is its own window listener, so activation, closing and the menu bar move are
		// all handled by the methods further down.
		this.addWindowListener(this);
		
		// The tree table keeps a reference back to this frame and reports search keywords, search
		// messages and file-open requests to it through the listener methods below.
		htt = new HierTreeTable();
		htt.setMyFrame(this);
		htt.addSearchEventlListener(this);
		htt.addOpenFileListenerlListener(this);
		
		// レイアウトのセットアップ
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		getContentPane().add(p);

		// ツリーテーブル
		p.add(htt, BorderLayout.CENTER);
		
		// 編集モード用のボタンエリア
		Color pColor = new Color(204, 204, 204);
		// The edit panel is built hidden, so edit mode starts off; getStateEditMode reads this
		// visibility as the edit mode flag.
		editPanel = this.getEModePanel(pColor);
		p.add(editPanel, BorderLayout.SOUTH);
		editPanel.setVisible(false);
		
		// 「戻す」「やり直し」ボタンと検索欄のエリア
		p.add(create_Panel_North(pColor), BorderLayout.NORTH);
		
		this.setSize(640, 360);
	}
    
    

	// 「戻す」「やり直し」ボタンと検索欄のエリアのパネル
	private JPanel create_Panel_North(Color pColor) {
		JPanel p = new JPanel();
		p.setBackground(pColor);
		p.setLayout(new BorderLayout());
		// 左ホルダー
        p.add( create_Panel_NorthLeft(pColor), BorderLayout.WEST );
		// 中央ホルダー
        p.add( create_Panel_NorthCenter(pColor), BorderLayout.CENTER );
		// 右ホルダー1
        p.add( create_Panel_NorthRight(pColor), BorderLayout.EAST );
		return p;
	}
    // 左ホルダー
	private JPanel create_Panel_NorthLeft(Color pColor) {
		// A zero-width matte border removes the button border, so only the state icons are drawn.
		MatteBorder mb = new MatteBorder(0,0,0,0,pColor);
		// 小ホルダー
		JPanel p = new JPanel();
		// Minimum and preferred size are both fixed at 100x64, so the west slot of the
		// BorderLayout keeps this width when the window is resized.
		Dimension size = new Dimension(100,64);
		p.setMinimumSize(size);
		p.setPreferredSize(size);
		p.setBackground(pColor);
		// レイアウトのセットアップ
		SpringLayout layout = new SpringLayout();
		p.setLayout(layout);
		// 「戻す」ボタン
		String str = "ikegbutton";
		JButton b = new JButton();
		// The file names are built from the prefix plus a side letter and a state suffix: "L"
		// means the left (undo) icon, and "h", "d" and "s" mean the rollover, pressed and disabled
		// images. For example, the rollover icon is "/etc/images/ikegbuttonLh.png".
		b.setIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+str+"L.png")));
		b.setRolloverIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+str+"Lh.png")));
		b.setPressedIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+str+"Ld.png")));
		b.setDisabledIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+str+"Ls.png")));
		b.setToolTipText(ResourceUtil.getResource("ToolTip_UNDO_BUTTON"));
		b.setBorder(mb);
		// The button starts disabled; from here on it is held by the current command manager
		// through setUnDoButton.
		b.setEnabled(false);
		b.setBackground(pColor);
		CommandMgrs.get(this.getRootPane()).getCmdMgr().setUnDoButton(b);
		p.add(b);
		// 「やり直し」ボタン
		b = new JButton();
		b.setIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+str+"R.png")));
		b.setRolloverIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+str+"Rh.png")));
		b.setPressedIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+str+"Rd.png")));
		b.setDisabledIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+str+"Rs.png")));
		b.setToolTipText(ResourceUtil.getResource("ToolTip_REDO_BUTTON"));
		b.setBorder(mb);
		b.setEnabled(false);
		b.setBackground(pColor);
		CommandMgrs.get(this.getRootPane()).getCmdMgr().setReDoButton(b);
		p.add(b);
		// 自動レイアウト
		layout.putConstraint(	SpringLayout.WEST, p.getComponent(0),10,SpringLayout.WEST,p);
		layout.putConstraint(	SpringLayout.SOUTH,p.getComponent(0),-14,SpringLayout.SOUTH, p);
		layout.putConstraint(	SpringLayout.WEST, p.getComponent(1),0,SpringLayout.EAST, p.getComponent(0));
		layout.putConstraint(	SpringLayout.SOUTH,p.getComponent(1),-14,SpringLayout.SOUTH, p);
		return p;
	}
    // 右ホルダー1
	private JLabel searchMsg;
	/**
	 * A 290x64 east holder that stretches the search panel across its centre.
	 */
	private Component create_Panel_NorthRight(Color pColor) {
		JPanel p = new JPanel();
		Dimension size = new Dimension(290,64);
		p.setPreferredSize(size);
		p.setBackground(pColor);
		p.setLayout(new BorderLayout());
        p.add( create_Panel_NorthRight1(pColor), BorderLayout.CENTER );
		return p;
	}
    
    // 右側（なかの）ホルダー1
	private JTextField textField;
	private JPanel create_Panel_NorthRight1(Color pColor) {
		// ホルダー
		JPanel p = new JPanel();
		Dimension size = new Dimension(123,64);
		p.setPreferredSize(size);
		p.setBackground(pColor);
		// レイアウトのセットアップ
		SpringLayout layout = new SpringLayout();
		p.setLayout(layout);
		// 虫眼鏡ラベルの設定
		ImageIcon myIcon = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/searchL.png"));
		JLabel lbl = new JLabel(myIcon);
		p.add(lbl);
		// 検索欄の右端ラベルの設定
		myIcon = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/searchR.png"));
		lbl = new JLabel(myIcon);
		p.add(lbl);
		MatteBorder mb = new MatteBorder(2,0,0,0,new Color(127,127,127));
		// 単語検索のテキストフィールド
		textField = new JTextField("",15);
		textField.setBorder(mb);
		textField.setPreferredSize(new Dimension(100,25));
		textField.addActionListener(this);
		p.add(textField);
		// 文言の表示領域の設定
		searchMsg = new JLabel("", SwingConstants.CENTER);
		searchMsg.setBackground(pColor);
		searchMsg.setOpaque(true);
		// A 10-point font fits the 13-pixel high label.
		searchMsg.setFont(new Font("Helvetica",Font.PLAIN,10));
		searchMsg.setVerticalAlignment(SwingConstants.BOTTOM);
		size = new Dimension(250,13);
		searchMsg.setPreferredSize(size);
		p.add(searchMsg);
		// 自動レイアウト（0:虫眼鏡ラベル、1:右端ラベル、2:テキストフィールド、3:文言ラベル）
		layout.putConstraint(	SpringLayout.WEST, p.getComponent(0),5,		SpringLayout.WEST,p);
		layout.putConstraint(	SpringLayout.SOUTH,p.getComponent(0),-14,	SpringLayout.SOUTH, p);
		// The text field starts where the magnifier ends, and its bottom rests on the top of the
		// message label.
		layout.putConstraint(	SpringLayout.WEST, p.getComponent(2),0,		SpringLayout.EAST, p.getComponent(0));
		layout.putConstraint(	SpringLayout.SOUTH,p.getComponent(2),0,		SpringLayout.NORTH, p.getComponent(3));
		// Pinning the panel's west edge and its east edge to the message label makes the 250 px
		// label span the whole panel width.
		layout.putConstraint(	SpringLayout.WEST, p,				0,		SpringLayout.WEST, p.getComponent(3));
		layout.putConstraint(	SpringLayout.EAST, p.getComponent(3),0,		SpringLayout.EAST, p);
		layout.putConstraint(	SpringLayout.SOUTH, p.getComponent(3),-1,		SpringLayout.SOUTH, p);
		// The right-end label follows the text field, and the panel's east edge ends 5 px beyond
		// it.
		layout.putConstraint(	SpringLayout.WEST, p.getComponent(1),0,		SpringLayout.EAST, p.getComponent(2));
		layout.putConstraint(	SpringLayout.SOUTH,p.getComponent(1),-14,	SpringLayout.SOUTH, p);
		layout.putConstraint(	SpringLayout.EAST, p,				5,		SpringLayout.EAST, p.getComponent(1));
		return p;
	}
    
	// 中央ホルダー
	private JPanel create_Panel_NorthCenter(Color pColor) {
		// An empty centre filler that takes the width left over between the left and right
		// holders.
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.setBackground(pColor);
        return p;
	}
	
	
	
	/* (非 Javadoc)
	 * @see SearchEventlListener#setSearchKeyword(java.lang.String)
	 */
	public void setSearchKeyword(String keyword) {
		// Putting in a new keyword also clears the previous search message.
		textField.setText(keyword);
		setSearchMessage("");
	}
	
	
	
	/* (非 Javadoc)
	 * @see SearchEventlListener#setSearchMessage(java.lang.String)
	 */
	public void setSearchMessage(String str) {
		searchMsg.setText(str);
		// 即時描画
		searchMsg.paintImmediately(searchMsg.getVisibleRect());
	}
	
	

	/* (非 Javadoc)
	 * @see keg.hier.treetable.OpenHierFileListner#openHierFile(java.lang.String)
	 */
	public void openHierFile(String fileName) {
		// like Import From Server: a new window when this one already shows data
		MyFrame frame = this;
		// A window that already shows a model is kept. KegHier opens and shows a new window, and
		// the file is loaded into that one instead.
		if (getTreeTableModel() != null) {
			frame = (MyFrame) kegHier.getNewFrameAndShow();
		}
		KegHier.load(frame, fileName);
	}
	
    
    
	// 編集モード用のボタンエリア
	private JPanel getEModePanel(Color pColor) {
		// 編集モード用のパネル
		JPanel eModePanel = new JPanel();
		// The edit buttons are right-aligned in the bottom bar.
		eModePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		eModePanel.setBackground(pColor);

		// 「項目追加」ボタン
		addItemB = new JButton ("Add");
		addItemB.setToolTipText(ResourceUtil.getResource("ToolTip_ADDITEM_BUTTON"));
		addItemB.addActionListener(this);
		
		// 「子項目追加」ボタン
		addChildItemB = new JButton ("Add child");
		addChildItemB.setToolTipText(ResourceUtil.getResource("ToolTip_ADDCHILDITEM_BUTTON"));
		addChildItemB.addActionListener(this);

		// 「項目消去」ボタン
		removeItemB = new JButton ("Remove");
		removeItemB.setToolTipText(ResourceUtil.getResource("ToolTip_REMOVEITEM_BUTTON"));
		removeItemB.addActionListener(this);
		
		// パネルにボタンを追加
		eModePanel.add(addItemB);
		eModePanel.add(addChildItemB);
		eModePanel.add(removeItemB);
		
		// This runs after all three buttons exist. It disables Add child and Remove until a
		// selection enables them; Add is not affected.
		this.updateButtonState(false);
		
		return eModePanel;
	}
	
	
	
	/* (非 Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent arg0) {
		// Records the window that became active as KegHier's current frame.
		kegHier.setFrame( (JFrame)arg0.getWindow() );
		// メインメニューを前のフレームから外して、アクティブになったフレームに付け替えます
		if (mainMenuBar.getParent() != null) mainMenuBar.getParent().remove(mainMenuBar);
		((Frame)arg0.getComponent()).setMenuBar(mainMenuBar);
	}
	
	public void windowClosed(WindowEvent arg0) {
	}
	
	public void windowClosing(WindowEvent arg0) {
		// Closing only tells KegHier through close(). Disposing of the window and tidying up any
		// other state is left to didClosedWindow.
		close();
	}

	public void close() {
		kegHier.didClosedWindow(this);
	}
	
	public void windowDeactivated(WindowEvent arg0) {
	}
	
	public void windowDeiconified(WindowEvent arg0) {
	}
	
	public void windowIconified(WindowEvent arg0) {
	}
	
	public void windowOpened(WindowEvent arg0) {
	}
	
	
	
	protected JButton addItemB;
	protected JButton addChildItemB;
	protected JButton removeItemB;
	
	/**
	 * The three edit buttons call the tree table directly. Only an Enter in the search field
	 * builds a command, and that command goes through the command manager below.
	 */
	public void actionPerformed(ActionEvent arg0) {
		  Command_KeywordSearch cmd = null;
		  
		  Object source = arg0.getSource();
		  if ( source.equals( addItemB ) ) {
			  htt.addItem();
		  }
		  else if ( source.equals( addChildItemB ) ) {
			  htt.addChildItem();
		  }
		  else if ( source.equals( removeItemB ) ) {
			  htt.removeItem();
		  }
		  else if ( source.equals( textField ) ) {
				String strSearchKeyword = textField.getText();
				// The command gets the tree table, the new keyword and the tree table's previous
				// keyword.
				cmd = new Command_KeywordSearch( htt, strSearchKeyword, htt.getPrevkeyword() );
				// Selecting the whole text means the next keyword typed replaces it.
				textField.selectAll();
		  }
		  
		  // 編集可能なクラスがコマンドの実行者（Receiver）なので、コマンド（Command）の実行を委譲
		  if (cmd != null) {
			  CommandMgrs.get(this.getRootPane()).getCmdMgr().executeCmd(cmd);
		  }
	}

	
	
	// アクティブな選択肢によってボタンの編集可否を切り替えます
	public void updateButtonState(boolean flg) {
		// Add is not switched here, so it stays usable without a selection.
		addChildItemB.setEnabled(flg);
		removeItemB.setEnabled(flg);
	}

	
	
	// ツリーテーブルのモデルをセットします
	public void setTreeTableModel(HierTreeTableModel model, boolean expandAll) {
		  htt.setTreeTableModel(model, expandAll);
	}

	// ツリーテーブルのモデルを返します
	public HierTreeTableModel getTreeTableModel() {
		return htt.getTreeTableModel();
	}

	
	
	// 編集モードか否かを返します
	public boolean getStateEditMode() {
		return editPanel.isVisible();
	}
	
	
	
	// 編集モードの設定をします
	public void setEditMode(boolean flg) {
		// The panel visibility and the tree table's edit mode are set together so that
		// getStateEditMode matches the table.
		editPanel.setVisible(flg);
		htt.setEditMode(flg);
	}
	
	
	
	// アンドゥ＆リドゥの処理をします
	private void undoAndRedoAction(Hashtable<String,Object> table) {
		String action = (String)table.get("action");
		if (action.equals("setValueAt")) {
			((HierTreeTableNode)table.get("target")).setValueAt(((Integer)table.get("column")).intValue(), (String)table.get("prevValue"));
		}
		else if (action.equals("removeChild")) {
			HierTreeTableNode child = (HierTreeTableNode)table.get("target");
			((HierTreeTableNode)table.get("parent")).insertChild(child, ((Integer)table.get("index")).intValue());
		}
		else if (action.equals("insertChild")) {
			HierTreeTableNode child = (HierTreeTableNode)table.get("target");
			HierTreeTableNode parent = (HierTreeTableNode)table.get("parent");
			((Integer)table.get("index")).intValue();
			parent.removeChild(child);
		}
	}
	
	
	
	// 子も含めて全項目を展開するモードを設定します
	public void setExpandAllMode(boolean flg) {
		htt.setExpandAllMode(flg);
	}
	
	
	
	// コマンドマネージャーのアンドゥユニットに情報を登録します
	public void pushUndoUnit(Hashtable table) {
		_commandMgrs.pushUndoUntil(table);
	}
	
	
	
	// コマンドマネージャーのアンドゥが使えるかを返します
	public boolean canUndo() {
		return _commandMgrs.canUndo();
	}
	
	
	
	// コマンドマネージャーのリドゥが使えるかを返します
	public boolean canRedo() {
		return _commandMgrs.canRedo();
	}
	
	
	
	// アンドゥ＆リドゥスタックをクリアします
	public void clearUndoAndRedo() {
		_commandMgrs.clearUndoAndRedo();
	}
	
	
	
	// コマンドマネージャーのアンドゥを実行します
	public void undo() {
		_commandMgrs.undo();
	}
	
	
	
	// コマンドマネージャーのリドゥを実行します
	public void redo() {
		_commandMgrs.redo();
	}
	
	
	
	/**
	 * ツリーテーブルで文字を検索して、その前の箇所へスクロールします
	 */
	public void findPrev() {
		htt.findPrev();
	}
	
	/**
	 * ツリーテーブルで文字を検索して、その次の箇所へスクロールします
	 */
	public void findNext() {
		htt.findNext();
	}
	
	/**
	 * 検索用テキストフィールドへのキーボードフォーカスを与えます
	 */
	public void find() {
		// This only moves focus; the search itself starts when Enter is pressed in the field.
		textField.requestFocus();
	}
	
	/**
	 * 文字検索の結果が存在するか否か返します
	 * @return 文字検索の結果一つ以上あればtrue、なければfalse
	 */
	public boolean hasFindedItem() {
		// Returns true only when the tree table holds at least one hit from the last keyword
		// search.
		return htt.hasFindedItems();
	}
	

	/**
	 * オプション設定画面を返します。
	 * @return オプション設定画面
	 */
	public PreferencesDialog getPreferencesBox() {
		return kegHier.getPreferencesBox();
	}
}
