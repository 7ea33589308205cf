/*
 * Main window controller for the hierarchy browser. It builds the UI through its superclass,
 * restores window geometry and mode flags from stored properties, and fills the list from a server
 * menu plus a tab-separated item list kept in properties. Control events arrive in
 * actionPerformed. Open, close, join, search and checkbox actions are wrapped as commands and run
 * through the command manager registered on the root pane; the other actions call the list or tree
 * table directly. Each mode setter writes both its field and the matching property, so the flags
 * are persisted whenever properties are stored.
 */
package keg.hier.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import keg.hier.IKegHierFrame;
import keg.hier.KegHier;
import keg.hier.controller.command.CommandMgr;
import keg.hier.controller.command.CommandMgrs;
import keg.hier.controller.command.Command_CheckBoxStatusSwap;
import keg.hier.controller.command.Command_CloseFile;
import keg.hier.controller.command.Command_Join;
import keg.hier.controller.command.Command_KeywordSearch;
import keg.hier.controller.command.Command_OpenFile;
import keg.hier.controller.command.ICommand;
import keg.hier.list.HierFileReader;
import keg.hier.list.HierList;
import keg.hier.list.model.HierListNode;
import keg.hier.treetable.HierTreeTable;
import keg.hier.util.AnchorMaker;
import keg.hier.util.BrowserOpener;
import keg.hier.util.PreferencesDialog;
import keg.hier.util.PropertiesManager;

public class KegHierFrame extends KegHierFrameUI implements ActionListener, IKegHierFrame {

	public static boolean FORSTAFF = false;

	/**
	 * Written by setExpandAllMode, but isExpandAllMode reads the EXPANDALL property rather than
	 * this field.
	 */
	private boolean isExpandAllMode;
	private boolean isClearViewMode = false;

	//ikeg mode
	private boolean isLinkToGENOMENET = true;

	private String resourceServer;
	/**
	 * Keyed by URL objects, with path-table text as values; initPathTable writes any text found
	 * here into the default path-table files before loading them.
	 */
	Hashtable pathtableString	 = new Hashtable();

	private String resourceServerName;

