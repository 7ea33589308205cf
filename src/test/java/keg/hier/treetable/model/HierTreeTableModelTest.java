/*
 * Exercises the tree-table model through its public API on a small sample: the text is parsed into
 * a tree of nodes with columns, written back, searched, joined with a tab-separated .xl file and
 * edited. Most tests reach nodes by child indices through the helper and compare them against
 * values taken from SAMPLE, so changing that text changes many expectations. The edit test wraps
 * the model in a JTree and a TreeTableModelAdapter, so insertions, removals and pastes are checked
 * as rows of the expanded tree.
 */
package keg.hier.treetable.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

/**
 * The .keg model: reading, writing back, search, joined columns, organism and edits.
 */
public class HierTreeTableModelTest {

	/**
	 * The "+" line names the columns, split on tabs. The "#" lines before the first "!" become the
	 * header, and those after the second become the footer, joined by newlines: the bare "#" turns
	 * the footer into "\nLast updated: 2026". The letter before each entry gives its depth, here A
	 * to C for three levels.
	 */
	static final String SAMPLE = "+C\tEntry\tNote\n"
			+ "#<h2>Sample</h2>\n"
			+ "!\n"
			+ "A<b>Metabolism</b>\n"
			+ "B\n"
			+ "B  Carbohydrate\n"
			+ "C    K00844 HK; hexokinase [EC:2.7.1.1]\tfirst\n"
			+ "C    K12407 GCK; glucokinase\n"
			+ "A<b>Genetic information</b>\n"
			+ "!\n"
			+ "#\n"
			+ "#Last updated: 2026\n";

	/**
	 * Follows the child indices one step at a time from parent, so an empty path gives parent
	 * itself; every node reached must be a HierTreeTableNode or the cast fails.
	 */
	static HierTreeTableNode child(HierTreeTableModel m, Object parent, int... path) {
		Object n = parent;
		for (int i : path) {
			n = m.getChild(n, i);
		}
		return (HierTreeTableNode) n;
	}

	@Test
	public void readsLevelsColumnsAndComments() {
		HierTreeTableModel m = HierTreeTableModel.createTreeTableModel("ko00001", SAMPLE);
		Object root = m.getRoot();
		// Only the two A lines sit directly under the root; the B and C lines nest below the first
		// of them.
		assertEquals(2, m.getChildCount(root));
		assertEquals("<b>Metabolism</b>", child(m, root, 0).toString());
		// the spacer "B" makes no row, and the indentation is no part of the text
		assertEquals(1, m.getChildCount(child(m, root, 0)));
		assertEquals("Carbohydrate", child(m, root, 0, 0).toString());
		HierTreeTableNode k = child(m, root, 0, 0, 0);
		assertEquals("K00844 HK; hexokinase [EC:2.7.1.1]", m.getValueAt(k, 0));
		assertEquals("first", m.getValueAt(k, 1));
		assertTrue(m.isLeaf(k));
		assertEquals(2, m.getChildCount(child(m, root, 0, 0)));
		// The index lookup only finds direct children, and k is a grandchild of the root, so the
		// answer is -1 rather than 0.
		assertEquals(-1, m.getIndexOfChild(root, k));

		assertEquals(2, m.getColumnCount());
		assertEquals("Entry", m.getColumnName(0));
		assertEquals("Note", m.getColumnName(1));
		// Only column 0 carries the tree; every other column reports String.
		assertEquals(TreeTableModel.class, m.getColumnClass(0));
		assertEquals(String.class, m.getColumnClass(1));
		assertEquals("<h2>Sample</h2>", m.getStringOfHeader());
		assertEquals("\nLast updated: 2026", m.getStringOfFooter());
		assertEquals(3, m.getDeepestLevel());
	}

