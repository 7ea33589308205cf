package keg.hier.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
	This class makes anchors.
	The anchors specified by the following file are made:
	<UL>
		<li>ANCHOR files(<FONT color=red>*.path</FONT>)</li>
		<li>.hier files(<FONT color=red>*.hier</FONT>&nbsp;&nbsp;&nbsp;&nbsp;only when convert_hier=true))</li>
	</UL>
	@see			keg.hier.treetable.model.HierTreeTableNode
*/
public class AnchorMaker{

	/**
	 * Same value as BrowserOpener.REPLACEKEY_FOR_BASECODE, so links made here are rewritten to the
	 * configured base site when opened.
	 */
	private static final String GENOMENET_URL_STRING = "http://BROWSEROPENER.KEG";
	private static Hashtable default_htable_prefix;
	private static Hashtable default_htable_suffix;
	private static ArrayList default_array_db;
	private static ArrayList default_array_prefix;
	private static ArrayList default_array_suffix;
	private static Hashtable htable_prefix;
	private static Hashtable htable_suffix;
	private static ArrayList array_db;
	private static ArrayList array_prefix;
	private static ArrayList array_suffix;
	/** Counts the reloads of the tables, so that anchors made before one can be made again. */
	public static int tableCount = 0;


	/**
		Make anchors for the specified string.
	  @param	db_type							DB name used for entries without a ':' prefix (may be null).
	  @param	target							target(ex. A05224:AAT_HUMAN)
	  @param	convert_start					Whether the leading word of the target is converted. <BR>
	  											It is not converted when the target starts with a tag.
	  @param	convert_hier					<FONT color=red>.hier</FONT>ファイルに記述された
	  											定義ファイルを使用してアンカーを作成する。
	  @return	The string in which the anchor was made, or the original string on error.
	 */
	public static String make_anchor(String db_type, String target, boolean convert_start , boolean convert_hier){
		try{
			target=make_anchor_IMPL(db_type, target, convert_start , convert_hier);
		}catch(Exception e){
			e.printStackTrace();
			System.err.println("error: replace");
			// On any failure the caller gets the input unchanged, since target is reassigned only
			// after make_anchor_IMPL returns.
			return target;
		}

		// Root-relative hrefs get the key prepended, so BrowserOpener.showURL can swap it for its
		// base.
		return target.replaceAll("href=\"/", "href=\"" + GENOMENET_URL_STRING +"/");
	}

		/** Process make_anchor. */
	private static String make_anchor_IMPL(String db_type, String target, boolean convert_start , boolean convert_hier){

		StringBuffer answer = new StringBuffer();
		StringBuffer buf = new StringBuffer();
		boolean convert_flag = false;
		// tag_flag true means the leading word is already done or skipped. With convert_start
		// false or a leading '<', the first word is copied as it is.
		boolean tag_flag = ( convert_start?false:true );
		if (target.length()>0 && target.charAt(0)=='<') tag_flag = true;
		char c;
		while (target.length() > 0 ){
			c=target.charAt(0);
			target=target.substring(1);

			// The first space or the last character ends the leading word. Only that one word is
			// converted, because tag_flag stays true afterwards.
			if (!tag_flag && (c==' ' || target.length()==0)){
				if (target.length()==0) buf.append(c);

				if (convert_hier) answer.append(trans_anchor_for_Hier(buf.toString(),db_type));
				else answer.append(buf.toString());

				if (c==' ') answer.append(' ');
				tag_flag = true;

			} else if (c=='['){
				if (!tag_flag){
					if (convert_hier) answer.append(trans_anchor_for_Hier(buf.toString(),db_type));
					else answer.append(buf.toString());
					tag_flag = true;
				}
				convert_flag = true;
				buf=null;
				buf=new StringBuffer();

			} else if (c==']'){
				convert_flag = false;

				// Bracket text that already holds an anchor is copied as it is, so it is not
				// wrapped twice.
				if (buf.toString().indexOf("<A")>-1 || buf.toString().indexOf("<a")>-1) {
					answer.append('[' + buf.toString() + ']');

				} else {
					answer.append('[' + make_anchor_sub(buf.toString()) + ']');
				}

				buf=null;
				buf=new StringBuffer();

			} else if (convert_flag==true){
				buf.append(c);

			} else if (!tag_flag){
				buf.append(c);

			} else {
				answer.append(c);
			}
		}
		if (!tag_flag && buf.length()>0) answer.append(buf.toString());

		return answer.toString();
	}

