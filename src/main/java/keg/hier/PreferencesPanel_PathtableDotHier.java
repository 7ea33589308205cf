/*
 * Edits the path table that pairs a regular expression with a URL template in which '%@' marks
 * where the argument goes, shown as a two-column table in a preferences panel. open() reloads the
 * model from the default file and then the user file, and records the saved text as the baseline.
 * Each table change rebuilds that text and enables Apply only when it differs from the baseline.
 * Apply writes only the non-default rows to the user file as tab-separated lines, reloads them
 * into AnchorMaker and then notifies the registered listener.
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
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import keg.hier.util.AnchorMaker;
import keg.hier.util.IPrefPanel;
import keg.hier.util.PropertiesManager;
import keg.hier.util.ResourceUtil;

/**
 * The panel listens to its own buttons, the checkbox, table focus and table model changes, so all
 * user interaction is routed through the handlers below.
 */
public class PreferencesPanel_PathtableDotHier extends JPanel implements IPrefPanel, ActionListener, FocusListener, TableModelListener {
	private JButton prefs_okB;
	private JTable table;
	private JFrame frame;
	private JButton addB, removeB;
	/**
	 * Holds rows from both files; rows flagged as default are shown or hidden by the checkbox and
	 * are never written back.
	 */
	private MyTableModel model;
	private File pathtableFile, pathtableDefaultFile; /* #defaultに依存 */
	private Color gridColor = new Color(217, 217, 217);
	private ISetParamListner setparamlistner;
    private JCheckBox  showDefaultCB;
    /**
     * Baseline text in the saved file format; it stays null until open() runs, and until then
     * changes never enable Apply.
     */
    private String _startContent;
	public PreferencesPanel_PathtableDotHier(JFrame frame) {
		super();
		this.frame = frame;
		/* #defaultに依存 */
		pathtableFile = new File(PropertiesManager.getConfigDirPath() + "/path-table.hier"); 
		pathtableDefaultFile = new File(PropertiesManager.getConfigDirPath() + "/path-table.hier.default");
		setLayout(new BorderLayout());
		JPanel cpanel = new JPanel();
		cpanel.setLayout(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridwidth = GridBagConstraints.REMAINDER ;
		gb.fill = GridBagConstraints.HORIZONTAL ;
		gb.gridx = 0 ;
		cpanel.add(createResourcePanel(), gb);
		// Needs the table created by createResourcePanel, so it must follow it; it sets minimum
		// widths of 150 and 350, which total 500.
		setTableHeaderWidth();

		JPanel center = new JPanel(new BorderLayout());
		center.add(cpanel, BorderLayout.NORTH);

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		prefs_okB = new JButton("Apply");
		prefs_okB.addActionListener(this);
		// Starts disabled, because there is nothing to apply until the content differs from the
		// baseline.
		prefs_okB.setEnabled(false);
		southPanel.add(prefs_okB);
		add(southPanel, BorderLayout.SOUTH);
		add(center, BorderLayout.CENTER);

	}
	
	private JPanel createResourcePanel() {
		JPanel p = new JPanel(new BorderLayout());
		TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.black), getTitle());
		p.setBorder(tb);

		JPanel op = new JPanel(new BorderLayout());
		/*** TABLE ***/
		String[] colNames = new String[] { "Regular Expression",
		"URL ('%@' is replaced with the argument.)" };
		model = new MyTableModel(colNames);
		table = new JTable();
		table.setDefaultRenderer(String.class, new MyStringRender());
		table.setGridColor(gridColor);
		table.addFocusListener(this);
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(true);

        table.setModel(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// Every row edit, addition or removal reaches tableChanged, which recomputes whether Apply
		// should be enabled.
		model.addTableModelListener(this);
		JScrollPane scp = new JScrollPane(table);
		scp.setPreferredSize(new Dimension(550, 250));
        op.add(scp,BorderLayout.CENTER);

        JPanel chkPanle = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        showDefaultCB = new JCheckBox("show default");
        showDefaultCB.addActionListener(this);
        chkPanle.add(showDefaultCB);
        op.add(chkPanle,BorderLayout.SOUTH);

        p.add(op, BorderLayout.CENTER);
		/*** BUTTON ***/
		Color bc = null;
		JPanel bp = new JPanel(new BorderLayout());
		bp.add(getABButtonPanel(bc), BorderLayout.WEST);
		p.add(bp, BorderLayout.SOUTH);
		return p;

	}

	private void setTableHeaderWidth() {
		int FirstWidth = 150;
		TableColumnModel cm = table.getTableHeader().getColumnModel();
		TableColumn tc = cm.getColumn(0);
		tc.setPreferredWidth(FirstWidth); // プリファード サイズ
		tc.setMinWidth(FirstWidth); // 最小幅指定
		/* 2番目 */
		tc = cm.getColumn(1);
		tc.setPreferredWidth(500 - FirstWidth); // プリファード サイズ
		tc.setMinWidth(500 - FirstWidth); // 最小幅指定

	}