	@Test
	public void writesBackWhatItReads() {
		HierTreeTableModel m = new HierTreeTableModel("x", SAMPLE);
		String written = m.getKegContent();
		// Writing drops the indentation, so "B  Carbohydrate" comes back as "BCarbohydrate", and
		// the spacer "B" line is gone.
		assertTrue(written, written.startsWith("+C\tEntry\tNote\n#<h2>Sample</h2>\n!\nA<b>Metabolism</b>\nBCarbohydrate\n"
				+ "CK00844 HK; hexokinase [EC:2.7.1.1]\tfirst\n"));
		assertTrue(written, written.endsWith("!\n#\n#Last updated: 2026\n"));
		// Writing the re-read output must reproduce it exactly, so a second round trip adds
		// nothing.
		assertEquals(written, new HierTreeTableModel("x", written).getKegContent());

		// edited comments, an added and named column and a new child come back the same
		m.setHeaderWithString("new header\nsecond line");
		m.setFooterWithString("");
		m.addColumn();
		m.setColumnName(2, "Extra");
		HierTreeTableNode k = child(m, m.getRoot(), 0, 0, 0);
		m.setValueAt("x1", k, 2);
		// A child under the C-level leaf adds a fourth level, which is why the re-read model
		// reports a deepest level of 4.
		m.addChildItem(m.createNode("K00845 glk; glucokinase", k), k);
		HierTreeTableModel again = new HierTreeTableModel("x", m.getKegContent());
		assertEquals("new header\nsecond line", again.getStringOfHeader());
		assertEquals("", again.getStringOfFooter());
		assertEquals(3, again.getColumnCount());
		assertEquals("Extra", again.getColumnName(2));
		HierTreeTableNode k2 = child(again, again.getRoot(), 0, 0, 0);
		assertEquals("x1", again.getValueAt(k2, 2));
		assertEquals("K00845 glk; glucokinase", child(again, k2, 0).toString());
		assertEquals(4, again.getDeepestLevel());
		assertEquals(m.getKegContent(), again.getKegContent());

		// an empty cell keeps the following values in their own columns
		HierTreeTableModel empty = HierTreeTableModel.createTreeTableModel("t.keg",
				"+A\tName\tNote\tScore\n!\nAalpha\tn1\t3\nAbeta\t\t9\n!\n");
		HierTreeTableNode beta = child(empty, empty.getRoot(), 1);
		assertEquals("", empty.getValueAt(beta, 1));
		assertEquals("9", empty.getValueAt(beta, 2));
		assertEquals(empty.getKegContent(), new HierTreeTableModel("t.keg", empty.getKegContent()).getKegContent());

		// a removed last column is gone from every row
		again.removeLastColumn();
		assertEquals(2, again.getColumnCount());
		assertFalse(again.getKegContent().contains("x1"));
		// After K00844 come its new child and then K12407 in the CSV rows, and neither row may
		// still hold the removed "x1".
		assertEquals("K00844 HK; hexokinase [EC:2.7.1.1]\tfirst\nK00845 glk; glucokinase\n",
				again.toCSVString().split("Carbohydrate\n")[1].split("K12407")[0]);
	}

	@Test
	public void emptyOrUnreadContentGivesAnEmptyModel() {
		// Empty text given to the constructor and null given to the factory must both leave the
		// same state: no rows under the root, one column and depth 0.
		for (HierTreeTableModel m : new HierTreeTableModel[] { new HierTreeTableModel("", ""),
				HierTreeTableModel.createTreeTableModel("none", null) }) {
			assertEquals(0, m.getChildCount(m.getRoot()));
			assertEquals(0, m.getDeepestLevel());
			assertEquals(1, m.getColumnCount());
			assertEquals(1, m.getRowNum());
			assertEquals(0, m.find(new String[] { "a" }).length);
		}
		// a node without columns copies and exports as an empty row
		assertEquals("", new HierTreeTableNode().copy().toCSVString());
	}

	@Test
	public void findsInTreeOrderTheRowsHoldingEveryKeyword() {
		HierTreeTableModel m = new HierTreeTableModel("x", SAMPLE);
		// The keyword is matched inside words: "kinase" hits both hexokinase and glucokinase, and
		// the hits come back in tree order.
		Object[] hits = m.find(new String[] { "kinase" });
		assertEquals(2, hits.length);
		assertEquals(child(m, m.getRoot(), 0, 0, 0), hits[0]);
		assertEquals(child(m, m.getRoot(), 0, 0, 1), hits[1]);
		// The lower-case "gck" finds "GCK", so matching ignores case; a row is returned only if it
		// holds every keyword.
		assertArrayEquals(new Object[] { hits[1] }, m.find(new String[] { "gck", "glucokinase" }));
		// every column counts, tags do not, and no keyword finds nothing
		assertEquals(1, m.find(new String[] { "first" }).length);
		assertEquals(1, m.find(new String[] { "metabolism" }).length);
		// "<b>" is in the raw text of the first A line, yet it is not found, so tags are left out
		// before matching.
		assertEquals(0, m.find(new String[] { "<b>" }).length);
		assertEquals(0, m.find(new String[] { "hexokinase", "gck" }).length);
		// An empty keyword list matches no row rather than every row.
		assertEquals(0, m.find(new String[0]).length);
		// an edited cell is found by its new text, not its old
		m.setValueAt("Edited", child(m, m.getRoot(), 0, 0, 1), 1);
		assertEquals(1, m.find(new String[] { "edited" }).length);
		m.setValueAt("Edited", child(m, m.getRoot(), 0, 0, 0), 1);
		// Overwriting column 1 of the first leaf replaces "first", so the old text must no longer
		// be found.
		assertEquals(0, m.find(new String[] { "first" }).length);
	}

