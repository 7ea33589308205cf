/*
 * Loads the text behind an http, https or file URL as a background task. run performs the read and
 * then keeps asking the progress dialog to end, retrying every 850 ms until it accepts. The caller
 * first passes the dialog with setPD, starts the thread, and after the dialog returns checks
 * hasIOException and reads getValue. Any failure is recorded in a flag instead of being thrown,
 * and isEnd turns true after every attempt.
 */
package keg.hier.list;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import javax.swing.JFrame;

public class HierFileReaderImpl implements Runnable {
	private URL u = null;

	/**
	 * Stays empty when the read fails or the protocol is neither http, https nor file.
	 */
	private String text = "";

	private boolean hasIOException = false;

	/**
	 * Set in the finally block, so it becomes true whether the read succeeded or not.
	 */
	private boolean isEnd;

	private JFrame frame;

	private String title;

	private ProgressDialog progressDialog;

	public HierFileReaderImpl(URL u, String msg, JFrame frame) {
		this.u = u;

		this.frame = frame;
		this.title = msg;
		isEnd = false;
	}

	/**
	 * Chooses the reading path by protocol, compared case-insensitively; other protocols leave
	 * text empty without setting the error flag.
	 */
	public void executeImpl() {
		try {
			BufferedReader in;

			if (u.getProtocol().toLowerCase().equals("http")
					|| u.getProtocol().toLowerCase().equals("https")) {

				HttpURLConnection con = (HttpURLConnection) u.openConnection();
				con.setRequestMethod("GET");

				// Gives up after 5 s to connect and 10 s between reads; either timeout lands in
				// the catch and sets the error flag.
				con.setConnectTimeout(5000);
				con.setReadTimeout(10000);

				in = new BufferedReader(new InputStreamReader(con
						.getInputStream(), "UTF-8"));

				String inputLine;
				StringBuffer response = new StringBuffer();
				// readLine drops each line terminator and "\n" is appended instead, so "\r\n"
				// input comes back with "\n" line ends and a trailing newline.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine + "\n");
				}
				in.close();

				text = response.toString();
			} else if (u.getProtocol().toLowerCase().equals("file")) {
				text = getFileRespons(u);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, not only I/O ones, is reported to the caller as an IOException by
			// getLines.
			hasIOException = true;
		} finally {
			isEnd = true;
		}
	}

	private String getContent(String html) {
		int a = html.indexOf("\n\n");
		int b = html.indexOf("\r\n\r\n");
		int c = html.indexOf("\r\r");
		a = a < 0 ? Integer.MAX_VALUE : a + 2;
		b = b < 0 ? Integer.MAX_VALUE : b + 4;
		c = c < 0 ? Integer.MAX_VALUE : c + 2;
		int d = a < b ? a : b;
		int e = d < c ? d : c;
		if (e == Integer.MAX_VALUE) // not found;
			return html;
		String body = html.substring(e);

		if (body.indexOf("<PRE></PRE>") > -1)
			body = "";
		return body;
	}

	private String getFileRespons(URL url) throws IOException {

		// try-with-resources closes the stream even when reading throws; the exception then
		// reaches executeImpl's catch.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url
				.openStream(), "UTF-8"))) {

			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine + "\n");
			}

			return response.toString();
		}
	}

	private String getHttpResponsForNet(URL url) throws IOException {
		StringBuffer sbuf = new StringBuffer(3 * 1024 * 1024);

		String host = url.getHost();
		int port = (url.getPort() == -1 ? 80 : url.getPort());
		String path = url.getPath();
		String q = path + "?" + url.getQuery();

		Socket soc = new Socket(host, port);
		soc.setReceiveBufferSize(3 * 1024 * 1024);
		BufferedReader in = new BufferedReader(new InputStreamReader(soc
				.getInputStream()));
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(soc
				.getOutputStream()));

		out.write("GET " + q + " HTTP/1.0" + "\r\n");
		out.write("Host: " + host + ":" + port + "\r\n");
		out.write("\r\n");
		out.flush();

		int BUFFER_SIZE = 3 * 1024 * 1024;
		char[] buf = new char[BUFFER_SIZE];

		int nReadPos = 0;
		int l = 0;

		while ((l = in.read(buf, nReadPos, BUFFER_SIZE)) != -1) {
			sbuf.append(buf, nReadPos, l);
		}
		in.close();
		out.close();
		soc.close();

		return sbuf.toString();
	}

	public boolean hasIOException() {
		return hasIOException;
	}

	/**
	 * @return the fetched response body, one line per "\n"; no parsing.
	 */
	public String getValue() {
		return text;
	}

	public boolean isEnd() {
		return isEnd;
	}

	/**
	 * The loop repeats until end reports true, so the thread outlives the read until the dialog
	 * accepts the close.
	 */
	public void run() {
		executeImpl();
		boolean ended = progressDialog.end();

		while (!ended) {
			try {
				Thread.sleep(850);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ended = progressDialog.end();
		}
	}

	/**
	 * Must be called before the thread starts; run uses this dialog with no null check.
	 */
	public void setPD(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

}
