/*
 * A JTable that shows a hierarchical model as a tree in column 0 and plain string cells in the
 * other columns, with one tree component serving as renderer and editor of that column.
 * setTreeTableModel gives each model its own tree renderer and table adapter, saves and restores
 * column widths between models, and then calls initColumnInfo to rebuild header renderers and,
 * when needed, default widths. Table row selection is mirrored into the tree's selection, and
 * conversions between nodes, rows and paths go through the tree. Node insertion, removal, cut,
 * copy and paste are handed to the model and the owning HierTreeTable, and a header double-click
 * renames a column and pushes an undo entry.
 */
package keg.hier.treetable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import keg.hier.KegHier;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.treetable.model.TreeTableModel;
import keg.hier.treetable.model.TreeTableModelAdapter;
import keg.hier.treetable.render.StringPart_TreeTableCellEditor;
import keg.hier.treetable.render.StringPart_TreeTableCellRenerer;
import keg.hier.treetable.render.TreePart_TreeTableCellRenderer;
import keg.hier.treetable.render.TreeTableCellEditor;

/**
 * 
 * 
 * ツリーとデータの表部分.
 * 
 *
 */
public class JTreeTable extends JTable
implements IgetLowerdSearchKeyword, MouseListener {


  /**
   * JTree 行高值．
   */
  private static int BASE_ROWHIGHT=0;

  /**
   * グリッド線の色
   */
  private final Color gridColor=new Color(217,217,217);
  
  /**
   *  組み込む JTree.
   */
  private TreePart_TreeTableCellRenderer tree;
  
  /**
   * 文字列部分のレンダラ
   */
  private TableCellRenderer stringRenderer;
  
  /**
   * 文字列部分のエディタ
   */  
  private StringPart_TreeTableCellEditor stringEditor;
  
  /**
   * JTree 部分のエディタ
   */
  private TreeTableCellEditor treeEditor;

  /**
   * グリッドの線
   */
  private Border border;

  /**
   * 親コンポーネント
   */
  private HierTreeTable parent;

  
  /**
   * モデル
   */
  private HierTreeTableModel htt_model;  

  /**
   * Header renderer wrapping the header's default renderer; created once in initColumnInfo and
   * reused for every column and every later model.
   */
  private HierTreeTableHeaderRenderer renderer;

  /**
   * The table's header, captured in the constructor and reinstalled by initColumnInfo each time
   * the model changes.
   */
  private JTableHeader header;
  
  /**
   * Built in the constructor but kept detached from the table; setEditMode(true) attaches it and
   * setEditMode(false) removes it again.
   */
  private DropTarget dropTarget;
  
  /**
   * 挿入線を表示する行
   */  
  private int insertLineRow = -1;      
  
  /**
   * drag中のノード
   */
  private HierTreeTableNode drugedHierTreeTableNode;
  
  /**
   * クリップボードA
   */
  private HierTreeTableNode _clibBoardNode;
  
  /**
   * JTable's stock String editor, saved before the custom editor replaces it, so setEditMode(true)
   * can switch back to it.
   */
  private TableCellEditor defaultStringEditor;

  int count=1;
  
  /**
   * Shared by all instances; addItem and addChildItem each take the current value for the new
   * node's name and then increment it.
   */
  public  static int SEQNUM=1;
  
  /**
   * コンストラクタ
   * @param hier HierTreeTable
   */
  public JTreeTable(HierTreeTable hier) {
    this.parent = hier;    
    // Static, so each new table overwrites the base height with its own default row height;
    // setTreeTableModel multiplies it by the model's row count.
    BASE_ROWHIGHT = getRowHeight();  
    int rowNum = 1;
    // With rowNum 1 the height is the default plus 2 pixels, e.g. a default of 16 gives 18.
    setRowHeight(getRowHeight()*rowNum+2);
    
    // 文字列レンダラ
    stringRenderer = new StringPart_TreeTableCellRenerer(this);
    setDefaultRenderer(String.class, stringRenderer);
    // Must be read before setDefaultEditor below replaces the String editor, or the stock editor
    // would be lost.
    defaultStringEditor = getDefaultEditor(String.class);
    stringEditor = new StringPart_TreeTableCellEditor(this);
    setDefaultEditor(String.class,stringEditor);

    // column intervals, selection mode, line and colors.
    setIntercellSpacing(new Dimension(0, 0));
    setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);    
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(true);
    // The clipboard and selection methods work on one selected row, read with getSelectedRow.
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    setGridColor(gridColor);
    
    setShowHorizontalLines(false);
    setShowVerticalLines(true);
        
    // Drag & Drop    rowを選択
    setTransferHandler(null);
    // Drags start through a DragSource gesture recognizer limited to move actions, with Swing's
    // own transfer handler removed just above.
    setDragEnabled(true);    
    DragSource dragSource = new DragSource();    
    dragSource.createDefaultDragGestureRecognizer(              
        this,   // ドラッグ起動コンポーネント
        DnDConstants.ACTION_MOVE,    // 動作の種類
        new DragGestureListener_HierJTreeTable()                     // リスナー
        );
    
    // Constructing a DropTarget on the table installs it, so it is detached at once and kept only
    // in the field until edit mode enables it.
    dropTarget = new DropTarget(
        this,
        new DropTargetListener_JTreeTable(this)
        );
    setDropTarget(null);
    
    // The field is still null here, so header is always the table's own header; the listener
    // routes header double-clicks to mouseClicked.
    if(header == null){			      
    	header = getTableHeader();
    }			
    header.addMouseListener(this);
  
    // No model is set yet, so getHTTModel returns null and this call adds nothing.
    addColumn();
    
  }
  

  /**
   * 列を削除する
   */
  public void removeColumn(){
  
    // Removes the last column from the model first, then drops the last view column from the
    // header's column model; without a model nothing happens.
    if(getHTTModel()!=null){      
      getHTTModel().removeLastColumn();
      super.removeColumn(header.getColumnModel().getColumn(header.getColumnModel().getColumnCount()-1));
    }
    
  }

  /**
   * 列を追加する
   */
  public void addColumn(){
    if(getHTTModel()!=null){
          
      // The current count becomes the model index of the new column, e.g. 3 existing columns give
      // index 3, which the model then adds and names.
      int columnCount = getHTTModel().getColumnCount();
      
      TableColumn titleColumn = new TableColumn(columnCount);
      
      getHTTModel().addColumn();
      
      titleColumn.setHeaderValue(
          getHTTModel().getColumnName(columnCount));
      
      super.addColumn(titleColumn);
      
    }
    
  }
   
  /**
   * @return 小文字にした検索キーワード配列
   */
  public String[] getLowerdSearchKeyword() {
    // Lowercases the parent's keyword, splits it on whitespace and sorts it longest first; a null
    // keyword yields an empty array.
    if(parent.getSearchKeyword()!=null)
      return parseKeyByWhiteSpace(parent.getSearchKeyword().toLowerCase());
    return new String[]{};       
  } 
  
  public HierTreeTable getHierTreeTable(){
    return parent;
  }
  
  /**
   * @param  treeTableModel
   */
  public void setTreeTableModel(HierTreeTableModel treeTableModel) {
    boolean columnInit=false;
    
    // Only when an old model is being replaced: the old tree stops reporting expansions to the
    // parent, and the current widths are stored in the old model unless its clear flag is set, so
    // they can be restored when it is set again.
    if(this.htt_model!=null 
        && tree!=null 
        && parent!=null){
      
      tree.removeTreeExpansionListener(parent);

      TableColumnModel columnModel = getColumnModel();
      
      if(!this.htt_model.isClearColumnsWidthFlag()){
        int length = columnModel.getColumnCount();
        int[] ws = new int[length];
        for(int i=0;i<length;i++){
          ws[i] = columnModel.getColumn(i).getWidth();          
        }
        this.htt_model.setTableColumnWidths(ws);          
      }      
    }
    
    this.htt_model = treeTableModel;
    // Row height scales with the model's row count, e.g. base 16 and 3 rows give 16*3+2 = 50.
    setRowHeight(BASE_ROWHIGHT*this.htt_model.getRowNum()+2);
    setDragEnabled(true);

    // Each model keeps its own tree renderer and adapter, created only the first time; a newly
    // created tree on a visible table makes widths get recomputed.
    if(this.htt_model.getTreePart_TreeTableCellRenderer()==null){      
      this.htt_model.setTreePart_TreeTableCellRenderer(new TreePart_TreeTableCellRenderer(treeTableModel,this));
      columnInit= isVisible();
    }

    tree = treeTableModel.getTreePart_TreeTableCellRenderer();
    
    if(this.htt_model.getTreeTableModelAdapter()==null)
        this.htt_model.setTreeTableModelAdapter(new TreeTableModelAdapter(this.htt_model, tree));
    
    if(tree!=null){
      tree.setBorder(border);    
    }
    
    if(stringRenderer!=null){
      ((JComponent)stringRenderer).setBorder(border);
    }

    // The adapter becomes the table model, so table rows follow the tree's visible rows; the
    // tree's row height is then matched so rows line up.
    super.setModel(this.htt_model.getTreeTableModelAdapter());
    tree.setRowHeight(getRowHeight());
    tree.addTreeExpansionListener(parent);
    // The tree renders and edits the TreeTableModel-class column until setEditMode swaps the
    // editor.
    setDefaultRenderer(TreeTableModel.class, tree);
    setDefaultEditor(TreeTableModel.class, tree);    

    try{
	    // Restores widths saved in the model. No saved widths, or any exception such as more saved
	    // widths than columns, sets columnInit so initColumnInfo computes default widths.
	    if(!columnInit){
		    TableColumnModel columnModel = getColumnModel();
		    int[] ws = this.htt_model.getTableColumnWidths();
		    if(ws!=null){
			    for(int i=0;i<ws.length;i++){
			      TableColumn column = columnModel.getColumn(i);
			      column.setPreferredWidth(ws[i]);
			      column.setWidth(ws[i]);
			    }
			  
			    columnModel=null;   
			    ws=null;	    
		    }
		  else{
		    columnInit = true;
		  }
	  }
	}catch(Exception e){
		columnInit = true;
	}      	  
      
    initColumnInfo(columnInit);          
  }
  
  
  /**
   * Reinstalls the header on the current column model and gives every column the shared header
   * renderer; with columnInit true it also records the index of the column titled File name and
   * recomputes widths. Reordering stays off, so view positions equal the indices counted here.
   */
  public void initColumnInfo(boolean columnInit){
  
    setTableHeader(header);
      header.setColumnModel( getColumnModel() );
    
    // ヘッダ
    if(renderer==null){       
      TableCellRenderer tableHeaderRenderer = header.getDefaultRenderer();		
      renderer = new HierTreeTableHeaderRenderer(tableHeaderRenderer);
    }
    
    // ヘッダ行全体の描画内容を決定  
    Enumeration columns = header.getColumnModel().getColumns();		
    while(columns.hasMoreElements()){
      TableColumn c = (TableColumn)columns.nextElement();
      c.setHeaderRenderer(renderer);				    		    		    		    		    		    
      c.setResizable(true);
    }
        
    if(columnInit){
      Enumeration list = header.getColumnModel().getColumns();

      int columnIndex=0;
      while(list.hasMoreElements()){       
        TableColumn thisColumn = (TableColumn)list.nextElement();
        // getIdentifier falls back to the header value when no identifier is set, so the title is
        // matched, ignoring surrounding spaces.
        String identifierColumn= thisColumn.getIdentifier().toString();
        
        if(identifierColumn.trim().equals("File name")){
          htt_model.setFilenameColumn(columnIndex);
        }
        
	      columnIndex++;        
      }
      
      initColumnWidth();
    }
    
    if(header!=null){
      header.setReorderingAllowed(false);
      header.setResizingAllowed(true);
    }
      
  } 
  
  /**
   * Gives column 0 60% of the parent's width and splits the rest evenly, one extra pixel each to
   * the first columns for the remainder. Example: width 1000 and 4 columns give 600, then 400/3 =
   * 133 each, total 999, so column 1 gets 134 and columns 2 and 3 get 133.
   */
  private void initColumnWidth(){
    
    int size = parent.getSize().width;
     
    // 列
    TableColumnModel columnModel =  getColumnModel();
    int cn = columnModel.getColumnCount();                                      

    // With a single column the division by cn-1 below would be by zero, so widths stay as they
    // are.
    if(cn==1)      
      return;
    
    int firstColumn = (int)Math.round(size*0.6);

    int totalColumn = ((size-firstColumn)/(cn-1)) * (cn-1)+firstColumn;

    int columnUp = totalColumn<0?0:size-totalColumn;
     
    columnModel.getColumn(0).setPreferredWidth(firstColumn);
    // The tree's bounds take the first column's width straight away.
    Rectangle rect = tree.getBounds();
    rect.width = firstColumn;
    tree.setBounds(rect);
    
    int thisColumnWidth = ((size-firstColumn)/(cn-1));
    
    TableColumn tmpColumn;
    for(int i=1;i<cn;i++){
      tmpColumn = columnModel.getColumn(i);          
      
      int thisWidth=thisColumnWidth;      
      // columnUp is the remainder left by integer division; columns 1 through columnUp each take
      // one extra pixel.
      if(i<=columnUp)
        thisWidth++;            
      tmpColumn.setPreferredWidth(thisWidth);
      tmpColumn.setWidth(thisWidth);
    }
  }               
  
  /**
   * ファイル名を保持する列かどうか.
   * @param column
   * @return
   */
  public boolean isFilenameColumn(int column){        
    // Without a model no column counts as a file-name column.
    if(htt_model==null)
      return false;
    return htt_model.isFilenameColumn(column);
  }
  
  /**
   * ファイルを改装する列かどうか.
   * @param column
   * @return
   */
  public boolean isJoinColumn(int column){
    // Without a model no column counts as a join column.
    if(htt_model==null)
      return false;    
    return htt_model.isJoinColumn(column);
  }

 
  /**
   * 選択されているかどうか.
   */
  public boolean isCellSelected(int row, int column) {
    // Column 0 is the tree column, whose selection lives in the tree's own selection model; other
    // columns follow the table's row selection.
    if (column > 0)
      return isRowSelected(row);
    else if(tree!=null)
      return tree.isRowSelected(row);
    return false;
  }  
  
  /**
   * グリッド線の色の設定.
   */
  public void setGridColor(Color newColor) {
    super.setGridColor(newColor);
    // The border, a 1-pixel right line in the grid colour, is rebuilt on every colour change;
    // setTreeTableModel applies it to the tree and string renderer.
    border = new MatteBorder(0, 0, 0, 1, getGridColor());
  }

  /**
   * モデルによってはエディットされない
   */
  public int getEditingRow() {
    // While the tree column is being edited, reports no editing row, so code that finds the editor
    // by row sees none for that column.
    return getColumnClass(editingColumn) == TreeTableModel.class ? -1: editingRow;    
  }
  
  /**
   * @return
   */
  public boolean getScrollableTracksViewportWidth() {
        
    // Inside a viewport the table fills its width while that is at least the preferred width minus
    // 10 pixels; when narrower it returns false and keeps its preferred width, so it scrolls
    // horizontally. Outside a viewport it always tracks.
    Container container = getParent();
    if (container instanceof JViewport) { // ViewportにAdjustされている
      if (container.getWidth() >= getPreferredSize().width-10 ) {
        return true;
      }
    }else{
      return true;
    }
    return false;
  }

  public void selectNode(HierTreeTableNode ftn) {
    if(ftn==null)
      getSelectionModel().clearSelection();
    else{
      // JTree.getRowForPath gives -1 for a node hidden under a collapsed ancestor.
      int row = node2row(ftn);
      selectRow(row);
    }
  }
  

  public int node2row(HierTreeTableNode ftn) {
    TreePath path = ftn.getTreePath();  
    return tree.getRowForPath(path);
  }
  

  /**
   * 
   * 対象列の FileTreeNode を取得．
   */
  public HierTreeTableNode row2node(int row) {
    // Maps a visible row to its node through the model's adapter.
    return (HierTreeTableNode)htt_model.getTreeTableModelAdapter().nodeForRow(row);
  }
  
  /**
   * ノードを展開する
   */
  public void expandNode(javax.swing.JTree tree,HierTreeTableNode selectedTreeNode) { 
        
    TreePath path = selectedTreeNode.getTreePath();  
    tree.expandPath(path);    
  }

  /**
   * ノードを折りたたむ. ルートの場合は展開する.
   */
  public void collapseNode(javax.swing.JTree tree,HierTreeTableNode selectedTreeNode) {
  
    TreePath path = selectedTreeNode.getTreePath();
    // The root is expanded rather than collapsed, so its children stay visible.
    if(tree.getModel().getRoot().equals(selectedTreeNode))
      tree.expandPath(path);
    else
      tree.collapsePath(path);
  }
  
  
  /**
   * Walks up from node, expanding each ancestor in turn up to the root.
   */
  protected void expandUntilNode(JTree tree,HierTreeTableNode node){
 
    HierTreeTableNode parent =node.getParent(); 
 
    if(parent!=null){ 
      expandNode(tree, parent);
      expandUntilNode(tree, parent);
    } 
  }
  
  /**
   * Sets a fixed open depth: while level is below num a node's children are expanded and then
   * recursed into; at num or beyond they are recursed into first and then collapsed, deepest
   * first. A null targetNode starts at the root; e.g. from the root at level 0 with num 1, root
   * children are expanded and grandchildren collapsed.
   */
  protected void expandConstantLevel(JTree tree,int num,HierTreeTableNode targetNode,int level){     
     
    if(targetNode==null)       
      targetNode = (HierTreeTableNode)tree.getModel().getRoot();
    
    if(targetNode.isLeaf())
      return;
  
    Object[] children = targetNode.getChildren();
    if(level>=num){
      for(int j=0;j<children.length;j++){
        expandConstantLevel(tree, num, (HierTreeTableNode)children[j], level+1);
      }
      for(int j=0;j<children.length;j++){
        collapseNode(tree, (HierTreeTableNode)children[j]); 
      }        
    }
    else{
      for(int j=0;j<children.length;j++){
        expandNode(tree, (HierTreeTableNode)children[j]);
      }
      for(int j=0;j<children.length;j++){
        expandConstantLevel(tree, num, (HierTreeTableNode)children[j], level+1);
      }      
    }
  }
  
  /**
   * Opens n with all-children mode off, then collects n and every descendant still expanded, with
   * the mode on only during the walk; nothing is collapsed here, the list is returned.
   */
  protected ArrayList collapseAllChildrenSub(
      javax.swing.JTree tree,HierTreeTableNode n){    
    ArrayList c = new ArrayList();    
    c.add(n);
    
    // n全体を開く
    parent.setAllChildrenMode(false);
    expandNode(tree, n);
    parent.setAllChildrenMode(true);
    collapseAllChildrenSub(tree, n, c);
    parent.setAllChildrenMode(false);
    return c;
  }
  
  
  protected void collapseAllChildrenSub(
      javax.swing.JTree tree,HierTreeTableNode n,ArrayList c){ 
    
    // Recurses into every child, expanded or not, so expanded nodes under collapsed ones are
    // collected too.
    Object[] children = n.getChildren(); 

    for(int i=0;i<children.length;i++){ 
      HierTreeTableNode ftn = (HierTreeTableNode)children[i];
      if(tree.isExpanded(ftn.getTreePath())){
        c.add(ftn);
      }
      collapseAllChildrenSub(tree, ftn, c);
    } 
  }
  
  /**
   * Collects n and every collapsed descendant while the parent's all-children mode is on; no path
   * is expanded in this method.
   */
  protected ArrayList expandAllChildrenSub(
      javax.swing.JTree tree,HierTreeTableNode n){    
    ArrayList c = new ArrayList();    
    c.add(n);
    
    // n配下のノードをすべて開く
    parent.setAllChildrenMode(true);
    expandAllChildrenSub(tree, n,c);
    parent.setAllChildrenMode(false);
    return c;
  }
  
  
  protected void expandAllChildrenSub(
      javax.swing.JTree tree,HierTreeTableNode n,ArrayList c){ 
    
    Object[] children = n.getChildren(); 

    for(int i=0;i<children.length;i++){ 
      HierTreeTableNode ftn = (HierTreeTableNode)children[i];
      if(tree.isCollapsed(ftn.getTreePath())){
        c.add(ftn);
      }
      expandAllChildrenSub(tree, ftn, c);
    } 
  }  
  
  /**
   * テーブル行の選択時にコールされるメソッド.
   * 
   * @param ev 選択イベント
   */
  public void valueChanged(ListSelectionEvent ev){ 
    
    super.valueChanged(ev);
    
    // After JTable updates the row selection, the tree's first selected row is set again as its
    // single selection path.
    if(ev.getSource() instanceof DefaultListSelectionModel){
      int[] rows = tree.getSelectionRows();
      if(rows!=null && rows.length>0){
        int rowLocationInt = rows[0];
        if(rowLocationInt > -1){
          selectTreeSideRow(rowLocationInt);
        }
      }
    }
  }
  
  /**
   * 行を選択する．
   * @param rowLocationInt 行位置
   */
  public void selectRow(int rowLocationInt) {
    // The insertion line is cleared, then the table row and the matching tree path are selected.
    clearInsertLine();    
    getSelectionModel().setSelectionInterval(rowLocationInt, rowLocationInt);
    
    selectTreeSideRow(rowLocationInt);
  }
  
  /**
   * ツリー側を選択位置調整．
   * @param rowLocationInt 行位置
   */
  public void selectTreeSideRow(int rowLocationInt){
    // Rows outside the tree's visible range are ignored.
    if(tree!=null && 0<=rowLocationInt && rowLocationInt<tree.getRowCount()){
      if(tree.getRowCount()>0){
        TreePath path = tree.getPathForRow(rowLocationInt);
        tree.getSelectionModel().setSelectionPath(path);
      }
    }
  }
    
  /**
   * 文字列を tokenize. 文字列の長さが長い順になる
   * 
   * @param s
   *          検索キー
   * @return 文字列の長さが長い順にソートされた検索キーワード配列
   */
  private String[] parseKeyByWhiteSpace(String s) {

    String ps;
    ArrayList result = new ArrayList();
    // Splits on whitespace; e.g. "ab abcd a" ends up as abcd, ab, a, and since Arrays.sort on
    // objects is stable, tokens of equal length keep input order.
    StringTokenizer st = new StringTokenizer(s);
    while (st.hasMoreTokens()) {
      ps = st.nextToken();
      if (ps.length() > 0) {
        result.add(ps);
      }
    }
    ps = null;
    st = null;
    String[] stringArray = new String[result.size()];
    for (int i = stringArray.length - 1; i >= 0; --i)
      stringArray[i] = (String) result.get(i);
    
    result=null;
    return sortByLengthIsLonger(stringArray);
  }

  /**
   * 文字列の長い順にソートした配列を生成.
   * 
   * @param a
   * @return
   */
  private String[] sortByLengthIsLonger(String[] a) {

    Arrays.sort(a, new LengthComparator());
    return a;
  }

  /**
   * ソート用の Comparator.
   * 
   * @see java.util.Comparator
   */
  class LengthComparator implements Comparator {

    /* implements Comparator; no need for javadocs */
    public int compare(Object a, Object b) {
      int lengthA = ((String) a).length();
      int lengthB = ((String) b).length();
      // Longer strings sort first: a negative result when a is longer, 0 on equal length.
      return lengthA > lengthB ? -1 : (lengthA == lengthB ? 0 : 1);
    }
  }

  /**
   * 各列の幅を内容に合わせて調整する
   * <p>
   */
  public static void resizeTableColumns(JTable t) {
    // before you can resize the column, must turn off autoresize
    t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    TableColumn temp = null;
    for (int x = 0; x < t.getColumnCount(); x++) {
      // Each column is looked up by its name; with autoresize off the preferred widths set here
      // are kept as given.
      temp = t.getColumn(t.getColumnName(x));
      temp.setPreferredWidth(determineColumnWidth(temp, t.getModel()));
    }
    temp = null;
  }

  /**
   * 最適化された列幅を計算する
   * <p>
   */
  public static int determineColumnWidth(TableColumn column, TableModel model) {
    // get the column header value and get its display length
    String title = (String) column.getHeaderValue();
    // Estimate: 20 pixels per header character, 30 per cell character, widest wins, plus 5. E.g.
    // header "Name" gives 80, a cell "abc" gives 90, so the result is 95.
    int width = title.trim().length() * 20;
    // iterate over all of the elements in the table at this column's
    // position
    // to find the widest cell
    int modelIndex = column.getModelIndex();
    int cellWidth = 0;
    int noofRows = model.getRowCount();
    for (int r = 0; r != noofRows; ++r) {
      Object obj = model.getValueAt(r, modelIndex);
      String field = obj.toString();
      cellWidth = field.trim().length() * 30;
      if (cellWidth > width) {
        width = cellWidth;
      }
    }
    // then add some additional space
    width = width + 5;
    return width;
  }
  
  /**
   * 選択行をドラッグ可能かどうかの判定.
   */
  public boolean canDrag_SelectedRow() {    
    // Dragging is allowed exactly when drag is enabled, which setEditMode switches.
    return this.getDragEnabled();
  }
  
  public HierTreeTableModel getHTTModel(){
    return htt_model;
  }   
  
  public JTree getTree(){
    return tree;
  }
    
  /**
   * @param edit エディタを利用するかどうか
   */
  public void setEditMode(boolean edit){
    
    // No tree means no model has been set, so nothing is switched.
    if(tree==null)
      return;
    
    // True uses the tree cell editor and JTable's stock String editor with drag and drop on; false
    // lets the tree and the custom string editor edit with HTML editing on and drag and drop off.
    if(edit){
      
      if(treeEditor==null){
        treeEditor = new TreeTableCellEditor(this);        
      }
	    setDefaultEditor(TreeTableModel.class, treeEditor);
	    setDefaultEditor(String.class,defaultStringEditor);
	    tree.setHTMLEditor(false);
	    setDragEnabled(true);
        
	    setDropTarget(dropTarget);
    }
    else{
      setDefaultEditor(TreeTableModel.class, tree);
      setDefaultEditor(String.class,stringEditor);
      tree.setHTMLEditor(true);
      setDragEnabled(false);   
      setDropTarget(null);
    }
  }

  public void addItem() {
    
    // The new node becomes a sibling just after the selection; with no selection, or the root
    // selected, it goes under the root.
    HierTreeTableNode choosedWihichNode = tree.getSelectedData();
    HierTreeTableNode pn = (HierTreeTableNode)(getHTTModel().getRoot());
    if(choosedWihichNode!=null && 
        choosedWihichNode.getParent()!=null)
      pn = choosedWihichNode.getParent();
    
    HierTreeTableNode newNode = 
      getHTTModel().createNode("New item #"+(SEQNUM++), pn);
    
    // If the model returns -1 for a missing child, the node is inserted at index 0.
    int insertlocation = getHTTModel().getIndexOfChild(pn, choosedWihichNode);      
    getHTTModel().addChildItem(newNode, pn, insertlocation+1);
    expandNode(tree,pn);
    updateUI();
    
    parent.selectAndCentering(newNode);
  }

  public void addChildItem() {
    
    HierTreeTableNode choosedWihichNode = tree.getSelectedData();     
    if(choosedWihichNode==null)
     return;
        
    HierTreeTableNode newNode = 
      getHTTModel().createNode("New item #"+(SEQNUM++), choosedWihichNode);
    
    getHTTModel().addChildItem(newNode, choosedWihichNode);      
    // The parent is expanded so the new child is visible before it is selected and centred.
    expandNode(tree,choosedWihichNode);
    
    parent.selectAndCentering(newNode);
    updateUI();
  }
  
  public void removeItem() {   
    
    HierTreeTableNode choosedWihichNode = tree.getSelectedData();   
    if(choosedWihichNode==null)
      return;
    HierTreeTableNode parentNode = choosedWihichNode.getParent();
    
    // Picks the node to select before cutting: an only child leaves its parent selected unless
    // that is the root, the first child passes selection to the next sibling, any other to the
    // previous one. The root has no parent and is never removed.
    if(parentNode!=null && parentNode.getChildren()!=null ){
      int itemCount = parentNode.getChildren().length;
      
      int deleteLocation = getHTTModel().getIndexOfChild(parentNode, choosedWihichNode);      
      HierTreeTableNode beofreSelect = null;
      
      if(itemCount==1){
        if(!getHTTModel().getRoot().equals(parentNode))
          beofreSelect = parentNode;
      }else{
        if(deleteLocation==0)
          beofreSelect = parentNode.getChildAt(1); 
        else
          beofreSelect = parentNode.getChildAt(deleteLocation-1); 
      }
      
      cut(choosedWihichNode);
      
      if(beofreSelect!=null)
        parent.selectAndCentering(beofreSelect);

      repaint();    
    }
  }
    
  public void paint(Graphics g){
    
    super.paint(g);
  }
  
  /**
   * 挿入位置を消去．
   */ 
  public void clearInsertLine(){
    insertLineRow=-1;
  }
  /**
   * 挿入位置設定 
   * @param row 行
   */ 
  public void setInsertLine(int row){
    insertLineRow = row;
  }
  
  /**
   * @param node
   */
  public void setDraggedNode(HierTreeTableNode node){
    drugedHierTreeTableNode = node;    
  }
    
  public HierTreeTableNode getDraggedHierTreeTableNode(){
    return drugedHierTreeTableNode;
  }
  
  public void copy(){
    
    int selectedRow = this.getSelectedRow();
    
    // Stores a detached copy of the selected row's node; without a selection nothing changes.
    if(selectedRow>-1){
      HierTreeTableNode selectedNode = row2node(selectedRow);
      _clibBoardNode = copy(selectedNode); 
    }
  }
  
  public void cut(){
    
    int selectedRow = this.getSelectedRow();
    
    if(selectedRow>-1){
      HierTreeTableNode selectedNode = row2node(selectedRow);
      cut(selectedNode);
      // The cut node itself becomes the clipboard content.
      _clibBoardNode = selectedNode;
      updateUI();
    }
  }
  
  public void paste(){
    
    if(_clibBoardNode==null)
      return;
    
    int selectedRow = this.getSelectedRow();
    
    // Pastes the clipboard node at the selected row's node, then collects the clipboard subtree's
    // collapsed nodes with all-children mode on; the clipboard is kept for later pastes.
    if(selectedRow>-1){      
      HierTreeTableNode selectedNode = row2node(selectedRow);
      paste(_clibBoardNode, selectedNode);
      
      expandAllChildrenSub(tree, _clibBoardNode);
    }
  }
  
  public HierTreeTableNode copy(HierTreeTableNode target){
    
    if(target==null)
      return null;    
    HierTreeTableNode tmpNode = target.copy() ;
    // Removing the copy from its parent leaves the clipboard node detached from the tree.
    tmpNode.getParent().removeChild(tmpNode);
    
    return tmpNode;
  }
  
  public void cut(HierTreeTableNode target){
    
    if(target==null)
      return;
    
    // A node without a parent, such as the root, is never removed.
    if(target.getParent()==null)
      return;
    
    getHTTModel().removeItem(target);
    
    clearSelection();
    getHierTreeTable().updateUI();
  }
  
  public void clearSelection(){
    // The tree column paints its selection from the tree, so the tree is repainted along with the
    // table.
    if(tree!=null)
      tree.repaint();
    super.clearSelection(); 
    repaint();
  }
  
  public void paste(HierTreeTableNode beforeSelected,HierTreeTableNode selectNode){
    // The model does the paste; the parent then refreshes its buttons and display.
    htt_model.paste(beforeSelected, selectNode);
    getHierTreeTable().updateButtons();
    getHierTreeTable().updateUI();
  }
  
  public HierTreeTableNode getClipboardNode(){
    return _clibBoardNode;
  }

  public void mouseClicked(MouseEvent e) {
    // A double-click on a header opens a dialog prefilled with the current title; cancelling
    // returns null and leaves the title unchanged.
    if(e.getClickCount() > 1){
      int columnIndex = getTableHeader().columnAtPoint(e.getPoint());
      TableColumn column = getTableHeader().getColumnModel().getColumn(columnIndex);
      String currentValue = (String)column.getHeaderValue();
      String newValue = (String)JOptionPane.showInputDialog(this,"Set Column Title","Set Column Title",JOptionPane.PLAIN_MESSAGE,null,null, currentValue==null?"":currentValue);
      if(newValue != null) setColumnTitle(columnIndex, newValue);
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }
  
  private void setColumnTitle(int columnIndex, String newValue){
    // A null title is stored as an empty string, and a null old title is compared as empty.
    newValue = (newValue==null?"":newValue);
    TableColumn column = getTableHeader().getColumnModel().getColumn(columnIndex);
    String oldValue = (String)column.getHeaderValue();
    oldValue = (oldValue==null?"":oldValue);
    // An undo entry is pushed only when the title actually changes. A cancelled dialog changes nothing.
    if(!newValue.equals(oldValue)){
      // The entry names the action, this table, the column index and the old title, enough to
      // restore the title.
      Hashtable undo = new Hashtable();
      undo.put("action", "setColumnTitle");
      undo.put("target", this);
      undo.put("column", new Integer(columnIndex));
      undo.put("prevValue", oldValue);
      KegHier.pushUndoUnit(undo);
    }
    // Header and model names are both set so they agree; addColumn takes titles from the model.
    column.setHeaderValue(newValue);
    getHTTModel().setColumnName(columnIndex, newValue);
    getTableHeader().repaint();
  }
  


}
