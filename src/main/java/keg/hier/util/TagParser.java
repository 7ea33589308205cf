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
		String temp2 = (String)values.get(i);
		if (temp2.length() == 0) {
		    String temp1 = (String)values.get(i-1);
		    String temp3 = (i+1 > values.size()-1)? "": 
		    				(String)values.get(i+1);
		    values.set(i-1, temp1+temp3);
		    values.remove(i+1);
		    values.remove(i);
		    // Steps back so that the merged entry is checked again against the next one.
		    i = i-2;
		}
	    }
	} catch (IndexOutOfBoundsException e) {
	    e.printStackTrace();
	}
	String[] returnValue = 
	(String[])(String[])values.toArray(new String[values.size()]);
	return returnValue;
    }

    public static String stripHTMLTag(String text) {
	String[] italic = parseHTMLTag(text);
	StringBuffer tBuell = new StringBuffer();
	// Keeps only the even (text) entries. For example, "a<b>c" gives "ac".
	for (int i = 0; i < italic.length - 1; i = i+2) {
	    tBuell.append(italic[i]);
	}
	return tBuell.toString();
    }
}