	@Test
	public void joinsAnXlColumnByIndexKeyAndRemovesIt() throws Exception {
		File xl = File.createTempFile("expr", ".xl");
		// The "#" line names the columns, and the first column is the key. K99999 has no row in
		// the tree, so it joins nothing.
		Files.write(xl.toPath(), "#KO\tExpression\nK00844\t2.5\nK99999\t9\n".getBytes(StandardCharsets.UTF_8));
		HierTreeTableModel m = new HierTreeTableModel("ko00001", SAMPLE);
		assertTrue(m.onlyTree());

		m.addJoinColumn(XLModel.create(xl.getAbsolutePath(), null));
		assertEquals(3, m.getColumnCount());
		assertEquals("Expression", m.getColumnName(2));
		assertTrue(m.isJoinColumn(2));
		assertFalse(m.isJoinColumn(1));
		assertFalse(m.onlyTree());
		assertTrue(m.isClearColumnsWidthFlag());
		// Only the row whose entry begins with K00844 gets the joined value. Rows without a match,
		// including the top A row, show "".
		assertEquals("2.5", m.getValueAt(child(m, m.getRoot(), 0, 0, 0), 2));
		assertEquals("", m.getValueAt(child(m, m.getRoot(), 0, 0, 1), 2));
		assertEquals("", m.getValueAt(child(m, m.getRoot(), 0), 2));
		assertEquals(1, m.find(new String[] { "2.5" }).length);

		// The argument counts among joined columns only: 0 removes the one joined column, which
		// sits at table column 2.
		m.removeJoinColumn(0);
		assertTrue(m.onlyTree());
		assertEquals(2, m.getColumnCount());
		// The node keeps its own two columns, and the joined value is no longer searchable.
		assertEquals(2, child(m, m.getRoot(), 0, 0, 0).getColumn());
		assertEquals("first", m.getValueAt(child(m, m.getRoot(), 0, 0, 0), 1));
		assertEquals(0, m.find(new String[] { "2.5" }).length);
	}

	@Test
	public void anXlFileShowsWithoutHeadersOrUnreadAndIsFoundInAnyCase() throws Exception {
		File xl = File.createTempFile("bare", ".xl");
		Files.write(xl.toPath(), "K00844\t2.5\n".getBytes(StandardCharsets.UTF_8));
		XLModel bare = XLModel.create(xl.getAbsolutePath(), null);
		// Without a "#" line, the first line is data, and the second column gets an empty name.
		assertEquals("K00844", new JTable(bare).getValueAt(0, 0));
		assertEquals("", bare.getColumnName(1));
		assertEquals(1, bare.find(new String[] { "k00844" }).length); // search words come lower-cased
		// A file that cannot be read gives a model with no rows rather than an exception.
		assertEquals(0, new JTable(XLModel.create(xl.getAbsolutePath() + ".gone", null)).getRowCount());
	}

	@Test
	public void organismComesFromAnOrganismFileName() {
		// Names with a three-letter lower-case prefix before the digits give that prefix, with or
		// without ".keg". The two-letter prefixes ko and br, an upper-case name and null all give
		// null.
		assertEquals("hsa", new HierTreeTableModel("hsa00001", "").getOrganism());
		assertEquals("hsa", new HierTreeTableModel("hsa00001.keg", "").getOrganism());
		assertEquals("eco", new HierTreeTableModel("eco01000", "").getOrganism());
		assertNull(new HierTreeTableModel("ko00001", "").getOrganism());
		assertNull(new HierTreeTableModel("br08901", "").getOrganism());
		assertNull(new HierTreeTableModel("STRING", "").getOrganism());
		assertNull(new HierTreeTableModel(null, "").getOrganism());
	}

	@Test
	public void editsReachTheTreeAndTheTable() {
		HierTreeTableModel m = new HierTreeTableModel("x", SAMPLE);
		JTree tree = new JTree(m);
		// With the root hidden, the rows are the two collapsed top-level nodes.
		tree.setRootVisible(false);
		TreeTableModelAdapter table = new TreeTableModelAdapter(m, tree);
		assertEquals(2, table.getRowCount());
		HierTreeTableNode top = child(m, m.getRoot(), 1);
		HierTreeTableNode a = m.createNode("A new", top);
		m.addChildItem(a, top);
		// The new child becomes a row only once its parent is expanded.
		tree.expandPath(top.getTreePath());
		assertEquals(3, table.getRowCount());

		// an index past the end appends; the new rows show at once
		HierTreeTableNode c = m.createNode("C new", top);
		m.addChildItem(c, top, 99);
		HierTreeTableNode b = m.createNode("B new", top);
		m.addChildItem(b, top, 0);
		// With top expanded, rows 2 to 4 are b, a and c: b was inserted at 0, and c was appended
		// because 99 is past the end.
		assertEquals(5, table.getRowCount());
		assertEquals(b, table.nodeForRow(2));
		assertEquals("C new", table.getValueAt(4, 0));

		// Row 3 is a, so the edit through the table renames that node.
		table.setValueAt("A renamed", 3, 0);
		assertEquals("A renamed", a.toString());

		m.removeItem(b);
		assertEquals(4, table.getRowCount());
		assertNull(b.getParent());
		// each paste of the same clipboard node is a row of its own
		m.paste(b, a);
		m.paste(b, top);
		tree.expandPath(a.getTreePath());
		HierTreeTableNode first = (HierTreeTableNode) table.nodeForRow(3);
		HierTreeTableNode second = (HierTreeTableNode) table.nodeForRow(5);
		assertEquals("B new", first.toString());
		assertEquals("B new", second.toString());
		assertEquals(a, first.getParent());
		assertEquals(top, second.getParent());
		// Renaming one copy leaves the other copy and the clipboard node unchanged, so pastes
		// share no state.
		table.setValueAt("B changed", 3, 0);
		assertEquals("B new", second.toString());
		assertEquals("B new", b.toString());
	}
}
