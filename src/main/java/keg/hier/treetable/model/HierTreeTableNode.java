package keg.hier.treetable.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.TreePath;

import keg.hier.KegHier;
import keg.hier.util.AnchorMaker;
import keg.hier.util.TagParser;

/**
 * Subclass of this class may create one or more columns in JTree.
 *
 */
public class HierTreeTableNode {
	
	public final static int RULE_CONSTANT_LEVEL = 0;
	public final static int RULE_NO_CHILDREN_NODE = 1;
	private HierTreeTableModel httm;
	private String content = ""; // the message of the node contained.
	protected HierTreeTableNode parent; // a reference to the parent of the node;
	private java.util.Vector children; // a vector to the children of the node
	private java.util.ArrayList<Object> cValues = new ArrayList<Object>(3);
	private String html_msg;
	private String html;
	private int html_count;
	private int leafRule = RULE_NO_CHILDREN_NODE; // rule to dicide whether its chindren nodes hide.
	private boolean isLeaf = false; // leaf or not
	private String messageForFind;
	private String messageForFindAll;
	private String indexKey;
	private int rowNum = 1;
	// -----------------------------------------------
	// Constructors
	// -----------------------------------------------
	public HierTreeTableNode(){
	}

	/**
	 * @param content
	 */
	public HierTreeTableNode(HierTreeTableModel httm, String content, HierTreeTableNode parent){
		this();
		setHttm(httm);
		this.content = content;
		this.parent = parent;
		this.setIndexKey(this.content);
		setInitColumnValue(content);
	}

	public int getRowNum(){
		return rowNum;
	}
	
	// the index key is a first word made of one letter followed by five digits
	private void setIndexKey(String content){
		boolean isKey = false;
		String str = TagParser.stripHTMLTag((content == null)?"":content);
		String[] l = str.split("[ \t]+");
		String t = (l.length > 0)?l[0]:"";
		if(t.length() == 6){
			boolean b1 = Character.isLetter(t.charAt(0));
			boolean b2 = Character.isDigit(t.charAt(1));
			boolean b3 = Character.isDigit(t.charAt(2));
			// Only a six-character first word qualifies; it needs a letter followed by digits, so
			// "K00001" sets indexKey while "K0001" or "K000012" leaves it unchanged.
			boolean b4 = Character.isDigit(t.charAt(2));
			boolean b5 = Character.isDigit(t.charAt(3));
			boolean b6 = Character.isDigit(t.charAt(4));
			boolean b7 = Character.isDigit(t.charAt(5));
			isKey = b1 && b2 && b3 && b4 && b5 && b6 && b7;
			// A non-matching first word keeps any earlier indexKey, so editing column 0 to text
			// without a key does not clear it.
			if(isKey){
				this.indexKey = t;
			}
		}
	}
	
	
	private void setInitColumnValue(String content){
		// Tab-separated content becomes one column value per field; consecutive tabs keep an
		// empty column so later values stay in their own columns.
		String[] st = content.split("\t", -1);
		for(int i=0; i<st.length; i++){
			String t = st[i];
			String tl = t.toLowerCase();
			if(tl.trim().startsWith("<table ")){
				t = t.trim();
			}
			this.cValues.add(t);
			// The row count is the largest number of line breaks in any column, counted separately
			// for "<br>" and "<br/>"; "a<br>b<br>c" gives 3.
			int r1 = tl.split("<br>").length;
			int r2 = tl.split("<br/>").length;
			this.rowNum = Math.max(rowNum, Math.max(r1, r2));
		}

	}
	
	public int getColumn(){
		return this.cValues.size();
	}
	
	/**
	 * Path from the root to this node (This is used in setSelectionPath method). 
	 * 
	 *
	 * @return
	 */
	private HierTreeTableNode[] getPath(){
		ArrayList list = new ArrayList();
		HierTreeTableNode p = this;
		while(p != null){
			list.add(p);
			p = p.parent;
		}
		// The list runs from this node up to the root, so it is filled backwards to make the path
		// start at the root as TreePath expects.
		int size = list.size();
		
		HierTreeTableNode[] path = new HierTreeTableNode[size];
		for(int i=0; i<size; i++){
			path[size-i-1] = (HierTreeTableNode)list.get(i);
		}
		return path;
	}
	
