/*
 * Looks up a text entry for an accession by sending a SOAP btit request over HTTP and cutting the
 * entry out of the raw reply. dictionaryWithAcc drives the path: getBtitQueryWithAcc turns the
 * accession into a prefixed query, createMessageForBtitWithQuery wraps it in an envelope, and post
 * sends it and returns the whole reply. The entry is then found by plain string search rather than
 * XML parsing. The endpoint URL sits in a static field that is created on the first lookup and
 * shared by later calls. When a step returns null, dictionaryWithAcc returns null too.
 */
package keg.hier.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class KEGGAPI_ClientDP {
	/**
	 * Created on the first lookup and reused for every later one.
	 */
	static private URL url = null;
	/**
	 * Appended after each line read in post, so the reply keeps the line breaks that readLine
	 * strips.
	 */
	static private String CRLF = "\r\n";
	
	public static String dictionaryWithAcc(String acc){
		if (url == null) {
			try {
				url = new URL("http://soap.genome.jp/keggapi/request_v6.2.cgi");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		String queryString = getBtitQueryWithAcc(acc);
		if (queryString == null) {
			return null;
		}
		
		String msg = createMessageForBtitWithQuery(queryString);
		if (msg == null) {
			return null;
		}

		String result = post(url, "text/xml", msg);
		if (result == null) {
			return null;
		}
		
		// The reply is searched for the query text itself, which the server echoes. The entry runs
		// from there to the next closing tag, and the first space separates the identifier from
		// its description. Example: the fragment "ko:K12345 Foo; Bar</" gives "Foo; Bar" after
		// trimming and entity decoding. If the query or the closing tag is not found, match stays
		// null.
		String match = null;
		int sp = result.indexOf(queryString);
		if (0 <= sp) {
			int ep = result.indexOf("</",sp);
			if (0 <= ep) {
				match = result.substring(sp, ep);
				sp = match.indexOf(' ');
				// A match with no space, or whose only space is its last character, has no
				// description and gives null.
				if (0 <= sp && sp + 1 < match.length()){
					match = decodeXML(match.substring(sp + 1).trim());
				} 
				else match = null;
			}
		}
		
		return match;
	}
	
	/**
	 * Only four entities are handled; "&amp;" is replaced last so that "&amp;lt;" becomes "&lt;"
	 * rather than "<".
	 */
	private static String decodeXML(String text) {
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");
		text = text.replaceAll("&quot;", "\"");
		text = text.replaceAll("&amp;", "&");
		return text;
	}

	/**
	 * The body must be written and closed before getInputStream, because that call sends the
	 * request and waits for the answer. Both directions use the SJIS charset.
	 */
	private static String post(URL url, final String mimetype, String msg) {
		URLConnection con = null;
		try {
			con = url.openConnection();

			//キャッシュさせない
			con.setUseCaches(false);

			//MIME-type を指定
			con.setRequestProperty("Content-type", mimetype);

			//入出力可能に
			con.setDoInput(true);
			// setDoOutput(true) must come before getOutputStream, and on an HTTP connection it
			// turns the request into a POST.
			con.setDoOutput(true);
		} catch (IOException e) {
			System.err.println("Open A Connection");
			e.printStackTrace();
			return null;
		}
	
		//xmlを投げる
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(),"SJIS"));
			writer.write(msg);
			writer.close();
		} catch (IOException e) {
			// A send failure closes the writer if it was opened and returns null without a stack
			// trace.
			System.err.println("Send The Message");

			try {
				if (writer != null) writer.close();
			} catch (IOException err) {
				System.err.println("Send The Message 1");
				err.printStackTrace();
			}
			return null;
		}

		
		//serverから受け取る
		BufferedReader reader = null;
		// Any IOException during reading throws away the partial text and returns null.
		String reply = "";
		try {
			reader = new BufferedReader(new InputStreamReader(con.getInputStream(),"SJIS"));

			String str;
			while ((str = reader.readLine()) != null) {
				reply += str + CRLF;
			}
			reader.close();
		} catch (IOException e) {
			System.err.println("Receive The Message");
			e.printStackTrace();
			reply=null;

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException err) {
					System.err.println("Receive The Message 1");
					err.printStackTrace();
				}
			}
		}

		return reply;
	}

	/**
	 * Builds a SOAP 1.1 envelope with a single btit call whose one argument is the query, typed as
	 * xsd:string. The query is inserted as is, with no escaping.
	 */
	private static String createMessageForBtitWithQuery(String queryString) {
		if (queryString == null) {
			return null;
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buf.append("<soapenv:Envelope");
		buf.append(" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"");
		buf.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
		buf.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		buf.append("<soapenv:Body>");
		buf.append("<ns1:btit ");
		buf.append(" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"");
		buf.append(" xmlns:ns1=\"SOAP/KEGG\">");
		buf.append("<string xsi:type=\"xsd:string\">");
		buf.append(queryString);
		buf.append("</string>");
		buf.append("</ns1:btit></soapenv:Body></soapenv:Envelope>");
		
		return buf.toString();
	}

	/**
	 * Returns true for an empty string, because the loop never runs.
	 */
	private static boolean hasOnlyDigit(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasOnlyLowerCase(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns null for null input or for fewer than five characters. A string that contains a
	 * colon is taken as an already-prefixed query and returned unchanged.
	 */
	private static String getBtitQueryWithAcc(String acc) {
		if (acc == null || acc.length() < 5) {
			return null;
		}
		
		int colon = acc.indexOf(':');
		if (colon > -1) {
			return acc;
		}
		
		char prefix = acc.charAt(0);
		
		if (2 < acc.length() && acc.length() < 5 && hasOnlyLowerCase(acc)) {
			return "gn:" + acc;
		}
		
		// Example: "00010" gives "path:map00010".
		if (acc.length() == 5 && hasOnlyDigit(acc)) {
			return "path:map" + acc; 
		}

		// One uppercase letter followed by five digits picks a database prefix by that letter,
		// e.g. "C00022" gives "cpd:C00022". Letters not listed fall through to null.
		if (acc.length() == 6 && Character.isUpperCase(prefix) && hasOnlyDigit(acc.substring(1))) {
			switch (prefix) { 
			case 'G':
				return "gl:" + acc;
			case 'H':
				return "ds:" + acc;
			case 'D':
				return "dr:" + acc;
			case 'K':
				return "ko:" + acc;
			case 'C':
				return "cpd:" + acc;
			case 'E':
				return "ed:" + acc;
			case 'R':
				return "rn:" + acc;
			case 'M':
				return "md:" + acc;
			case 'T':
				return "gn:" + acc;
			}
		}
		
		return null;
	}
}
