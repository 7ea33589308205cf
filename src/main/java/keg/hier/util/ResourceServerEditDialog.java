/*
 * Shows a modal dialog whose table lists name and URL pairs read from the "ResourceServerList"
 * property, lets the user add or remove rows, and writes the rows back to that property on Save.
 * The static show method builds a new instance, which builds the panel, sizes and fills the table,
 * centres the dialog on its parent and then blocks in the modal show until quit hides it. The
 * instance listens to its own buttons and to the table's focus and mouse events. checkStatus runs
 * after each of these events so the remove button is enabled only while a row is selected. The
 * stored format is one pair per line, with a tab between the name and the URL.
 */
package keg.hier.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class ResourceServerEditDialog implements ActionListener, 
  FocusListener, MouseListener {

    /**
     * Property key used both to load the table and to save it.
     */
    private final String __ResourceServerList__ = "ResourceServerList";

    static private final Color gridColor = new Color(217,217,217);

    private JTable eTable;
    private DefaultTableModel eModel;
    private JButton sB, cB, aB, bB;
    private JDialog dialog;

    public static void show(PreferencesDialog ds) {
	ResourceServerEditDialog eTI = new ResourceServerEditDialog();
	eTI.showItemEditTable(ds);
    }

    private void showItemEditTable(PreferencesDialog ds) {
	// Modal, so the show call at the end of this method blocks until quit hides the dialog.
	dialog = new JDialog(ds, true);

	dialog.getContentPane().add(createResourceServerEditPanel());

	// The dialog is packed before rows are loaded; its size comes from the scroll pane's fixed
	// preferred size, not from the row count.
	dialog.pack();

	setModelFromProperty();
	setTableHeaderWidth();

	// No row is selected yet, so the remove button starts disabled.
	checkStatus();

	// Centres the dialog on its parent: a parent at (100,100) sized 800x600 with a 560x330 dialog
	// gives x = 100+400-280 = 220 and y = 100+300-165 = 235.
	Point p = ds.getLocation();
	Dimension d = ds.getSize();
	Dimension dD = dialog.getSize();
	dialog.setLocation(p.x + d.width/2 - dD.width/2,
			p.y + d.height/2 - dD.height/2);

	dialog.show();
    }

    private void setTableHeaderWidth() {
	TableColumnModel cM = eTable.getTableHeader().getColumnModel();
	cM.getColumn(0).setPreferredWidth(150);
	cM.getColumn(1).setPreferredWidth(350);
    }

    private JPanel createResourceServerEditPanel() {
	JPanel jp = new JPanel(new BorderLayout());

	jp.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createLineBorder(Color.black),
		"Resource server"));

	JPanel fP = new JPanel(new BorderLayout());

	final String[] colNames = new String[]
        { "Name(ex. 'iKeg')", "Resource server URL(ex. 'http://localhost:5344/')" };

	eModel = new DefaultTableModel(colNames, 0);

	eTable = new JTable();
	eTable.addFocusListener(this);
	eTable.addMouseListener(this);
	eTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	eTable.setGridColor(gridColor);
	eTable.setShowHorizontalLines(true);
	eTable.setShowVerticalLines(true);
	eTable.setModel(eModel);
	eTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	JScrollPane sP = new JScrollPane(eTable);
	sP.setPreferredSize(new Dimension(540,250));

	fP.add(sP, BorderLayout.CENTER);
	jp.add(fP, BorderLayout.CENTER);

	// A null background makes the icon buttons and their panel inherit the parent's background
	// colour.
	Color btnPanelBg = null;

	// Save / Cancel and add / remove button panel
	JPanel sCBP = new JPanel(new BorderLayout());
	sCBP.add(getSCButtonPanel(btnPanelBg), BorderLayout.EAST);
	sCBP.add(getABButtonPanel(btnPanelBg), BorderLayout.WEST);

	jp.add(sCBP, BorderLayout.SOUTH);

	return jp;
    }

    private JPanel getSCButtonPanel(Color btnPanelBg) {
	// Cancel and Save sit flush right in that order.
	JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	p.add(cB = new JButton("Cancel"));
	cB.addActionListener(this);
	p.add(sB = new JButton("Save"));
	sB.addActionListener(this);
	return p;
    }

    private JPanel getABButtonPanel(Color btnPanelBg) {
	JPanel p = new JPanel();
	p.setLayout(new BorderLayout());
	p.setBackground(btnPanelBg);

	// A fixed 60x31 size keeps the add and remove icons side by side at the left edge of the
	// button row.
	p.setPreferredSize(new Dimension(60, 31));

	String rT = "ikegbutton";

        aB = new JButton();
        // Icons are classpath images named from the "ikegbutton" prefix: the "d" suffix marks the
        // pressed and selected image, and "Bs" is the remove button's disabled image.
        ImageIcon aI = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+rT+"A.png"));
        aB.setIcon(aI);
        ImageIcon aId = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+rT+"Ad.png"));
        aB.setPressedIcon(aId);
        aB.setSelectedIcon(aId);
        aB.setToolTipText("add new list item");
        aB.setMargin(new Insets(0,0,0,0));
        aB.setBackground(btnPanelBg);
        aB.setBorder(BorderFactory.createEmptyBorder(0,0,1,1));
        aB.addActionListener(this);

        bB = new JButton();
        ImageIcon bI = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+rT+"B.png"));
        bB.setIcon(bI);
        ImageIcon bId = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+rT+"Bd.png"));
        bB.setPressedIcon(bId);
        bB.setSelectedIcon(bId);
        ImageIcon bIs = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"+rT+"Bs.png"));
        bB.setDisabledIcon(bIs);
        bB.setToolTipText("remove selected list item");
        bB.setMargin(new Insets(0,0,0,0));
        bB.setBackground(btnPanelBg);
        bB.setBorder(BorderFactory.createEmptyBorder(0,1,1,0));
        bB.addActionListener(this);

        p.add(aB, BorderLayout.WEST);
        p.add(bB, BorderLayout.EAST);

	return p;
    }

    private void setModelFromProperty() {

	String pS = PropertiesManager.getProperties(__ResourceServerList__);
	StringTokenizer st1 = new StringTokenizer(pS, "\n");
	while (st1.hasMoreTokens()) {
	    String t = st1.nextToken();
	    StringTokenizer st2 = new StringTokenizer(t, "\t");
	    int count = st2.countTokens();
	    if (count > 1) {
		while (st2.countTokens() > 1) {
		    String name = st2.nextToken().trim();
		    String url = st2.nextToken().trim();
		    eModel.addRow(new String[] { name, url });
		}
	    }
	}
    }

    private void setPropertyFromModel() {
	StringBuffer pSB = new StringBuffer();

	int n = eModel.getRowCount();
	for (int i = 0; i < n; i++) {
	    String name = (String)eModel.getValueAt(i, 0);
	    String url = (String)eModel.getValueAt(i, 1);

	    // Rows whose name or URL is null or empty are left out. The check runs before trimming, so
	    // a cell holding only spaces passes it and is saved as an empty string.
	    if (name == null || name.length() <= 0 ||
		url == null || url.length() <= 0) {
		continue;
	    } else {
		name = name.trim();
		url = url.trim();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
		    url = "http://"+url;
		}
		pSB.append(name);
		pSB.append('\t');
		pSB.append(url);
		// The newline depends on the row index, not on whether a later row is written, so skipping
		// the last row leaves a trailing newline; the loader ignores it because empty lines
		// produce no tokens.
		if (i != n - 1) {
		    pSB.append('\n');
		}
	    }
	}
	PropertiesManager.setProperties(__ResourceServerList__, pSB.toString());
    }


    /**
     * Save writes the table to the property and closes, Cancel closes without writing, add appends
     * an empty row, and remove deletes the selected row if there is one.
     */
    public void actionPerformed(ActionEvent ev) {

	Object source = ev.getSource();

	if (source == sB) {
	    setPropertyFromModel();

	    quit();
	} else if (source == cB) {
	    quit();
	} else if (source == aB) {
	    eModel.addRow(new Object[] { "", "" });
	} else if (source == bB) {
	    int selectedRow = eTable.getSelectedRow();
	    if (selectedRow > -1) {
		eModel.removeRow(selectedRow);
	    }
	}
	checkStatus();
    }

    private void checkStatus() {
	// Does nothing until both the table and the remove button exist.
	if (bB == null || eTable == null) {
	} else {
	    bB.setEnabled(eTable.getSelectedRow() != -1);
	}
    }

    public void quit() {
	if (dialog != null) {
	    // Hiding the dialog ends the blocking modal show call in showItemEditTable; dispose then
	    // releases the window.
	    dialog.hide();
	    dialog.dispose();
	}
    }

    public void focusGained(FocusEvent ev) {
    }

    /**
     * Copies the text from an active cell editor into the model when the table loses focus, so a
     * value typed but not yet committed, for example before clicking Save, is still kept. The cast
     * assumes the editor is a JTextField.
     */
    public void focusLost(FocusEvent ev) {
	JTable table = (JTable)ev.getComponent();
	int row = table.getEditingRow();
	int column = table.getEditingColumn();
        Component co = table.getEditorComponent();
	if (co != null && row > -1 && column > -1) {
	    JTextField t = (JTextField)co;
	    String value = t.getText();
	    eTable.setValueAt(value, row, column);
	}
    }

    /**
     * Re-checks the selection after mouse clicks so the remove button follows rows selected with
     * the mouse.
     */
    public void mouseClicked(MouseEvent ev) {
	checkStatus();
    }

    public void mousePressed(MouseEvent ev) {
    }

    public void mouseReleased(MouseEvent ev) {
	checkStatus();
    }

    public void mouseEntered(MouseEvent ev) {
    }

    public void mouseExited(MouseEvent ev) {
    }

}
