package keg.hier.treetable.model;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import keg.hier.treetable.render.TreePart_TreeTableCellRenderer;

/**
 * The hierarchy of one .keg ("htext") file.
 * <ul>
 * <li>"+X\tname0\tname1..." names the columns,</li>
 * <li>"#..." is a comment: the header before the first entry, the footer after it,</li>
 * <li>"!" brackets the entries,</li>
 * <li>"A..." is an entry of level A (the root's children), "B..." goes under the last entry of a
 * higher level, and so on. The spaces after the letter only indent, tabs divide the columns, and a
 * line that holds only its letter is a spacer.</li>
 * </ul>
 */
public class HierTreeTableModel implements TreeTableModel, FindAPI {

	// a KEGG organism code (3 to 5 lower-case letters) followed by five digits, e.g. hsa00001
	private static final Pattern ORGANISM = Pattern.compile("^([a-z]{3,5})\\d{5}(\\.keg)?$");

	private String name;
	private HierTreeTableNode root;
	private ArrayList<String> columnNames = new ArrayList<String>();
	private int columnCount = 1;
	private ArrayList<String> header = new ArrayList<String>();
	private ArrayList<String> footer = new ArrayList<String>();
	private ArrayList<Integer> joinColumns = new ArrayList<Integer>();
	private int filenameColumn = 0;
	private int[] tableColumnWidths;
	private boolean clearColumnsWidthFlag = false;
	private String keyword;
	private String prevKeyword;
	private TreePart_TreeTableCellRenderer treePart;
	private TreeTableModelAdapter adapter;
	private EventListenerList listenerList = new EventListenerList();

	public static HierTreeTableModel createTreeTableModel(String name, String content) {
		return new HierTreeTableModel(name, content);
	}

	/**
	 * @param content the text of a .keg file; null (a failed read) gives an empty model
	 */
	public HierTreeTableModel(String name, String content) {
		this.name = name;
		this.root = new HierTreeTableNode(this, "", null);
		if (content != null) {
			parse(content);
		}
	}