	/**
	 * Shows the frame before filling the list, so the window is on screen while the menu and
	 * stored items load; initList then shows it again.
	 */
	public KegHierFrame(KegHier kegHier) {

		super("KegHier");

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e){
			}
		});

		//Initialize
		init(kegHier);

		show();

		initList();

		show();

	}

	/**
	 * Opens only the given local file, marked yellow, and never calls initList, so neither menu
	 * entries nor stored items are loaded.
	 */
	public KegHierFrame(KegHier kegHier, File file) {

		super("KegHier");

		init(kegHier);

		String surl = pathstring2urlstring(file.getAbsolutePath());

		int mark = HierList.YELLOW;

		String label = file.getName();

		list.addHierFile(surl, mark, label);

		show();
	}

	/**
	 * Null stays null and existing file: URLs pass through unchanged; "/home/a.keg" becomes
	 * "file:/home/a.keg", and "C:\a.keg" gets a leading slash to become "file:/C:\a.keg".
	 */
	private static String pathstring2urlstring(String path) {
		if (path == null) {
			return null;
		}
		String ret = new String(path);
		if (!ret.startsWith("file:")) {
			if (!ret.startsWith("/")) {
				ret = "/" + ret;
			}
			ret = "file:" + ret;
		}
		return ret;
	}

	/**
	 * Loads a hierarchy from in-memory text under the given label; like the file constructor, it
	 * skips initList.
	 */
	public KegHierFrame(KegHier kegHier, String label, String lines) {

		super("KegHier");

		init(kegHier);

		list.addHierLines(label, lines);

		show();

	}

	private void init(KegHier kegHier) {

		// The command manager stack is registered on the root pane before super.init runs, so it
		// already exists when the UI is built.
		initCommandMgr();

		super.init(this, kegHier, this);

		// Add child and Remove follow the row selection of the tree table.
		list.getHierTreeTable().treeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				checkState();
			}
		});

		// Missing or non-numeric coordinates become 0 through s2i, which puts the window at the
		// screen origin.
		setLocation(s2i(PropertiesManager.getProperties("Window_X")), s2i(PropertiesManager.getProperties("Window_Y")));

		int w = s2i(PropertiesManager.getProperties("Window_W"));
		// A stored width of "abc" parses to 0 and falls back to 800; height falls back to 600 the
		// same way.
		if (w == 0) {
			w = 800;
		}
		int h = s2i(PropertiesManager.getProperties("Window_H"));
		if (h == 0) {
			h = 600;
		}
		setSize(w, h);

		resourceServerName = "GenomeNet KEGG";
		resourceServer = "http://www.genome.jp/";

		//ResourceServerName 未設定時にはデフォルトで初期化(GenomeNet)	
		if (!PropertiesManager.getProperties("ResourceServerName").equals("")) {
			// Both values are taken from properties only when a server name is stored; the URL
			// property is used as it is.
			resourceServer = PropertiesManager.getProperties("ResourceServer");
			resourceServerName = PropertiesManager.getProperties("ResourceServerName");
		}
		setResourceServer(resourceServerName, resourceServer);

		//ikeg mode
		if (!(PropertiesManager.getProperties("IKEGMODE").equals(""))) {
			// IKEGMODE is stored inverted: "false" turns the link-to-default mode on, and any
			// other non-empty value turns it off.
			if ((PropertiesManager.getProperties("IKEGMODE")).equals("false")) {
				setLinkToGENOMENET(true);
			} else {
				setLinkToGENOMENET(false);
			}
		}
		//clear view mode
		if (!(PropertiesManager.getProperties("CLEARVIEWMODE").equals(""))) {
			if ((PropertiesManager.getProperties("CLEARVIEWMODE")).equals("false")) {
				setClearViewMode(false);
			} else {
				setClearViewMode(true);
			}
		}

		if (!(PropertiesManager.getProperties("EXPANDALL").equals(""))) {
			// Only the exact text "true" turns expand-all on; an empty property leaves the field
			// at its default of false.
			if ((PropertiesManager.getProperties("EXPANDALL")).equals("true")) {
				setExpandAllMode(true);
			} else {
				setExpandAllMode(false);
			}
		}
		if (isClearViewMode()) {
			// The clear-view checkbox shows the inverse of the mode: it is ticked when clear view
			// is off.
			clearViewModeCB.setSelected(false);
		} else {
			clearViewModeCB.setSelected(true);
		}
		if (isExpandAllMode()) {
			expandAllModeCB.setSelected(true);
		} else {
			expandAllModeCB.setSelected(false);
		}

		//Document フォルダの init
		PropertiesManager.setProperties(
			"DocumentFolder",
			PropertiesManager.getConfigDirPath() + "/KegHierDocuments");

	}

	private void initCommandMgr() {
		// Creates a manager stack keyed by this frame's root pane and pushes one CommandMgr onto
		// it; every later command lookup goes through CommandMgrs.get(getRootPane()).
		CommandMgrs.add(new CommandMgrs(), getRootPane());
		CommandMgrs.get(getRootPane()).pushCmdMgr(new CommandMgr());
	}

	public void resetList() {
		// ITEMLIST is cleared before initList runs, so the reload brings back only the server menu
		// entries.
		PropertiesManager.setProperties("ITEMLIST", "");
		deleteAndCreateFolder(PropertiesManager.getProperties("DocumentFolder"));
		PropertiesManager.storeProperties();
		initList();
	}

	// Deletes the plain files directly inside the folder; subfolders are left alone
	private void deleteAndCreateFolder(String _fname) {
		File fdoc = new File(_fname);
		// A path that does not exist, or that is not a directory, is left untouched.
		if (fdoc.exists()) {
			if (fdoc.isDirectory()) {
				File files[] = fdoc.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory()) {
						continue;
					} else {
						file.delete();
					}
				}
			}
		}
	}

	public void initList() {
		boolean allLoaded = true;

		// The bulk reload is wrapped in no-action mode, and that mode is ended before any file is
		// opened or a view is selected.
		list.start_NoActionMode();
		list.removeAllHierFiles();

		// Path tables are loaded before any item is added, so anchors can be built while the items
		// load.
		initPathTable();

		// The menu runs first, and its result seeds the flag for stored items; a failed menu still
		// lets stored items load and forces a re-store.
		allLoaded = getListItemInfoFromDotMenu(allLoaded);
		readListItemInfoAboutLocalFile(allLoaded);

		list.stop_NoActionMode();

		if (kegHier.getOpenFileAfterInit() != null) {
			openFile(kegHier.getOpenFileAfterInit());
			kegHier.clearOpenFileAfterInit();
		} else if (kegHier.getOpenURLAfterInit() != null) {
			// The URL is split on "+", and the last piece becomes the label: "a+b+c" is labelled
			// "c".
			String[] strs = kegHier.getOpenURLAfterInit().split("\\+");
			addHierFileByBRITE_FileURL(
				kegHier.getOpenURLAfterInit(),
				"y",
				strs[strs.length - 1]);
			kegHier.clearOpenURLAfterInit();
		} else {
			list.requestSelectView(-1);
		}
		// The undo stack is cleared, so the loading done here cannot be undone.
		CommandMgrs.get(getRootPane()).getCmdMgr().clearUndoStack();
	}

	private boolean readListItemInfoAboutLocalFile(boolean allLoaded) {
		String s = PropertiesManager.getProperties("ITEMLIST");
		// ITEMLIST holds tab-separated triples of label, icon number and URL; for example
		// "Foo\t201\tfile:/a.keg" gives one item.
		StringTokenizer st = new StringTokenizer(s, "\t");
		int count = st.countTokens();
		if (count > 0) {
			int i = 0;
			// One or two trailing tokens that do not form a full triple are ignored.
			while (i + 2 < count) {
				String label = st.nextToken();
				// The middle token must parse as an int; a non-numeric value throws
				// NumberFormatException out of this method.
				int icoInt = Integer.parseInt(st.nextToken());
				String surl = st.nextToken();
				boolean loaded = true;
				// Joined items are rebuilt from their URL alone, and an IOException only marks the
				// item as not loaded.
				if (icoInt == HierList.JOIN) {
					try {
						list.add_JoinedXLFile(null, surl, label);
					} catch (IOException e) {
						loaded = false;
					}
				} else {
					loaded = list.addHierFileByURL(surl, icoInt, label);
				}
				if (!loaded) {
					allLoaded = false;
				}

				i += 3;
			}
		}
		// If any item failed to load, the list is stored again and properties are saved.
		if (!allLoaded) {
			list.store();
			PropertiesManager.storeProperties(true);
		}

		return allLoaded;
	}

	private boolean getListItemInfoFromDotMenu(boolean allLoaded) {
		URL menuURL = null;
		try {
			String lang; //"_jp" or "_en"
			// Any language setting other than "Japanese" selects the English menu.
			if (PropertiesManager.getProperties("ResourceLanguage").equals("Japanese")) {
				lang = "_jp";
			} else {
				lang = "_en";
			}
			menuURL =
				HierFileReader.replaceBASECODE(
					this,
					"http://__BIO_HIER_FILES_SERVER_KEGG__/.menu" + lang);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (menuURL != null) {
			String text = null;
			try {
				text = HierFileReader.getLines(menuURL, "Menu", this);
			} catch (IOException e) {
			}

			// An empty or not-found menu returns false before parsing, which makes
			// readListItemInfoAboutLocalFile re-store the list.
			if (text == null || text.length() == 0 || text.trim().equals(HierListNode.__NOTFOUND__)) {
				return false;
			}
			int tabIni = text.indexOf('\t');
			int ennIni = text.indexOf('\n');
			// A tab is the column separator only when one appears before the first newline; "y
			// url\tname\n" is split on spaces, and text with no newline is always split on spaces.
			String tabstr = tabIni > -1 && tabIni < ennIni ? "\t" : " ";
			StringTokenizer st = new StringTokenizer(text, "\n");
			while (st.hasMoreTokens()) {
				StringTokenizer st2 = new StringTokenizer(st.nextToken(), tabstr);
				int count2 = st2.countTokens();
				// Lines with fewer than two tokens are skipped. Each remaining line is a mark, a
				// URL and an optional label, and the label falls back to the URL; further columns
				// are not read.
				if (count2 <= 1) {
					continue;
				}
				if (st2.hasMoreTokens()) {
					String iconMark = st2.nextToken();
					iconMark = iconMark.trim();
					String surl = st2.nextToken();
					surl = surl.trim();
					String label = surl;
					if (count2 > 2) {
						label = st2.nextToken();
						label = label.trim();
					}
					if (!list.addHierFilesFileAtInit(surl, iconMark2iconInt(iconMark), label)) {
						allLoaded = false;
					}
				}
			} //end while
		}
		return allLoaded;
	}

	public boolean addHierFileByBRITE_FileURL(String surl, String iconMark, String label) {
		// The new node's view is selected only when the add succeeded.
		boolean ret = list.addHierFileByURL(surl, iconMark2iconInt(iconMark), label);
		if (ret) {
			list.requestSelectViewOfLastAddedNode();
		}
		return ret;
	}

	public void initPathTable() {
		System.err.println("initPathTable");

		AnchorMaker.clearPathtable();
		AnchorMaker.clearPathtableDotHier();
		try {

			// The path-table URL is built from the current resource server, and the cache is
			// looked up by that URL.
			URL url = new URL(getResourceServer() + "/files/path-table");
			System.err.println(url.toExternalForm());

			String s = (String) pathtableString.get(url);

			// A default file is rewritten only when cached text exists; otherwise the default file
			// already on disk is used.
			if (s != null) {
				FileWriter fw =
					new FileWriter(PropertiesManager.getConfigDirPath() + "/path-table.default");
				fw.write(s);
				fw.close();
			}
		} catch (IOException e1) {
		}
		try {

			URL url = new URL(getResourceServer() + "/files/path-table.hier");

			String s = (String) pathtableString.get(url);

			if (s != null) {
				FileWriter fw =
					new FileWriter(PropertiesManager.getConfigDirPath() + "/path-table.hier.default");
				fw.write(s);
				fw.close();
			}
		} catch (IOException e1) {
		}

		// The default table is loaded first and the user's own path-table file after it; the .hier
		// tables follow the same order.
		AnchorMaker.setPathtableByFile(PropertiesManager.getConfigDirPath() + "/path-table.default");
		AnchorMaker.setPathtableByFile(PropertiesManager.getConfigDirPath() + "/path-table");

		AnchorMaker.clearPathtableDotHier();
		AnchorMaker.setPathtableDotHierByFile(PropertiesManager.getConfigDirPath() + "/path-table.hier.default");
		AnchorMaker.setPathtableDotHierByFile(PropertiesManager.getConfigDirPath() + "/path-table.hier");

	}

	/**
	 * Only the first character counts, so iconMark must be non-empty. 'y' and any unknown mark both
	 * give 201.
	 */
	private int iconMark2iconInt(String iconMark) {

		switch (iconMark.charAt(0)) {
			case 'k' :
				return HierList.KEGG;
			case 'i' :
				return HierList.iKeg;
			case 'b' :
				return HierList.BLUE;
			case 'g' :
				return HierList.GREEN;
			case 'r' :
				return HierList.RED;
			case 'y' :
				return HierList.YELLOW;
			default :
				return HierList.YELLOW;
		}
	}

	public void openFile(String path) {
		File file = new File(path);
		// Goes through the command manager like the menu action, but with the file already chosen.
		Command_OpenFile openCommand = new Command_OpenFile(list, file);
		CommandMgrs.get(getRootPane()).getCmdMgr().executeCmd(openCommand);
	}

	public void actionPerformed(ActionEvent e) {

		ICommand command = null;

		Object source = e.getSource();

		// Sources are compared one by one, and the first match wins; an event from any other
		// source does nothing.
		if (source.equals(openMI) || source.equals(addB)) {

			command = new Command_OpenFile(list);

		} else if (source.equals(closeMI) || source.equals(removeB)) {

			command = new Command_CloseFile(list);

		} else if (source.equals(joinMI)) {

			command = new Command_Join(list);

		} else if (source.equals(textField)) {

			String keyword = textField.getText();
			HierTreeTable hierTreeTable = list.getHierTreeTable();
			command =
				new Command_KeywordSearch(
					hierTreeTable,
					keyword,
					hierTreeTable.getPrevkeyword());
			// The field text is selected, so the next typing replaces the last keyword.
			textField.selectAll();

		} else if (source.equals(linkB)) {

			// In link-to-default mode the button opens the fixed KEGG page; otherwise it opens the
			// configured resource server.
			if (isLinkToGENOMENET()) {
				BrowserOpener.showURL("http://www.genome.jp/kegg/");
			} else {
				BrowserOpener.showURL(getResourceServer());
			}

		} else if (source.equals(clearViewModeCB)) {

			command = new Command_CheckBoxStatusSwap(this, clearViewModeCB);

		} else if (source.equals(expandAllModeCB)) {

			command = new Command_CheckBoxStatusSwap(this, expandAllModeCB);

		} else if (source.equals(helpMI)) {

			kegHier.help();

		} else if (source.equals(licenseMI)) {

			kegHier.licence();

		} else if (source.equals(acknowledgmentsMI)) {

			kegHier.acknowledgments();

		} else if (source.equals(aboutMI)) {

			kegHier.about();

		} else if (source.equals(prefsMI)) {

			kegHier.preferences();

		} else if (source.equals(exportMI)) {

			list.getHierTreeTable().expotCSVFile();

		} else if (source.equals(infoMI)) {

			list.showSelectedNodeInfo();

		} else if (source.equals(reloadMI)) {

			list.reloadSelectedView();

		} else if (source.equals(editModeCB)) {

			// Edit mode changes which item buttons are enabled, so the state is recomputed at
			// once.
			list.getHierTreeTable().setEditMode(editModeCB.isSelected());
			checkState();

		} else if (source.equals(addItemB)) {

			list.getHierTreeTable().addItem();

		} else if (source.equals(addChildItemB)) {

			list.getHierTreeTable().addChildItem();

		} else if (source.equals(removeItemB)) {

			list.getHierTreeTable().removeItem();

		}

		// Only command-wrapped actions reach the manager; the direct calls above bypass it.
		if (command != null) {
			CommandMgrs.get(getRootPane()).getCmdMgr().executeCmd(command);
		}

	}

	/**
	 * Mirrors the checkbox inversion in init: a ticked clear-view box sets clear-view mode to
	 * false.
	 */
	public void setCheckBoxStatus(JCheckBox jcb, boolean isSelect) {

		if (jcb.equals(clearViewModeCB)) {
			setClearViewMode(!isSelect);
		} else if (jcb.equals(expandAllModeCB)) {
			setExpandAllMode(isSelect);
		}
	}

	public void setSearchKeyword(String keyWord) {
		textField.setText(keyWord);
		setSearchMessage("");
	}

	public void setSearchMessage(String msg) {
		searchMsg.setText(msg);
		// paintImmediately repaints synchronously, so the message shows even while the event
		// thread is still busy.
		searchMsg.paintImmediately(searchMsg.getVisibleRect());
	}

	private void setKeggIcon() {
		setKeggIcon(linkB);
	}

	private void setiKegIcon() {
		setiKegIcon(linkB);
	}

	public void setTitle(String title) {
		super.setTitle("KegHier " + title);
	}

	public void store() {
		list.store();
		// Stores only into the properties table; it does not call storeProperties itself.
		PropertiesManager.setProperties(
			"DividerLocation",
			String.valueOf(splitP.getDividerLocation()));
	}

	public void checkState() {

		closeMI.setEnabled(list.canClose());
		removeB.setEnabled(list.canClose());
		infoMI.setEnabled(list.canClose());
		joinMI.setEnabled(list.canJoin());

		addItemB.setEnabled(editModeCB.isSelected());
		addChildItemB.setEnabled(
			editModeCB.isSelected() && list.getHierTreeTable().isSelected());
		removeItemB.setEnabled(
			editModeCB.isSelected() && list.getHierTreeTable().isSelected());

		// Re-applying the current mode refreshes the link icon, the IKEGMODE property and the
		// list's base code on every state check.
		setLinkToGENOMENET(isLinkToGENOMENET());
	}

	public boolean isExpandAllMode() {
		// Reads the property, not the field; an empty or missing value parses as false.
		return Boolean.parseBoolean(PropertiesManager.getProperties("EXPANDALL"));
	}

	public void setExpandAllMode(boolean isExpandAll) {
		isExpandAllMode = isExpandAll;

		PropertiesManager.setProperties(
			"EXPANDALL",
			String.valueOf(isExpandAll));

		// The list receives the new mode at once, as well as the field and the property.
		list.setExpandAllMode(isExpandAll);
	}

	public boolean isClearViewMode() {
		return isClearViewMode;
	}

	public void setClearViewMode(boolean isClearView) {
		this.isClearViewMode = isClearView;

		PropertiesManager.setProperties(
			"CLEARVIEWMODE",
			String.valueOf(isClearView));
	}

	//resource server

	public void setResourceServer(
		String _resourceServerName,
		String _resourceServer) {
		boolean isEqual = false;
		// Only the URL is compared, so a call that changes just the name is ignored.
		if (resourceServer != null && resourceServer.equals(_resourceServer)) {
			isEqual = true;
		}
		if (!isEqual) {
			this.resourceServer = _resourceServer;
			this.resourceServerName = _resourceServerName;

			PropertiesManager.setProperties(
				"ResourceServerName",
				this.resourceServerName);
			PropertiesManager.setProperties(
				"ResourceServer",
				this.resourceServer);

			// Any server whose name is not the built-in default is also kept as the saved resource
			// server.
			if (!"GenomeNet KEGG".equals(this.resourceServerName)) {
				setSavedResourceServer(this.resourceServer);
			}
		}
	}

	public String getResourceLanguage() {
		if (PropertiesManager.getProperties("ResourceLanguage").equals("Japanese")) {
			return "Japanese";
		} else {
			return "English";
		}
	}
	public String getResourceServerName() {
		return resourceServerName;
	}
	public String getResourceServer() {
		if (resourceServer == null)
			return "http://www.genome.jp/";
		else
			return resourceServer;
	}
	public String getRsourceDirectory() {
		return "";
	}

	public String getSavedResourceServer() {
		String s = PropertiesManager.getProperties("SavedResourceServer");
		// An empty saved value falls back to the built-in default server URL.
		if (s.length() == 0)
			return "http://www.genome.jp/";
		else
			return s;
	}
	public void setSavedResourceServer(String s) {
		PropertiesManager.setProperties("SavedResourceServer", s);
	}
	public boolean isLinkToGENOMENET() {
		return isLinkToGENOMENET;
	}
	/**
	 * The property holds the inverse of the flag, matching how init reads IKEGMODE.
	 */
	public void setLinkToGENOMENET(boolean isLinkToGENOMENET) {
		this.isLinkToGENOMENET = isLinkToGENOMENET;
		PropertiesManager.setProperties(
			"IKEGMODE",
			(isLinkToGENOMENET
				? Boolean.toString(false)
				: Boolean.toString(true)));
		if (isLinkToGENOMENET) {
			setKeggIcon();
		} else {
			setiKegIcon();
		}		
		// The list refresh is skipped while the list is still null.
		if (list != null) {
			list.updateTargetBaseCode();
		}


	}
	
	public PreferencesDialog getPreferencesBox() {
		return kegHier.getPreferencesBox();
	}

	/**
	 * Null or non-numeric text gives 0, so "12px" yields 0 rather than 12.
	 */
	public static int s2i(String s) {
		try {
			return Integer.valueOf(s).intValue();
		} catch (java.lang.NumberFormatException e) {
			return 0;
		}
	}

}
