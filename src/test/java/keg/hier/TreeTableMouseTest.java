package keg.hier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.Test;

import keg.hier.treetable.JTreeTable;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;

/**
 * The tree table under the mouse in view mode: the tree column opens, closes and selects, links
 * open in the browser, and the add button of a "File name" column opens that hierarchy.
 */
public class TreeTableMouseTest {

	static final String SAMPLE = "+C\tEntry\tNote\n!\n"
			+ "A<b>Metabolism</b>\n"
			+ "B  Carbohydrate\n"
			+ "C    K00844 HK; hexokinase\tsee [EC:2.7.1.1]\n"
			+ "C    K12407 GCK; glucokinase\n"
			+ "A<b>Genetic information</b>\n"
			+ "B  Translation\n"
			+ "!\n";

	static MyFrame open(String name, String content) throws Exception {
		KegHier app = Stand.app();
		File f = new File(Stand.home, name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		MyFrame frame = (MyFrame) app.getNewFrameAndShow();
		java.net.URL url = f.toURI().toURL();
		Stand.edt(() -> KegHier.load(frame, url));
		return frame;
	}

	static void click(JTable table, int x, int y) throws Exception {
		Stand.edt(() -> {
			long when = System.currentTimeMillis();
			int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
			for (int id : ids) {
				table.dispatchEvent(new MouseEvent(table, id, when, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
						MouseEvent.BUTTON1));
			}
		});
	}

	/** Clicks on the given text of the tree column's row of node. */
	static void clickTreeText(JTreeTable table, HierTreeTableNode node, String text) throws Exception {
		JTree tree = table.getTree();
		int[] at = Stand.edt(() -> {
			int row = tree.getRowForPath(node.getTreePath());
			Rectangle b = tree.getPathBounds(node.getTreePath());
			JEditorPane pane = (JEditorPane) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false,
					false, true, row, false);
			pane.setBounds(0, 0, b.width, b.height);
			String plain = pane.getDocument().getText(0, pane.getDocument().getLength());
			Rectangle r = pane.modelToView2D(plain.indexOf(text) + 1).getBounds();
			return new int[] { b.x + r.x, b.y + r.y + r.height / 2 };
		});
		click(table, at[0], at[1]);
	}

	@Test
	public void theTreeColumnOpensClosesAndSelectsAndUndoRestoresTheSelection() throws Exception {
		MyFrame frame = open("mouse.keg", SAMPLE);
		JTreeTable table = frame.htt.treeTable;
		JTree tree = table.getTree();
		HierTreeTableModel m = frame.getTreeTableModel();
		HierTreeTableNode metabolism = (HierTreeTableNode) m.getChild(m.getRoot(), 0);
		HierTreeTableNode genetic = (HierTreeTableNode) m.getChild(m.getRoot(), 1);
		assertEquals(2, table.getRowCount());

		// the handle left of the row opens it, a second click closes it
		Rectangle b = Stand.edt(() -> tree.getPathBounds(metabolism.getTreePath()));
		click(table, b.x - 8, b.y + b.height / 2);
		assertTrue(tree.isExpanded(metabolism.getTreePath()));
		assertEquals(3, table.getRowCount());
		click(table, b.x - 8, b.y + b.height / 2);
		assertFalse(tree.isExpanded(metabolism.getTreePath()));

		// a click on the text selects the row in the tree and in the table, and never edits
		clickTreeText(table, metabolism, "Metabolism");
		clickTreeText(table, genetic, "Genetic");
		assertEquals(1, table.getSelectedRow());
		assertEquals(genetic, ((JTreeTable) table).getTree().getSelectionPath().getLastPathComponent());
		assertFalse(table.isEditing());

		Stand.edt(() -> frame.undo());
		assertEquals(0, table.getSelectedRow());
		assertEquals(new TreePath(metabolism.getTreePath().getPath()), tree.getSelectionPath());
	}

	@Test
	public void linksInTheTreeColumnAndInTheOtherColumnsOpenInTheBrowser() throws Exception {
		MyFrame frame = open("links.keg", SAMPLE);
		JTreeTable table = frame.htt.treeTable;
		Stand.edt(() -> frame.htt.expandConstantLevel(3));
		HierTreeTableModel m = frame.getTreeTableModel();
		HierTreeTableNode k = (HierTreeTableNode) m.getChild(m.getChild(m.getChild(m.getRoot(), 0), 0), 0);
		int before = Stand.browserURLs(0).size();

		clickTreeText(table, k, "K00844");
		assertEquals("http://127.0.0.1:" + Stand.port + "/dbget-bin/www_bget?ko:K00844",
				Stand.browserURLs(before + 1).get(before));

		// the Note column: the EC number after "see "
		Rectangle cell = Stand.edt(() -> table.getCellRect(table.node2row(k), 1, false));
		int x = cell.x + 4 + table.getFontMetrics(table.getFont()).stringWidth("see [EC:2.7");
		click(table, x, cell.y + cell.height / 2);
		assertEquals("http://127.0.0.1:" + Stand.port + "/dbget-bin/www_bget?ec:2.7.1.1",
				Stand.browserURLs(before + 2).get(before + 1));
		assertFalse(table.isEditing());
	}

	@Test
	public void theAddButtonOfAFileNameColumnOpensThatHierarchy() throws Exception {
		MyFrame frame = open("files.keg", "+B\tHierarchy\tFile name\n!\nA<b>Pathway</b>\n"
				+ "B  br08901  KEGG pathway maps\tbr08901.keg\n!\n");
		JTreeTable table = frame.htt.treeTable;
		Stand.edt(() -> frame.htt.expandConstantLevel(2));
		assertTrue(table.isFilenameColumn(1));
		KegHier app = Stand.app();

		Rectangle cell = Stand.edt(() -> table.getCellRect(1, 1, false));
		click(table, cell.x + 5, cell.y + cell.height / 2);
		MyFrame opened = (MyFrame) app.getFrame();
		assertNotSame(frame, opened);
		assertTrue(opened.getTitle(), opened.getTitle().endsWith("br08901.keg"));
		HierTreeTableModel m = opened.getTreeTableModel();
		assertEquals("<b>Metabolism</b>", m.getChild(m.getRoot(), 0).toString());
	}
}
