/*
 * Builds an editable table of database names and URL templates, loads it from a default file and a
 * user file in the config directory, and writes the user rows back on Apply. open() reloads both
 * files and records the serialized user rows in _startContent. Every table-model change compares
 * the current serialization with that baseline to enable or disable Apply. setParam commits any
 * cell still being edited, writes the user rows as UTF-8, gives the same text to AnchorMaker and
 * then notifies the registered ISetParamListner. Rows loaded from the default file carry a default
 * flag and are never written back.
 */
package keg.hier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import keg.hier.util.AnchorMaker;
import keg.hier.util.IPrefPanel;
import keg.hier.util.PropertiesManager;
import keg.hier.util.ResourceUtil;

/*
 * PrefPanelを実装するクラス。
 */


public class PreferencesPanel_Pathtable extends JPanel implements IPrefPanel, ActionListener, FocusListener ,  TableModelListener {

	private JButton prefs_okB;
	private JTable table;
	private JFrame frame;
	private JButton addB;
	private JButton removeB;
	private MyTableModel model;
	private File pathtableFile;//実際の編集時にはこのファイルを使う
	/**
	 * Source of the default rows; they are flagged default and skipped by getContent, so this file
	 * is only read.
	 */
	private File pathtableDefaultFile;
	private Color gridColor = new Color(217,217,217);
	/**
	 * Only one listener is held; a later registration replaces the earlier one.
	 */
	private ISetParamListner setparamlistner;
	private JCheckBox showDefaultCB;
	/**
	 * Serialized user rows at the last load or save; while null, tableChanged leaves Apply alone.
	 */
	private String _startContent=null;
	/*
	 * @param frame This frame is used to be parent frame of Dialogs in this class.
	 */
	public PreferencesPanel_Pathtable(JFrame frame) {
		this.frame = frame;
		pathtableFile = new File(PropertiesManager.getConfigDirPath()+"/path-table");
		pathtableDefaultFile = new File(PropertiesManager.getConfigDirPath()+"/path-table.default");

		// Panel全体のLayoutの設定
		this.setLayout(new BorderLayout());
		
		JPanel resourceLangPanel = new JPanel();
		resourceLangPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridC = new GridBagConstraints();
		gridC.gridwidth = GridBagConstraints.REMAINDER;
		gridC.fill = GridBagConstraints.HORIZONTAL;
		gridC.gridx = 0;
		
		resourceLangPanel.add(createResourcePanel(),gridC);
		
		// Tableの幅を調整
		setTableHeaderWidth();
		
		
	
		 JPanel resourcePanel = new JPanel(new BorderLayout());
		 resourcePanel.add(resourceLangPanel,BorderLayout.NORTH);
		
		 
		 
		 JPanel buttonPanel = new JPanel();
		 buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		 String prefs_okS = "Apply";
		 prefs_okB = new JButton(prefs_okS);
		 prefs_okB.addActionListener(this);
		 // Apply starts disabled; only tableChanged enables it, when the content differs from the
		 // baseline.
		 prefs_okB.setEnabled(false);
		 buttonPanel.add(prefs_okB);

		 this.add(buttonPanel,BorderLayout.SOUTH);
		 this.add(resourcePanel,BorderLayout.CENTER);

	
	}
	
