/*
 * File chooser filter that shows directories for browsing and files whose extension from the last
 * dot is .xl in any case. DATA.XL passes; a.xl.old and names without a dot do not.
 */
package keg.hier.controller.command;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class XLFilter extends FileFilter {

	public XLFilter() {
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		int i = f.getName().lastIndexOf(".");
		if (i < 0)
			return false;

		String s = f.getName().substring(i);
		if (s != null) {
			if (s.toLowerCase().equals(".xl")) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return "Binary realtions file (*.xl)";
	}
}