		/**
			A substance of make anchor.<BR>
		 */
	private static String make_anchor_sub(String target){
		StringBuffer answer = new StringBuffer();
		StringBuffer buf1 = new StringBuffer();
		StringBuffer buf2 = null;
		boolean tag_flag = false;
		char c;

		while (target.length()>0){
			c=target.charAt(0);
			target=target.substring(1);

			if (c==':'){
				answer.append(':');
				tag_flag = true;
				buf2=new StringBuffer();

			} else if ((buf2!=null && target.length()==0) || c==' '){
				if (buf2!=null && target.length()==0) buf2.append(c);
				if (buf2!=null) answer.append(trans_anchor(buf1.toString(), buf2.toString()));
				if (c==' ') answer.append(' ');

				buf2=new StringBuffer();

			} else if (tag_flag==false){
				answer.append(c);
				buf1.append(c);

			} else if (buf2!=null){
				buf2.append(c);
			}
		}

		return answer.toString();
	}

		/**
			Returns the anchor tag of HTML.<BR>
		 */
	private static String trans_anchor_for_Hier(String target, String mDbType){

		if (array_db==null) initArray();

		String ans;
		String prefix;
		String suffix;
		String db;
		// With a db type, an entry that has no ':' skips the .hier patterns. For example, db "ko"
		// and "K00001" give href="/dbget-bin/www_bget?ko:K00001", which make_anchor then prefixes
		// with the key.
		if (mDbType != null && target.indexOf(':') == -1) {
			StringBuffer sb = new StringBuffer();
			sb.append("<A href=\"/dbget-bin/www_bget?")
			.append(mDbType).append(":").append(target).append("\">");
			sb.append(target);
			sb.append("</A>");
			return sb.toString();
		}

		// Patterns from .hier files are tried before the defaults. Within each list, the first
		// pattern in file order wins.
		for (int i=0; i<array_db.size(); i++){
			Matcher m = ((Pattern)array_db.get(i)).matcher(target);
			if (m.matches()){
				prefix = (String)array_prefix.get(i);
				if (prefix==null) prefix="";
				suffix = (String)array_suffix.get(i);
				if (suffix==null) suffix="";
				// A suffix of "+" stands for no suffix.
				if (suffix.equals("+")) suffix="";
				
				// After matches() succeeds, m.end() is the target length, so db is the whole
				// target and the tail is empty.
				db = target.substring(0, m.end());
				ans = target.substring(m.end());

				ans = "<A href=\"" + prefix + db + suffix + "\">" + db + "</A>" + ans ;
				return ans;
			}
		}

		for (int i=0; i<default_array_db.size(); i++){
			Matcher m = ((Pattern)default_array_db.get(i)).matcher(target);
			if (m.matches()){
				prefix = (String)default_array_prefix.get(i);
				if (prefix==null) prefix="";
				suffix = (String)default_array_suffix.get(i);
				if (suffix==null) suffix="";
				if (suffix.equals("+")) suffix="";

				db = target.substring(0, m.end());
				ans = target.substring(m.end());

				ans = "<A href=\"" + prefix + db + suffix + "\">" + db + "</A>" + ans ;
				return ans;
			}
		}

		// When no pattern matches, the target is returned without an anchor.
		return target;
	}

		/**
			Returns the anchor tag of HTML.<BR>
		 */
	private static String trans_anchor(String db, String entry){

		if (htable_prefix==null) initHash();

		// A .path entry overrides a .default entry for the same db. Without a prefix the entry
		// stays plain text. With prefix P and suffix S, entry E gives <A href="PES">E</A>.
		String prefix = (String)htable_prefix.get(db);
		if (prefix==null) prefix = (String)default_htable_prefix.get(db);
		if (prefix==null) prefix="";

		String suffix = (String)htable_suffix.get(db);
		if (suffix==null) suffix = (String)default_htable_suffix.get(db);
		if (suffix==null) suffix="";

		if (prefix.length()==0) return entry;
		return "<A href=\"" + prefix + entry + suffix + "\">" + entry + "</A>";
	}

		/** Initializes the definition file described in <FONT color=red>.path</FONT>. */
	public static void clearPathtable(){
		// The counter rises even when the tables were never created. Only the non-default tables
		// are cleared.
		tableCount++;
		if (htable_prefix!=null){
			htable_prefix.clear();
			htable_suffix.clear();
		}
	}

		/** Generate the table which saves the definition file of <FONT color=red>.path</FONT>. */
	private static void initHash(){
		// All four tables are created together, so the default lookups in trans_anchor never see
		// null.
		if (htable_prefix==null){
			htable_prefix = new Hashtable();
			htable_suffix = new Hashtable();
			default_htable_prefix = new Hashtable();
			default_htable_suffix = new Hashtable();
		}
	}

		/** .hierファイルに記述された定義ファイルを初期化する。 */
	public static void clearPathtableDotHier(){
		// Only the non-default lists are cleared, and tableCount is not changed.
		if (array_db!=null){
			array_db.clear();
			array_prefix.clear();
			array_suffix.clear();
		}
	}

