package keg.hier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;

import org.junit.Test;

import keg.hier.controller.KegHierFrame;
import keg.hier.controller.dnd.TransferHandler_Hier;
import keg.hier.list.HierFileReader;
import keg.hier.list.HierList;
import keg.hier.list.model.HierListNode;
import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.treetable.model.XLModel;
import keg.hier.util.PreferencesDialog;
import keg.hier.util.PropertiesManager;

/**
 * The jobs of the KegHierUtil list window (U1 to U4) and the rules they rest on, driven through the
 * window's own menus, buttons and commands.
 */
public class ListWindowTest {

	static final String UNDO = "Undo the last action";
	static final String REDO = "Redo the action that was undone";
	static final String CLEAR = "Clear view: collapse the tree when another file is shown";
	static final String ALL = "One-click mode: open or close a whole subtree at once";

	@Test
	public void u1GetViewOfAFileShowsTheFileInTheListAndItsTree() throws Exception {
		KegHierFrame f = view(new File("files/KO"));
		HierList l = list(f);
		assertEquals("KegHier KO", f.getTitle());
		assertEquals(1, l.getRowCount());
		assertEquals("KO", item(l, 0).getTitle());
		assertSame(l.getRowNode(0), l.getSelectedData());
		assertTrue(button(f, "Remove the selected file from the list").isEnabled());
		HierTreeTableModel m = l.getHierTreeTable().getTreeTableModel();
		assertEquals("KO", m.getColumnName(0));
		assertEquals(2, l.getHierTreeTable().treeTable.getRowCount());
		assertEquals("<b>Metabolism</b>", m.getChild(m.getRoot(), 0).toString());
	}

	@Test
	public void u2GetViewOfLinesShowsThemAsAMemoTitledName() throws Exception {
		Stand.start();
		KegHierFrame f = (KegHierFrame) KegHierUtil.getView("+B\tEntry\tComment\n!\nA<b>Group</b>\n"
				+ "B  K00844 HK; hexokinase\tfirst\n!\n", "My memo");
		settle(f);
		HierList l = list(f);
		assertEquals("KegHier My memo", f.getTitle());
		assertTrue(item(l, 0).isMemo());
		assertEquals("My memo", item(l, 0).getTitle());
		HierTreeTableModel m = l.getHierTreeTable().getTreeTableModel();
		assertEquals("Comment", m.getColumnName(1));
		assertEquals("first", node(m, "K00844").getValueAt(1));
	}

	@Test
	public void u3FilesAreOpenedShownExportedReloadedAndClosed() throws Exception {
		File keg = keg("u3");
		File xl = write(keg.getParentFile(), "score.xl", "#KO\tScore\nK00844\t10\nK01647\t20\n");
		KegHierFrame f = view(new File("files/KO"));
		HierList l = list(f);
		choose(f, () -> fire(f, "Open"), keg);
		assertEquals("KegHier ko00001", f.getTitle());
		assertEquals("first step", node(model(l), "K00844").getValueAt(1));
		choose(f, () -> button(f, "Add a file to the list").doClick(), xl);
		JTable t = l.getHierTreeTable().table;
		assertEquals(HierList.XL, item(l, 2).getType());
		assertEquals("Score", t.getColumnName(1));
		assertEquals("10", t.getValueAt(0, 1));

		String[] info = new String[1];
		Stand.answering(() -> fire(f, "Get Info"), d -> {
			info[0] = find(d, JLabel.class, x -> x.getText() != null && x.getText().contains("File:")).getText();
			d.dispose();
		});
		assertTrue(info[0], info[0].contains(xl.getAbsolutePath()) && info[0].contains("Date:"));

		select(f, 1);
		File out = new File(keg.getParentFile(), "export.txt");
		choose(f, () -> fire(f, "Export"), out);
		String text = Stand.file(out);
		assertTrue(text, text.startsWith("<b>Metabolism</b>"));
		assertTrue(text, text.contains("\nK00844 HK; hexokinase [EC:2.7.1.1]\tfirst step"));

		Files.write(keg.toPath(), Stand.file(keg).replace("first step", "reloaded").getBytes(StandardCharsets.UTF_8));
		Stand.edt(() -> fire(f, "Reload"));
		settle(f);
		assertEquals("reloaded", node(model(l), "K00844").getValueAt(1));

		select(f, 2);
		Stand.edt(() -> fire(f, "Close"));
		settle(f);
		assertEquals(2, l.getRowCount());
		Stand.edt(() -> button(f, UNDO).doClick());
		settle(f);
		assertEquals("Score", item(l, 2).getTitle());
		Stand.edt(() -> button(f, REDO).doClick());
		settle(f);
		assertEquals(2, l.getRowCount());
		select(f, 1);
		Stand.edt(() -> button(f, "Remove the selected file from the list").doClick());
		settle(f);
		assertEquals(1, l.getRowCount());
		assertEquals("KegHier KO", f.getTitle());
	}

