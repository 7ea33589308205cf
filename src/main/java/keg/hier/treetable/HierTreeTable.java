/*
 * Hosts a hierarchy outline in a panel with two cards: a tree table for hierarchy models and a
 * plain table for spreadsheet-style models, plus a top row of buttons that expand the tree to a
 * given depth. Expanding, collapsing, level expansion and search go through command objects run by
 * the command manager registered for this panel's root pane; search and level expansion push a
 * command's own inner manager while they work and pop it afterwards. currentViewMode picks which
 * model search and keyword calls use. Search results are kept so findNext and findPrev can step
 * through them, and search text and status reach registered listeners.
 */
package keg.hier.treetable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.MatteBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import keg.hier.MyFrame;
import keg.hier.controller.command.CommandMgrs;
import keg.hier.controller.command.Command_CollapseAllChildren;
import keg.hier.controller.command.Command_CollapseHierTreeTableItem;
import keg.hier.controller.command.Command_ExpandAllChildren;
import keg.hier.controller.command.Command_ExpandConstantLevelHierTreeTableItem;
import keg.hier.controller.command.Command_ExpandHierTreeTableItem;
import keg.hier.controller.command.Command_KeywordSearch;
import keg.hier.controller.command.Command_SelectHierListItem;
import keg.hier.controller.command.Command_SelectHierTreeTableItem;
import keg.hier.controller.command.ICommand;
import keg.hier.treetable.model.FindAPI;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.treetable.model.XLModel;
import keg.hier.treetable.render.StringPart_TreeTableCellEditor;
import keg.hier.treetable.render.StringPart_TreeTableCellRenerer;
import keg.hier.treetable.render.TreePart_TreeTableCellRenderer;
import keg.hier.util.ResourceUtil;

/**
 * Also listens to tree expansion events and to row selection on the tree table, and supplies
 * lowercased search terms to its cell renderer and editor.
 */
