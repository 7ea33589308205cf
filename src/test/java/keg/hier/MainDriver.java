/*
 * Lets tests operate the running program as a user would. Keg text is written under Stand.home and
 * loaded into new windows. Menu items are found by label in the application's one main menu bar,
 * and their events are sent with a chosen window made current. Modal dialogs are answered by
 * callbacks. Component searches walk a window's whole tree, private window fields are read by
 * reflection, and clicks inside tree cells report the URL handed to the browser. Most Swing work
 * goes through Stand.edt, but act does not and must already be on that thread.
 */
package keg.hier;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import keg.hier.treetable.JTreeTable;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;

/**
 * Drives the main program the way a user does: its menu items, its windows' buttons and fields.
 */
class MainDriver {

	/**
	 * A header row names the columns Entry and Remark, and '!' marks enclose two '#' header lines
	 * and the rows; a '#' footer follows. The A, B and C prefixes give 2 top rows, 3 middle rows
	 * and 4 leaves, and a tab splits off each leaf's Remark. The é checks that saving keeps UTF-8.
	 */
	static final String MINE = "+C\tEntry\tRemark\n#<h2>Mine</h2>\n#by hand\n!\n"
			+ "A<b>Fruits</b>\n"
			+ "B  Citrus\n"
			+ "C    K00844 orange hexokinase [EC:2.7.1.1]\tsweet\n"
			+ "C    K01810 lemon isomerase [PATH:ko00010]\tsour\n"
			+ "B  Berries\n"
			+ "C    K00873 strawberry kinase\tred\n"
			+ "A<b>Vegetables</b>\n"
			+ "B  Roots\n"
			+ "C    C00031 carrot glucose\tcaf\u00e9\n"
			+ "!\n#footer\n";