	@Test
	public void u4SearchUndoRedoEditModeKeggButtonAndHelpMenu() throws Exception {
		KegHierFrame f = view(new File("files/KO"));
		HierList l = list(f);
		HierTreeTable htt = l.getHierTreeTable();
		JTextField field = find(f, JTextField.class, x -> true);
		Stand.edt(() -> {
			field.setText("glucokinase");
			field.postActionEvent();
		});
		assertNotNull(find(f, JLabel.class, x -> "2 hit(s).".equals(x.getText())));
		assertEquals("K12407 GCK; glucokinase [EC:2.7.1.2]", htt.treeTable.row2node(htt.getSelectRow()).toString());
		Stand.edt(() -> button(f, UNDO).doClick());
		assertEquals("", field.getText());

		String path = keg("u4").getPath();
		Stand.edt(() -> f.openFile(path));
		settle(f);
		select(f, 0);
		assertEquals("KegHier KO", f.getTitle());
		Stand.edt(() -> button(f, UNDO).doClick());
		settle(f);
		assertEquals("KegHier ko00001", f.getTitle());
		Stand.edt(() -> button(f, REDO).doClick());
		settle(f);
		assertEquals("KegHier KO", f.getTitle());

		Stand.edt(() -> button(f, "Edit mode").doClick());
		assertTrue(button(f, "Add").isEnabled());
		assertFalse(button(f, "Add child").isEnabled());
		Stand.edt(() -> htt.treeTable.changeSelection(0, 0, false, false));
		assertTrue(button(f, "Add child").isEnabled() && button(f, "Remove").isEnabled());
		HierTreeTableNode top = htt.treeTable.row2node(0);
		Stand.edt(() -> button(f, "Add child").doClick());
		assertEquals(2, top.getChildren().length);
		Stand.edt(() -> button(f, "Remove").doClick());
		assertEquals(1, top.getChildren().length);

		Stand.edt(() -> find(f, AbstractButton.class, x -> x.getToolTipText() == null && x.getRolloverIcon() != null).doClick());
		assertTrue(Stand.browserURLs(1).contains("http://www.genome.jp/kegg/"));

		String[] items = { "Show Document", "License", "Acknowledgments", "About KegHier", "Preferences" };
		String[] titles = { "Help", "License", "Acknowledgments", "About KegHier" };
		for (String i : items) {
			Stand.edt(() -> fire(f, i));
		}
		for (String s : titles) {
			assertNotNull(s, window(w -> w instanceof Dialog && s.equals(((Dialog) w).getTitle())));
		}
		Window prefs = window(w -> w instanceof PreferencesDialog);
		Dialog[] edit = new Dialog[1];
		Stand.answering(() -> find(prefs, AbstractButton.class, x -> "Edit items".equals(x.getText())).doClick(), d -> {
			edit[0] = d;
			d.dispose();
		});
		assertNotNull(edit[0]);
		for (Window w : Window.getWindows()) {
			if (w instanceof Dialog) {
				Stand.edt(w::dispose);
			}
		}
	}

