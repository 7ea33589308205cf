/*
 * Opens a URL in an external browser. showURL(String) first parses the text, and if that fails it
 * puts the placeholder base in front and tries again. showURL(URL) then swaps the placeholder base
 * for targetBaseCode and tries the Mac file-utility call when one is present. Otherwise it runs
 * browserProgram with the escaped URL put in place of __URL__. The browser command and the base
 * are static state shared by every call and changed only through the setters.
 */
package keg.hier.util;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
	URLをWWWブラウザで開く。
 */
public class BrowserOpener{

	/**
	 * Set once at class load, and true only when the mrj.version system property exists.
	 */
	private static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);
	private static final String URLKEY = "__URL__";
		/**
	 		The string which identify where we should open it.<br>
	 		You shoud prepare two links.<br>
	 		1.   http://BROWSEROPENER.KEG/kegg/  e.g.&nbsp;  http://BROWSEROPENER.KEG/kegg/kegg2.html<BR>
	 		2.   /kegg/   e.g.  /kegg/kegg2.html<BR>
	 		When the description for the kind of 2. is found, it is treated as 1. and opened.
	 	*/
	public static final String REPLACEKEY_FOR_BASECODE = "http://BROWSEROPENER.KEG";
	/**
	 * replaceURL puts the escaped URL in place of __URL__; if a new template lacks that key, the
	 * URL is appended after a space.
	 */
	private static String browserProgram = "cmd /c start \"\" \"__URL__\"";
	/**
	 * Stored with no trailing slash, so joining it with a path that starts with "/" gives a single
	 * slash.
	 */
	private static String targetBaseCode = "http://www.genome.jp";
	/**
		URLを開く。
	  @param	urlString		URLを表す文字列。
	 */
	public static void showURL(String urlString) {
		URL url = null;
		try {
			url = new URL(urlString);
			showURL(url);
		} catch (MalformedURLException e) {
			// 文字列からURLへの変換に失敗した時、"http://BROWSEROPENER.KEG/" を使う
			if (!urlString.startsWith("/")) {
				urlString = "/"+urlString;
			}
			urlString = REPLACEKEY_FOR_BASECODE+urlString;
			try{
				url = new URL(urlString);
				showURL(url);
			}catch(MalformedURLException ex){
				// Used only to build the warning text; nothing is opened.
				String targetURL = targetBaseCode + urlString;
				JOptionPane.showMessageDialog(
					new JFrame(),
					"Malformed URL Exception occur(" + targetURL + ").",
					"Error:",
					JOptionPane.WARNING_MESSAGE);
			}

		}
	}
	/**
		URLを開く。
	  @param	url		URLを表すオブジェクト。
	 */
	public static boolean showURL(URL url) {
		if (url.toExternalForm().startsWith(REPLACEKEY_FOR_BASECODE)) {
			String urlstr = url.toExternalForm();
			urlstr = urlstr.replaceAll(REPLACEKEY_FOR_BASECODE, targetBaseCode);
			try {
				url = new URL(urlstr);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		if (MAC_OS_X == true) {
			// use reflection so compiles with other JVMs
			try {
				Class fileUtils = Class.forName("com.apple.mrj.MRJFileUtils");
				Method openMethod = fileUtils.getMethod("openURL", new Class[] { String.class });
				openMethod.invoke(null, new Object[] { url.toString() });
				return true;
			}
			catch (Exception ex) {
				System.err.println("Can't open url.");
				ex.printStackTrace();
			}
		}

		Runtime rt = Runtime.getRuntime();
		// Runtime.exec(String) splits its command on whitespace, so escaping spaces and quotes
		// keeps the URL a single argument.
		String cmd = replaceURL(browserProgram, URLKEY, encodeURLForCommand(url.toString()));

		try {
			rt.exec(cmd);
			return true;
		}catch(Exception ex) {
			JOptionPane.showMessageDialog(new JFrame(), "Can not open browser.", "Error:", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private static String encodeURLForCommand(String url) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Example: a space (0x20) becomes "%20" and '"' becomes "%22"; control characters and
			// DEL are escaped the same way.
			if (c == '"' || c <= ' ' || c == 0x7f || Character.isWhitespace(c)) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String replaceURL(String cmd, String key, String url) {
		String head, tail;
		int i = cmd.indexOf(key);
		if (i == -1) {
			return cmd + " " + url;
		}
		else {
			head = cmd.substring(0, i);
			i = i + key.length();
			int endIndex = cmd.length();
			tail = cmd.substring(i, endIndex);
			return head + url + tail;
		}
	}

	public static void main(String[] args) {
		BrowserOpener.setTargetBaseCode("http://www.genome.jp/");
		BrowserOpener.showURL("kegg/kegg2.html");

		// /kegg/kegg2.html -> http://www.genome.jp/kegg/kegg2.html
	}

	public static void setBrowserProgram(String cmd) {
		browserProgram = cmd;
	}
	public static boolean hasBrowserProgram() {
		if (BrowserOpener.browserProgram == null || BrowserOpener.browserProgram.equals("")) {
			return false;
		}
		return true;
	}
	public static String getBrowserProgram() {
		return browserProgram;
	}

	public static void setTargetBaseCode(String base) {
		if (base.endsWith("/")) {
			base = base.substring(0, base.length()-1);
		}
		targetBaseCode = base;
	}

}
