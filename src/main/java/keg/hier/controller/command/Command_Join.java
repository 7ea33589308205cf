/*
 * Command that joins an .xl file onto a hierarchy file node in a HierList. The node and file can
 * be given up front, or the list's join base is used with a file picked in a dialog. The join
 * cannot be undone: unDo and reDo do nothing, yet a true result still puts the command on the undo
 * stack.
 */
package keg.hier.controller.command;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;

import keg.hier.list.HierList;
import keg.hier.util.PropertiesManager;

/**
 * 階層ファイルにxlファイルを結合するコマンド<br>
 * 
 **/
public class Command_Join implements ICommand {

	private String xlFilename;
	private HierList list;
	private DefaultMutableTreeNode dmtn;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param list 表示されるリスト
	 */
	public Command_Join(HierList list) {
		this.list = list;
		this.dmtn = this.list.getCanJoinBaseFilename();
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param list 表示されるリスト
	 * @param dmtn ツリーノード
	 * @param xlFilename ファイル名
	 */
	public Command_Join(HierList list, DefaultMutableTreeNode dmtn, String xlFilename) {
		this(list);
		this.dmtn = dmtn;
		this.xlFilename = xlFilename;
	}

	/**
	 * ファイルを結合する
	 * 
	 */
	public boolean execute() {
		if (xlFilename == null) {
			// The dialog is shown only when the list allows joining. A cancelled or unreadable
			// choice leaves xlFilename null, and execute then returns false.
			if (!list.canJoin()) {
				return false;
			}
			File joinfile = chooseXLFile();
			if (joinfile != null) {
				xlFilename = pathstring2urlstring(joinfile.getAbsolutePath());
			}
		}
		if (dmtn == null || xlFilename == null) {
			return false;
		} else {
			try {
				list.joinHierFile(dmtn, xlFilename);
				list.requestSelectView(dmtn);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * パス文字列からURL名を取得<br>
	 * 
	 * @param filepathname パス名
	 * @return URLのパス名
	 */
	private static String pathstring2urlstring(String filepathname) {
		// Example: C:\data\a.xl becomes /C:\data\a.xl and then file:/C:\data\a.xl; /home/u/a.xl
		// becomes file:/home/u/a.xl; a string that already starts with file: is returned
		// unchanged.
		if (filepathname == null) {
			return null;
		}
		String filestring = new String(filepathname);
		if (!filestring.startsWith("file:")) {
			if (!filestring.startsWith("/")) {
				filestring = '/' + filestring;
			}
			filestring = "file:" + filestring;
		}
		return filestring;
	}

	public void unDo() {
		// do nothing (サポート外)
	}

	public void reDo() {
		// do nothing (サポート外)
	}

	private File chooseXLFile() {
		File chosen = null;

		JFileChooser chooser = new JFileChooser();
		String lastOpenFile = PropertiesManager
				.getProperties("Compound_Last_Open_XL_File");

		// The chooser starts in the stored path cut before its last separator, so a stored
		// /home/u/a.xl opens it in /home/u. The path is saved again only after a readable file is
		// chosen.
		if (!lastOpenFile.equals("")) {
			chooser.setCurrentDirectory(new File(lastOpenFile.substring(
					0, lastOpenFile.lastIndexOf(File.separator))));
		}

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.addChoosableFileFilter(new XLFilter());
		if (chooser.showOpenDialog(list.getFrame()) == JFileChooser.APPROVE_OPTION) {
			chosen = chooser.getSelectedFile();
			if (!chosen.canRead()) {
				chosen = null;
			}
		}

		if (chosen != null) {
			// 最後に開いたファイルパスを保存
			PropertiesManager.setProperties("Compound_Last_Open_XL_File",
					chosen.getAbsolutePath());
		}

		return chosen;
	}

}