	private void parse(String content) {
		ArrayList<HierTreeTableNode> lastOfLevel = new ArrayList<HierTreeTableNode>();
		lastOfLevel.add(root);
		boolean entryFound = false;
		String[] lines = content.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.startsWith("+")) {
				String[] names = line.split("\t", -1);
				columnNames.clear();
				for (int j = 1; j < names.length; j++) {
					columnNames.add(names[j]);
				}
			} else if (line.startsWith("#")) {
				(entryFound ? footer : header).add(line.substring(1));
			} else if (line.length() > 0 && line.charAt(0) >= 'A' && line.charAt(0) <= 'Z') {
				entryFound = true;
				int level = line.charAt(0) - 'A' + 1;
				String text = line.substring(1).replaceFirst("^ +", "");
				if (text.trim().length() == 0) {
					continue; // spacer
				}
				// the parent is the last entry of the nearest higher level
				int p = Math.min(level, lastOfLevel.size()) - 1;
				while (lastOfLevel.get(p) == null) {
					p--;
				}
				HierTreeTableNode parent = lastOfLevel.get(p);
				HierTreeTableNode node = new HierTreeTableNode(this, text, parent);
				parent.addChiled(node);
				while (lastOfLevel.size() <= level) {
					lastOfLevel.add(null);
				}
				lastOfLevel.set(level, node);
				for (int j = level + 1; j < lastOfLevel.size(); j++) {
					lastOfLevel.set(j, null);
				}
				columnCount = Math.max(columnCount, node.getColumn());
			}
		}
		columnCount = Math.max(columnCount, columnNames.size());
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the KEGG organism code that the model's name starts with, or null
	 */
	public String getOrganism() {
		Matcher m = ORGANISM.matcher(name == null ? "" : name);
		return m.matches() ? m.group(1) : null;
	}

	// -----------------------------------------------
	// writing
	// -----------------------------------------------

	public String getKegContent() {
		StringBuffer sb = new StringBuffer();
		sb.append('+').append((char) ('A' + Math.max(getDeepestLevel(), 1) - 1));
		for (int i = 0; i < getColumnCount(); i++) {
			sb.append('\t').append(getColumnName(i));
		}
		sb.append('\n');
		appendComments(sb, header);
		sb.append("!\n");
		appendNodes(sb, root, 0, true);
		sb.append("!\n");
		appendComments(sb, footer);
		return sb.toString();
	}

	public String toCSVString() {
		StringBuffer sb = new StringBuffer();
		appendNodes(sb, root, 0, false);
		return sb.toString();
	}

	private void appendComments(StringBuffer sb, ArrayList<String> comments) {
		for (int i = 0; i < comments.size(); i++) {
			sb.append('#').append(comments.get(i)).append('\n');
		}
	}

	private void appendNodes(StringBuffer sb, HierTreeTableNode parent, int level, boolean withLevel) {
		Object[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			HierTreeTableNode node = (HierTreeTableNode) children[i];
			if (withLevel) {
				sb.append((char) ('A' + level));
			}
			sb.append(node.toCSVString()).append('\n');
			appendNodes(sb, node, level + 1, withLevel);
		}
	}

	public String getStringOfHeader() {
		return join(header);
	}

	public void setHeaderWithString(String text) {
		header = split(text);
	}

	public String getStringOfFooter() {
		return join(footer);
	}

	public void setFooterWithString(String text) {
		footer = split(text);
	}

	private static String join(ArrayList<String> lines) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			sb.append(i > 0 ? "\n" : "").append(lines.get(i));
		}
		return sb.toString();
	}

	private static ArrayList<String> split(String text) {
		ArrayList<String> lines = new ArrayList<String>();
		if (text != null && text.length() > 0) {
			String[] l = text.split("\n", -1);
			for (int i = 0; i < l.length; i++) {
				lines.add(l[i]);
			}
		}
		return lines;
	}

	// -----------------------------------------------
	// TreeModel
	// -----------------------------------------------

	public Object getRoot() {
		return root;
	}

	public Object getChild(Object parent, int index) {
		return ((HierTreeTableNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		return ((HierTreeTableNode) parent).getChildren().length;
	}

	public boolean isLeaf(Object node) {
		return ((HierTreeTableNode) node).isLeaf();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((HierTreeTableNode) parent).indexOf((HierTreeTableNode) child);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		setValueAt(newValue, path.getLastPathComponent(), 0);
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/**
	 * @param type 0: changed, 1: inserted, 2: removed, 3: structure changed
	 */
	private void fireTreeEvent(int type, HierTreeTableNode parent, int index, HierTreeTableNode child) {
		TreeModelEvent e = (child == null) ? new TreeModelEvent(this, parent.getTreePath())
				: new TreeModelEvent(this, parent.getTreePath(), new int[] { index }, new Object[] { child });
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			TreeModelListener l = (TreeModelListener) listeners[i + 1];
			switch (type) {
			case 0: l.treeNodesChanged(e); break;
			case 1: l.treeNodesInserted(e); break;
			case 2: l.treeNodesRemoved(e); break;
			default: l.treeStructureChanged(e); break;
			}
		}
	}

	// -----------------------------------------------
	// TreeTableModel
	// -----------------------------------------------

	public int getColumnCount() {
		return columnCount;
	}

	public String getColumnName(int column) {
		return (column < columnNames.size()) ? columnNames.get(column) : "";
	}

	public void setColumnName(int column, String columnName) {
		while (columnNames.size() <= column) {
			columnNames.add("");
		}
		columnNames.set(column, columnName);
	}

	public Class getColumnClass(int column) {
		return (column == 0) ? TreeTableModel.class : String.class;
	}

	public Object getValueAt(Object node, int column) {
		return ((HierTreeTableNode) node).getValueAt(column);
	}

	public boolean isCellEditable(Object node, int column) {
		return true;
	}

	public void setValueAt(Object aValue, Object node, int column) {
		HierTreeTableNode n = (HierTreeTableNode) node;
		n.setValueAt(column, aValue);
		if (n.getParent() != null) {
			fireTreeEvent(0, n.getParent(), n.getParent().indexOf(n), n);
		}
	}

	/**
	 * Adds an empty column after the last one.
	 */
	public void addColumn() {
		setColumnName(columnCount, "");
		columnCount++;
		columnsChanged();
	}

	public void removeLastColumn() {
		if (columnCount <= 1) {
			return;
		}
		removeColumn(columnCount - 1);
	}

	// drops a column from every row, its name and the count
	private void removeColumn(int column) {
		removeColumnValues(root, column);
		if (column < columnNames.size()) {
			columnNames.remove(column);
		}
		columnCount--;
		columnsChanged();
	}

	private void removeColumnValues(HierTreeTableNode parent, int column) {
		Object[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			((HierTreeTableNode) children[i]).removeJoinColumn(column);
			removeColumnValues((HierTreeTableNode) children[i], column);
		}
	}

	// saved widths no longer fit the columns
	private void columnsChanged() {
		clearColumnsWidthFlag = true;
		tableColumnWidths = null;
	}

	// -----------------------------------------------
	// editing
	// -----------------------------------------------

	public HierTreeTableNode createNode(String text, HierTreeTableNode parent) {
		return new HierTreeTableNode(this, text, parent);
	}

	public void addChildItem(HierTreeTableNode node, HierTreeTableNode parent) {
		addChildItem(node, parent, parent.getChildren().length);
	}

	/**
	 * An index past the end appends.
	 */
	public void addChildItem(HierTreeTableNode node, HierTreeTableNode parent, int index) {
		parent.insertChild(node, index);
		fireTreeEvent(1, parent, parent.indexOf(node), node);
	}

	public void removeItem(HierTreeTableNode node) {
		HierTreeTableNode parent = node.getParent();
		if (parent == null) {
			return;
		}
		int index = parent.indexOf(node);
		parent.removeChild(node);
		fireTreeEvent(2, parent, index, node);
	}

	/**
	 * Inserts a copy of the detached node, so a clipboard node pasted again gives a row of its own.
	 */
	public void paste(HierTreeTableNode node, HierTreeTableNode target) {
		addChildItem(node.copy(), target);
	}

	public void selectWithNode(HierTreeTableNode node) {
		treePart.setSelectionPath(node.getTreePath());
	}

	// -----------------------------------------------
	// levels and rows
	// -----------------------------------------------

	/**
	 * @return 1 when there are only A entries, 0 for an empty model
	 */
	public int getDeepestLevel() {
		return depth(root) - 1;
	}

	private int depth(HierTreeTableNode node) {
		int max = 0;
		Object[] children = node.getChildren();
		for (int i = 0; i < children.length; i++) {
			max = Math.max(max, depth((HierTreeTableNode) children[i]));
		}
		return max + 1;
	}

	/**
	 * @return the largest number of lines in one row
	 */
	public int getRowNum() {
		return rowNum(root);
	}

	private int rowNum(HierTreeTableNode node) {
		int max = 1;
		Object[] children = node.getChildren();
		for (int i = 0; i < children.length; i++) {
			HierTreeTableNode c = (HierTreeTableNode) children[i];
			max = Math.max(max, Math.max(c.getRowNum(), rowNum(c)));
		}
		return max;
	}

	// -----------------------------------------------
	// FindAPI
	// -----------------------------------------------

	/**
	 * @return in tree order, the nodes whose text holds every keyword
	 */
	public Object[] find(String[] keywords) {
		ArrayList<HierTreeTableNode> hits = new ArrayList<HierTreeTableNode>();
		if (keywords != null && keywords.length > 0) {
			find(root, keywords, hits);
		}
		return hits.toArray();
	}

	private void find(HierTreeTableNode parent, String[] keywords, ArrayList<HierTreeTableNode> hits) {
		Object[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			HierTreeTableNode node = (HierTreeTableNode) children[i];
			String text = node.getMessageForFind(true);
			boolean all = true;
			for (int j = 0; all && j < keywords.length; j++) {
				all = text.indexOf(keywords[j]) > -1;
			}
			if (all) {
				hits.add(node);
			}
			find(node, keywords, hits);
		}
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getPrevKeyword() {
		return prevKeyword;
	}

	public void setPrevKeyword(String prevKeyword) {
		this.prevKeyword = prevKeyword;
	}

	// -----------------------------------------------
	// joined columns
	// -----------------------------------------------

	/**
	 * Adds one column named after the xl file, filled by each node's index key.
	 */
	public void addJoinColumn(XLModel xl) {
		int column = columnCount;
		addJoinColumnValues(root, xl, column);
		setColumnName(column, xl.getTitle());
		joinColumns.add(Integer.valueOf(column));
		columnCount++;
		columnsChanged();
	}

	private void addJoinColumnValues(HierTreeTableNode parent, XLModel xl, int column) {
		Object[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			((HierTreeTableNode) children[i]).joinColumn(xl, column);
			addJoinColumnValues((HierTreeTableNode) children[i], xl, column);
		}
	}

	/**
	 * @param i counts the joined columns only
	 */
	public void removeJoinColumn(int i) {
		if (i < 0 || i >= joinColumns.size()) {
			return;
		}
		int column = joinColumns.remove(i).intValue();
		for (int j = i; j < joinColumns.size(); j++) {
			joinColumns.set(j, Integer.valueOf(joinColumns.get(j).intValue() - 1));
		}
		removeColumn(column);
	}

	public boolean isJoinColumn(int column) {
		return joinColumns.contains(Integer.valueOf(column));
	}

	public boolean onlyTree() {
		return joinColumns.isEmpty();
	}

	// -----------------------------------------------
	// view state
	// -----------------------------------------------

	public int getFilenameColumn() {
		return filenameColumn;
	}

	public void setFilenameColumn(int column) {
		filenameColumn = column;
	}

	public boolean isFilenameColumn(int column) {
		return column == filenameColumn;
	}

	public int[] getTableColumnWidths() {
		return tableColumnWidths;
	}

	public void setTableColumnWidths(int[] widths) {
		tableColumnWidths = widths;
	}

	public boolean isClearColumnsWidthFlag() {
		return clearColumnsWidthFlag;
	}

	public TreePart_TreeTableCellRenderer getTreePart_TreeTableCellRenderer() {
		return treePart;
	}

	public void setTreePart_TreeTableCellRenderer(TreePart_TreeTableCellRenderer treePart) {
		this.treePart = treePart;
	}

	public TreeTableModelAdapter getTreeTableModelAdapter() {
		return adapter;
	}

	public void setTreeTableModelAdapter(TreeTableModelAdapter adapter) {
		this.adapter = adapter;
	}
}
