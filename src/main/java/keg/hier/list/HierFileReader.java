/*
 * Adds hierarchy file entries to the list model and fetches file text behind a progress dialog.
 * addHierListItem strips the ".keg" or ".xl" suffix from the label, resolves placeholder URL
 * prefixes with replaceBASECODE and stores a node holding type and resolved URL. The last created
 * node is kept for getLastNode. getLines runs a HierFileReaderImpl on its own thread while the
 * progress dialog is shown, then reports its text or failure. The static dialog is the one
 * endWithForced closes.
 */
package keg.hier.list;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import keg.hier.controller.KegHierFrame;
import keg.hier.list.model.HierListModel;
import keg.hier.list.model.HierListNode;

public class HierFileReader {

	/**
	 * Holds the dialog of the most recent getLines call, so endWithForced can close it from
	 * elsewhere.
	 */
	private static ProgressDialog PROGRESS_DIALOG;

	private HierListModel model;

	/**
	 * Node created by the latest addHierListItem; null if it failed before creating one or the
	 * node was removed.
	 */
	private DefaultMutableTreeNode lastNode;

	private KegHierFrame frame;

	public HierFileReader(KegHierFrame frame, HierList tree) {
		this.frame = frame;
		this.model = tree.getTreeModel();
	}

	public boolean addHierListItem(URL f, int type, String label,
			boolean deleteIfUnused) {
		// Adds at the model's default position by passing a null parent.
		return addHierListItem(null, f, type, label, deleteIfUnused);
	}

	public boolean addHierListItem(DefaultMutableTreeNode parent, URL f,
			int type, String label, boolean deleteIfUnused) {

		boolean added = true;
		String filename = f.toExternalForm();

		DefaultMutableTreeNode newNode = null;
		HierListNode listNode = null;
		// Only the label is trimmed: "abc.keg" becomes "abc", "abc.xl" becomes "abc"; the filename
		// keeps its suffix.
		if (label.endsWith(".keg")) {
			label = label.substring(0, label.length() - ".keg".length());
		} else if (label.endsWith(".xl")) {
			label = label.substring(0, label.length() - ".xl".length());
		}

		try {
			// Resolves a placeholder prefix to a real location; for a plain URL null comes back
			// and f is used unchanged.
			URL newURL = replaceBASECODE(frame, filename);
			if (newURL == null)
				newURL = f;
			// The model node is keyed by the original external form, while the resolved URL is
			// stored separately below.
			newNode = model.addListItem(parent, filename, label);
			listNode = (HierListNode) newNode.getUserObject();

			listNode.setType(type);
			listNode.setURL(newURL);

		} catch (Exception e) {
			// On failure a created node is removed when deleteIfUnused is set, otherwise its list
			// entry is disabled but kept.
			added = false;
			if (newNode != null && deleteIfUnused) {
				model.removeNodeFromParent(newNode);
				newNode = null;
			} else if (listNode != null) {
				listNode.setEnabled(false);
			}
		}
		lastNode = newNode;
		return added;
	}

	public static URL replaceBASECODE(KegHierFrame frame, String filename)
			throws MalformedURLException {
		URL newURL = null;
		if (filename
				.startsWith("file://__BIO_HIER_FILES_DIRECTORY__/")) {

			String baseURL = "";
			if (frame != null)
				baseURL = frame.getRsourceDirectory();

			newURL = new URL(baseURL
					+ "/kegg/brite/"
					+ filename.substring("file://__BIO_HIER_FILES_DIRECTORY__/"
							.length()));
		}
		if (filename
				.startsWith("http://__BIO_HIER_FILES_SERVER_KEGG__/")) {

			String baseURL = "http://www.genome.jp/";
			if (frame != null)
				baseURL = frame.getResourceServer();

			newURL = new URL(baseURL
					+ "/kegg/brite/"
					+ filename.substring("http://__BIO_HIER_FILES_SERVER_KEGG__/"
							.length()));
		}

		// The joined base and path can contain doubled slashes, which normalizeURL collapses.
		return newURL != null ? normalizeURL(newURL) : null;
	}

	// collapses repeated slashes in the path part of the URL; an empty host (file:///dir) stays empty
	private static URL normalizeURL(URL url) {
		String f = url.toExternalForm();
		StringTokenizer st = new StringTokenizer(f, "//");

		String s = st.nextToken();
		if (st.countTokens() > 1 && url.getAuthority() != null && url.getAuthority().length() > 0)
			s = s + "//" + st.nextToken();
		while (st.hasMoreTokens()) {
			s = s + "/" + st.nextToken();
		}
		URL ret = url;
		try {
			ret = new URL(s);
		} catch (MalformedURLException e1) {
			// If the rebuilt string is not a valid URL, the original URL is returned.
			e1.printStackTrace();
		}
		return ret;
	}

	public DefaultMutableTreeNode getLastNode() {
		return lastNode;
	}

	/**
	 * Ends whatever dialog the last getLines call created, if any.
	 */
	public static void endWithForced() {
		if (PROGRESS_DIALOG != null)
			PROGRESS_DIALOG.end();
	}

	/**
	 * The reader is handed the dialog before its thread starts, since run calls end on it; the
	 * text and failure flag are read only after go() returns.
	 */
	public static String getLines(URL u, String msg, JFrame frame)
			throws IOException {

		HierFileReaderImpl impl = new HierFileReaderImpl(u, msg, frame);
		PROGRESS_DIALOG = new ProgressDialog(frame, msg);
		impl.setPD(PROGRESS_DIALOG);

		new Thread(impl, "hfri").start();

		PROGRESS_DIALOG.go();
		if (impl.hasIOException())
			throw new IOException();

		return impl.getValue();
	}
}