	private JPanel getABButtonPanel(Color bc) {
		JPanel bp = new JPanel();
		bp.setLayout(new BorderLayout());
		// bc is null here, so the panel and buttons inherit the parent's background.
		bp.setBackground(bc);
		bp.setPreferredSize(new Dimension(60, 31));

		String resStr = "ikegbutton";

		// Add ボタン
		addB = new JButton();
		// Icon names are built from resStr plus a suffix, so the add button uses ikegbuttonA.png
		// and, when pressed or selected, ikegbuttonAd.png from /etc/images.
		ImageIcon addIconA = new ImageIcon(ResourceUtil.getImage(
				this, "/etc/images/" + resStr + "A.png"));
		addB.setIcon(addIconA);
		ImageIcon addIconAd = new ImageIcon(ResourceUtil.getImage(
				this, "/etc/images/" + resStr + "Ad.png"));
		addB.setPressedIcon(addIconAd);
		addB.setSelectedIcon(addIconAd);
		addB.setToolTipText("add new list item");
		addB.setMargin(new Insets(0, 0, 0, 0)); // 余白を消す。
		addB.setBackground(bc);
		addB.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 1));
		addB.addActionListener(this);

		// Remove ボタン
		removeB = new JButton();
		ImageIcon removeIconB = new ImageIcon(ResourceUtil
				.getImage(this, "/etc/images/" + resStr + "B.png"));
		removeB.setIcon(removeIconB);
		ImageIcon removeIconBd = new ImageIcon(ResourceUtil
				.getImage(this, "/etc/images/" + resStr + "Bd.png"));
		removeB.setPressedIcon(removeIconBd);
		removeB.setSelectedIcon(removeIconBd);
		ImageIcon removeIconBs = new ImageIcon(ResourceUtil
				.getImage(this, "/etc/images/" + resStr + "Bs.png"));
		removeB.setDisabledIcon(removeIconBs);
		removeB.setToolTipText("remove selected list item");
		removeB.setMargin(new Insets(0, 0, 0, 0)); // 余白を消す。
		removeB.setBackground(bc);

		removeB.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));

		removeB.addActionListener(this);

		// ボタンパネルに入れる。
		bp.add(addB, BorderLayout.WEST);
		bp.add(removeB, BorderLayout.EAST);
		return bp;

	}
	/**
	 * 
	 *  IPrefPanel の method アクション　 "Apply" ボタンが押されたときのアクション(ISetParamListnerが使われる)
	 * 
	 */
	public void setParam() {
		/*
		 * addRemoteRowと 混ざったとき、 最後の値が変更されぬいないとき、
		 * セルエディタが開いていると有効にならない。 このため、フォーカスを外して変更させちゃおう。
		 */
		fixedEdittingColumnValue(table);
		// 保存
		try {
            // Built after the open editor is committed, so a value still being typed is included
            // in the saved text.
            String content = getContent();
			// Written as UTF-8, which is the encoding loadModel reads with, and closed by
			// try-with-resources even if the write fails.
			try (OutputStreamWriter out = new OutputStreamWriter(
					new FileOutputStream(pathtableFile), "UTF-8")) {
				out.write(content, 0, content.length());
			}
            //   メモリーに適応する
            AnchorMaker.clearPathtableDotHier();
            AnchorMaker.setPathtableDotHierByString(content, false);
            // The saved content is what later edits are compared with.
            _startContent = content;
            prefs_okB.setEnabled(false);
 			
		} catch (Exception e) {
			// The edits are not saved: the user is told, and the listener is not notified.
			JOptionPane.showMessageDialog(frame, "Can not write the file (" + pathtableFile + ").");
			// Returning here skips the listener, so the caller is notified only after a successful
			// write.
			return;
		}

		// 本体に対して再書き込みするように指示する。
		if (setparamlistner != null) {
			setparamlistner.setParamAction(this);
		}

	}
    /**
     * Serializes the user rows in the file format that loadModel parses, one line per row.
     */
    private String getContent(){
        StringBuffer buf = new StringBuffer();
        int nRow = model.getRowCount();
        for (int i =0;i<nRow;i++){
            // Default rows come from the default file, so skipping them keeps that file's content
            // out of the user file.
            if(model.isDefault(i)) continue;
            String base   = ((String) model.getValueAt(i, 0)).trim();
            // A row whose regular expression is blank is dropped even if its URL is filled, so a
            // newly added empty row does not change the content.
            if (base.length()>0){
                String pathUrl  = ((String) model.getValueAt(i, 1)).trim();
                // pathの中から、%@を探す。
                int atart =pathUrl.indexOf("%@");
                if(atart>-1){
                    String prefix = pathUrl.substring(0,atart);
                    String aftfix = pathUrl.substring(atart+2);
                    buf.append(base+"\t"+prefix+"\t"+aftfix);                    
                }else{
                    // Without '%@' the URL is written whole as a second field, which loadModel
                    // will read back as a prefix followed by '%@'.
                    buf.append(base+"\t"+pathUrl);                    
                }                
                
                buf.append('\n');                
            }
            
        }
        return buf.toString();
    }
	/*******************************************************************************
	 * IPrefPanel メソッドの実装 open()が呼ばれたときに動作
	 ******************************************************************************/
	/**
	 * 
	 *  IPrefPanel の method open(): Preferences Panel がオープンにされたときに走る。
	 * pathtableFileを読みこみ、モデルに登録する。
	 *  */
	public void open() {
		// Clears and refills the model on every open, so unapplied edits from an earlier session
		// are discarded.
		reloadModel();

	    // Turns off automatic resizing after the rows are loaded, then requests preferred widths
	    // of 100 and 450 for the two columns.
	    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumnModel cm = table.getTableHeader().getColumnModel();
		TableColumn tc = cm.getColumn(0);
		tc.setPreferredWidth(100); // プリファード サイズ
		tc = cm.getColumn(1);
		tc.setPreferredWidth(450); // プリファード サイズ

	}
    private void reloadModel(){
        model.clear();
        loadModel();
        // The baseline comes from the loaded rows rather than the raw file, so differences in
        // whitespace or empty lines alone never enable Apply.
        _startContent = getContent();
        prefs_okB.setEnabled(false);
    }
    private void loadModel(){
        // The default file is read first, so its rows come before the user's rows in the table.
        loadModel(pathtableDefaultFile);
        loadModel(pathtableFile);
    }
    private void loadModel(File file){
        // A row counts as default only when it came from the default file path.
        boolean isDefault = (file.equals(pathtableDefaultFile));
        if (file.canRead()) {
            // pathtableFile ファイルを読み、モデルに反映 (UTF-8, as setParam writes it)
            try (BufferedReader srb = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;
                while ((line = srb.readLine()) != null) {
                    // StringTokenizer skips empty fields, so consecutive tabs act as one separator
                    // and an empty prefix shifts the suffix into its place.
                    StringTokenizer token = new StringTokenizer(line, "\t");
                    // 最初の、URLでないトークンを探す。
                    while (token.hasMoreTokens()) {
                        // Each pass of the inner loop consumes up to three tokens; for example
                        // "a\tb\tc\td" yields the row (a, b%@c) and then the row (d, "").
                        String base = token.nextToken().trim();
                        String path = "";
                        if (token.hasMoreTokens()) {
                            String prefix = token.nextToken().trim();
                            String aftfix = "";
                            if(token.hasMoreTokens())
                                aftfix = token.nextToken().trim();
                            
                            path = prefix+"%@"+aftfix;
                        }
                        model.addRow(new MyTableRow(base, path, isDefault));
                        
                    }
                }

            } catch (Exception e) {
                // A read failure only prints the trace, so the rows added before the failure stay
                // in the model.
                e.printStackTrace();
            }

        }
    }
	/*******************************************************************************
	 * IPrefPanel メソッドの実装
	 ******************************************************************************/
	public String getTitle() {
		return "Path table . Hier";
	}

	
	/**
	 * actionPerformed. 
	 * Add,Removeボタンが押されたときの処理
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		// Apply runs the same save path as setParam, including the commit of an open cell editor.
		if (obj == prefs_okB) {
			setParam();
		} else if (obj == addB) {
			// The new row starts blank and non-default; getContent ignores it until a regular
			// expression is entered.
			model.addRow(new MyTableRow("", "", false));
		} else if (obj == removeB) {
			// Nothing is removed when no row is selected, which getSelectedRow reports as -1.
			int selectedRow = table.getSelectedRow();
			if (selectedRow > -1) {
				model.removeRow(selectedRow);
			}
        } else if (obj == showDefaultCB) {
            // Changes only which rows are visible; default rows are excluded from getContent, so
            // this toggle never changes the baseline comparison.
            model.setVisibleDefault(showDefaultCB.isSelected());
        }
	}

	public void focusGained(FocusEvent e) {

	}

	public void focusLost(FocusEvent e) {
		// Only the table registers this listener, so the cast to JTable holds.
		JTable t = (JTable) e.getComponent();
		fixedEdittingColumnValue(t);

	}

	/**
	 * Copies the text of a cell editor that is still open into the table; without this, a value
	 * typed but not confirmed would be lost on save.
	 */
	private void fixedEdittingColumnValue(JTable t) {
		int editRow = t.getEditingRow();
		int editColumn = t.getEditingColumn();
		Component edittor = t.getEditorComponent();

		// Acts only while a cell is actually being edited, which needs an editor component and
		// valid row and column indices.
		if ((edittor != null) && ((editRow>-1) && (editColumn > -1))) {
			String val = ((JTextField) edittor).getText();
			table.setValueAt(val, editRow, editColumn);
		}
	}
	/**
	 * Keeps a single listener; a later call replaces the earlier one.
	 */
	public void addSetParamListner(ISetParamListner l) {
		setparamlistner = l;
	}
	/**
	 *  
	 *  TableModelListener の　実装
	 * addTableModelListenerされているので、tableChanged(e)が呼ばれる。
	 */
	public void tableChanged(TableModelEvent e) {
		/* prefs_okBが表れる前にもここに飛ぶ */
		if (prefs_okB != null) {
            if(_startContent!=null){
                // Rebuilds the full content on every model event and compares it with the
                // baseline, so undoing an edit by hand disables Apply again.
                prefs_okB.setEnabled(!_startContent.equals(getContent()));
            }
		}

	}

}
