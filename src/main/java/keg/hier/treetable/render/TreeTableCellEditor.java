/*
 * Edits the tree column of a JTreeTable through a text field placed where the node text starts.
 * getTableCellEditorComponent measures the tree row's bounds and the renderer's icon to set the
 * field's left offset. isCellEditable forwards single left clicks to the tree as a press, a
 * release and a click, so the tree still reacts to them. Editing starts only on a multi-click
 * inside the tree row's bounds. When editing stops or is cancelled the tree reinstalls its UI.
 * Typing one word followed by a space triggers a dictionary lookup, and the result is appended.
 */
package keg.hier.treetable.render;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import keg.hier.treetable.JTreeTable;
import keg.hier.treetable.model.TreeTableModel;
import keg.hier.util.KEGGAPI_ClientDP;

//--------------------------------------------------------------------------------------------
//-----------------------------------  <TreeTableCellEditor>   -------------------------------
//--------------------------------------------------------------------------------------------
public class TreeTableCellEditor extends DefaultCellEditor implements CellEditorListener,KeyListener{
    JTreeTable jtreetable;
    JTree jtree; 
    
    /**
     * This initializer runs after the super constructor has stored the new field, so getComponent
     * already returns it here.
     */
    TreeTableTextField tttf = ((TreeTableTextField) getComponent());
    
    public TreeTableCellEditor(JTreeTable tt)
	{
        super(new TreeTableTextField()) ;
        tttf.setFont(new Font("Helvetica",Font.PLAIN,14));
        tttf.setEditable(true);
        tttf.addKeyListener(this);
        jtreetable = tt;
        jtree = jtreetable.getTree();
        addCellEditorListener(this);
        
    }
    public Component getTableCellEditorComponent(JTable table, Object value, 
                                                 boolean isSelected, int row, int column) {
        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        
        // First get the row bounds, then adjust them to where the text will
        // start (using the icon and text offsets -- but note this may not
        // work with all renderers or Looks and Feels).
        JTree t = this.jtree;
        int offsetRow = row;
        Rectangle bounds = t.getRowBounds(offsetRow);

        // When the tree has no bounds for this row, no editor component is returned.
        if (bounds == null)
            return null;

        // The offset starts 5 pixels left of the row's x. For a DefaultTreeCellRenderer the gap
        // and icon width are added: x 40, gap 4 and icon 16 give 40 - 5 + 4 + 16 = 55.
        int offset = bounds.x - 5;
        TreeCellRenderer tcr = t.getCellRenderer();
        if (tcr instanceof DefaultTreeCellRenderer) {
            Object node = t.getPathForRow(offsetRow).getLastPathComponent();
            Icon icon;
            if (t.getModel().isLeaf(node))
                icon = ((DefaultTreeCellRenderer) tcr).getLeafIcon();
            else if (this.jtree.isExpanded(offsetRow)){
                icon = ((DefaultTreeCellRenderer) tcr).getOpenIcon();
                }
            else{
                icon = ((DefaultTreeCellRenderer) tcr).getClosedIcon();}

            if (icon != null) {
                offset += ((DefaultTreeCellRenderer) tcr).getIconTextGap()
                                + icon.getIconWidth();
               
            }
        }
        tttf.offset = offset;
        tttf.setCaretPosition(0);
        return c;
    }
    public boolean isCellEditable(EventObject event) {
        // Only mouse events with no modifiers or with plain button 1 are considered; any other
        // event never starts editing.
        if(event instanceof MouseEvent && (((MouseEvent)event).getModifiers() == 0 || ((MouseEvent)event).getModifiers() == MouseEvent.BUTTON1_MASK))
        {
            // Scans columns from the last one. stopCellEditing runs for each column visited until
            // the tree column is found, and the loop ends there whether or not a click was
            // forwarded.
            for(int counter = jtreetable.getColumnCount() - 1; counter >= 0; counter--) {
                stopCellEditing();
                if(jtreetable.getColumnClass(counter) == TreeTableModel.class)
                {
                    MouseEvent mouseEvent = (MouseEvent)event;
                    // X is moved into tree coordinates by subtracting the tree column's left edge,
                    // read from row 0's cell rectangle. The times differ by 1 ms so the three
                    // events keep their order.
                    if(mouseEvent.getClickCount() == 1){
                        // Forward the click to the tree as press, release and click
                        MouseEvent pressed = new MouseEvent(jtree, MouseEvent.MOUSE_PRESSED, mouseEvent.getWhen(), mouseEvent.getModifiers(),
                                mouseEvent.getX() - jtreetable.getCellRect(0, counter, true).x, mouseEvent.getY(), mouseEvent.getClickCount(), mouseEvent.isPopupTrigger());
                        jtree.dispatchEvent(pressed);
                        MouseEvent released = new MouseEvent(jtree, MouseEvent.MOUSE_RELEASED, mouseEvent.getWhen() + 1L, mouseEvent.getModifiers(),
                                    mouseEvent.getX() - jtreetable.getCellRect(0, counter, true).x, mouseEvent.getY(), mouseEvent.getClickCount(), mouseEvent.isPopupTrigger());
                        jtree.dispatchEvent(released);
                        MouseEvent clicked = new MouseEvent(jtree, MouseEvent.MOUSE_CLICKED, mouseEvent.getWhen() + 2L, mouseEvent.getModifiers(),
                                        mouseEvent.getX() - jtreetable.getCellRect(0, counter, true).x, mouseEvent.getY(), mouseEvent.getClickCount(), mouseEvent.isPopupTrigger());
                        jtree.dispatchEvent(clicked);
                        jtreetable.repaint();
                     }
                     break;
                }
            }
            // A multi-click makes the cell editable only when the point lies within the tree's
            // bounds for the row under it, so clicks beside the node text return false.
            if(((MouseEvent)event).getClickCount() > 1)
           {
            int selectedRow = jtreetable.rowAtPoint(((MouseEvent)event).getPoint());
            if(jtree.getRowBounds(selectedRow).contains(((MouseEvent)event).getPoint()))
                return true;
        }
        return false;
        }
        else
        {
            return false;
        }

    }
    public Object getCellEditorValue(){
        return super.getCellEditorValue();
    }
    public void editingCanceled(ChangeEvent e) {
        // Reinstalls the tree's UI so its rows are laid out and painted again after editing ends.
        jtree.updateUI();
    }

    public void editingStopped(ChangeEvent e) {
        jtree.updateUI();
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        
        String text = tttf.getText();
        // A lookup happens only when the text has exactly one space and that space is the last
        // character: "abc " qualifies, but "a b " and "abc" do not. A non-null result is appended
        // after the space.
        if(text.endsWith(" ") && text.indexOf(' ') == (text.length() - 1)){
            String acc = KEGGAPI_ClientDP.dictionaryWithAcc(text.trim());
            if(acc != null)
                tttf.setText(text+acc);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
    
}
