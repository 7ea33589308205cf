/*
 * End-to-end tests of the main program. All of them share one application from Stand.app and run
 * in name order, so later tests see the windows, preferences and files that earlier ones left. For
 * example, k10b works in the window k10 imported into, and k13, which quits and closes every
 * window, sorts last. Tests needing data open a window of their own from MainDriver.MINE. Dialogs
 * are answered through MainDriver.answer, so a dialog that cannot be answered fails the test
 * rather than blocking it.
 */
package keg.hier;

import static keg.hier.MainDriver.MINE;
import static keg.hier.MainDriver.act;
import static keg.hier.MainDriver.all;
import static keg.hier.MainDriver.button;
import static keg.hier.MainDriver.choose;
import static keg.hier.MainDriver.follow;
import static keg.hier.MainDriver.menu;
import static keg.hier.MainDriver.message;
import static keg.hier.MainDriver.node;
import static keg.hier.MainDriver.open;
import static keg.hier.MainDriver.search;
import static keg.hier.MainDriver.selected;
import static keg.hier.MainDriver.url;
import static keg.hier.MainDriver.windowMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import keg.hier.treetable.JTreeTable;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.util.PreferencesDialog;
import keg.hier.util.PropertiesManager;

/**
 * The jobs of the main program (K1 to K13), driven through its own menu actions and windows. K14
 * needs a program started with arguments: K14CommandLineTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainProgramTest {

	@Test
	public void k01StartFetchesThePathTablesAndOpensAnUntitledWindow() throws Exception {
		KegHier app = Stand.app();
		File dir = new File(Stand.home, ".KegTools");
		// Both default path tables must be on disk after startup: one holding pathway links, the
		// hierarchy one holding the text K\d{5}.
		assertTrue(Stand.file(new File(dir, "path-table.default")).contains("/kegg-bin/show_pathway?"));
		assertTrue(Stand.file(new File(dir, "path-table.hier.default")).contains("K\\d{5}"));
		assertEquals("Untitled", app.getFrame().getTitle());
		MenuBar bar = app.getMainMenuBar();
		assertEquals(4, bar.getMenuCount());
		String[] names = { "File", "Edit", "Window", "Help" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], bar.getMenu(i).getLabel());
		}
	}

	@Test
	public void k02OpenShowsTheFileAndASecondOpenUsesANewWindow() throws Exception {
		KegHier app = Stand.app();
		File f = MainDriver.write("mine.keg", MINE);
		MyFrame first = (MyFrame) app.getFrame();
		// The first Open fills the untitled window itself; the second, with that window now
		// holding a file, must make another window.
		MainDriver.answer(() -> act(first, "Open"), choose(f));
		assertEquals("mine.keg", first.getTitle());
		// Top-level rows keep their HTML markup in the node text, and the header row's second
		// column name becomes the model's column 1.
		assertEquals("<b>Fruits</b>", node(first, 0).toString());
		assertEquals("Remark", first.getTreeTableModel().getColumnName(1));
		assertTrue(windowMenu().contains("mine.keg"));

		MainDriver.answer(() -> act(first, "Open"), choose(f));
		MyFrame second = (MyFrame) app.getFrame();
		assertNotSame(first, second);
		assertEquals("mine.keg", second.getTitle());
		assertEquals("<b>Fruits</b>", node(second, 0).toString());
	}

	@Test
	public void k03NewAddsAnUntitledWindowAndTheWindowMenuBringsItBack() throws Exception {
		KegHier app = Stand.app();
		MyFrame before = (MyFrame) app.getFrame();
		int entries = windowMenu().size();
		menu(before, "New");
		MyFrame untitled = (MyFrame) app.getFrame();
		assertNotSame(before, untitled);
		assertEquals("Untitled", untitled.getTitle());
		assertEquals(entries + 1, windowMenu().size());
		assertEquals("Untitled", windowMenu().get(entries));

		// Hiding the window and then choosing its Window-menu entry, at the index it was appended
		// at, must show it again.
		Stand.edt(() -> untitled.setVisible(false));
		Stand.edt(() -> app.actionPerformed(new java.awt.event.ActionEvent(
				app.getMainMenuBar().getMenu(2).getItem(entries), 0, "Untitled")));
		assertTrue(untitled.isVisible());
	}

	@Test
	public void k04LevelButtonsExpandsOneClickModeAndUndo() throws Exception {
		MyFrame f = open("browse.keg", MINE);
		JTreeTable t = f.htt.treeTable;
		List<JButton> levels = new ArrayList<JButton>();
		for (JButton b : all(f.htt, JButton.class)) {
			// Level buttons are the visible ones whose tooltip is an ordinal such as 1st; MINE has
			// three levels, hence three buttons.
			if (b.isVisible() && b.getToolTipText() != null && b.getToolTipText().matches("\\d+(st|nd|rd|th)")) {
				levels.add(b);
			}
		}
		assertEquals(3, levels.size());
		// Rows after showing each level of MINE: level 1 shows the 2 A rows, level 2 adds the 3 B
		// rows for 5, and level 3 adds the 4 C rows for 9. Clicking 2nd, 3rd and 1st ends at 2
		// rows, so Undo returns to 9 and Redo to 2.
		int[] rows = { 2, 5, 9 };
		for (int i : new int[] { 1, 2, 0 }) {
			Stand.edt(() -> levels.get(i).doClick());
			assertEquals(rows[i], t.getRowCount());
		}
		menu(f, "Undo");
		assertEquals(9, t.getRowCount());
		menu(f, "Redo");
		assertEquals(2, t.getRowCount());

		HierTreeTableNode fruits = node(f, 0);
		// A plain expand shows only Fruits' two children: 2 + 2 = 4 rows.
		Stand.edt(() -> t.getTree().expandPath(fruits.getTreePath()));
		assertEquals(4, t.getRowCount());
		Stand.edt(() -> t.getTree().collapsePath(fruits.getTreePath()));
		assertEquals(2, t.getRowCount());

		// In one-click mode, expanding Fruits opens its whole subtree. Fruits, Citrus, two leaves,
		// Berries, one leaf and Vegetables make 7 rows, and one Undo takes the whole expansion
		// back.
		menu(f, "One-Click Mode");
		Stand.edt(() -> t.getTree().expandPath(fruits.getTreePath()));
		assertEquals(7, t.getRowCount());
		menu(f, "Undo");
		assertEquals(2, t.getRowCount());
		// Choosing the item again turns the mode off, which is stored as EXPANDALL=false.
		menu(f, "One-Click Mode");
		assertEquals("false", PropertiesManager.getProperties("EXPANDALL"));

		// Selection changes are undo steps too: after selecting row 0 and then row 1, Undo selects
		// Fruits again.
		Stand.edt(() -> t.selectRow(0));
		Stand.edt(() -> t.selectRow(1));
		menu(f, "Undo");
		assertSame(fruits, selected(f));
	}

	@Test
	public void k05SearchMarksSelectsCyclesAndUndoRestoresTheKeyword() throws Exception {
		MyFrame f = open("search.keg", MINE);
		JTreeTable t = f.htt.treeTable;
		HierTreeTableNode hexo = node(f, 0, 0, 0);
		HierTreeTableNode straw = node(f, 0, 1, 0);
		// Every word must match, regardless of case. The orange hexokinase and strawberry kinase
		// leaves hit, while lemon has k0 but no kinase. The hits are expanded into view, giving 7
		// rows with the first hit selected.
		search(f, "KINASE k0");
		assertEquals("2 hit(s).", message(f));
		assertEquals(7, t.getRowCount());
		assertSame(hexo, selected(f));
		// Row 5 is the strawberry leaf, whose rendered HTML must put the matched word in a red
		// font tag.
		String shown = Stand.edt(() -> ((javax.swing.JEditorPane) t.getTree().getCellRenderer()
				.getTreeCellRendererComponent(t.getTree(), straw, false, false, true, 5, false)).getText());
		assertTrue(shown, shown.matches("(?s).*color=\"?red\"?>kinase.*"));

		// Next and Previous wrap between the two hits: hexo to straw and back to hexo, then the
		// same in reverse.
		String[] cycle = { "Find Next", "Find Next", "Find Previous", "Find Previous" };
		HierTreeTableNode[] expected = { straw, hexo, straw, hexo };
		for (int i = 0; i < cycle.length; i++) {
			menu(f, cycle[i]);
			assertSame(cycle[i] + " " + i, expected[i], selected(f));
		}

		// A search with no hit says "not found.". Each search is an undo step, and Undo restores
		// the previous keyword in both the field and the tree table.
		search(f, "zebra");
		assertEquals("not found.", message(f));
		search(f, "carrot");
		assertEquals("1 hit(s).", message(f));
		JTextField field = MainDriver.field(f, "textField", JTextField.class);
		menu(f, "Undo");
		assertEquals("zebra", field.getText());
		menu(f, "Undo");
		assertEquals("KINASE k0", field.getText());
		assertEquals("KINASE k0", f.htt.getSearchKeyword());
	}

	@Test
	public void k06IdentifiersAreLinksOpenedInTheBrowser() throws Exception {
		MyFrame f = open("links.keg", MINE);
		// Level 3 puts the leaves on screen so their identifiers can be clicked. KO and EC numbers
		// open dbget entries, and PATH maps open pathway pages, all on the test server.
		Stand.edt(() -> f.htt.expandConstantLevel(3));
		assertEquals(url("/dbget-bin/www_bget?ko:K00844"), follow(f, node(f, 0, 0, 0), "K00844"));
		assertEquals(url("/dbget-bin/www_bget?ec:2.7.1.1"), follow(f, node(f, 0, 0, 0), "2.7.1.1"));
		assertEquals(url("/kegg-bin/show_pathway?ko00010"), follow(f, node(f, 0, 0, 1), "ko00010"));

		// an organism's hierarchy from the server: its gene ids link to that organism's entries
		MyFrame hsa = Stand.edt(() -> (MyFrame) Stand.app().getNewFrameAndShow());
		// Loaded by a server-relative path instead of a file URL; level 4 reaches the gene rows.
		Stand.edt(() -> KegHier.load(hsa, "hsa/hsa00001.keg"));
		Stand.edt(() -> hsa.htt.expandConstantLevel(4));
		assertEquals(url("/dbget-bin/www_bget?hsa:3098"), follow(hsa, node(hsa, 0, 0, 0, 0), "3098"));
	}

	@Test
	public void k07SaveWritesTheKegFileAndAnEmptyWindowHasNoData() throws Exception {
		MyFrame f = open("tosave.keg", MINE);
		File out = new File(Stand.home, "saved");
		// The chooser gets a name without extension, and the file lands as saved.keg.
		MainDriver.answer(() -> act(f, "Save"), choose(out));
		File saved = new File(Stand.home, "saved.keg");
		String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("caf\u00e9"));
		// Reparsing the saved text must give the same keg content once runs of tabs before a line
		// end are dropped. The header lines come back without their '#'.
		HierTreeTableModel back = new HierTreeTableModel("saved.keg", text);
		assertEquals(f.getTreeTableModel().getKegContent().replaceAll("\t+\n", "\n"),
				back.getKegContent().replaceAll("\t+\n", "\n"));
		assertEquals("<h2>Mine</h2>\nby hand", back.getStringOfHeader());

		menu(f, "New");
		MyFrame empty = (MyFrame) Stand.app().getFrame();
		List<Object> said = new ArrayList<Object>();
		// A window without a model answers Save with a "No data" message instead of a chooser.
		MainDriver.answer(() -> act(empty, "Save"), d -> {
			said.add(Stand.find(d, JOptionPane.class).getMessage());
			d.dispose();
		});
		assertEquals("No data", said.get(0));
	}

	@Test
	public void k08EditModeAddsRemovesCopiesEditsAndMovesRows() throws Exception {
		MyFrame f = open("edit.keg", MINE);
		JTreeTable t = f.htt.treeTable;
		Stand.edt(() -> f.htt.expandConstantLevel(3));
		menu(f, "Toggle edit mode");
		assertTrue(f.getStateEditMode());
		HierTreeTableNode citrus = node(f, 0, 0);
		HierTreeTableNode roots = node(f, 1, 0);

		// Adding after lemon puts the new item at index 2 of Citrus. The child button gives that
		// item one child, and the remove button takes it away again, as the counts show.
		Stand.edt(() -> t.selectNode(node(f, 0, 0, 1)));
		Stand.edt(() -> f.addItemB.doClick());
		assertTrue(node(f, 0, 0, 2).toString().startsWith("New item #"));
		Stand.edt(() -> f.addChildItemB.doClick());
		assertEquals(1, node(f, 0, 0, 2).getChildren().length);
		Stand.edt(() -> f.removeItemB.doClick());
		assertEquals(0, node(f, 0, 0, 2).getChildren().length);

		// copy and paste a row with its subtree; the pasted rows are rows of their own
		Stand.edt(() -> t.selectNode(citrus));
		// Citrus and its three children are copied under Roots, after carrot. Removing a child of
		// the copy leaves the copy with 2 and Citrus with 3, so the paste copies the whole
		// subtree.
		menu(f, "Copy");
		Stand.edt(() -> t.selectNode(roots));
		menu(f, "Paste");
		HierTreeTableNode copy = node(f, 1, 0, 1);
		assertEquals("Citrus", copy.toString());
		Stand.edt(() -> t.getTree().expandPath(copy.getTreePath()));
		Stand.edt(() -> t.selectNode(node(f, 1, 0, 1, 1)));
		Stand.edt(() -> f.removeItemB.doClick());
		assertEquals(2, copy.getChildren().length);
		assertEquals(3, citrus.getChildren().length);

		// cut and paste
		Stand.edt(() -> t.selectNode(node(f, 0, 1)));
		// Berries, cut from Fruits, is pasted under Vegetables after Roots.
		menu(f, "Cut");
		Stand.edt(() -> t.selectNode(node(f, 1)));
		menu(f, "Paste");
		assertEquals("Berries", node(f, 1, 1).toString());

		// a double-click edits a cell; in the tree column an accession and a space bring its title
		HierTreeTableNode carrot = node(f, 1, 0, 0);
		Stand.edt(() -> {
			int r = t.node2row(carrot);
			// The double-click event makes the Remark cell editable, and stopping the edit stores
			// the text in the node.
			t.editCellAt(r, 1, doubleClick(t, t.getCellRect(r, 1, true)));
			((JTextField) t.getEditorComponent()).setText("crunchy");
			t.getCellEditor().stopCellEditing();
		});
		assertEquals("crunchy", carrot.getValueAt(1));
		Stand.edt(() -> {
			int r = t.node2row(carrot);
			t.editCellAt(r, 0, doubleClick(t, t.getTree().getRowBounds(r)));
			JTextField tf = (JTextField) t.getEditorComponent();
			// An identifier followed by a released space key lets the editor fill in that entry's
			// title after it.
			tf.setText("K00844 ");
			for (KeyListener l : tf.getKeyListeners()) {
				l.keyReleased(new KeyEvent(tf, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
			}
			t.getCellEditor().stopCellEditing();
		});
		assertTrue(carrot.toString(), carrot.toString().startsWith("K00844 HK; hexokinase"));

		// a row dropped onto another moves under it
		Stand.edt(() -> {
			// The dragged node is set directly and a drop event is built on the Fruits row. Carrot
			// moves there as Fruits' second child, after Citrus, leaving Roots with only the
			// pasted Citrus copy.
			t.setDraggedNode(carrot);
			DropTarget target = t.getDropTarget();
			Rectangle r = t.getCellRect(t.node2row(node(f, 0)), 1, true);
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(r.x + 5, r.y + r.height / 2),
					DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
		});
		assertEquals(carrot.toString(), node(f, 0, 1).toString());
		assertEquals(1, roots.getChildren().length);
		menu(f, "Toggle edit mode");
		assertFalse(f.getStateEditMode());
	}

	private static MouseEvent doubleClick(JTable t, Rectangle r) {
		// A press with click count 2 in the middle of r, which editCellAt sees as a double-click.
		return new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + r.height / 2, 2, false);
	}

	@Test
	public void k09ColumnsAndCommentsAreEditedAndSaved() throws Exception {
		MyFrame f = open("columns.keg", MINE);
		JTreeTable t = f.htt.treeTable;
		menu(f, "Toggle edit mode");
		menu(f, "Add Column");
		menu(f, "Add Column");
		menu(f, "Remove Column");
		// Two columns added and one removed leave Entry, Remark and one new column.
		assertEquals(3, t.getColumnCount());
		// Set on the model directly; the saved file below must carry it.
		node(f, 1, 0, 0).setValueAt(2, "orange");

		JTableHeader header = t.getTableHeader();
		// A double-click on column 2's header opens a dialog that renames the column.
		MainDriver.answer(() -> {
			Rectangle r = header.getHeaderRect(2);
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false));
		}, d -> {
			Stand.find(d, JTextField.class).setText("Color");
			button(d, "OK").doClick();
		});
		assertEquals("Color", header.getColumnModel().getColumn(2).getHeaderValue());

		MainDriver.answer(() -> act(f, "Edit Comments"), d -> {
			List<JTextArea> areas = all(d, JTextArea.class);
			// Header and footer are shown without their '#' marks; the edits below must reach the
			// saved file.
			assertEquals("<h2>Mine</h2>\nby hand", areas.get(0).getText());
			assertEquals("footer", areas.get(1).getText());
			areas.get(0).setText("<h2>Mine</h2>\nedited");
			areas.get(1).setText("new footer");
			button(d, "OK").doClick();
		});

		File out = new File(Stand.home, "columns-saved.keg");
		MainDriver.answer(() -> act(f, "Save"), choose(out));
		HierTreeTableModel back = new HierTreeTableModel("x", Stand.file(out));
		assertEquals("Color", back.getColumnName(2));
		assertEquals("<h2>Mine</h2>\nedited", back.getStringOfHeader());
		assertEquals("new footer", back.getStringOfFooter());
		// Children 1, 0, 0 are Vegetables, Roots and carrot.
		HierTreeTableNode carrot = (HierTreeTableNode) back.getChild(back.getChild(back.getChild(back.getRoot(), 1), 0), 0);
		assertEquals("orange", carrot.getValueAt(2));
		menu(f, "Toggle edit mode");
	}

	@Test
	public void k10ImportListsFiltersOpensAndRefusesABadOrganismCode() throws Exception {
		menu((MyFrame) Stand.app().getFrame(), "New");
		MyFrame f = (MyFrame) Stand.app().getFrame();
		List<String> seen = new ArrayList<String>();
		// The import dialog's first text field filters the list as keys are released. The test
		// server lists 4 entries, "Ortho" leaves only ko00001, and that file's second column is
		// Note.
		MainDriver.answer(() -> act(f, "Import From Server"), d -> {
			JTextField words = Stand.find(d, JTextField.class);
			JTable list = Stand.find(d, JTable.class);
			seen.add(list.getRowCount() + " listed");
			words.setText("Ortho");
			for (KeyListener l : words.getKeyListeners()) {
				l.keyReleased(new KeyEvent(words, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_H, 'h'));
			}
			seen.add(list.getRowCount() + " " + list.getValueAt(0, 0));
			list.setRowSelectionInterval(0, 0);
			button(d, "Open").doClick();
		});
		assertEquals("[4 listed, 1 ko00001]", seen.toString());
		assertEquals("ko00001.keg", f.getTitle());
		assertEquals("Note", f.getTreeTableModel().getColumnName(1));

		seen.clear();
		// The callback runs once for each dialog shown. It records "typed", then the refusal
		// message, then, on a later call for the import dialog, the list size and its last row
		// after hsa is entered.
		MainDriver.answer(() -> act(f, "Import From Server"), d -> {
			JOptionPane said = Stand.find(d, JOptionPane.class);
			if (said != null) {
				seen.add(said.getMessage().toString());
				d.dispose();
				return;
			}
			JTextField org = all(d, JTextField.class).get(1);
			JTable list = Stand.find(d, JTable.class);
			if (seen.isEmpty()) {
				org.setText("x y");
				seen.add("typed");
				// Posted later so the refusal dialog opens after this callback has returned, not
				// inside it.
				SwingUtilities.invokeLater(org::postActionEvent);
			} else if (seen.size() == 2) {
				seen.add(list.getRowCount() + " listed");
				org.setText("hsa");
				org.postActionEvent();
				// A valid organism code appends that organism's hierarchy as the last row.
				seen.add(list.getValueAt(list.getRowCount() - 1, 0).toString());
				button(d, "Cancel").doClick();
			}
		});
		assertEquals("The 'x y' string does not match the organisms code. Skiped the organisms list.", seen.get(1));
		assertEquals("4 listed", seen.get(2));
		assertEquals("hsa00001", seen.get(3));
	}

	@Test
	public void k10bImportListsOnlyTheCheckedListsAndASearchDropsTheSelection() throws Exception {
		MyFrame f = (MyFrame) Stand.app().getFrame();
		List<String> seen = new ArrayList<String>();
		MainDriver.answer(() -> act(f, "Import From Server"), d -> {
			all(d, JTextField.class).get(1).setText("hsa");
			// Of the four list checkboxes, only the first and last stay checked, giving three br
			// lists and the hsa list.
			boolean[] want = { true, false, false, true };
			for (int i = 0; i < want.length; i++) {
				JCheckBox box = all(d, JCheckBox.class).get(i);
				if (box.isSelected() != want[i]) {
					box.doClick();
				}
			}
			JTable list = Stand.find(d, JTable.class);
			for (int i = 0; i < list.getRowCount(); i++) {
				seen.add(list.getValueAt(i, 0).toString());
			}
			list.setRowSelectionInterval(3, 3);
			JTextField words = Stand.find(d, JTextField.class);
			// Filtering to br0890 leaves two rows and drops the selection of hsa00001, which the
			// filter hides.
			words.setText("br0890");
			for (KeyListener l : words.getKeyListeners()) {
				l.keyReleased(new KeyEvent(words, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
			}
			seen.add(list.getRowCount() + " rows, selected " + list.getSelectedRow());
			button(d, "Cancel").doClick();
		});
		assertEquals("[br08001, br08901, br08902, hsa00001, 2 rows, selected -1]", seen.toString());
	}

	@Test
	public void k10cAFileThatCannotBeReadIsReportedAndTheWindowKept() throws Exception {
		MyFrame f = Stand.edt(() -> (MyFrame) Stand.app().getNewFrameAndShow());
		List<Object> said = new ArrayList<Object>();
		// A file the server does not have is reported in a message, and the window keeps its title
		// and stays without a model.
		MainDriver.answer(() -> KegHier.load(f, "br/br99999.keg"), d -> {
			said.add(Stand.find(d, JOptionPane.class).getMessage());
			d.dispose();
		});
		assertTrue(said.toString(), said.size() == 1 && said.get(0).toString().startsWith("Can not access the file"));
		assertEquals("Untitled", f.getTitle());
		assertTrue(f.getTreeTableModel() == null);
	}

	@Test
	public void k11PreferencesSetTheServerAndThePathTables() throws Exception {
		MyFrame f = open("prefs.keg", MINE);
		Stand.edt(() -> f.htt.expandConstantLevel(3));
		// Before any change, the pathway link goes to the default pathway page.
		assertEquals(url("/kegg-bin/show_pathway?ko00010"), follow(f, node(f, 0, 0, 1), "ko00010"));
		menu(f, "Preferences");
		PreferencesDialog box = Stand.app().getPreferencesBox();
		assertTrue(box.isVisible());

		PreferencesPanel_Network net = Stand.find(box, PreferencesPanel_Network.class);
		String server = url("/");
		// A server-list entry named Local, pointing at the test server's root, is saved and then
		// chosen and applied from the combo box.
		MainDriver.answer(() -> button(net, "Edit items").doClick(), d -> {
			JTable items = Stand.find(d, JTable.class);
			button(d, "add new list item").doClick();
			items.setValueAt("Local", 0, 0);
			items.setValueAt(server, 0, 1);
			button(d, "Save").doClick();
		});
		Stand.edt(() -> {
			Stand.find(net, JComboBox.class).setSelectedItem("Local");
			button(net, "Apply").doClick();
		});
		assertEquals(server, PropertiesManager.getProperties("ResourceServer"));
		assertTrue(Stand.file(new File(Stand.home, ".KegTools/KegHier.config")).contains("ResourceServerName=Local"));

		// a row added to either path table: Apply writes the file, and the shown links follow it
		Object[][] tables = { { PreferencesPanel_Pathtable.class, "PATH", "path-table", "ko00010", node(f, 0, 0, 1) },
				{ PreferencesPanel_PathtableDotHier.class, "C\\d{5}", "path-table.hier", "C00031", node(f, 1, 0, 0) } };
		for (Object[] p : tables) {
			java.awt.Container panel = Stand.find(box, (Class<? extends java.awt.Container>) p[0]);
			JTable rows = Stand.find(panel, JTable.class);
			Stand.edt(() -> {
				button(panel, "add new list item").doClick();
				rows.setValueAt(p[1], rows.getRowCount() - 1, 0);
				rows.setValueAt("/mine?%@", rows.getRowCount() - 1, 1);
				button(panel, "Apply").doClick();
			});
			// The file holds only the rows added in the panel, one per line, each with a trailing
			// tab.
			assertEquals(p[1] + "\t/mine?\t\n", Stand.file(new File(Stand.home, ".KegTools/" + p[2])));
			assertEquals(url("/mine?" + p[3]), follow(f, (HierTreeTableNode) p[4], (String) p[3]));
			// Preferences is chosen again before the added row is removed; with it gone, the file
			// is empty.
			menu(f, "Preferences");
			Stand.edt(() -> {
				rows.setRowSelectionInterval(rows.getRowCount() - 1, rows.getRowCount() - 1);
				button(panel, "remove selected list item").doClick();
				button(panel, "Apply").doClick();
			});
			assertEquals("", Stand.file(new File(Stand.home, ".KegTools/" + p[2])));
		}
		Stand.edt(() -> box.setVisible(false));
	}

	@Test
	public void k12HelpMenuOpensItsWindows() throws Exception {
		MyFrame f = (MyFrame) Stand.app().getFrame();
		// Each entry gives a menu item, its dialog's title, and a word that the dialog's labels or
		// text areas must contain.
		String[][] items = { { "Show Document", "Help", "version" }, { "License", "License", "KegHier License" },
				{ "Acknowledgments", "Acknowledgments", "Thanks" }, { "About KegHier", "About KegHier", "Copyright" } };
		for (String[] it : items) {
			menu(f, it[0]);
			JDialog shown = null;
			for (Window w : Window.getWindows()) {
				// Of the showing JDialogs with that title, the last one in getWindows order is
				// taken.
				if (w instanceof JDialog && w.isShowing() && it[1].equals(((Dialog) w).getTitle())) {
					shown = (JDialog) w;
				}
			}
			assertTrue(it[0], shown != null);
			StringBuilder text = new StringBuilder();
			for (JLabel l : all(shown, JLabel.class)) {
				text.append(l.getText());
			}
			for (JTextArea a : all(shown, JTextArea.class)) {
				text.append(a.getText());
			}
			assertTrue(it[0] + ": " + text, text.toString().contains(it[2]));
			shown.dispose();
		}
	}

	@Test
	public void k13CloseRemovesTheWindowAndTheLastCloseOrQuitStoresAndExits() throws Exception {
		KegHier app = Stand.app();
		File config = new File(Stand.home, ".KegTools/KegHier.config");
		List<Object> exits = new ArrayList<Object>();
		// Every permission is allowed, but System.exit becomes a recorded status and a
		// SecurityException, so the test keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			MyFrame f = open("close.keg", MINE);
			int entries = windowMenu().size();
			// Closing one of several windows disposes it and drops its Window-menu entry without
			// exiting.
			closing(() -> menu(f, "Close"));
			assertFalse(f.isDisplayable());
			assertEquals(entries - 1, windowMenu().size());
			assertTrue(exits.isEmpty());

			// Deleted first, so the file found afterwards must have been written by Quit.
			config.delete();
			closing(() -> menu((MyFrame) app.getFrame(), "Quit"));
			assertEquals("[0]", exits.toString());
			assertTrue(Stand.file(config).contains("VERSION=v20060731"));

			// closing every window: the last one quits
			exits.clear();
			// Quit threw before exiting, so the windows remain. Closing each displayable MyFrame
			// in turn must exit just once, with status 0, and leave the Window menu empty.
			for (Window w : Window.getWindows()) {
				if (w instanceof MyFrame && w.isDisplayable()) {
					closing(() -> menu((MyFrame) w, "Close"));
				}
			}
			assertEquals("[0]", exits.toString());
			assertEquals(0, app.getMainMenuBar().getMenu(2).getItemCount());
		} finally {
			System.setSecurityManager(null);
		}
	}

	/**
	 * Lets closing take calls such as menu that throw checked exceptions.
	 */
	interface Action {
		void run() throws Exception;
	}

	/** Runs a close or quit, whose System.exit the test's security manager turns into an exception. */
	private static void closing(Action a) throws Exception {
		try {
			a.run();
		} catch (java.lang.reflect.InvocationTargetException e) {
			// The exit's SecurityException is expected to arrive wrapped in an
			// InvocationTargetException; any other failure is rethrown.
			if (!(e.getCause() instanceof SecurityException)) {
				throw e;
			}
		}
	}
}
