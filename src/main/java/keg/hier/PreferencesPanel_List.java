/*
 * Preferences page titled "File list". Its Reset button asks for confirmation and then has the
 * owning KegHierFrame reset its file list. The page also holds a document folder field, which
 * open() fills from the "DocumentFolder" property (or a default under the user's home) and
 * setParam() writes back through PropertiesManager; a Browse button lets the user pick the folder
 * with a directory chooser. Each of these steps is done by code in this class.
 */
package keg.hier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import keg.hier.controller.KegHierFrame;
import keg.hier.util.IPrefPanel;
import keg.hier.util.PropertiesManager;

/**
 * メニューの「KegHier」→「Preferences」→の中に存在する、ファイル一覧のリセットボタンを管理します
 *
 */
public class PreferencesPanel_List extends JPanel implements IPrefPanel, ActionListener {
	
	// リセットボタン
	private JButton resetB;
	// kegHier本体への参照を保持します
	private KegHierFrame frame;
	// ドキュメントのパス
	private JTextField documentFolderTF;
	/**
	 * The label, text field and Browse button for the document folder are created only by
	 * createDocumentFolderPanle; until then they stay null.
	 */
	private JLabel documentFolderJL;
	private JButton documentFolderB;
	
	// 適用ボタン
	private JButton prefs_okB;
	
	
	
	
	
	/**
	 * コンストラクタ
	 * @param frame ResetListPanelを保持するフレーム
	 */
	public PreferencesPanel_List(KegHierFrame frame) {
		// メインフレームへの参照保持
		this.frame = frame;
		
		// 画面部品の配置構築
		setLayout(new BorderLayout());
		JPanel dPanel = new JPanel(new BorderLayout());
		
		// 設定項目のパネル
		JPanel peripheral = new JPanel();
		// With gridx fixed at 0, each added section stacks in a single column and is stretched to
		// the same width.
		peripheral.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		// 一覧リセットボタンのパネル
		peripheral.add(this.createResetListPanel(), gbc);
		dPanel.add(peripheral, BorderLayout.NORTH);
		
		// 最下段
		JPanel leastPanel = new JPanel();
		leastPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// 「適用」ボタン（パネルには配置しません）
		prefs_okB = new JButton("Apply");
		// The Apply button gets a listener so that clicking it would call setParam.
		prefs_okB.addActionListener(this);
		
		// 最下段パネル
		add(leastPanel, BorderLayout.SOUTH);
		// 項目パネル
		add(dPanel, BorderLayout.CENTER);
		
		checkStat();
	}
	
	
	
	private void checkStat() {
	}



	//  ドキュメントフォルダの設定
	private JPanel createDocumentFolderPanle() {
		// 配置コントのベースとなる
		JPanel frame = new JPanel(new BorderLayout());
		// 枠の設定
		frame.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createLineBorder(Color.black),"Document folder"));

		JPanel pane = new JPanel();
		// Zero rows and one column: any number of stacked rows, with 5 px gaps between them.
		pane.setLayout (new GridLayout (0, 1, 5, 5));
		
		JPanel whole = new JPanel(new BorderLayout());
		
		// ラベルの生成
		documentFolderJL = new JLabel("Document Folder:  ");
		whole.add(documentFolderJL, BorderLayout.WEST);

		JPanel writeType = new JPanel(new BorderLayout()); 

		documentFolderTF = new JTextField(29);
		documentFolderTF.addActionListener(this);

		writeType.add(documentFolderTF, BorderLayout.CENTER);
		documentFolderB = new JButton("Browse...");
		documentFolderB.addActionListener(this);
		writeType.add(documentFolderB, BorderLayout.EAST);
		
		whole.add(writeType, BorderLayout.CENTER);
		
		pane.add(whole);
		frame.add(pane, BorderLayout.NORTH);
		
		return frame;
	}
	
	
	
	// 一覧リセットボタンのパネル
	private JPanel createResetListPanel() {
		// 配置コントのベースとなる
		JPanel frame = new JPanel(new BorderLayout());
		// 枠の設定
		frame.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.black),"Reset file list"));

		// ボタンパネルの生成
		JPanel pane = new JPanel();
		FlowLayout flow = new FlowLayout(FlowLayout.CENTER);
		pane.setLayout(flow);
		// ボタンの設定
		resetB = new JButton("Reset");
		resetB.addActionListener(this);
		pane.add(resetB);
		
		// 配置コントのフレームにボタンパネル設置
		frame.add(pane, BorderLayout.NORTH);
		
		return frame;
	}



	/* (非 Javadoc)
	 * @see keg.hier.util.IPrefPanel#setParam()
	 */
	public void setParam() {
		// The guard skips saving while the field has not been built, so no "DocumentFolder" value
		// is written in that case.
		if (documentFolderTF != null) { 
			// ドキュメントのフォルダをセット
			PropertiesManager.setProperties(
				"DocumentFolder", documentFolderTF.getText());
		}
	}

	
	
	/* (非 Javadoc)
	 * @see keg.hier.util.IPrefPanel#open()
	 */
	public void open() {
		if (documentFolderTF != null) {
			String documentFolderStr = PropertiesManager.getProperties(
				"DocumentFolder");
			// An empty stored value falls back to Documents/KegHierFiles under the user's home.
			// For example, a home of /home/u gives /home/u/Documents/KegHierFiles.
			if (documentFolderStr.length() == 0) {
				// 見つからない場合
				documentFolderStr = System.getProperty("user.home") +
					File.separator + "Documents" + File.separator + 
					"KegHierFiles";
			} 
			documentFolderTF.setText(documentFolderStr);
		}
	}
	
	
	
	/* (非 Javadoc)
	 * @see keg.hier.util.IPrefPanel#getTitle()
	 */
	public String getTitle() {
		// This text is the title under which the preferences dialog shows this page.
		return "File list";
	}



	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent arg0) {

		Object source = arg0.getSource();
		if (source.equals(prefs_okB)) {
			// 項目の反映
			setParam();
		}
		else if (source.equals(resetB)) {
			// Only OK resets the list; Cancel or closing the dialog leaves the list as it is.
			if(JOptionPane.showConfirmDialog(this,
					"The list will be reset at once.","Confirm",JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
				// メインフレームのリストをリセットします
				frame.resetList();
			}
		}
		else if (source.equals(documentFolderB)) {
			this.setDocumentFolderPath();
		}
	}
	
	
	
	private void setDocumentFolderPath() {
		JFileChooser chooser = new JFileChooser();  
		chooser.setMultiSelectionEnabled(false);
		// フォルダのみ選択可能に設定
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// フォルダ選択ダイアログを表示する
		String str = documentFolderTF.getText();
		// The chooser opens at the folder already typed in the field; an empty field leaves the
		// chooser at its default start.
		if (str != null && str.length() > 0) {
			chooser.setSelectedFile(new File(str));
		}
		// The field changes only when a folder is approved. Nothing is saved until setParam runs.
		if ( chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ) { 
			// ユーザーがフォルダを選択した場合
			// 選択されたフォルダを取得する
			File file = chooser.getSelectedFile();
			// パスをテキストフィールドに設定
			documentFolderTF.setText(file.getAbsolutePath());
		}
	}	
	
}
