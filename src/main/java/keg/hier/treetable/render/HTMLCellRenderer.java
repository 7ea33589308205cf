/*
 * Renders a tree node as an HTML editor pane. Each call highlights the node's text with the search
 * keywords taken from the owning tree-table renderer, sets the result as the pane's text and
 * returns the pane itself. Its stylesheet gets the shared style rule, which the table's string
 * cells also add. Painting shifts the content down by shiftY pixels.
 */
package keg.hier.treetable.render;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreeCellRenderer;

import keg.hier.controller.KegHierFrame;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.util.HighlightMaker;

public class HTMLCellRenderer extends JEditorPane implements TreeCellRenderer{
    
    private TreePart_TreeTableCellRenderer parent;
    
    public HTMLCellRenderer(TreePart_TreeTableCellRenderer parent){
        
        // shiftY is static, so every instance shares the last value set here: 3 pixels when the
        // Mac OS X flag is set, otherwise 0.
        shiftY = KegHierFrame.MAC_OS_X ? 3 : 0;
        
        this.parent = parent;
        setOpaque(false);
        
        setBorder(BorderFactory.createMatteBorder(0,0,0,0,(Color)null));
        
        setDragEnabled(false);
        
        // The content type must be set before the editor kit is fetched, so that the kit is an
        // HTMLEditorKit whose stylesheet can take the rule.
        setContentType("text/html");
        
        EditorKit ek = getEditorKit();
        if(ek instanceof HTMLEditorKit){
            HTMLEditorKit html_kit = (HTMLEditorKit)ek;
            StyleSheet ss = html_kit.getStyleSheet();
            
            ss.addRule(style);
            
            html_kit.setStyleSheet(ss);
            setEditorKit(ek);
        }
    }
    
    @Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean isleaf, 	int row, boolean hasfocus)
	{
        
        String[] highlighter = parent.getSearchKeyword();
        // The value must be a HierTreeTableNode; any other type makes this cast throw.
        String s = HighlightMaker.highlightString((HierTreeTableNode)value, highlighter);
        setText(s);
        
		setBackground(tree.getBackground());
		return this ;
	}
    public static int shiftY = 0;
    @Override
    protected void paintComponent(Graphics g){
        
        g.translate(0, shiftY);
        
        super.paintComponent(g);
    }

    public static final String style = "body{font-family: 'Helvetica', monospace;　font-size: 12pt;} "+
                                        ".keghier_kid{padding: 0pt;}";
}
