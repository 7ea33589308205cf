package keg.hier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import keg.hier.treetable.model.HierTreeTableModel;

/**
 * K14: a program started with "--find br08901" opens that hierarchy from the resource server.
 */
public class K14CommandLineTest {

	@Test
	public void findOpensTheHierarchyInTheFirstWindow() throws Exception {
		Stand.start();
		KegHier app = new KegHier(new String[] { "--find", "br08901" });
		MyFrame f = (MyFrame) app.getFrame();
		assertEquals("br08901.keg", f.getTitle());
		HierTreeTableModel m = f.getTreeTableModel();
		assertEquals("<b>Metabolism</b>", m.getChild(m.getRoot(), 0).toString());
		assertNull(app.getOpenURLAfterInit());
	}
}