	/**
	 * Add Child to the node
	 *
	 */
	public void addChiled(HierTreeTableNode node){
		insertChild(node, (children == null)?0:children.size());
	}

	public void insertChild(HierTreeTableNode node, int i){
		if(children == null){
			children = new java.util.Vector();
		}
		// setParent only takes effect when the node has no parent yet, so a node that already has
		// one keeps it while still being added here.
		node.setParent(this);
		// An index at or beyond the end appends instead of throwing.
		if(i < children.size()){
			children.insertElementAt(node, i);
		}else{
			children.addElement(node);
		}
	}


		public void removeChild(HierTreeTableNode node){
			if(children == null){
				return;
			}
		children.remove(node);
		// Clearing parent lets a later insertChild attach the node elsewhere.
		node.parent = null;
	}


	
	public HierTreeTableNode getParent(){
		return this.parent;
	}
	
	public boolean setParent(HierTreeTableNode parent){
		if(this.parent == null){
			this.parent = parent;
			return true;
		}else{
			return false;
		}
	}

	public Object[] getChildren(){
		if(children == null){
			return new Object[0];
		}else{
			return children.toArray(new Object[children.size()]);
		}
	}
	
	public boolean isLeaf(){
		// Under RULE_CONSTANT_LEVEL the leaf flag comes only from setLeaf, whatever children the
		// node has.
		if(this.leafRule == RULE_CONSTANT_LEVEL){
			return isLeaf;
		}else{
			if(children == null){
				return true;
			}else{
				return (children.size() <= 0)?true:false;
			}
		}
	}

	public String toString(){
		return (cValues.size() == 0)?"":(String)cValues.get(0);
	}
	
	
	public Object getValueAt(int column){
		if(column < 0){
			return null;
		}
		
		// Reading past the last column pads with empty strings, so the column count can grow
		// through a read.
		if(column >= this.cValues.size()){ // case if you need to expand this.cValues  ex) when you move or expand node
			int size = this.cValues.size();
			for(int i=size; i<column+1;i++){
				this.cValues.add("");
			}
		}
		return this.cValues.get(column);
	}
	
	public void setValueAt(int column, Object value){
		if(value == null){
			return;
		}
		
		String prevValue = "";
		if(column < cValues.size()){
		    prevValue = (String)cValues.get(column);
		}
		// Values not yet present compare against "", so setting "" on a missing column records no
		// undo step and adds no column.
		if(!value.equals(prevValue)){ // push only when value has changed.
			Hashtable table = new Hashtable();
			    table.put("action", "setValueAt");
			    table.put("target", this);
			    table.put("column", new Integer(column));
			    table.put("prevValue", prevValue);
			// The previous value is pushed before the change so the undo unit can restore it.
			KegHier.pushUndoUnit(table);
			    
			if(column >= this.cValues.size()){ // case if you need to expand this.cValues  ex) when you move or expand node
				int size = this.cValues.size();
				for(int i=size; i<column+1;i++){
					this.cValues.add("");
				}
			}
			this.cValues.set(column, value);
			// Cached HTML and search text depend on column values and are cleared to be rebuilt on
			// next use.
			this.html = null; // reset anchor message so as to remake.
			this.messageForFind = null; // reset messageForFind so as to remake.
			this.messageForFindAll = null;
			if(column == 0 && value instanceof String){
				this.setIndexKey((String)value);
			}
		}
	}
	
	/**
	 * return html format of value if necessary.
	 *
	 * @return
	 */
	public String toHTMLValue(int column){
		String value = (String)getValueAt(column);
		if(value != null && column == 0){
		    // Column 0 HTML is rebuilt only when the cached source text differs from the current
		    // value, or when the path tables were reloaded since.
		    if(this.html == null || this.html_msg == null || !html_msg.equals(value) || html_count != AnchorMaker.tableCount){
		        this.html_msg = value;
		        this.html_count = AnchorMaker.tableCount;
		        this.html = AnchorMaker.make_anchor(getHttm().getOrganism(), value, isLeaf(), true);		        
		    }
		    value = html;
		}
		
		return value;
	}
	
