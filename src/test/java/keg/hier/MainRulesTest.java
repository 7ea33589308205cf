/*
 * Tests for the main program's rules, driven through MainDriver and the Stand fixture: each test
 * opens a hierarchy from text or calls a helper class, acts on the Swing event thread through
 * Stand.edt, and then checks what is shown or returned. Stand.app() starts the scratch home and
 * the program once per JVM, so settings and System.err are shared across tests, and the tests that
 * change them put them back in a finally block. Some tests set private fields through reflection
 * to point the code at a missing file or at a local HTTP server.
 */
package keg.hier;

import static keg.hier.MainDriver.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.util.AnchorMaker;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import keg.hier.util.ExecScript;
import keg.hier.util.PropertiesManager;

/**
 * The rules the main program's jobs rest on: level button labels, search words, anchors, path-table rows.
 */
public class MainRulesTest {

	@Test
	public void levelButtonsAreNamedByOrdinalsAndOpenTheTreeToTheirLevel() throws Exception {
		// One line per letter from A to V, so the tree is 22 levels deep and has a single row at
		// each level.
		StringBuilder keg = new StringBuilder("+V\tDeep\n!\n");
		for (char c = 'A'; c <= 'V'; c++) {
			keg.append(c).append("level ").append(c).append('\n');
		}
		MyFrame f = open("deep.keg", keg.append("!\n").toString());
		List<JButton> levels = new ArrayList<JButton>();
		for (JButton b : MainDriver.all(f.htt, JButton.class)) {
			// The tooltip must be digits and then two non-digits, as in "1st" or "22nd", so only
			// the level buttons are kept.
			if (b.isVisible() && b.getToolTipText() != null && b.getToolTipText().matches("\\d+\\D\\D")) {
				levels.add(b);
			}
		}
		assertEquals(22, levels.size());
		String[] names = { "1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd" };
		// Each index pairs with the label at the same position in names: index 10 must read
		// "11th", not "11st", and index 20 must read "21st".
		int[] at = { 0, 1, 2, 3, 10, 11, 12, 20, 21 };
		for (int i = 0; i < at.length; i++) {
			assertEquals(names[i], levels.get(at[i]).getToolTipText());
		}
		// Index 11 is the "12th" button, and each level holds one row, so opening to level 12
		// shows 12 rows.
		Stand.edt(() -> levels.get(11).doClick());
		assertEquals(12, f.htt.treeTable.getRowCount());
	}

	@Test
	public void searchWordsAreLowerCasedRepeatsAndPrefixesDroppedAndAllMustHit() throws Exception {
		MyFrame f = open("words.keg", MainDriver.MINE);
		HierTreeTable t = f.htt;
		// "Kin" and "kin" both lower to kin, and the two spellings of kinase collapse into one;
		// kin is then dropped as a prefix of kinase, which leaves kinase and x.
		Stand.edt(() -> t.setSearchKeyword("  Kin KINASE  x kinase kin "));
		assertArrayEquals(new String[] { "kinase", "x" }, t.getLowerdSearchKeyword());
		MainDriver.search(f, "HEXO kinase");
		assertEquals("1 hit(s).", MainDriver.message(f));
		// Every word must match for a hit, so the extra word "lemon" is expected to make this
		// search miss.
		MainDriver.search(f, "kinase hexo lemon");
		assertEquals("not found.", MainDriver.message(f));
		MainDriver.search(f, "sweet");
		assertEquals("tab-separated columns are searched too", "1 hit(s).", MainDriver.message(f));
	}

	@Test
	public void bracketsWithoutAColonKeepTheirLastCharacterAndAPathTableLineWithoutATabIsSkipped() throws Exception {
		Stand.app();
		// There is no colon inside the brackets, so the text comes back unchanged, closing bracket
		// included.
		assertEquals("Enzymes [unclassified]", AnchorMaker.make_anchor(null, "Enzymes [unclassified]", false, true));
		// The first line is a single space with no tab, so it is skipped; the second line maps the
		// key MYDB17 to a URL prefix, and the anchor becomes that prefix followed by the id.
		AnchorMaker.setPathtableByString(" \nMYDB17\thttp://example.org/mydb?\n", false);
		String mine = AnchorMaker.make_anchor(null, "x [MYDB17:1]", false, true);
		assertEquals("x [MYDB17:<A href=\"http://example.org/mydb?1\">1</A>]", mine);
	}

