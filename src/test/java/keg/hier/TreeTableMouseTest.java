package keg.hier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTree;

import org.junit.Test;

import keg.hier.treetable.JTreeTable;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;

/**
 * The tree table under the mouse in view mode: the tree column opens, closes and selects, a link
 * of a string column opens in the browser, and the add button of a "File name" column opens that
 * hierarchy.
 */
public class TreeTableMouseTest {

	/**
	 * Three levels with a tab-separated Note column; the first K line's note holds an EC link.
	 */
	static final String SAMPLE = "+C\tEntry\tNote\n!\n"
			+ "A<b>Metabolism</b>\n"
			+ "B  Carbohydrate\n"
			+ "C    K00844 HK; hexokinase\tsee [EC:2.7.1.1]\n"
			+ "C    K12407 GCK; glucokinase\n"
			+ "A<b>Genetic information</b>\n"
			+ "B  Translation\n"
			+ "!\n";

	@Test
	public void theTreeColumnOpensClosesAndSelectsAndUndoRestoresTheSelection() throws Exception {
		MyFrame frame = MainDriver.open("mouse.keg", SAMPLE);
		JTreeTable table = frame.htt.treeTable;
		JTree tree = table.getTree();
		HierTreeTableNode metabolism = MainDriver.node(frame, 0);
		HierTreeTableNode genetic = MainDriver.node(frame, 1);
		// Only the two A rows show at first.
		assertEquals(2, table.getRowCount());

		// the handle left of the row opens it, a second click closes it
		Rectangle b = Stand.edt(() -> tree.getPathBounds(metabolism.getTreePath()));
		// 8 px left of the node's bounds is the open/close handle, not the text. Opening
		// Metabolism adds only Carbohydrate, giving 3 rows.
		MainDriver.click(table, b.x - 8, b.y + b.height / 2, 1);
		assertTrue(tree.isExpanded(metabolism.getTreePath()));
		assertEquals(3, table.getRowCount());
		MainDriver.click(table, b.x - 8, b.y + b.height / 2, 1);
		assertFalse(tree.isExpanded(metabolism.getTreePath()));

		// a click on the text selects the row in the tree and in the table, and never edits
		MainDriver.clickTreeText(table, metabolism, "Metabolism");
		// Two selections in turn, so undo has an earlier selection to return to.
		MainDriver.clickTreeText(table, genetic, "Genetic");
		assertEquals(1, table.getSelectedRow());
		assertEquals(genetic, MainDriver.selected(frame));
		assertFalse(table.isEditing());

		Stand.edt(() -> frame.undo());
		assertEquals(0, table.getSelectedRow());
		assertEquals(metabolism, MainDriver.selected(frame));
	}

	@Test
	public void aLinkInAStringColumnOpensInTheBrowser() throws Exception {
		MyFrame frame = MainDriver.open("links.keg", SAMPLE);
		JTreeTable table = frame.htt.treeTable;
		// Level 3 must be open so K00844 has a row.
		Stand.edt(() -> frame.htt.expandConstantLevel(3));
		HierTreeTableNode k = MainDriver.node(frame, 0, 0, 0);
		int before = Stand.browserURLs(0).size();

		// the Note column: the EC number after "see "
		Rectangle cell = Stand.edt(() -> table.getCellRect(table.node2row(k), 1, false));
		// 4 px allows for the cell's text inset; the width of "see [EC:2.7" lands inside the EC
		// number.
		int x = cell.x + 4 + table.getFontMetrics(table.getFont()).stringWidth("see [EC:2.7");
		MainDriver.click(table, x, cell.y + cell.height / 2, 1);
		// Waits for one more URL than before; the new one is at index before.
		assertEquals(MainDriver.url("/dbget-bin/www_bget?ec:2.7.1.1"), Stand.browserURLs(before + 1).get(before));
		assertFalse(table.isEditing());
	}

	@Test
	public void aRowDroppedBelowTheRowsOrOntoItsOwnChildStaysWhereItIs() throws Exception {
		MyFrame frame = MainDriver.open("drop.keg", SAMPLE);
		JTreeTable table = frame.htt.treeTable;
		Stand.edt(() -> frame.setEditMode(true));
		Stand.edt(() -> frame.htt.expandConstantLevel(2));
		HierTreeTableNode metabolism = MainDriver.node(frame, 0);
		// With level 2 open, the rows are Metabolism, Carbohydrate, Genetic, Translation, so row 1
		// is Metabolism's own child.
		for (int onto : new int[] { -1, 1 }) { // below the last row, then onto the child Carbohydrate
			Stand.edt(() -> {
				table.setDraggedNode(metabolism);
				DropTarget target = table.getDropTarget();
				// A row equal to getRowCount() gives a rectangle at the table's height, below
				// every row.
				Rectangle r = table.getCellRect(onto < 0 ? table.getRowCount() : onto, 0, true);
				target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(r.x + 5, r.y + r.height / 2),
						DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
			});
			assertEquals(metabolism, MainDriver.node(frame, 0));
			assertEquals("Carbohydrate", MainDriver.node(frame, 0, 0).toString());
		}
	}

	@Test
	public void theAddButtonOfAFileNameColumnOpensThatHierarchy() throws Exception {
		MyFrame frame = MainDriver.open("files.keg", "+B\tHierarchy\tFile name\n!\nA<b>Pathway</b>\n"
				+ "B  br08901  KEGG pathway maps\tbr08901.keg\n!\n");
		JTreeTable table = frame.htt.treeTable;
		Stand.edt(() -> frame.htt.expandConstantLevel(2));
		assertTrue(table.isFilenameColumn(1));

		// Row 1 is br08901 once level 2 is open, and column 1 holds its file name.
		Rectangle cell = Stand.edt(() -> table.getCellRect(1, 1, false));
		MainDriver.click(table, cell.x + 5, cell.y + cell.height / 2, 1);
		// a new window, as this one shows data
		MyFrame opened = null;
		// There is no break, so the last matching window is kept.
		for (Window w : Window.getWindows()) {
			if (w instanceof MyFrame && w.isShowing() && "br08901.keg".equals(((MyFrame) w).getTitle())) {
				opened = (MyFrame) w;
			}
		}
		assertNotNull(opened);
		HierTreeTableModel m = opened.getTreeTableModel();
		assertEquals("<b>Metabolism</b>", m.getChild(m.getRoot(), 0).toString());
	}
}
