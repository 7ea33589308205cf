/*
 * Renders a table cell as HTML in a text pane, with an add button and a join button on its left.
 * For each cell it reads the value from the table model by row and column and highlights it with
 * the lowered search keywords from its owner. It then turns the text into anchors for the tree
 * model's organism. Each button shows only in the column the JTreeTable reports as the file-name
 * or join column, and only when the text is non-empty. Unselected rows alternate their
 * backgrounds.
 */
package keg.hier.treetable.render;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import keg.hier.treetable.IgetLowerdSearchKeyword;
import keg.hier.treetable.JTreeTable;
import keg.hier.treetable.model.TreeTableModelAdapter;
import keg.hier.util.AnchorMaker;
import keg.hier.util.HighlightMaker;
import keg.hier.util.ResourceUtil;

//--------------------------------------------------------------------------------------------
//---------------------------------  <StringPart_TreeTableCellRenerer>   ---------------------
//--------------------------------------------------------------------------------------------
public class StringPart_TreeTableCellRenerer extends JPanel implements TableCellRenderer {

    /**
     * Holds the last border passed to setBorder; a null border is stored here but not applied.
     */
    private Border border = null;
    
    private IgetLowerdSearchKeyword parent;
    
    JTextPane jep = new JTextPane();
    
    JButton button = new JButton();
    private JButton joinB = new JButton("join");
    
    public StringPart_TreeTableCellRenerer(IgetLowerdSearchKeyword p){
        
        parent = p;
        
        setLayout(new BorderLayout());
        
        setOpaque(true);
        
        // The pane is transparent so the panel's row background shows through it.
        jep.setOpaque(false);
        
        MatteBorder myborder = BorderFactory.createMatteBorder(2,4,0,0,(Color)null);
        jep.setBorder(myborder);
        
        jep.setContentType("text/html");
        jep.setEditable(false);
        
        EditorKit ek = jep.getEditorKit();
        if(ek instanceof HTMLEditorKit){
            HTMLEditorKit html_kit = (HTMLEditorKit)ek;
            StyleSheet ss = html_kit.getStyleSheet();
            
            // Uses the tree renderer's style rule, so both kinds of cell get the same font
            // settings.
            ss.addRule(HTMLCellRenderer.style);
            
            html_kit.setStyleSheet(ss);
            jep.setEditorKit(ek);
        }
        add(jep,BorderLayout.CENTER);
        
        button.setOpaque(false);
        MatteBorder myborder2 = BorderFactory.createMatteBorder(0,2,0,0,(Color)null);
        button.setBorder(myborder2);
        
        ImageIcon icon = new ImageIcon( ResourceUtil.getImage(this,"/etc/images/KegHier_addButton1214.png"));
        button.setIcon(icon);
        
        ImageIcon picon = new ImageIcon( ResourceUtil.getImage(this,"/etc/images/KegHier_addButton1214d.png"));
        button.setPressedIcon(picon);
        // This holder panel keeps the add button and the join button side by side on the west edge
        // of the cell.
        JPanel croot = new JPanel(new BorderLayout());
        croot.setOpaque(false);
        croot.add(button, BorderLayout.WEST);
        croot.add(joinB, BorderLayout.EAST);
        add(croot,BorderLayout.WEST);
    }
    
    
    public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus,
			int row, int column) {
        
        // Only a tree table (a TreeTableModelAdapter) has an organism; the .xl table has none.
        String org = (table.getModel() instanceof TreeTableModelAdapter) ? ((TreeTableModelAdapter) table.getModel()).getTTM().getOrganism() : null;
		
        // The value passed in is replaced by a direct read from the model. A null becomes an empty
        // string so that toString below cannot fail.
        value = table.getModel().getValueAt(row, column);
        
        if(value == null)
            value = new String();
		
		if (isSelected) {
			setBackground(table.getSelectionBackground());
		}
		else {
			// Unselected even rows (0, 2, ...) get the tree renderer's even-row colour and odd
			// rows get the table background, which produces stripes.
			if(row%2 == 0)
                setBackground(TreePart_TreeTableCellRenderer.evenRowColor);
            else
                setBackground(table.getBackground());
		}
		String[] lowerdHighlighter = parent.getLowerdSearchKeyword();
        
        String s = AnchorMaker.make_anchor(org,HighlightMaker.highlightString(value.toString(),lowerdHighlighter),false,false);
        
        jep.setText(s);
        
        // s is the HTML after anchoring, so the length check tests that output and not the raw
        // value.
        if(table instanceof JTreeTable)
            if(((JTreeTable)table).isFilenameColumn(column) && s.length() > 0){
                button.setVisible(true);
            }else{
                button.setVisible(false);
            }
        else
            button.setVisible(false);
            
        if(table instanceof JTreeTable)
            if(((JTreeTable)table).isJoinColumn(column) && s.length() > 0){
                joinB.setVisible(true);
            }else{
                joinB.setVisible(false);
            }
        else
            joinB.setVisible(false);
		return this ;
    }
    
    /**
     * A null border leaves the current border in place instead of removing it.
     */
    public void setBorder(Border border)
	{
		this.border = border ;
		if (this.border != null) {
			super.setBorder(this.border) ;
		}
	}
}
