package keg.hier.util;

import java.util.ArrayList;

/**
 * Parse String converted from Document to HTML Tag and Other String
 *
 */
public class TagParser {

    // Parse only HTML Tag
    // Tag If Tag starts from ‘<’ to ‘>’
    // In this case, the next character to ‘>’ 
    // becomes the beginning of other String.
    // If ‘>’ does not exist in the middle, 
    // we deem that the rest of the string is entirely
    // other String.  
    static public String[] parseHTMLTag(String text) {
	// Result alternates text and tag: even indices are text, odd indices are tags.
	ArrayList values = new ArrayList();
	char ch;
	int lastTL = 0;
	int lastOL = 0;
	boolean tag = false;

	for (int i = 0; i < text.length(); i++) {
	    ch = text.charAt(i);
	    // The text before a '<' is closed off even if it is empty. This keeps the text/tag
	    // alternation.
	    if (ch == '<'){
		// finish other line
		// a '<' with no '>' since the last one is other line: its text is added again below
		if (tag) values.remove(values.size()-1);
		// add last other line before tag
		values.add(text.substring(lastOL, i));
		// reset last top for tag
		lastTL = i;
		tag = true;
	    } else if (tag && ch == '>') {
		// finish tag line
		// add tag
		values.add(text.substring(lastTL, i+1));
		// reset last top for other line
		lastOL = i+1;
		tag = false;
	    } 
	}

	// add rest string as other line, in place of the text before an unclosed '<'
	if (tag) values.remove(values.size()-1);
	values.add(text.substring(lastOL));

	// The sentinel empty entry lets the merge loop below look one entry ahead.
	values.add("");

	// Unify line
	try {
	    // Joins tags separated only by empty text. For example, "<b><i>x" gives ["", "<b>", "",
	    // "<i>", "x", ""], which becomes ["", "<b><i>", "x", ""].
	    for (int i = 2; i < values.size(); i = i+2) {
		String between = (String)values.get(i);
		if (between.length() == 0) {
		    String prevTag = (String)values.get(i-1);
		    String nextTag = (i+1 > values.size()-1)? "": 
		    				(String)values.get(i+1);
		    values.set(i-1, prevTag+nextTag);
		    values.remove(i+1);
		    values.remove(i);
		    // Steps back so that the merged entry is checked again against the next one.
		    i = i-2;
		}
	    }
	} catch (IndexOutOfBoundsException e) {
	    e.printStackTrace();
	}
	return (String[])values.toArray(new String[values.size()]);
    }

    public static String stripHTMLTag(String text) {
	String[] parts = parseHTMLTag(text);
	StringBuffer sb = new StringBuffer();
	// Keeps only the even (text) entries. For example, "a<b>c" gives "ac".
	for (int i = 0; i < parts.length - 1; i = i+2) {
	    sb.append(parts[i]);
	}
	return sb.toString();
    }
}