	public boolean hasHTMLAnchor(int column){
	    String s = toHTMLValue(column);
	    // Detection needs an "<a" or "<A" plus some '>', so this is a coarse check rather than a
	    // parse.
	    return ((s.indexOf("<a") > -1 || s.indexOf("<A") > -1) && s.indexOf('>') > -1)?true:false;
	    
	}

	/**
	 * shold be called just once at initilizing HTreeTable object.
	 *
	 * @param leafRule
	 */
	public void setLeafRule(int leafRule) {
		this.leafRule = leafRule;
	}
	
	/**
	 * In the case that leaf rule is constant(which means if set this node leaf, the node doen't have any chindren.) level, this should be called.
	 *
	 * @param isLeaf
	 */
	public void setLeaf(boolean isLeaf){
		this.isLeaf = isLeaf;
	}
	
	public TreePath getTreePath(){
		return new TreePath(getPath());
	}
	
	public String getMessageForFind(boolean allColumn){
	    if(allColumn){
	        if(this.messageForFindAll == null){
		        // in order to become case insensitive, change into lower characters.
		        this.messageForFindAll = TagParser.stripHTMLTag(this.toCSVString()).toLowerCase();
		    }
	        return messageForFindAll;
	    }else{
		    if(this.messageForFind == null){
		        // in order to become case insensitive, change into lower characters.
		        this.messageForFind = TagParser.stripHTMLTag(this.toHTMLValue(0)).toLowerCase();
		    }
		    return this.messageForFind;
		}
	}
	
	public boolean isEditable(int r){
	    return true;
	}

	/**
	 * to save all column data
	 *
	 * @return
	 */
	public String toCSVString() {
		// Columns are joined by tabs, the same separator the constructor splits on, so a copy
		// rebuilds the same columns.
		String csv = (cValues.size() == 0)?"":(String) cValues.get(0);
		for (int j = 1; j < cValues.size(); j++) {
				csv += "\t";
				csv += (String) cValues.get(j);
		}
		return csv;
	}
	
	protected void joinColumn(XLModel xl, int i){
		if(this.indexKey == null){
			return;
		}
		String v = xl.get(this.indexKey);
		// Pads with empty strings so the joined value lands at index i; if there are already more
		// columns it is simply appended.
		for(int j=cValues.size(); j<i; j++){
			cValues.add("");
		}
		if(v == null){
			v = "";
		}
		cValues.add(v);
		messageForFindAll = null;
	}
	
	protected void removeJoinColumn(int i){
		if(i < cValues.size()){
			cValues.remove(i);
			messageForFindAll = null;
		}
		
	}
	
	public int indexOf(HierTreeTableNode htn){
	    // indexOf is only consulted when the node counts as a non-leaf; under the constant-level
	    // rule a node marked leaf reports -1 even for its children.
	    if(!isLeaf() && htn != null && this.children.indexOf(htn) >= 0){
	    	return this.children.indexOf(htn);
	    }else{
	    	return -1;
	    }
	}
	
	public HierTreeTableNode getChildAt(int ind){
	    try{
	        return (HierTreeTableNode)children.get(ind);
	    }catch(Exception e){
	        // An out-of-range index falls back to the last child.
	        return (HierTreeTableNode)children.lastElement();
	    }
	}
	
	public HierTreeTableNode copy(){
		// The copy shares this node's parent reference but is not added to that parent's children;
		// the copies of the children are given the copy as their parent.
		HierTreeTableNode htn = new HierTreeTableNode(getHttm(), this.toCSVString(), parent);
		System.err.println(htn.content);
		Object[] children = this.getChildren();
		for(int i=0; i<children.length; i++){
			HierTreeTableNode child = ((HierTreeTableNode)children[i]).copy();
			child.parent = htn;
			htn.addChiled(child);
		}
		return htn;
	}

    /**
     * @param hierTreeTableModel
     * 
     */
    public void setHttm(HierTreeTableModel hierTreeTableModel) {
        httm = hierTreeTableModel;
    }

    /**
     * @return
     */
    public HierTreeTableModel getHttm() {
        return httm;
    }
}