	/**
	 * Overwrites any file of that name; the bytes are UTF-8 so MINE's é survives.
	 */
	static File write(String name, String content) throws Exception {
		File f = new File(Stand.home, name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** A new window showing content, made the current one. */
	static MyFrame open(String name, String content) throws Exception {
		KegHier app = Stand.app();
		java.net.URL url = write(name, content).toURI().toURL();
		return Stand.edt(() -> {
			MyFrame f = (MyFrame) app.getNewFrameAndShow();
			KegHier.load(f, url);
			return f;
		});
	}

	/**
	 * Turns Stand.app's checked exception into an unchecked one, so that act, which declares none,
	 * can call it.
	 */
	static KegHier app() {
		try {
			return Stand.app();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static MenuItem item(String label) {
		return find(app().getMainMenuBar(), label);
	}

	/**
	 * Depth-first over a MenuBar's menus or a Menu's items. A submenu is searched only when its
	 * own label does not match, and the first match wins, so a label repeated in two menus yields
	 * the earlier one. Returns null when nothing matches.
	 */
	private static MenuItem find(Object menu, String label) {
		int n = (menu instanceof MenuBar) ? ((MenuBar) menu).getMenuCount() : ((Menu) menu).getItemCount();
		for (int i = 0; i < n; i++) {
			MenuItem mi = (menu instanceof MenuBar) ? ((MenuBar) menu).getMenu(i) : ((Menu) menu).getItem(i);
			MenuItem hit = mi.getLabel().equals(label) ? mi : (mi instanceof Menu) ? find(mi, label) : null;
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** Chooses the menu item with frame active, as the menu bar of that window would (on the EDT). */
	static void act(MyFrame frame, String label) {
		KegHier app = app();
		MenuItem mi = item(label);
		// Set before the event so the handler works on this frame rather than on the one that was
		// current before.
		app.setFrame(frame);
		// A checkbox item always gets an ItemEvent saying SELECTED, whatever its current state.
		// For an unknown label mi is null, and ActionEvent's constructor rejects the null source
		// with IllegalArgumentException.
		if (mi instanceof CheckboxMenuItem) {
			app.itemStateChanged(new ItemEvent((CheckboxMenuItem) mi, ItemEvent.ITEM_STATE_CHANGED, label,
					ItemEvent.SELECTED));
		} else {
			app.actionPerformed(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, label));
		}
	}

	static void menu(MyFrame frame, String label) throws Exception {
		Stand.edt(() -> act(frame, label));
	}

	static List<String> windowMenu() throws Exception {
		// Index 2 is the Window menu, third of File, Edit, Window and Help as k01 checks.
		Menu m = Stand.app().getMainMenuBar().getMenu(2);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < m.getItemCount(); i++) {
			labels.add(m.getItem(i).getLabel());
		}
		return labels;
	}

	/**
	 * Stand.answering, but a failing answer closes its dialog and is thrown afterwards, so that no
	 * test hangs on a dialog it could not answer.
	 */
	static void answer(Runnable action, Consumer<Dialog> answer) throws Exception {
		// The callback's failures are collected here, and only the first is rethrown as an
		// AssertionError once answering has returned.
		List<Throwable> failed = new ArrayList<Throwable>();
		Stand.answering(action, d -> {
			try {
				answer.accept(d);
			} catch (Throwable t) {
				failed.add(t);
				d.dispose();
			}
		});
		if (!failed.isEmpty()) {
			throw new AssertionError(failed.get(0));
		}
	}

	/** Answers a file chooser with file. */
	static Consumer<Dialog> choose(File file) {
		return d -> {
			// A dialog without a file chooser is left unanswered.
			JFileChooser c = Stand.find(d, JFileChooser.class);
			if (c != null) {
				c.setSelectedFile(file);
				c.approveSelection();
			}
		};
	}

	/**
	 * Pre-order: a matching container comes before its own matching descendants, and an empty
	 * container gives an empty list.
	 */
	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof Container) {
				found.addAll(all((Container) k, type));
			}
		}
		return found;
	}

	/** The button showing text or having it as tooltip. */
	static AbstractButton button(Container c, String text) {
		// First match in all's order; null if none, which shows up as a NullPointerException at a
		// caller's doClick.
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
				return b;
			}
		}
		return null;
	}

	/** A private field of the window, e.g. its search field or search message. */
	static <T> T field(MyFrame f, String name, Class<T> type) throws Exception {
		// NoSuchFieldException if MyFrame declares no such field, ClassCastException if its value
		// is not a type.
		java.lang.reflect.Field fd = MyFrame.class.getDeclaredField(name);
		fd.setAccessible(true);
		return type.cast(fd.get(f));
	}

	static String message(MyFrame f) throws Exception {
		return field(f, "searchMsg", JLabel.class).getText();
	}

	/** Types words into the search field and presses Enter. */
	static void search(MyFrame f, String words) throws Exception {
		JTextField field = field(f, "textField", JTextField.class);
		Stand.edt(() -> {
			field.setText(words);
			field.postActionEvent();
		});
	}

	static HierTreeTableNode node(MyFrame f, int... path) {
		HierTreeTableModel m = f.getTreeTableModel();
		Object n = m.getRoot();
		// Each index picks a child of the previous node, so node(f, 0, 1, 0) is the strawberry
		// leaf of MINE; with no indexes the root is returned.
		for (int i : path) {
			n = m.getChild(n, i);
		}
		return (HierTreeTableNode) n;
	}

	static Object selected(MyFrame f) {
		JTree tree = f.htt.treeTable.getTree();
		return tree.getSelectionPath() == null ? null : tree.getSelectionPath().getLastPathComponent();
	}

	static void click(JTable table, int x, int y, int count) throws Exception {
		Stand.edt(() -> {
			long when = System.currentTimeMillis();
			// All three events share one timestamp and click count, so a count of 2 makes them one
			// double-click.
			int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
			for (int id : ids) {
				table.dispatchEvent(new MouseEvent(table, id, when, InputEvent.BUTTON1_DOWN_MASK, x, y, count, false,
						MouseEvent.BUTTON1));
			}
		});
	}

	/** Clicks on text in the tree column's row of node. */
	static void clickTreeText(JTreeTable table, HierTreeTableNode node, String text) throws Exception {
		JTree tree = table.getTree();
		int[] at = Stand.edt(() -> {
			Rectangle b = tree.getPathBounds(node.getTreePath());
			// Rendered with the tree's own renderer and sized to the row bounds, so the pane lays
			// out the text as it is drawn.
			JEditorPane pane = (JEditorPane) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false,
					false, true, tree.getRowForPath(node.getTreePath()), false);
			pane.setBounds(0, 0, b.width, b.height);
			String plain = pane.getDocument().getText(0, pane.getDocument().getLength());
			// One past the start of text puts the point inside its first character; if text is
			// absent, indexOf gives -1 and the click lands at offset 0. The y is the middle of
			// that line.
			Rectangle r = pane.modelToView2D(plain.indexOf(text) + 1).getBounds();
			// The tree's row bounds serve directly as table coordinates, shifted by the point
			// inside the pane.
			return new int[] { b.x + r.x, b.y + r.y + r.height / 2 };
		});
		click(table, at[0], at[1], 1);
	}

	static String url(String path) throws Exception {
		return "http://127.0.0.1:" + Stand.port + path;
	}

	/** The URL the browser was asked to open after clicking text in node's row. */
	static String follow(MyFrame f, HierTreeTableNode node, String text) throws Exception {
		// Counts the URLs already recorded, so that only the one this click caused is returned:
		// the entry at index before, or null if the list did not grow.
		int before = Stand.browserURLs(0).size();
		clickTreeText(f.htt.treeTable, node, text);
		List<String> urls = Stand.browserURLs(before + 1);
		return urls.size() > before ? urls.get(before) : null;
	}
}