	private JPanel createResourcePanel() {		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), getTitle()));
		
		JPanel p = new JPanel(new BorderLayout());
		String[] columnNames = {"DB name", "URL (\'%@\' is replaced with the argument.)" };
		// モデルの設定
		model = new MyTableModel(columnNames);
		// The listener is registered before any rows exist, but tableChanged does nothing until
		// open() sets the baseline.
		model.addTableModelListener(this);
		table = new JTable();
		MyStringRender r = new MyStringRender();
		table.setDefaultRenderer(String.class, r);
		table.setGridColor(gridColor);
		// Losing focus commits a cell edit in progress through focusLost.
		table.addFocusListener(this);
		
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(true);
		table.setModel(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(550,250));
		p.add(scrollPane, BorderLayout.CENTER);
		
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		showDefaultCB = new JCheckBox("show default");
		showDefaultCB.addActionListener(this);
		p2.add(showDefaultCB);
		p.add(p2,BorderLayout.SOUTH);
		panel.add(p, BorderLayout.CENTER);

		// A null color lets the button panel and buttons take their background from their parent.
		Color col = null;
		JPanel p4 = new JPanel(new BorderLayout());
		p4.add(getABButtonPanel(col), BorderLayout.WEST);
		
		panel.add(p4, BorderLayout.SOUTH);
		return panel;
	}

	private void setTableHeaderWidth(){
		// Column 0 gets 150 pixels and column 1 the other 350 of a 500-pixel total, as both
		// preferred and minimum widths.
		int x=150;
		TableColumnModel tcm = table.getTableHeader().getColumnModel();
		TableColumn tc = tcm.getColumn(0);
		tc.setPreferredWidth(x);
		tc.setMinWidth(x);
		tc = tcm.getColumn(1);
		tc.setPreferredWidth(500-x);
		tc.setMinWidth(500-x);
	}
	
	private JPanel getABButtonPanel(Color col) {
		JPanel p1 = new JPanel();
		p1.setLayout(new BorderLayout());
		p1.setBackground(col);
		p1.setPreferredSize(new Dimension(60,31));

		// Icon files are named from this base plus A and Ad for add, and B, Bd and Bs for remove
		// (normal, pressed, disabled).
		String na = "ikegbutton";

		addB = new JButton();
		ImageIcon ai = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+na+"A.png"));
		addB.setIcon(ai);
		
		ImageIcon ad = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+na+"Ad.png"));
		
		
		addB.setPressedIcon(ad);
		addB.setSelectedIcon(ad);
		addB.setToolTipText("add new list item");
		addB.setMargin(new Insets(0, 0, 0, 0));
		addB.setBackground(col);
		addB.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 1));
		addB.addActionListener(this);
		removeB = new JButton();
		ImageIcon bi = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+na+"B.png"));
		removeB.setIcon(bi);
		ImageIcon bd = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+na+"Bd.png"));
		removeB.setPressedIcon(bd);
		removeB.setSelectedIcon(bd);
		ImageIcon bs = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+na+"Bs.png"));
		removeB.setDisabledIcon(bs);
		removeB.setToolTipText("remove selected list item");
		removeB.setMargin(new Insets(0, 0, 0, 0));
		removeB.setBackground(col);
		removeB.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
		removeB.addActionListener(this);

		p1.add(addB, BorderLayout.WEST);
		p1.add(removeB, BorderLayout.EAST);
		return p1;
	}
	
	
	
	public void setParam(){
		
		// Commits a cell still being edited so its value is in the saved text.
		fixedEdittingColumnValue(table);
		try {
			String content = this.getContent();
			// Overwrites the user file with the user rows only. On a write error the user is told,
			// and the listener is not notified.
			try (OutputStreamWriter fwr = new OutputStreamWriter(new FileOutputStream(pathtableFile), "UTF-8")) {
				fwr.write(content,0,content.length());
			}
			// AnchorMaker is cleared and refilled from the user text alone, with false as the
			// second argument.
			AnchorMaker.clearPathtable();
			AnchorMaker.setPathtableByString(content,false);
			// The saved content is what later edits are compared with.
			_startContent = content;
			prefs_okB.setEnabled(false);
		
		}catch(Exception ex){
			JOptionPane.showMessageDialog(frame, "Can not write the file (" + pathtableFile + ").");
			return;
		}
		
		if(setparamlistner!=null){
			setparamlistner.setParamAction(this);
		}
	}
	
	private String getContent(){
		StringBuffer sb = new StringBuffer();
		int rc = model.getRowCount();
		for(int i=0;i<rc;i++){
			if(model.isDefault(i))continue;
			String name = ((String)model.getValueAt(i,0)).trim();
			if(name.length()>0){
				String url = ((String)model.getValueAt(i,1)).trim();
				int n = url.indexOf("%@");
				if(n>-1){
					String prefix = url.substring(0,n);
					String suffix = url.substring(n+2);
					sb.append(name+"\t"+prefix+"\t"+suffix);
				}else{
					sb.append(name+"\t"+url);
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}
	
	public void open() {
		reloadModel();
		
		// Switches to fixed widths of 100 and 450, replacing the constructor's widths, so the
		// scroll pane scrolls sideways when the columns are wider than the view.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumnModel tcm = table.getTableHeader().getColumnModel();
		tcm.getColumn(0).setPreferredWidth(100);
		tcm.getColumn(1).setPreferredWidth(450);
	}
	
	private void reloadModel(){
		// Clears the rows, reloads defaults and then user rows, and takes a new baseline so Apply
		// starts disabled.
		model.clear();
		loadModel();
		_startContent = getContent();
		prefs_okB.setEnabled(false);
		
	}
	
	private void loadModel(){
		// Default rows are added first, so they come before the user rows in the table.
		loadModel(pathtableDefaultFile);
		loadModel(pathtableFile);
	}

	private void loadModel(File f){
		// Rows are flagged default by comparing the file with pathtableDefaultFile; an unreadable
		// file adds no rows.
		boolean isdef = f.equals(pathtableDefaultFile);
		if(f.canRead()){
			// Read as UTF-8, the encoding setParam writes.
			try (BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
				String l;
				StringTokenizer tok = null;
				while((l=bf.readLine())!=null){
					// Each line is split on tabs: 'X\tp\ts' gives name X and URL 'p%@s', 'X\tp'
					// gives 'p%@', and 'X' alone gives an empty URL; any further tokens on the
					// line start another row.
					tok = new StringTokenizer(l,"\t");
					while(tok.hasMoreTokens()){
						String name = tok.nextToken().trim();
						String url = "";
						if(tok.hasMoreTokens()){
							String prefix = tok.nextToken().trim();
							String suffix = "";
							if(tok.hasMoreTokens()){
								suffix = tok.nextToken().trim();
							}
							url = prefix+"%@"+suffix;
						}
						model.addRow(new MyTableRow(name,url,isdef));
					}
				}

			}catch(Exception ex){
				// A read error is printed, and the rows read before it stay in the table.
				ex.printStackTrace();
			}
		}
	}
	
	
	
	public String getTitle() {

		return "Path table";

	}
	
	public void actionPerformed(ActionEvent event) {
		
		Object source = event.getSource();
		
		if (source == prefs_okB) {
			setParam();
			
		}	else if(source == addB){
			// New rows are blank user rows; getContent ignores them until a name is entered.
			model.addRow(new MyTableRow("","",false));
		}else if(source == removeB){
			int row = table.getSelectedRow();
			if(row>-1){
				// Nothing is removed when no row is selected.
				model.removeRow(row);
			}
		}else if(source == showDefaultCB){
			// Passes the checkbox state to the model, which decides whether default rows are
			// shown.
			model.setVisibleDefault(showDefaultCB.isSelected());
		}
	}
	
	/*  
	 * フォーカスが外れたらセルの値が設定
	 */
	public void focusGained(FocusEvent e){
	}
	
	public void focusLost(FocusEvent e){
		fixedEdittingColumnValue((JTable)e.getComponent());
	}
	
	private void fixedEdittingColumnValue(JTable t){
		// Commits only when an editor exists and both row and column are valid, reading the editor
		// as a JTextField.
		int r = t.getEditingRow();
		int c = t.getEditingColumn();
		Component com = t.getEditorComponent();
		if(com!=null && r>-1 && c>-1){
			String v = ((JTextField)com).getText();
			table.setValueAt(v,r,c);//ここで、setValueAtが実行される	
		}
	}
	
	 
	/*
	 * SetParamListnerを登録
	 */
	public void addSetParamListner(ISetParamListner listner) {
		this.setparamlistner = listner;
	}
	
	/*
	 * Tableの値が変更されたらapplyボタンを有効にする
	 */
	public void tableChanged(TableModelEvent e) {
		if(prefs_okB!=null && _startContent!= null){
			// Apply is enabled only while the serialized user rows differ from the baseline, so
			// undoing an edit disables it again.
			prefs_okB.setEnabled(!(_startContent).equals(getContent()));
		}
	}
}
