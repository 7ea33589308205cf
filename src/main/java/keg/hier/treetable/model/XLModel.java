/*
 * Loads a two-column, tab-separated key/value listing from a local file or a remote address and
 * serves it as a Swing table model with keyword search. create resolves the argument to a URL and
 * reads the text through HierFileReader. It turns "#" lines into column headers and a title, and
 * other lines into key/value entries. For non-local sources it also saves a copy in the document
 * folder so the path points to a local file. The keys list fixes row order while the map answers
 * lookups by key, such as get(indexKey) in HierTreeTableNode.joinColumn.
 */
package keg.hier.treetable.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

import keg.hier.controller.KegHierFrame;
import keg.hier.list.HierFileReader;
import keg.hier.util.PropertiesManager;

public class XLModel extends AbstractTableModel implements FindAPI{
	
	private String title;
	private String filename;
	private String path;
	private Hashtable map;
	private ArrayList keys;
	private ArrayList headerTitle;
	private String content;
	private String keyword;
	private String prevKeyword;
	
	/**
	 * to convert for URL instance
	 *
	 * @param pathstring
	 * @return
	 */
	private static String pathstring2urlstring(String pathstring){
		// Null gives null; "data/a.txt" becomes "file:/data/a.txt", "/tmp/x" becomes
		// "file:/tmp/x", and a "file:" string comes back unchanged.
		if (pathstring == null){
			return null;
		}else{
			// path形式を渡した時, protocolを補って返しておく.
			String retstring = pathstring;
			if (retstring.startsWith("file:")){
					// do nothing
			}else{
				if (retstring.startsWith("/")){
				   // do nothing
			    }else{
				   retstring = '/' + retstring;
			    }
			  retstring = "file:" + retstring;
	    	}
			return retstring;
		}
	}
	
	/**
	 * to create XLModel object
	 *
	 * @param arg
	 * @return
	 * @throws IOException
	 */
	public static XLModel create(String arg, KegHierFrame frame) throws IOException{

		URL urlObj = null; // for the case of KEGG::http:で始まる場合は getLines から取り出す.
	    // convert URL instance. If arg doesn't starts with file:/ or '/', create the URL instance for KEGG server.
		try{
		  // In the first two branches arg is cut down to the URL's file part, which later serves
		  // as the filename and as the saved copy's name relative to the document folder.
		  if(arg.toLowerCase().startsWith("file:/") || arg.charAt(0) == '/'){
		      if(arg.charAt(0) == '/'){
				  arg = pathstring2urlstring(arg);
		      }
		      urlObj = new URL(arg);
			  arg = urlObj.getFile();
		  }else if(arg.toLowerCase().startsWith("http:/")){
		      urlObj = HierFileReader.replaceBASECODE(frame, arg);
		      arg = new URL(arg).getFile();
		  }else{
		      urlObj = HierFileReader.replaceBASECODE(frame, "http://__BIO_HIER_FILES_SERVER_KEGG__/" + arg);
		  }
		}catch(MalformedURLException me){me.printStackTrace();}
	    
		// The model is built before reading, so a failed read still returns a model, with content,
		// title and path left unset.
		XLModel xl = new XLModel(arg);
		String lines = null;
		String newpath = urlObj.toExternalForm();
	    try{
		  lines = HierFileReader.getLines(urlObj, arg, frame);
		}catch(IOException ie){
		    return xl;
		}
	    
		// put to hashtable
		String[] ll = lines.split("\n");
		// get title & headers
		String title = arg;
		// A "#" line needs at least one character after the mark; its second field, when present,
		// also becomes the title. Other lines need two tab-separated fields, so a line without a
		// tab adds nothing.
		for(int i=0; i<ll.length; i++){
			String l = ll[i];
			if(l.startsWith("#") && l.length() > 1){
				String[] ls = l.substring(1).split("[\t]+");
				if(ls.length > 0){
 					xl.putHeaderTitle(0, ls[0].trim());
				}
				if(ls.length > 1){
					title = ls[1].trim();
 					xl.putHeaderTitle(1, ls[1].trim());
				}
			}else{
				// For example "K00001\tenzyme\textra" stores key "K00001" with value "enzyme";
				// fields after the second are dropped.
				String[] ls = l.split("[\t]+");
				if(ls.length > 1){
			  	  xl.put(ls[0].trim(), ls[1].trim());
				}
			}
		}
		
		
		// if it is not a local file then create the file in the document folder on local premises in order to show pages.
		if(! urlObj.toExternalForm().startsWith("file:/")){
			String dfolder = PropertiesManager.getProperties("DocumentFolder");
			String fol = dfolder+"/";
			String oFileName = fol + arg;
			File oFile = new File(oFileName);
			// Canonical paths resolve "..", so a name such as "../x" that leads outside the
			// document folder raises IOException before anything is written.
			if(!isInsideFolder(new File(fol), oFile)){
				throw new IOException("invalid file name: " + arg);
			}
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(oFile), "UTF-8");
			try{
			    out.write(lines, 0, lines.length());
			}finally{
		    	out.close();
			}
		    	// From here the model's path refers to the local copy rather than the remote
		    	// source.
		    	newpath = oFile.toURL().toExternalForm();
		}
		
