/*
 * A text field whose left edge is pushed to at least offset, losing that much width: x 0 and
 * offset 20 give x 20 and width w - 20.
 */
package keg.hier.treetable.render;

import javax.swing.JTextField;

class TreeTableTextField extends JTextField
{
public int offset = 0;

public void reshape(int x, int y, int w, int h)
{
    int newX = Math.max(x, this.offset);
    super.reshape(newX, y, w - (newX - x), h);
}
}
