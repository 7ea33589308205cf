package keg.hier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.MenuBar;
import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the main program (K1 to K14), driven through its own menu actions and windows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainProgramTest {

	@Test
	public void k01StartFetchesThePathTablesAndOpensAnUntitledWindow() throws Exception {
		KegHier app = Stand.app();
		File dir = new File(Stand.home, ".KegTools");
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
}
