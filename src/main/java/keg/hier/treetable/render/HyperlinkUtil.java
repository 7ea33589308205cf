/*
 * Finds the link at a caret position in an HTML document and reports it as an ACTIVATED hyperlink
 * event; openLinkAt uses this to open that link in the browser. fireHyperlinkUpdate walks the
 * document's elements in order and looks for an href in each element's attributes, searching
 * nested attribute sets too. It fires for the first element whose offsets enclose the caret.
 */
package keg.hier.treetable.render;

import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import keg.hier.util.BrowserOpener;

/**
 * AのhrefがJTextPaneのキャレット位置にあるときに
 * HyperlinkEvent.EventType.ACTIVATED をdispatch
 */
public class HyperlinkUtil {
    public static void fireHyperlinkUpdate(IHyperlinkListener listener) {
        final HTMLDocument doc = listener.getDocument();
        final ElementIterator iterator = new ElementIterator(doc);
        final int caret = listener.getCaretPosition();
        Element element;
        // The walk stops after the first match. It also stops when it reaches an OBJECT element
        // before any match, so no element after it is examined.
        while ((element = iterator.next()) != null) {
            final String name = element.getName();
            final String value = (String)getAttrValue(element.getAttributes(), HTML.Attribute.HREF);
            if (value != null) {
                if (caret >= element.getStartOffset()
                    && caret <= element.getEndOffset()) {
                    URL url = null;
                    try {
                        url = new URL(value);
                    } catch (MalformedURLException e) {}
                    listener.hyperlinkUpdate(
                        new HyperlinkEvent(listener,
                                           HyperlinkEvent.EventType.ACTIVATED,
                                           url, value,
                                           doc.getCharacterElement(caret)));
                    return;
                }
            }
            if (name.equals(HTML.Tag.OBJECT.toString())) {
                return;
            }
        }
    }
 
    /**
     * Searches depth first: a value that is itself an AttributeSet is searched before the
     * remaining names, and the first non-null match wins. Keys are compared by identity, not
     * equals.
     */
    private static Object getAttrValue(final AttributeSet attrSet, final HTML.Attribute key) {
        final Enumeration<?> names = attrSet.getAttributeNames();
        while (names.hasMoreElements()) {
            final Object tag = names.nextElement();
            final Object value = attrSet.getAttribute(tag);
            if (value instanceof AttributeSet) {
                final Object v = getAttrValue((AttributeSet) value, key);
                if (v != null) {
                    return v;
                }
            } else {
                if (tag == key) {
                    return value;
                }
            }
        }
        return null;
    }


    /**
     * Opens in the browser the link of the pane's text at p, a point in the pane's own
     * coordinates. The pane must already hold its text and have its size.
     */
    public static void openLinkAt(final JEditorPane pane, Point p) {
        // The point is mapped to a model offset, which stands in for the caret position; the
        // pane's real caret is not moved.
        final int caret = pane.viewToModel2D(p);
        fireHyperlinkUpdate(new IHyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                BrowserOpener.showURL(e.getDescription());
            }

            public HTMLDocument getDocument() {
                return (HTMLDocument) pane.getDocument();
            }

            public int getCaretPosition() {
                return caret;
            }
        });
    }
}
