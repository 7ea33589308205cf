/*
 * Command that opens a hierarchy file into a HierList, either from a given File or from one picked
 * in a .keg file dialog. On undo it removes the added node and selects what was selected when the
 * command was built. A successful open stores the file and the new node, so reDo reopens the same
 * file without a dialog.
 */
package keg.hier.controller.command;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import keg.hier.list.HierList;
import keg.hier.util.PropertiesManager;

public class Command_OpenFile implements ICommand {

	private HierList list;
	private DefaultMutableTreeNode prev_selected;
	private String path;
	private String title;
	
	private File file;
	private DefaultMutableTreeNode selectedNode;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param list 親のリストクラス<br>
	 */
	public Command_OpenFile(HierList list) {
		this.list = list;
		// Captured at construction, before the open, as the node to select again after undo.
		this.prev_selected = list.getSelectedData();
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param list 親のリストクラス<br>
	 * @param file 開くファイル<br>
	 */
	public Command_OpenFile(HierList list, File file) {
		this(list);
		this.file = file;
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param list 親のリストクラス<br>
	 * @param file 開くファイル<br>
	 * @param title ファイルタイトル（全て同じという場合以外はnull）<br>
	 */
	public Command_OpenFile(HierList list, File file, String title) {
		this(list, file);
		this.title = title;
	}
	
	/**
	 * Reads this.file, which executeImpl sets to the opened file just before this call; returns
	 * null when the URL cannot be formed.
	 */
	private String file2urlString(File file) {
		String textString = null;
		
		try {
			textString = (new URL(pathstring2urlstring(this.file.getAbsolutePath()))).toExternalForm();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return textString;
	}

	private static String pathstring2urlstring(String filepathname) {
		if (filepathname == null) return null;
		String filestring = new String(filepathname);
		if (!filestring.startsWith("file:")) {
			if (!filestring.startsWith("/")) {
				filestring = '/' + filestring;
			}
			filestring = "file:" + filestring;
		}
		
		return filestring;
	}

	/**
	 * ファイルを開く<br>
	 * 
	 */
	public boolean execute() {
		if (this.file == null) {
			// A cancelled or unreadable dialog choice gives null, which executeImpl turns into
			// false, so the command is not recorded.
			this.file = chooseFile();
		}
		
		return executeImpl(this.file);
	}
	
	/**
	 * ファイルを開く実装部.
	 * 
	 * @param file 開くファイル
	 * @return 開けた場合true
	 */
	private boolean executeImpl(File file) {
		boolean result = false;
		
		if (file != null) {
			// A given title wins; otherwise the file name, for example map01.keg, is shown.
			String t = (this.title == null) ? file.getName() : title;
			try {
				result = list.addHierFile(file, t);
				if (result) {
					this.file = file;
					this.path = file2urlString(this.file);
					// reDo comes back through here, so selectedNode is replaced by the node from
					// the latest open and unDo removes that node.
					this.selectedNode = list.getLastNode();
				}
			} catch (Exception e) {
				// Any exception while adding shows an error dialog and yields false.
				JOptionPane.showMessageDialog(list,
						"Can't open file. (" + file.getAbsolutePath(),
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
		executeImpl(this.file);
	}

	/**
	 * ダイアログを出してユーザに選択させる処理<br>
	 * 
	 * @return 選ばれたファイル（選択されなければnull）<br>
	 */
	private File chooseFile() {
		File chosen = null;

		JFileChooser chooser = new JFileChooser();
		String lastOpenFile = PropertiesManager
				.getProperties("Compound_Last_Open_File");

		// The chooser starts in the directory of the last opened file, which is the stored path
		// cut before its last separator.
		if (!lastOpenFile.equals("")) {
			chooser.setCurrentDirectory(new File(lastOpenFile.substring(0,
					lastOpenFile.lastIndexOf(File.separator))));
		}

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.addChoosableFileFilter(new KEGFilter());
		if (chooser.showOpenDialog(list.getFrame()) == JFileChooser.APPROVE_OPTION) {
			chosen = chooser.getSelectedFile();
			if (!chosen.canRead()) {
				chosen = null;
			}
		}

		if (chosen != null) {
			// 最後に開いたファイルパスを保存
			PropertiesManager.setProperties("Compound_Last_Open_File", chosen
					.getAbsolutePath());
		}

		return chosen;
	}

}