public class HierTreeTable extends JPanel implements ActionListener,
		TreeExpansionListener, IgetLowerdSearchKeyword, ListSelectionListener {

	/**
	 * Card names under which the two scroll panes are added to viewChangerPanel; changeViewer
	 * shows a card by these names.
	 */
	private static final String KEY_HierTreeTable = "HIERTREETABLE";
	private static final String KEY_XLTable = "XLTABLE";

	private ImageIcon layerIcon = new ImageIcon(ResourceUtil.getImage(this,
			"/etc/images/layerArrow.png"));
	private ImageIcon layerOnIcon = new ImageIcon(ResourceUtil.getImage(this,
			"/etc/images/layerArrow_on.png"));

	/**
	 * Button bar in the NORTH slot. It holds one level button per tree depth, created lazily by
	 * setButtons.
	 */
	private JPanel ctrlP;
	/**
	 * Level buttons in order, so index i expands to level i + 1. Buttons are only hidden, never
	 * removed.
	 */
	private ArrayList<JButton> blist = new ArrayList<JButton>();

	private boolean isExpandAllMode = false;
	private boolean isAllChildrenMode = false;

	private CardLayout viewChanger;

	public JTreeTable treeTable;
	private JScrollPane treeTable_ScrollPane;
	public JTable table;
	private JScrollPane table_ScrollPane;
	private JPanel viewChangerPanel;

	private XLModel table_Model;
	private HierTreeTableModel treeTable_Model;

	private StringPart_TreeTableCellRenerer stringRenderer;
	private StringPart_TreeTableCellEditor stringEditor;
	/**
	 * Holds KEY_HierTreeTable or KEY_XLTable and decides which model find, setSearchKeyword and
	 * getSearchKeyword use.
	 */
	private String currentViewMode;
	private MyFrame myFrame;
	/**
	 * Hits from the last successful find, stepped through by findNext and findPrev through
	 * findIndex. It is null after a search with an empty keyword.
	 */
	private Object[] findArray;
	private int findIndex;
	/**
	 * Empty model shared by every instance, created on the first clear and installed whenever the
	 * view is cleared.
	 */
	public static HierTreeTableModel treeTable_NullModel;

	private EventListenerList listenerListForSearchEvent = new EventListenerList();
	private EventListenerList listenerListForOpenHierFile = new EventListenerList();

	/**
	 * These three constructors only pass through to JPanel and do not call init, so treeTable,
	 * table and ctrlP stay null unless init is called.
	 */
	public HierTreeTable(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public HierTreeTable(LayoutManager layout) {
		super(layout);
	}

	public HierTreeTable(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public HierTreeTable() {
		super();
		setLayout(new BorderLayout());

		ctrlP = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ctrlP.setBackground(Color.WHITE);
		ctrlP.setSize(10, 10);
		add(ctrlP,BorderLayout.NORTH);
		init();
	}

	public void setMyFrame(MyFrame myFrame) {
		this.myFrame = myFrame;
	}

	/**
	 * Builds both cards. The tree table reports row selection to valueChanged, and the plain table
	 * gets this panel's String renderer and editor. It starts on the tree card.
	 */
	public void init() {
		viewChanger = new CardLayout();
		viewChangerPanel = new JPanel(viewChanger);
		add(viewChangerPanel,BorderLayout.CENTER);

		treeTable = new JTreeTable(this);
		treeTable.getSelectionModel().addListSelectionListener(this);
		treeTable_ScrollPane = new JScrollPane(treeTable);
		viewChangerPanel.add(KEY_HierTreeTable, treeTable_ScrollPane);

		table = new JTable();
		stringRenderer = new StringPart_TreeTableCellRenerer(this);
		table.setDefaultRenderer(String.class, stringRenderer);
		stringEditor = new StringPart_TreeTableCellEditor(this);
		table.setDefaultEditor(String.class, stringEditor);

		table_ScrollPane = new JScrollPane(table);
		viewChangerPanel.add(KEY_XLTable, table_ScrollPane);

		changeViewer(KEY_HierTreeTable);
	}

	public void updateButtons() {
		HierTreeTableModel model4ExpandLevel = getHTTModel();

		int maxLevel = model4ExpandLevel.getDeepestLevel();
		setButtons(maxLevel);
	}

	private HierTreeTableModel getHTTModel() {
		return treeTable.getHTTModel();
	}

	/**
	 * Creates any buttons missing up to maxLevel, then shows the first maxLevel and hides the
	 * rest. For example, with 5 existing buttons and maxLevel 3, buttons 1 to 3 are visible and 4
	 * to 5 are hidden. A maxLevel of 0 hides them all.
	 */
	private void setButtons(int maxLevel) {
		int iblSize = blist.size();

		for (int i = iblSize; i < maxLevel; i++) {
			JButton b = new JButton();
			b.setIcon(layerIcon);
			b.setPressedIcon(layerOnIcon);
			b.setToolTipText(toOrdinal(i + 1));
			b.setBorder(new MatteBorder(0, 0, 0, 0, Color.white));
			b.setBackground(Color.white);
			b.addActionListener(this);

			blist.add(b);
			ctrlP.add(b);
		}

		for (int i = 0; i < maxLevel; i++) {
			blist.get(i).setVisible(true);
		}

		for (int i = maxLevel; i < blist.size(); i++) {
			blist.get(i).setVisible(false);
		}

		ctrlP.setVisible(true);
		ctrlP.updateUI();
		this.updateUI();
		this.setVisible(true);
	}

	/**
	 * Builds an English ordinal for the button tooltip. The 11 to 13 check uses the value mod 100,
	 * so 12 gives "12th", 22 gives "22nd" and 111 gives "111th".
	 */
	private String toOrdinal(int number) {
		String suffix = "th";
		int mod10 = number % 10;
		int mod100 = number % 100;

		if (mod100 >= 11 && mod100 <= 13) {
			// 11th, 12th, 13th
			suffix = "th";
		} else if (mod10 == 1) {
			suffix = "st";
		} else if (mod10 == 2) {
			suffix = "nd";
		} else if (mod10 == 3) {
			suffix = "rd";
		} else {
			suffix = "th";
		}
		return String.valueOf(number) + suffix;
	}

	/**
	 * Finds which level button was clicked by its position in blist: the first button expands to
	 * level 1, the third to level 3.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		if (src instanceof JButton) {
			Iterator<JButton> iter = blist.listIterator();
			int levelCnt = 1;
			while (iter.hasNext()) {
				Object elm = iter.next();
				if (src.equals(elm)) {
					this.expandConstantLevelImpl(levelCnt);
					break;
				}
				levelCnt++;
			}
		}
	}

	/**
	 * Scrolls to the last row first and then back to the node. Because scrollRectToVisible moves
	 * only as far as needed, this usually leaves the node's row at the top of the viewport instead
	 * of at its bottom edge.
	 */
	public void selectAndCentering(HierTreeTableNode node) {
		treeTable.selectNode(node);

		Rectangle rect = treeTable.getCellRect(treeTable.getRowCount() - 1, 0,
				false);
		treeTable.scrollRectToVisible(rect);

		rect = treeTable.getCellRect(treeTable.node2row(node), 0, false);
		treeTable.scrollRectToVisible(rect);
	}

	public String getItemname() {
		return treeTable_Model.getName();
	}

	/**
	 * Raises levels below 1 to 1, so 0 or -2 expand to level 1.
	 */
	public void expandConstantLevel(int level) {
		if (level < 1) {
			level = 1;
		}

		expandConstantLevelImpl(level);
	}

	/**
	 * Writes the tree model's CSV text as UTF-8 to the chosen file. Cancelling the dialog writes
	 * nothing, and a write failure is printed and shown in an error dialog.
	 */
	public void expotCSVFile() {
		JFileChooser jfc = new JFileChooser();
		int returnVal = jfc.showSaveDialog(this);
		File file = jfc.getSelectedFile();

		if (returnVal == JFileChooser.APPROVE_OPTION && file != null) {
			String str = treeTable_Model.toCSVString();

			try (OutputStreamWriter writer = new OutputStreamWriter(
						new FileOutputStream(file), "UTF-8")) {
				writer.write(str, 0, str.length());
			} catch (IOException x) {
				x.printStackTrace();
				JOptionPane.showMessageDialog(this, "Can't export the file.\n" + x.getMessage(), "Error:",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * When needExecCollapse is set and the current command manager reports isExec, it first
	 * collapses every child of the new model's root by running a collapse command directly. If the
	 * last command recorded is a list selection, the collapse is handed to it. After that the view
	 * is cleared to the empty model, the new model is installed and the tree card is shown.
	 */
	public void setTreeTableModel(HierTreeTableModel ttm,
			boolean needExecCollapse) {
		if (needExecCollapse
				&& CommandMgrs.get(this.getRootPane()).getCmdMgr().isExec()) {
			if (ttm.getTreePart_TreeTableCellRenderer() != null) {
				TreePart_TreeTableCellRenderer tr = ttm
						.getTreePart_TreeTableCellRenderer();
				HierTreeTableNode root = (HierTreeTableNode) ttm.getRoot();
				Command_CollapseAllChildren command = new Command_CollapseAllChildren(
						this, tr, root);
				command.execute();
				ICommand cmd = CommandMgrs.get(this.getRootPane())
						.getCmdMgr().getLastCmd();

				if (cmd instanceof Command_SelectHierListItem) {
					((Command_SelectHierListItem) cmd)
							.setCollapseCmd(command);
				}
			}
		}

		clear();
		setTreeTableModel(ttm);
		changeViewer(KEY_HierTreeTable);
	}

	/**
	 * Installs the model on the tree table and resizes the level buttons to the model's deepest
	 * level. It does not change the visible card.
	 */
	public void setTreeTableModel(HierTreeTableModel ttm) {
		treeTable_Model = ttm;
		treeTable.setTreeTableModel(treeTable_Model);
		setButtons(treeTable_Model.getDeepestLevel());
		treeTable.updateUI();
	}

	public void setTableModel(XLModel tm) {
		setTableModelSub(tm);
		changeViewer(KEY_XLTable);
	}

	/**
	 * The plain table has no levels, so every level button is hidden.
	 */
	private void setTableModelSub(XLModel tm) {
		table_Model = tm;
		table.setModel(tm);
		setButtons(0);
	}

	private void changeViewer(String key) {
		currentViewMode = key;
		viewChanger.show(viewChangerPanel, currentViewMode);
	}

	/**
	 * Splits on whitespace and drops duplicates and any word that is a prefix of another, then
	 * orders the rest by LengthComparator. For example, "ab abc a" first keeps "ab"; "abc" then
	 * replaces it because "abc" starts with "ab"; "a" is skipped because "abc" starts with "a".
	 * The result is {"abc"}.
	 */
	private static String[] parseByWhiteSpace(String line) {
		ArrayList<String> wordsList = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(line.trim());
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s.length() <= 0
					|| (s.length() > 0 && wordsList.contains(s))) {
				continue;
			}

			boolean isAdd = true;
			for (int i = 0; i < wordsList.size(); i++) {
				String ws = wordsList.get(i);
				if (ws.startsWith(s)) {
					isAdd = false;
				}
				if (s.startsWith(ws)) {
					wordsList.remove(i);
					i--;
				}
			}

			if (isAdd) {
				wordsList.add(s);
			}
		}

		String[] strArray = wordsList.toArray(new String[wordsList.size()]);
		Arrays.sort(strArray, new LengthComparator());

		return strArray;
	}

	/**
	 * Returns false without searching when no tree model is installed, whichever card is shown.
	 * Otherwise it returns true for any non-empty keyword, even with no hits. The original keyword
	 * is stored on the model and the lowercased form is searched.
	 */
	public boolean find(String key, Command_KeywordSearch SearchCmd) {
		boolean isSuccess = false;

		if (this.treeTable_Model == null) {
			return isSuccess;
		}

		// Commands raised during the search, such as the level-1 collapse below, go to the search
		// command's inner manager until popMgr at the end. The early return above happens before
		// this push, so every push is matched by a pop.
		CommandMgrs.get(this.getRootPane()).pushCmdMgr(
				SearchCmd.getInnterCmdMgr());

		FindAPI modelFinder = null;
		if (currentViewMode.equals(KEY_HierTreeTable)) {
			modelFinder = treeTable_Model;
		} else {
			modelFinder = table_Model;
		}

		// The old keyword is saved as previous before the new one is set.
		modelFinder.setPrevKeyword(modelFinder.getKeyword());
		modelFinder.setKeyword(key);

		if (modelFinder.getKeyword() == null
				|| modelFinder.getKeyword().length() <= 0) {
			setSearchMessage("");
		} else {
			setSearchMessage("searching...");

			key = key.toLowerCase();
			String[] searchKeyWords = parseByWhiteSpace(key);
			Object[] finds = modelFinder.find(searchKeyWords);
			if (finds.length > 0) {
				if (modelFinder instanceof HierTreeTableModel) {
					// Collapses to level 1, then opens the path to each hit. Expand-all mode is
					// switched off meanwhile so the expansion events create single-node commands
					// rather than all-children ones, and the old mode is restored before the first
					// hit is selected.
					this.expandConstantLevelImpl(1);

					boolean oldMode = isExpandAllMode();
					setExpandAllMode(false);
					TreePart_TreeTableCellRenderer tr = treeTable_Model
							.getTreePart_TreeTableCellRenderer();
					for (int i = 0; i < finds.length; i++) {
						HierTreeTableNode node = (HierTreeTableNode) finds[i];
						treeTable.expandUntilNode(tr, node);
					}
					
					setExpandAllMode(oldMode);
					selectAndCentering((HierTreeTableNode) finds[0]);
				}

				setSearchMessage(finds.length + " hit(s).");
			} else {
				setSearchMessage("not found.");
			}

			isSuccess = true;
			this.findArray = finds;
			this.findIndex = 0;
		}

		repaint();

		CommandMgrs.get(this.getRootPane()).popCmdMgr();
		
		if(! isSuccess){
			findArray = null;
		}
		return isSuccess;
	}

	/**
	 * The bounds check is against findArray, so a find result must exist before findNext or
	 * findPrev is called.
	 */
	private void findWithIndex(int findIndex) {
		if (-1 < findIndex && findIndex < findArray.length) {
			selectAndCentering((HierTreeTableNode) findArray[this.findIndex]);

			repaint();
		}
	}

	/**
	 * Wraps forward: with 3 hits, index 2 moves to 3, which resets to 0.
	 */
	public void findNext() {
		this.findIndex++;

		if (this.findIndex >= this.findArray.length) {
			this.findIndex = 0;
		}

		findWithIndex(this.findIndex);
	}

	/**
	 * Wraps backward: index 0 moves to -1, which becomes the last index, 2 for 3 hits.
	 */
	public void findPrev() {
		this.findIndex--;

		if (-1 >= this.findIndex) {
			this.findIndex = this.findArray.length - 1;
		}

		findWithIndex(this.findIndex);
	}

	public boolean hasFindedItems() {
		return (this.findArray != null && this.findArray.length > 0);
	}

	protected void fireTableChangedEvent() {

	}

	private void setSearchMessage(String message) {
		fireSetSearchMessage(message);
	}

	/**
	 * Stores the keyword on the model of the current card, then tells search listeners.
	 */
	public void setSearchKeyword(String keyword) {
		if (currentViewMode.equals(KEY_HierTreeTable)) {
			treeTable_Model.setKeyword(keyword);
		} else {
			table_Model.setKeyword(keyword);
		}
		fireSetSearchKeyword(keyword);
	}

	/**
	 * Builds a level-expansion command and runs it through the current command manager rather than
	 * expanding directly.
	 */
	public void expandConstantLevelImpl(int level) {
		ICommand command = get_ExpandConstantLevelCommand(level);
		CommandMgrs.get(this.getRootPane()).getCmdMgr().executeCmd(command);
	}

	/**
	 * Does the actual expansion for a level command. It pushes the command's inner manager so
	 * expansions raised while the tree opens to the level are recorded there, then pops it.
	 */
	public void expandConstantLevel(int level,
			Command_ExpandConstantLevelHierTreeTableItem command) {
		CommandMgrs.get(this.getRootPane()).pushCmdMgr(
				command.getInnterCmdMgr());

		TreePart_TreeTableCellRenderer tr = treeTable_Model
				.getTreePart_TreeTableCellRenderer();
		treeTable.expandConstantLevel(tr, level, null, 1);

		CommandMgrs.get(this.getRootPane()).popCmdMgr();
	}

	/**
	 * Asks the tree table for the nodes that a collapse of every child under root affects, and
	 * stores that list on the command.
	 */
	public void calcAndSetCollapseTargetChildren(JTree tree,
			HierTreeTableNode root, Command_CollapseAllChildren command) {
		ArrayList<HierTreeTableNode> list = treeTable.collapseAllChildrenSub(
				tree, root);
		command.setCollapseList(list);
	}

	public void calcAndSetExpandTargetChildren(JTree tree,
			HierTreeTableNode root, Command_ExpandAllChildren command) {
		ArrayList<HierTreeTableNode> list = treeTable.expandAllChildrenSub(
				tree, root);
		command.setExpandList(list);
	}

	public void setAllChildrenMode(boolean isAllChildrenMode) {
		this.isAllChildrenMode = isAllChildrenMode;
	}

	private boolean isAllChildrenMode() {
		return isAllChildrenMode;
	}

	public ICommand get_ExpandConstantLevelCommand(int level) {
		return new Command_ExpandConstantLevelHierTreeTableItem(this, level);
	}

	/**
	 * Expand-all mode without the all-children flag gives a command for the whole subtree;
	 * otherwise the command covers only root. get_CollapseCommand chooses the same way.
	 */
	public ICommand get_ExpandCommand(HierTreeTableNode root) {
		ICommand command = null;

		TreePart_TreeTableCellRenderer tr = treeTable_Model
				.getTreePart_TreeTableCellRenderer();

		if (isExpandAllMode() && !isAllChildrenMode()) {
			command = new Command_ExpandAllChildren(this, tr, root);
		} else {
			command = new Command_ExpandHierTreeTableItem(this, tr, root);
		}

		return command;
	}

	public ICommand get_CollapseCommand(HierTreeTableNode root) {
		ICommand command = null;

		TreePart_TreeTableCellRenderer tr = treeTable_Model
				.getTreePart_TreeTableCellRenderer();

		if (isExpandAllMode() && !isAllChildrenMode()) {
			command = new Command_CollapseAllChildren(this, tr, root);
		} else {
			command = new Command_CollapseHierTreeTableItem(this, tr, root);
		}

		return command;
	}

	public ICommand get_SelectCommand(HierTreeTableNode from,
			HierTreeTableNode to) {
		return new Command_SelectHierTreeTableItem(this, from, to);
	}

	/**
	 * While the all-children flag is set, expansion events create no command. Otherwise the last
	 * element of the event path is the expanded node, and a command for it is run through the
	 * current manager.
	 */
	@Override
	public void treeExpanded(TreeExpansionEvent e) {
		if (isAllChildrenMode()) {
			return;
		}

		Object[] pathObj = e.getPath().getPath();
		HierTreeTableNode root = (HierTreeTableNode) pathObj[pathObj.length - 1];

		ICommand command = get_ExpandCommand(root);
		CommandMgrs.get(this.getRootPane()).getCmdMgr().executeCmd(command);
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent e) {
		if (isAllChildrenMode()) {
			return;
		}

		Object[] pathObj = e.getPath().getPath();
		HierTreeTableNode root = (HierTreeTableNode) pathObj[pathObj.length - 1];

		ICommand command = get_CollapseCommand(root);
		CommandMgrs.get(this.getRootPane()).getCmdMgr().executeCmd(command);
	}

	public void expandNode(JTree tree, HierTreeTableNode root) {
		treeTable.expandNode(tree, root);
	}

	public void collapseNode(JTree tree, HierTreeTableNode root) {
		treeTable.collapseNode(tree, root);
	}

	public void selectNode(HierTreeTableNode begin) {
		treeTable.selectNode(begin);
	}

	public String getSearchKeyword() {
		if (currentViewMode.equals(KEY_HierTreeTable)) {
			return treeTable_Model.getKeyword();
		} else {
			return table_Model.getKeyword();
		}
	}

	/**
	 * The keyword a new search replaces, which its undo restores.
	 */
	public String getPrevkeyword() {
		if (currentViewMode.equals(KEY_HierTreeTable)) {
			if (treeTable_Model != null) {
				return treeTable_Model.getKeyword();
			} else {
				return "";
			}
		} else {
			return table_Model.getKeyword();
		}
	}

	/**
	 * Installs the shared empty model, created on the first call, and resets the keyword on the
	 * current card's model and in the listeners.
	 */
	public void clear() {
		if (treeTable_NullModel == null) {
			treeTable_NullModel = new HierTreeTableModel("", "");
		}
		setTreeTableModel(treeTable_NullModel);
		setSearchKeyword("");
	}

	public boolean isExpandAllMode() {
		return isExpandAllMode;
	}

	public void setExpandAllMode(boolean flg) {
		isExpandAllMode = flg;
	}

	/**
	 * EventListenerList stores class and listener pairs, so stepping back by 2 from the end visits
	 * each listener, the most recently added first.
	 */
	public void fireSetSearchKeyword(String keyword) {
		Object[] listeners = listenerListForSearchEvent.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SearchEventlListener.class) {
				((SearchEventlListener) listeners[i + 1])
						.setSearchKeyword(keyword);
			}
		}
	}

	public void fireSetSearchMessage(String message) {
		Object[] listeners = listenerListForSearchEvent.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SearchEventlListener.class) {
				((SearchEventlListener) listeners[i + 1])
						.setSearchMessage(message);
			}
		}
	}

	public void addSearchEventlListener(SearchEventlListener listener) {
		listenerListForSearchEvent.add(SearchEventlListener.class, listener);
	}

	public void removeSearchEventListner(SearchEventlListener listener) {
		listenerListForSearchEvent
				.remove(SearchEventlListener.class, listener);
	}

	public void fireOpenHierFile(String fileName) {
		Object[] listeners = listenerListForOpenHierFile.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == OpenHierFileListner.class) {
				((OpenHierFileListner) listeners[i + 1]).openHierFile(fileName);
			}
		}
	}

	public void addOpenFileListenerlListener(OpenHierFileListner listener) {
		listenerListForOpenHierFile.add(OpenHierFileListner.class, listener);
	}

	public void removeOpenHierFileListner(OpenHierFileListner listener) {
		listenerListForOpenHierFile.remove(OpenHierFileListner.class, listener);
	}

	/**
	 * Walks the list from its end, the reverse of expandNodes. A null list does nothing.
	 */
	public void collapseNodes(JTree tree, ArrayList<HierTreeTableNode> list) {
		if (list == null) {
			return;
		}

		for (int i = list.size() - 1; i > -1; i--) {
			HierTreeTableNode node = list.get(i);
			collapseNode(tree, node);
		}
	}

	public void expandNodes(JTree tree, ArrayList<HierTreeTableNode> list) {
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			HierTreeTableNode node = list.get(i);
			expandNode(tree, node);
		}
	}

	/**
	 * Returns the current keyword lowercased and split as parseByWhiteSpace does, or an empty
	 * array when there is no keyword.
	 */
	@Override
	public String[] getLowerdSearchKeyword() {
		if (getSearchKeyword() != null) {
			return parseByWhiteSpace(getSearchKeyword().toLowerCase());
		}

		return new String[0];
	}

	@Override
	public HierTreeTable getHierTreeTable() {
		return null;
	}

	public void setEditMode(boolean e) {
		treeTable.setEditMode(e);
	}

	public void copy() {
		treeTable.copy();
	}

	public void paste() {
		treeTable.paste();
	}

	public void cut() {
		treeTable.cut();
	}

	/**
	 * With no model installed, it builds a one-item model from a fixed text, switches on edit mode
	 * and selects the root's first child. Either way the level buttons are rebuilt, because adding
	 * an item can deepen the tree.
	 */
	public void addItem() {
		if(getTreeTableModel() == null){
			HierTreeTableModel htt = HierTreeTableModel.createTreeTableModel("No Title", "+A\t\nANew Item #0\n");
			setTreeTableModel(htt);
			setEditMode(true);
			
			HierTreeTableNode node = (HierTreeTableNode) htt.getChild(htt.getRoot(), 0);
			htt.selectWithNode(node);
		} else {
			treeTable.addItem();
		}
		setButtons(treeTable_Model.getDeepestLevel());
		treeTable.repaint();
	}

	/**
	 * Child items can add a level, so the buttons are recalculated afterwards.
	 */
	public void addChildItem() {
		treeTable.addChildItem();
		setButtons(treeTable_Model.getDeepestLevel());
		treeTable.repaint();
	}
	
	public boolean isSelected() {
		return treeTable.getSelectedRowCount() != 0;
	}

	public int getSelectRow() {
		return treeTable.getSelectedRow();
	}

	public void removeItem() {
		treeTable.removeItem();
		setButtons(treeTable_Model.getDeepestLevel());
		treeTable.updateUI();
	}

	public String getKegContent() {
		return treeTable.getHTTModel().getKegContent();
	}

	public HierTreeTableModel getTreeTableModel() {
		return treeTable_Model;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Assumes the event source is a DefaultListSelectionModel. The list window sets no MyFrame.
		DefaultListSelectionModel selectionModel = (DefaultListSelectionModel) e
				.getSource();
		if (myFrame != null) {
			myFrame.updateButtonState(!selectionModel.isSelectionEmpty());
		}
	}

	public boolean hasClipboardNode() {
		return treeTable.getClipboardNode() != null;
	}

	/**
	 * Edit mode is read back as whether dragging is enabled on the tree table.
	 */
	public boolean isEditMode() {
		return treeTable.getDragEnabled();
	}
}
