/*
 * Marks search keys inside an HTML string by wrapping each match in red FONT tags, but only when
 * every key occurs in the tag-free text. The two entry points build that plain text, from the
 * node's find message or from the lower-cased text parts of the parsed HTML. Each then calls the
 * three-argument version, which walks the TagParser output and keeps a running offset into the
 * plain text.
 */
package keg.hier.util;

import keg.hier.treetable.model.HierTreeTableNode;

public class HighlightMaker {
	public static String highlightString(HierTreeTableNode target, String[] keys) {
		String html = target.toHTMLValue(0);
		if (keys == null || keys.length == 0) {
			return html;
		}
		String simpleString = target.getMessageForFind(false);
		// The first key alone is checked first, so most strings are turned away before the full
		// check.
		if (simpleString.indexOf(keys[0]) == -1) {
			return html;
		}

		boolean okforall = true;
		for(int i=0;okforall == true && i<keys.length; i++) {
			if (simpleString.indexOf(keys[i]) == -1) {
				okforall = false;
			}
		}
		if (okforall) {
			return HighlightMaker.highlightString(html, simpleString, keys);
		}
		else {
			return html;
		}

	}
	public static String highlightString(String target, String[] keys) {
		if (keys == null || keys.length == 0) {
			return target;
		}
		// Only the text is lower-cased, never the keys, so a key with upper-case letters never
		// matches here.
		String simpleString = target.toLowerCase();
		if (simpleString.indexOf(keys[0]) == -1) {
			return target;
		}

		String[] tags = TagParser.parseHTMLTag(target);
		StringBuffer sb = new StringBuffer();
		// Even indices hold text and odd indices hold markup, as both loops read the parser
		// output.
		for(int i=0;i<tags.length-1; i+=2) {
			sb.append(tags[i]);
		}
		simpleString = sb.toString().toLowerCase();
		boolean okforall = true;
		for(int i=0;okforall == true && i<keys.length; i++) {
			if (simpleString.indexOf(keys[i]) == -1) {
				okforall = false;
			}
		}
		if (okforall) {
			return HighlightMaker.highlightString(target, simpleString, keys);
		}
		else {
			return target;
		}
	}
	public static String highlightString(String target, String simpleString, String[] keys) {
		KeyLocate kl = find(simpleString, keys, 0);
		if (kl.start  == -1) return target;

		StringBuffer sb = new StringBuffer();
		String[] tags;
		String tag;
		int len;
		int currentIndex = 0;
		tags = TagParser.parseHTMLTag(target);
		for(int i=0;i<tags.length; i++) {
			tag = tags[i];
			if (i%2 == 0) {
				// True when this text segment overlaps the match range [start, end) in plain-text
				// offsets.
				if (kl.start > -1 && currentIndex + tag.length() > kl.start && currentIndex < kl.end) {
					len = tag.length();
					int spoint = kl.start-currentIndex;
					int epoint = kl.end-currentIndex;
					int lastIndex = 0;
					while (kl.start != -1 && spoint < (len)) {
						// Clamps to the segment: with currentIndex 10, length 5 and a match 8..12,
						// spoint -2 becomes 0 and epoint stays 2.
						spoint = spoint<1?0:spoint;
						epoint = epoint>(len)?(len):epoint;
						sb.append(tag.substring(lastIndex, spoint));
						sb.append("<FONT color=red>");
						sb.append(tag.substring(spoint, epoint));
						sb.append("</FONT>");
						lastIndex = epoint;
						// Searching resumes at the end of the last match, so overlapping matches
						// are skipped.
						kl = find(simpleString, keys, kl.end);
						if (kl.start != -1) {
							spoint = kl.start-currentIndex;
							if (spoint < (len)) {
								epoint = kl.end-currentIndex;
							}
						}
					}
					// Appends what follows the last highlighted part of this segment.
					sb.append(tag.substring(epoint));
				}
				else {
					sb.append(tag);
				}
				currentIndex += tag.length();
			}
			else {
				sb.append(tag);
			}
		}
		return sb.toString();
	}
	private static KeyLocate find(String target, String[] keys, int index) {
		// The earliest start wins: with keys "ab" and "b" in "xab", "ab" at 1 gives the range
		// 1..3; on a tie, the earlier key is kept.
		int startIndex = Integer.MAX_VALUE;
		int endIndex = -1;
		int found;
		for(int i=0; i<keys.length; i++) {
			found = target.indexOf(keys[i], index);
			if (found != -1) {
				if (found < startIndex) {
					startIndex = found;
					endIndex = startIndex + keys[i].length();
				}
			}
		}
		if (endIndex != -1) {
			return new KeyLocate(startIndex, endIndex);
		}
		return new KeyLocate(-1, -1);

	}

}
