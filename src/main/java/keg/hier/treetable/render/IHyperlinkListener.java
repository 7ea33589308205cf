/*
 * Callbacks used by fireHyperlinkUpdate, which reads the document and caret position and then
 * reports the matched link through hyperlinkUpdate.
 */
package keg.hier.treetable.render;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;

public interface IHyperlinkListener {
    /**
     * HyperlinkEvent.EventType.ACTIVATED時に呼び出される
     */
    public void hyperlinkUpdate(HyperlinkEvent e);
    
    /**
     * JTextPane.getDocument()
     */
    public HTMLDocument getDocument();
    
    /**
     * JTextPane.getCaretPosition()
     */
    public int getCaretPosition();
}
