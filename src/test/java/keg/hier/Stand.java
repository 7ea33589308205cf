package keg.hier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Test fixture: a scratch home whose settings point the program at the stand-ins of stubs/ (the
 * resource server, started here once per test JVM, and the browser, which logs each URL).
 */
public class Stand {

	public static File home;
	public static int port;
	public static File browserLog;
	private static KegHier app;

	/**
	 * Only the first call does the work. Later calls return at once, so every test shares one
	 * home, server and port.
	 */
	public static synchronized void start() throws Exception {
		if (home != null) {
			return;
		}
		home = Files.createTempDirectory("keghier").toFile();
		// Opened only to learn a free port, and closed so the server process can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + "/bin/java";
		// The stub server runs from its source file through the java launcher. Its output goes to
		// server.log.
		final Process server = new ProcessBuilder(java, "stubs/ResourceServer.java", String.valueOf(port), "stubs/data")
				.redirectErrorStream(true).redirectOutput(new File(home, "server.log")).start();
		// Kills the server when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Tries every 100 ms and gives up after about 30 s, rethrowing the last connect error.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (i > 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		browserLog = new File(home, "browser.log");
		File dir = new File(home, ".KegTools");
		dir.mkdirs();
		Properties p = new Properties();
		p.setProperty("VERSION", "v20060731");
		p.setProperty("ResourceServer", "http://127.0.0.1:" + port + "/");
		// The proxy also points at the stub server; the proxy test restores this value.
		p.setProperty("PROXYSERVER", "http://127.0.0.1:" + port + "/");
		// The env setting tells the stub browser where to log; __URL__ marks where the URL goes.
		p.setProperty("BROWSERPROGRAM", "env KEGHIER_BROWSER_LOG=" + browserLog + " "
				+ new File("stubs/browser").getAbsolutePath() + " __URL__");
		try (OutputStream out = new FileOutputStream(new File(dir, "KegHier.config"))) {
			p.store(out, null);
		}
		// This is set last, once the config exists, and before app() creates the program, so the
		// program reads this config.
		System.setProperty("user.home", home.getPath());
	}

	/**
	 * The main program, started once per test JVM as its main starts it.
	 */
	public static synchronized KegHier app() throws Exception {
		start();
		if (app == null) {
			app = new KegHier(new String[0]);
		}
		return app;
	}

	public static String file(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * @return the URLs that the stand-in browser was asked to open, after waiting for count of them
	 */
	public static List<String> browserURLs(int count) throws Exception {
		// Waits at most 100 × 50 ms = 5 s. After that it returns what is there, which may be fewer
		// than count; with count 0 it returns at once.
		for (int i = 0; i < 100; i++) {
			if (browserLog.exists() && file(browserLog).split("\n").length >= count) {
				break;
			}
			Thread.sleep(50);
		}
		List<String> urls = new ArrayList<String>();
		if (browserLog.exists()) {
			for (String l : file(browserLog).split("\n")) {
				if (l.length() > 0) {
					urls.add(l);
				}
			}
		}
		return urls;
	}

	/** Runs r on the event thread and waits for it and for what it queued. */
	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// An empty task queued behind r, so anything r posted with invokeLater has run before this
		// returns.
		SwingUtilities.invokeAndWait(() -> { });
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				// Any exception from c is rethrown on the calling thread, not lost on the event
				// thread.
				error[0] = e;
			}
		});
		SwingUtilities.invokeAndWait(() -> { });
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Runs action while answering the modal dialogs it opens (all but the progress dialog) with
	 * answer, on the event thread, the way a user would.
	 */
	public static void answering(Runnable action, Consumer<Dialog> answer) throws Exception {
		// Windows already showing are remembered, so only dialogs the action opens get answered.
		List<Window> before = new ArrayList<Window>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				before.add(w);
			}
		}
		// A modal dialog blocks the action's invokeAndWait, so a separate thread polls every 100
		// ms. The answer still runs on the event thread, which the modal loop keeps pumping.
		Thread watcher = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()
									&& !before.contains(w) && !"KegHier Message".equals(((Dialog) w).getTitle())) {
								answer.accept((Dialog) w);
							}
						}
					});
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					// Other errors are printed and polling goes on.
					e.printStackTrace();
				}
			}
		});
		watcher.start();
		try {
			edt(action);
		} finally {
			// Interrupt, then join, so no watcher outlives the call.
			watcher.interrupt();
			watcher.join();
		}
	}

	/** The first component of the given type under c, or null. */
	public static <T> T find(Container c, Class<T> type) {
		// Depth first, and the first match in component order wins; c itself is not tested.
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