	@Test
	public void wordsAfterALessThanWithoutAGreaterThanAreFound() throws Exception {
		MyFrame f = open("lt.keg", "+A\tRatio\n!\nA00099 Ratio a < b lemon\n!\n");
		MainDriver.search(f, "lemon");
		assertEquals("1 hit(s).", MainDriver.message(f));
	}

	@Test
	public void aProxyWithoutAPortGoesToPort80AndAClearedProxyIsNotUsed() throws Exception {
		Stand.app();
		// The shared setting is kept here and restored in finally, because later tests read it.
		String mine = PropertiesManager.getProperties("PROXYSERVER");
		URI uri = URI.create("http://www.genome.jp/");
		try {
			PropertiesManager.setProperties("PROXYSERVER", "http://127.0.0.1/");
			// No port is given, so the selected proxy ends in :80; the closing "]" comes from the
			// list's toString.
			assertTrue(ProxySelector.getDefault().select(uri).toString().endsWith(":80]"));
			PropertiesManager.setProperties("PROXYSERVER", "");
			assertEquals(Proxy.NO_PROXY, ProxySelector.getDefault().select(uri).get(0));
		} finally {
			PropertiesManager.setProperties("PROXYSERVER", mine);
		}
	}

	@Test
	public void savingTheSettingsLeavesTheFileClosed() throws Exception {
		Stand.app();
		PropertiesManager.storeProperties();
		// /proc/self/fd lists this process's open descriptors as links, and resolving each one
		// shows whether the config file is still held open. The check depends on Linux.
		String config = new File(Stand.home, ".KegTools/KegHier.config").getCanonicalPath();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertTrue(fd + " is open", !config.equals(fd.getCanonicalPath()));
		}
	}

	/**
	 * The script writes 200000 bytes to its error output; if that pipe were not read, the child
	 * would block and the timeout would fail the test.
	 */
	@Test(timeout = 20000)
	public void aScriptThatWritesMuchToItsErrorOutputRunsToItsEnd() throws Exception {
		File script = File.createTempFile("noisy", ".sh");
		java.nio.file.Files.write(script.toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero >&2\n".getBytes());
		script.setExecutable(true);
		PrintStream err = System.err;
		// System.err is swapped for a sink while the script runs, and the original is put back in
		// finally.
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		try {
			assertTrue(ExecScript.exec(script.getPath()));
		} finally {
			System.setErr(err);
		}
	}

	@Test
	public void anchorsComeFromThePathTablesAndGeneIdsFromTheOrganism() throws Exception {
		Stand.app();
		String base = "http://BROWSEROPENER.KEG";
		String leaf = AnchorMaker.make_anchor(null, "K00844 HK; hexokinase [EC:2.7.1.1 2.7.1.2]", true, true);
		assertTrue(leaf, leaf.contains("<A href=\"" + base + "/dbget-bin/www_bget?ko:K00844\">K00844</A>"));
		// The second EC number inside the brackets gets its own anchor too.
		assertTrue(leaf, leaf.contains("<A href=\"" + base + "/dbget-bin/www_bget?ec:2.7.1.2\">2.7.1.2</A>"));
		String inner = AnchorMaker.make_anchor(null, "00010 Glycolysis [PATH:ko00010]", false, true);
		assertEquals("00010 Glycolysis [PATH:<A href=\"" + base + "/kegg-bin/show_pathway?ko00010\">ko00010</A>]", inner);

		// The organism "hsa" is taken from the file name, so the id 3098 links as hsa:3098.
		HierTreeTableModel hsa = new HierTreeTableModel("hsa00001.keg", "+A\tGene\n!\nA3098 HK1; hexokinase 1\n!\n");
		assertEquals("hsa", hsa.getOrganism());
		String gene = ((HierTreeTableNode) hsa.getChild(hsa.getRoot(), 0)).toHTMLValue(0);
		assertTrue(gene, gene.startsWith("<A href=\"" + base + "/dbget-bin/www_bget?hsa:3098\">3098</A>"));
	}

	@Test
	public void everyPathTableRowAddedAndFilledInIsKept() {
		MyTableModel model = new MyTableModel(new String[] { "Key", "URL" });
		// The first row is added empty and then filled in; adding a second empty row must keep it.
		model.addRow(new MyTableRow("", "", false));
		model.setValueAt("MYDB", 0, 0);
		model.setValueAt("http://example.org/mydb?", 0, 1);
		model.addRow(new MyTableRow("", "", false));
		assertEquals(2, model.getRowCount());
		assertEquals("MYDB", model.getValueAt(0, 0));
		assertEquals("http://example.org/mydb?", model.getValueAt(0, 1));
	}

	@Test
	public void defaultPathTableRowsShownAgainAreKeptOnce() {
		MyTableModel model = new MyTableModel(new String[] { "Key", "URL" });
		model.addRow(new MyTableRow("PATH", "/show_pathway?%@", true));
		// Showing and hiding the default rows four times must not leave duplicate entries in
		// defaultList.
		for (int i = 0; i < 4; i++) {
			model.setVisibleDefault(true);
			model.setVisibleDefault(false);
		}
		model.setVisibleDefault(true);
		assertEquals(1, model.defaultList.size());
		assertEquals(1, model.getRowCount());
	}

	@Test
	public void aPathTableThatCannotBeWrittenIsReportedAndNotApplied() throws Exception {
		Stand.app();
		PreferencesPanel_PathtableDotHier panel = Stand.edt(() -> new PreferencesPanel_PathtableDotHier(null));
		java.lang.reflect.Field file = PreferencesPanel_PathtableDotHier.class.getDeclaredField("pathtableFile");
		file.setAccessible(true);
		// The parent directory does not exist, so writing the path table fails.
		file.set(panel, new java.io.File(Stand.home, "missing/path-table.hier"));
		List<Object> seen = new ArrayList<Object>();
		panel.addSetParamListner(o -> seen.add("applied"));
		// setParam runs while each dialog is answered: its message is recorded and the dialog
		// disposed. The listener must not run, so seen ends up holding only the message.
		MainDriver.answer(panel::setParam, d -> {
			seen.add(Stand.find(d, javax.swing.JOptionPane.class).getMessage());
			d.dispose();
		});
		assertEquals(1, seen.size());
		assertTrue(seen.toString(), seen.get(0).toString().startsWith("Can not write the file"));
	}

	@Test
	public void aListMenuLineWithMoreColumnsStillListsItsFile() throws Exception {
		keg.hier.controller.KegHierFrame f = ListWindowTest.view(new java.io.File("files/KO"));
		// a server whose menu (.menu_en) has a fourth column
		byte[] menu = "y\tbr/br08901.keg\tPathway maps\tmore\n".getBytes();
		// Port 0 picks a free port, and the handler serves the same menu line for every path.
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			x.sendResponseHeaders(200, menu.length);
			x.getResponseBody().write(menu);
			x.close();
		});
		http.start();
		java.lang.reflect.Field server = keg.hier.controller.KegHierFrame.class.getDeclaredField("resourceServer");
		server.setAccessible(true);
		// The frame's private server address is pointed at the local server so that initList reads
		// this menu.
		server.set(f, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
		try {
			Stand.edt(() -> f.initList());
		} finally {
			// The server is stopped in finally so that it does not outlive the test.
			http.stop(0);
		}
		keg.hier.list.HierList l = ListWindowTest.list(f);
		// The title comes from the third column even though the line has a fourth.
		assertEquals("Pathway maps", ListWindowTest.item(l, 0).getTitle());
	}
}