		/** Generate the table which saves the definition file of <FONT color=red>.hier</FONT>. */
	private static void initArray(){
		if (array_db==null){
			array_db = new ArrayList();
			array_prefix = new ArrayList();
			array_suffix = new ArrayList();
			default_array_db = new ArrayList();
			default_array_prefix = new ArrayList();
			default_array_suffix = new ArrayList();
		}
	}

		/**
			The definition file described in the specified file is read and the ANCHOR definition is recognized.<BR>
			Files ending with ".default" are stored as default definitions.
		 */
	public static void setPathtableByFile(String rpath){
		if (htable_prefix==null) initHash();

		BufferedReader buf;
		FileInputStream fs;

		String target, path="";

		try{
			File f = new File(rpath);
			if (f.exists() && f.canRead()){
				fs = new FileInputStream(f);
				buf = new BufferedReader(new InputStreamReader(fs, "UTF-8"));
				try{
					while ((target=buf.readLine())!=null) path=path + target + "\n";

					setPathtableByString(path, rpath.endsWith(".default"));
				} finally{
					buf.close();
				}
			}
		} catch (IOException e){
			e.printStackTrace();
		}
	}

		/**
			The definition file described with the specified string is read and the ANCHOR definition is recognized.<BR>
		 */
	public static void setPathtableByString(String path, boolean is_default){
		// Each line has the form db TAB prefix [TAB suffix]. Lines starting with '#' or holding no
		// tab are skipped.
		if (htable_prefix==null) initHash();

		String target, db, prefix, suffix;

		StringTokenizer tkn = new StringTokenizer(path, "\n");
		while (tkn.hasMoreTokens()){
			target = tkn.nextToken();

			db = "";
			prefix = "";
			suffix = "";

			if (target.length()==0 || target.charAt(0)=='#' || target.indexOf("\t")==-1) continue;
			db = target.substring(0, target.indexOf("\t"));
			// The trim drops the separating tab and any further tabs, so several tabs between
			// columns act as one.
			target = target.substring(target.indexOf("\t")).trim();

			if (target.indexOf("\t")>-1){
				prefix = target.substring(0, target.indexOf("\t"));
				suffix = target.substring(target.indexOf("\t")).trim();

			} else {
				prefix = target;
			}

			// Lines with an empty db or prefix are ignored. A later line for the same db replaces
			// an earlier one.
			if (db.length()>0 && prefix.length()>0){
				if (is_default){
					default_htable_prefix.put(db, prefix);
					default_htable_suffix.put(db, suffix);

				} else {
					htable_prefix.put(db, prefix);
					htable_suffix.put(db, suffix);
				}
			}
		}
	}

		/**
			The definition file described in the specified file is read and the ANCHOR definition is recognized.<BR>
			Files ending with ".default" are stored as default definitions.
		 */
	public static void setPathtableDotHierByFile(String rpath){
		if (array_db==null) initArray();

		BufferedReader buf;
		FileInputStream fs;

		String target, path="";

		try{
			File f = new File(rpath);
			if (f.exists() && f.canRead()){
				fs = new FileInputStream(f);
				buf = new BufferedReader(new InputStreamReader(fs, "UTF-8"));
				try{
					while ((target=buf.readLine())!=null) path=path + target + "\n";

					setPathtableDotHierByString(path, rpath.endsWith(".default"));
				} finally{
					buf.close();
				}
			}
		} catch (IOException e){
			e.printStackTrace();
		}
	}

		/**
			The definition file described with the specified string is read and the ANCHOR definition is recognized.<BR>
		 */
	public static void setPathtableDotHierByString(String path, boolean is_default){
		if (array_db==null) initArray();

		String target;
		String regex;

		StringTokenizer tkn = new StringTokenizer(path, "\n");
		while (tkn.hasMoreTokens()){
			target = tkn.nextToken();

			if (target.length()==0 || target.charAt(0)=='#') continue;

			StringTokenizer t = new StringTokenizer(target, "\t");
			if (!t.hasMoreTokens()) continue;
			regex = t.nextToken();
			// The pattern is anchored at both ends, so it must match the whole word.
			if (!regex.startsWith("^")) regex = "^" + regex;
			if (!regex.endsWith("$")) regex += "$";

			// An invalid regex throws PatternSyntaxException out of this method, and the lines
			// after it are not read.
			Pattern p = Pattern.compile(regex);

			// Each pattern adds exactly one prefix and one suffix, which keeps the three lists
			// index-aligned.
			if (is_default){
				default_array_db.add(p);
				if (t.hasMoreTokens()) default_array_prefix.add(t.nextToken());
				else default_array_prefix.add("");
				if (t.hasMoreTokens()) default_array_suffix.add(t.nextToken());
				else default_array_suffix.add("");

			} else {
				array_db.add(p);
				if (t.hasMoreTokens()) array_prefix.add(t.nextToken());
				else array_prefix.add("");
				if (t.hasMoreTokens()) array_suffix.add(t.nextToken());
				else array_suffix.add("");
			}
		}
	}

}