		xl.setContent(lines);
		xl.setTitle(title);
		xl.setPath(newpath);
		
		return xl;
	}
	
	/**
	 * Adding the separator stops a sibling folder with the same prefix, such as "/docs2/a" tested
	 * against "/docs", from counting as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException{
		String base = folder.getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	private XLModel(String filename){
		this.map = new Hashtable();
		this.keys = new ArrayList();
		this.headerTitle = new ArrayList();
		this.filename = filename;
	}
	
	private void setPath(String path){
		this.path = path;
	}
	
	private void setTitle(String t){
		this.title = t;
	}
	
	private void setContent(String lines){
		this.content = lines;
	}
	
	/**
	 * Because a repeated key is skipped, the row count equals the number of distinct keys, and
	 * each row shows its key's first value.
	 */
	private void put(String key, String value){
		if(this.map.get(key) != null){ // 既にある場合は登録しない
			return;
		}
		this.map.put(key, value);
		this.keys.add(key);
	}
	
	public String getPath(){
		return this.path;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public String getContent(){
		return this.content;
	}
	
	public String get(String key){
		return (String)this.map.get(key);
	}
	
	public int getRowCount() {
		return keys.size();
	}

	public int getColumnCount() {
		return 2;
	}
	
	/**
	 * Rows past the end, and columns other than 0 and 1, give null.
	 */
	public Object getValueAt(int row, int col) {
		Object value = null;
		if(row < keys.size() ){
			Object key = keys.get(row);
			if(col == 0){
				value = key;
			}else if(col == 1){
				value = this.map.get(key);
			}
		}
		return value;
	}
	

	/**
	 * to put the header string
	 *
	 * @param pos
	 * @param str
	 */
	public void putHeaderTitle(int pos, String str){
		// This is a positional insert, so pos must not exceed the current list size; an insert at
		// 0 shifts earlier titles one column to the right.
		this.headerTitle.add(pos, str);
	}
	
	public boolean isCellEditable(int row, int col) { 
		if (col < 2) { 
			return true; 
		} else { 
			return true; 
		} 
	}
	
	public String getColumnName(int col){
		// Columns without a stored header show an empty name.
		return (col < this.headerTitle.size())?(String)this.headerTitle.get(col):"";
	}
	
	public Class getColumnClass(int col) { 
		return String.class; 
	}
	
	/**
	 * Each element is an Integer row index, in ascending row order.
	 */
	public Object[] find(String[] keywords){
		ArrayList list = findSub(keywords);
		return list.toArray(new Object[list.size()]);
	}
	
	protected ArrayList findSub(String[] keywords){
		ArrayList list = new ArrayList();
		for(int i=0; i<keys.size(); i++){
			boolean isMatch = true;
			String key = (String)keys.get(i);
			String value = (String)map.get(key);
			// Key and value are joined with a space, so a keyword spanning both, such as "k1 v",
			// can also match.
			String str = (key +" "+ value).toLowerCase();
			// A row matches only when every keyword appears in "key value"; the keywords come
			// lower-cased, so case is ignored, and an empty keyword list matches all rows.
			for(int j=0; isMatch && j<keywords.length; j++){
				if(0 > str.indexOf(keywords[j])){
					isMatch = false;
				}
			}
			if(isMatch == true){
				list.add(new Integer(i));
			}
		}
		return list;
	}
	
	public String getKeyword(){
		return keyword;
	}
	
	/**
	 * Stored only; find and findSub take their keywords as arguments and never read this field.
	 */
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}

	public String getPrevKeyword(){
		return prevKeyword;
	}
	
	public void setPrevKeyword(String prevKeyword){
		this.prevKeyword = prevKeyword;
	}
}