	@Test
	public void joinAddsAColumnByIndexKeyAndRemovingTheChildRemovesIt() throws Exception {
		File keg = keg("join");
		File a = write(keg.getParentFile(), "a.xl", "#KO\tScore\nK00844\t10\nK01647\t20\n");
		File b = write(keg.getParentFile(), "b.xl", "#KO\tLevel\nK00844\thigh\nK02863\tlow\n");
		KegHierFrame f = view(keg);
		HierList l = list(f);
		choose(f, () -> fire(f, "Join"), a);
		HierTreeTableModel m = model(l);
		assertEquals("Score", m.getColumnName(2));
		assertEquals("10", node(m, "K00844").getValueAt(2));
		assertEquals("20", node(m, "K01647").getValueAt(2));
		assertEquals("", node(m, "K00845").getValueAt(2));
		assertEquals("", node(m, "00010").getValueAt(2));
		assertEquals(HierList.JOIN, item(l, 1).getType());
		assertEquals("Score", item(l, 1).getTitle());

		// b.xl is opened as an item, then dragged onto the .keg item
		choose(f, () -> button(f, "Add a file to the list").doClick(), b);
		Transferable t = new TransferHandler_Hier().createTransferable(l);
		assertEquals(url(b), t.getTransferData(DataFlavor.stringFlavor));
		DropTarget target = ((JViewport) l.getParent()).getDropTarget();
		Rectangle r = l.getCellRect(0, 0, true);
		Stand.edt(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(r.x + 5, r.y + 5),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return t;
			}
		}));
		settle(f);
		assertEquals("KegHier ko00001", f.getTitle());
		assertEquals("Level", m.getColumnName(3));
		assertEquals("high", node(m, "K00844").getValueAt(3));
		assertEquals("low", node(m, "K02863").getValueAt(3));

		select(f, 1);
		Stand.edt(() -> button(f, "Remove the selected file from the list").doClick());
		settle(f);
		assertEquals(3, m.getColumnCount());
		assertEquals("Level", m.getColumnName(2));
		assertEquals("high", node(m, "K00844").getValueAt(2));
		assertEquals("", node(m, "K01647").getValueAt(2));
		assertTrue(m.isJoinColumn(2));
	}

	@Test
	public void xlFilesAreReadAsKeyValueRowsUnderTheirHeader() throws Exception {
		KegHierFrame f = view(new File("files/KO"));
		File xl = write(Stand.home, "p.xl", "#KO\tExpression\tignored\nno tab here\n\nK00844\t2.5\textra\n"
				+ "K00844\t9\nK01647 \t 1.7\n");
		XLModel m = XLModel.create(xl.getAbsolutePath(), f);
		assertEquals("Expression", m.getTitle());
		assertEquals("KO", m.getColumnName(0));
		assertEquals("Expression", m.getColumnName(1));
		assertEquals(2, m.getRowCount());
		assertEquals("K00844", m.getValueAt(0, 0));
		assertEquals("2.5", m.getValueAt(0, 1));
		assertEquals("1.7", m.get("K01647"));
		assertEquals(url(xl), m.getPath());
	}

	@Test
	public void theListStoresItsFilesAndJoinsInItemList() throws Exception {
		File keg = keg("itemlist");
		File a = write(keg.getParentFile(), "a.xl", "#KO\tScore\nK00844\t10\n");
		File b = write(keg.getParentFile(), "b.xl", "#KO\tLevel\nK00844\thigh\n");
		KegHierFrame f = view(keg);
		choose(f, () -> fire(f, "Join"), a);
		choose(f, () -> button(f, "Add a file to the list").doClick(), b);
		assertEquals("\tko00001\t201\t" + url(keg) + "\tScore\t104\t" + url(a) + "\tLevel\t103\t" + url(b),
				PropertiesManager.getProperties("ITEMLIST"));
		select(f, 1);
		Stand.edt(() -> fire(f, "Close"));
		settle(f);
		assertEquals("\tko00001\t201\t" + url(keg) + "\tLevel\t103\t" + url(b), PropertiesManager.getProperties("ITEMLIST"));
		settle((KegHierFrame) KegHierUtil.getView("!\nAmemo\n!\n", "memo"));
		assertEquals("\t", PropertiesManager.getProperties("ITEMLIST"));
	}

	@Test
	public void clearViewAndExpandAllToggleAndUndo() throws Exception {
		KegHierFrame f = view(keg("toggle"));
		HierTreeTable htt = list(f).getHierTreeTable();
		JCheckBox clear = (JCheckBox) button(f, CLEAR);
		JCheckBox all = (JCheckBox) button(f, ALL);
		assertFalse(f.isClearViewMode() || f.isExpandAllMode());
		Stand.edt(() -> clear.doClick());
		assertTrue(f.isClearViewMode());
		assertEquals("true", PropertiesManager.getProperties("CLEARVIEWMODE"));
		Stand.edt(() -> all.doClick());
		assertTrue(f.isExpandAllMode() && htt.isExpandAllMode());
		Stand.edt(() -> button(f, UNDO).doClick());
		assertFalse(f.isExpandAllMode() || htt.isExpandAllMode());
		assertFalse(all.isSelected());
		Stand.edt(() -> button(f, UNDO).doClick());
		assertFalse(f.isClearViewMode());
		Stand.edt(() -> button(f, REDO).doClick());
		Stand.edt(() -> button(f, REDO).doClick());
		assertTrue(f.isClearViewMode() && f.isExpandAllMode());

		// one click opens the whole subtree; with clear view the tree is shown closed again
		HierTreeTableModel m = htt.getTreeTableModel();
		Stand.edt(() -> htt.treeTable.getTree().expandPath(((HierTreeTableNode) m.getChild(m.getRoot(), 0)).getTreePath()));
		assertEquals(19, htt.treeTable.getRowCount());
		Stand.edt(() -> f.openFile(new File("files/KO").getPath()));
		settle(f);
		select(f, 0);
		assertEquals(2, htt.treeTable.getRowCount());
		Stand.edt(() -> clear.doClick());
		Stand.edt(() -> all.doClick());
		assertFalse(f.isClearViewMode() || f.isExpandAllMode());
	}

	@Test
	public void failedReadsAreMarkedAndNotSavedAndAFailedModelLeavesTheViewShown() throws Exception {
		KegHierFrame f = view(new File("files/KO"));
		HierList l = list(f);
		Stand.edt(() -> l.openHierFile("ko/missing.keg"));
		settle(f);
		assertEquals("!", l.getValueAt(1, 1));
		assertTrue(item(l, 1).getPath().startsWith("http:"));
		assertFalse(new File(PropertiesManager.getProperties("DocumentFolder"), "missing.keg").exists());
		String nf = write(Stand.home, "nf.keg", "Not Found\n").getPath();
		Stand.edt(() -> f.openFile(nf));
		settle(f);
		assertEquals("!", l.getValueAt(2, 1));
		// the local copy of a server .xl cannot be written (its folder is missing)
		Stand.edt(() -> l.openHierFile("ko/ko_expression.xl"));
		settle(f);
		assertEquals("!", l.getValueAt(3, 1));
		assertTrue(l.getHierTreeTable().isVisible());
	}

	@Test
	public void listRowsFitTheirTitlesAndFollowRemovals() throws Exception {
		KegHierFrame f = view(new File("files/KO"));
		HierList l = list(f);
		String title = "a_rather_long_hierarchy_name";
		String path = write(Stand.home, title + ".keg", Stand.file(keg("rows"))).getPath();
		Stand.edt(() -> f.openFile(path));
		settle(f);
		String two = write(Stand.home, "two.keg", Stand.file(keg("rows"))).getPath();
		Stand.edt(() -> f.openFile(two));
		settle(f);
		JTree t = (JTree) l.getDefaultRenderer(HierListNode.class);
		Component r = (Component) t.getCellRenderer();
		Stand.edt(() -> l.getParent().getParent().validate());
		assertTrue(t.getRowBounds(1).width > r.getFontMetrics(r.getFont()).stringWidth(title));
		assertEquals(3 * l.getRowHeight(), l.getHeight());
		select(f, 1);
		Stand.edt(() -> button(f, "Remove the selected file from the list").doClick());
		settle(f);
		Stand.edt(() -> l.getParent().getParent().validate());
		assertEquals(2 * l.getRowHeight(), l.getHeight());
		// the row above the removed one is selected and shown
		assertEquals("KegHier KO", f.getTitle());
		assertEquals(0, l.getSelectedRow());
	}

	@Test
	public void httpsIsFetchedLikeHttpAndAFileResourceServerKeepsItsPath() throws Exception {
		KegHierFrame f = view(new File("files/KO"));
		try {
			fail(HierFileReader.getLines(new URL("https://127.0.0.1:" + Stand.port + "/kegg/brite/ko/ko00001.keg"), "s", f));
		} catch (IOException e) {
			// the stand-in answers plain http only, so the secure read fails and says so
		}
		Field server = KegHierFrame.class.getDeclaredField("resourceServer");
		server.setAccessible(true);
		server.set(f, "file:///data/mirror/");
		assertEquals("file:/data/mirror/kegg/brite/ko/ko00001.keg",
				HierFileReader.replaceBASECODE(f, HierList.KEY_OF_HIERFILES_KEGG + "ko/ko00001.keg").toExternalForm());
	}

	// ---------------------------------------------------------------------------------------------

	static KegHierFrame view(File file) throws Exception {
		Stand.start();
		KegHierFrame f = (KegHierFrame) KegHierUtil.getView(file);
		settle(f);
		return f;
	}

	/** Waits until the list has no view loading (HierList loads on its own thread). */
	static void settle(KegHierFrame f) throws Exception {
		Field field = HierList.class.getDeclaredField("thread");
		field.setAccessible(true);
		Thread t;
		do {
			t = (Thread) field.get(list(f));
			if (t != null) {
				t.join(30000);
			}
			Stand.edt(() -> { });
		} while (field.get(list(f)) != t);
	}

	static HierList list(KegHierFrame f) {
		return Stand.find(f.getContentPane(), HierList.class);
	}

	static HierListNode item(HierList l, int row) {
		return (HierListNode) l.getRowNode(row).getUserObject();
	}

	static HierTreeTableModel model(HierList l) {
		return l.getHierTreeTable().getTreeTableModel();
	}

	/** Selects a row of the list as a click does, and waits for its view. */
	static void select(KegHierFrame f, int row) throws Exception {
		Stand.edt(() -> list(f).changeSelection(row, 0, false, false));
		settle(f);
	}

	/** Runs action, picks file in the file chooser it opens, and waits for the list. */
	static void choose(KegHierFrame f, Runnable action, File file) throws Exception {
		Stand.answering(action, d -> {
			JFileChooser c = Stand.find(d, JFileChooser.class);
			c.setSelectedFile(file);
			c.approveSelection();
		});
		settle(f);
	}

	static void fire(KegHierFrame f, String label) {
		MenuBar bar = f.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			Menu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				MenuItem item = menu.getItem(j);
				if (label.equals(item.getLabel())) {
					for (ActionListener a : item.getActionListeners()) {
						a.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
					}
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/** The button whose text or tool tip is key. */
	static AbstractButton button(Container c, String key) {
		return find(c, AbstractButton.class, b -> key.equals(b.getText()) || key.equals(b.getToolTipText()));
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && p.test((T) k)) {
				return (T) k;
			}
			if (k instanceof Container) {
				T t = find((Container) k, type, p);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static Window window(Predicate<Window> p) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && p.test(w)) {
				return w;
			}
		}
		return null;
	}

	static HierTreeTableNode node(HierTreeTableModel m, String start) {
		return node((HierTreeTableNode) m.getRoot(), start);
	}

	static HierTreeTableNode node(HierTreeTableNode parent, String start) {
		for (Object o : parent.getChildren()) {
			HierTreeTableNode n = (HierTreeTableNode) o;
			if (n.toString().startsWith(start)) {
				return n;
			}
			HierTreeTableNode found = node(n, start);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A copy of the stand-in ko00001.keg in its own folder. */
	static File keg(String dir) throws Exception {
		Stand.start();
		File d = new File(Stand.home, dir);
		d.mkdirs();
		return write(d, "ko00001.keg", Stand.file(new File("stubs/data/kegg/brite/ko/ko00001.keg")));
	}

	static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String url(File file) {
		return "file:" + file.getAbsolutePath();
	}
}
