/*
 * Lets the user pick a hierarchy file from lists fetched from the resource server, then loads it
 * into a frame. update reads brite.list (for the br and ko boxes), brite_jp.list (jp) and an
 * organism list into dialog_files through registHashtable. updateDialogFiles then copies the rows
 * that match the search text into dialog_files_tmp, which the table model reads. Enter, a
 * double-click or the Open button calls startImportFile. It loads the selected row's filepath into
 * the current frame, or into a new one when the current frame already holds a tree.
 * importFromServer shares one dialog instance through static fields, and imports go to the static
 * frame.
 */
package keg.hier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import keg.hier.list.HierFileReader;
import keg.hier.util.PropertiesManager;

public class ImportDialog extends JDialog implements ActionListener,
        KeyListener, ListSelectionListener, MouseListener {

    /**
     * Built once by importFromServer, with the first frame as owner, and reused after that.
     */
    private static ImportDialog dialog;
    /**
     * The frame that imports load into; it is replaced when a new frame is opened for an import.
     */
    private static Frame frame;

    private JTextField searchField;

    /**
     * Every entry of the ticked lists; each entry maps the keys filename, filetitle and filepath.
     */
    ArrayList<Hashtable<String, String>> dialog_files = new ArrayList<Hashtable<String, String>>();
    /**
     * The subset of dialog_files shown after search filtering; table row indexes point into this
     * list.
     */
    ArrayList<Hashtable<String, String>> dialog_files_tmp = new ArrayList<Hashtable<String, String>>();

    private JTable dialog_table;
    private JButton dialog_open_btn;
    private JButton dialog_cancel_btn;
    private JCheckBox cb_br;
    private JCheckBox cb_jp;
    private JCheckBox cb_ko;
    private JCheckBox cb_org;
    private JTextField textf_org;

    /**
     * Later calls reuse the first dialog, so its owner stays the first frame while the import
     * target moves to the given one.
     */
    public static void importFromServer(Frame frame) {
        setFrame(frame);

        if (dialog == null)
            dialog = new ImportDialog(getFrame(), true);
        dialog.updateAndShow();
    }

    private static void setFrame(Frame frame) {
        ImportDialog.frame = frame;
    }

    /**
     * The stored frame must be a JFrame, and the import code further needs a MyFrame; any other
     * frame type fails with ClassCastException.
     */
    private static JFrame getFrame() {
        return (JFrame) frame;
    }

    /**
     * Constructor
     * 
     * @param frame
     * @param modal
     */
    public ImportDialog(Frame frame, boolean modal) {
        super(frame, modal);

        JPanel base = new JPanel(new BorderLayout(5, 5));
        base.setBorder(new EmptyBorder(5, 10, 5, 10));
        add(base);

        JPanel northPanel = new JPanel(new BorderLayout(5, 5));
        JPanel listChoicePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        northPanel.add(new JLabel("<html><b>Search</b>:</html>"), BorderLayout.WEST);
        searchField = new JTextField();
        searchField.addKeyListener(this);
        northPanel.add(searchField, BorderLayout.CENTER);

        base.add(northPanel, BorderLayout.NORTH);
        northPanel.add(listChoicePanel, BorderLayout.SOUTH);
        // br and ko start ticked, so a fresh dialog lists entries from brite.list.
        cb_br = new JCheckBox("br", true); // brite.list default: select
        cb_br.addActionListener(this);
        listChoicePanel.add(cb_br);
        cb_jp = new JCheckBox("jp");
        cb_jp.addActionListener(this);
        listChoicePanel.add(cb_jp);
        cb_ko = new JCheckBox("ko", true); // brite.list default: select
        cb_ko.addActionListener(this);
        listChoicePanel.add(cb_ko);
        // This unlabeled box turns on the organism list whose code is typed in textf_org.
        cb_org = new JCheckBox();
        cb_org.addActionListener(this);
        listChoicePanel.add(cb_org);
        textf_org = new JTextField("hsa");
        listChoicePanel.add(textf_org);
        // Pressing Enter in the code field reaches actionPerformed, which ticks cb_org and
        // reloads.
        textf_org.addActionListener(this);

        dialog_table = new JTable();
        dialog_table.addKeyListener(this);
        dialog_table.addMouseListener(this);
        dialog_table.getSelectionModel().addListSelectionListener(this);
        base.add(new JScrollPane(dialog_table), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        dialog_cancel_btn = new JButton("Cancel");
        dialog_cancel_btn.addActionListener(this);
        buttonPanel.add(dialog_cancel_btn);
        dialog_open_btn = new JButton("Open");
        // Stays off until valueChanged sees a selected row.
        dialog_open_btn.setEnabled(false);
        dialog_open_btn.addActionListener(this);
        buttonPanel.add(dialog_open_btn);
        base.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * 
     * Reloads the selected file lists and refreshes the table.
     * 
     */
    public void update() {
        dialog_files.clear();

        String checkOrg = textf_org.getText().trim();

        // Stays empty when neither br nor ko is ticked or the download fails, so the br and ko
        // passes below then add nothing.
        String baseLines = "";

        if (cb_br.isSelected() || cb_ko.isSelected()) {
            try {
                baseLines = HierFileReader
                        .getLines(
                                new URL(PropertiesManager.getProperties("ResourceServer")
                                        + "kegg/catalog/brite.list"),
                                "brite.list", getFrame());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this,
                        "Can not access the file (brite.list).");
            }
        }

        // brite.list feeds both the br and the ko pass; the order br, jp, ko, organism sets the
        // row order in the table.
        registHashtable(baseLines, "br");

        if (cb_jp.isSelected()) {
            try {
                registHashtable(
                        HierFileReader
                                .getLines(
                                        new URL(PropertiesManager.getProperties("ResourceServer")
                                                + "kegg/catalog/brite_jp.list"),
                                        "brite_jp.list", getFrame()), "jp");
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this,
                        "Can not access the file (brite_jp.list).");
            }
        }

        registHashtable(baseLines, "ko");

        // The code must be 3 to 5 characters with no space: "hsa" passes, while "hs" or "h sa"
        // shows the message and skips only the organism list.
        if (cb_org.isSelected() && checkOrg != null) {
            if (checkOrg.length() < 3 || checkOrg.length() > 5
                    || checkOrg.indexOf(' ') > -1) {
                JOptionPane
                        .showMessageDialog(this, "The '" + checkOrg
                                + "' string does not match the organisms code. Skiped the organisms list.");
            } else {
                try {
                    registHashtable(
                            HierFileReader
                                    .getLines(
                                            new URL(PropertiesManager.getProperties("ResourceServer")
                                                    + "kegg-bin/show_htext_list?org="
                                                    + checkOrg), "The "
                                                    + checkOrg + " list",
                                            getFrame()), checkOrg);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this,
                            "Can not access the file (the " + checkOrg
                                    + " list).");
                }
            }
        }

        // A reload shows all loaded rows, with no search filter applied.
        updateDialogFiles(dialog_files, dialog_files_tmp, null);
        // The table model ignores its listeners, so the table is redrawn through updateUI rather
        // than through model events.
        dialog_table.updateUI();
    }

    /**
     * 
     * @param str
     *            tab separated list lines
     * @param matching
     *            = "br" | "jp" | "ko" | * org
     */
    private void registHashtable(String str, String matching) {
        String[] lines = str.split("\n");

        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            // Blank lines and lines starting with '#' never become entries.
            if (line.length() == 0 || line.charAt(0) == '#')
                continue;

            String[] cells = line.split("\t");
            Hashtable<String, String> ht = new Hashtable<String, String>();
            if (cells.length > 1) {
                String htname = cells[0].trim();
                // A line is kept only if its list's box is ticked and its name starts with the
                // list prefix. For an organism list the prefix is the typed code, and textf_org is
                // read again here, so it must still hold the code update fetched with.
                if ((matching.equals("br") && cb_br.isSelected() && htname
                        .startsWith("br"))
                        || (matching.equals("jp") && cb_jp.isSelected() && htname
                                .startsWith("jp"))
                        || (matching.equals("ko") && cb_ko.isSelected() && htname
                                .startsWith("ko"))
                        || (cb_org.isSelected() && matching.equals(textf_org.getText().trim())
                                && htname.startsWith(matching))) {
                    ht.put("filename", htname);
                    ht.put("filetitle", cells[1].trim());
                    // Example: "br1<TAB>Some title" read for "br" gives filename br1, filetitle
                    // "Some title" and filepath "br/br1.keg".
                    ht.put("filepath", matching + "/" + htname + ".keg");

                    dialog_files.add(ht);
                }
            }
        }
    }

    public void updateAndShow() {
        update();
        // A fresh read-only model is installed on every show; it reads dialog_files_tmp live, so
        // later filtering only needs a repaint.
        dialog_table.setModel(new TableModel() {
            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            }

            @Override
            public void removeTableModelListener(TableModelListener l) {
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Column 0 shows filename; every other column index shows filetitle.
                String key = columnIndex == 0 ? "filename" : "filetitle";
                return dialog_files_tmp.get(rowIndex).get(key);
            }

            @Override
            public int getRowCount() {
                return dialog_files_tmp.size();
            }

            @Override
            public String getColumnName(int columnIndex) {
                return columnIndex == 0 ? "File name"
                        : columnIndex == 1 ? "File title" : "";
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return String.class;
            }

            @Override
            public void addTableModelListener(TableModelListener l) {
            }
        });

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension p = tk.getScreenSize();
        int y = p.height;
        int x = p.width;
        int w = 450;
        // On a 1920x1080 screen the dialog is 450x540 at (735, 270): centred horizontally, and a
        // quarter of the height from the top, so it also sits vertically centred.
        dialog.setSize(w, y / 2);
        dialog.setLocation((x - w) / 2, y / 4);

        dialog_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumn col = dialog_table.getColumnModel().getColumn(0);
        col.setPreferredWidth(95);
        // The second column gets 450 - 40 - 95 = 315 pixels, leaving 40 pixels of the width
        // unassigned.
        dialog_table.getColumnModel().getColumn(1)
                .setPreferredWidth(w - 40 - col.getPreferredWidth());

        // When the dialog is built modal, as importFromServer does, this call blocks until the
        // dialog is hidden.
        dialog.setVisible(true);

    }

    /**
     * Copies the entries of src having a value that contains matchstr into
     * dst (all entries if matchstr is null).
     * 
     * @param src
     * @param dst
     * @param matchstr
     */
    private void updateDialogFiles(ArrayList<Hashtable<String, String>> src,
            ArrayList<Hashtable<String, String>> dst, String matchstr) {
        dst.clear();
        // The rows change under the table, so a selected index would point at another entry.
        dialog_table.clearSelection();

        if (matchstr == null) {
            // no matching
            dst.addAll(src);
        } else {
            // An entry is kept if any of its values, filepath included, contains matchstr as a
            // case-sensitive substring. The break stops one entry from being added twice when
            // several values match. An empty search text matches every entry.
            for (int i = 0; i < src.size(); i++) {
                Hashtable<String, String> ht = src.get(i);
                Enumeration<String> ev = ht.keys();
                while (ev.hasMoreElements()) {
                    String key = ev.nextElement();
                    String item = ht.get(key);
                    if (item.indexOf(matchstr) > -1) {
                        dst.add(ht);
                        break;
                    }
                }
            }
        }
    }

    public void keyPressed(KeyEvent event) {

        // Consuming Enter on press stops the table's own Enter binding from moving the selection
        // down a row, so keyReleased opens the row the user chose.
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            event.consume();
        }
    }

    public void keyReleased(KeyEvent event) {
        if (event.getSource().equals(searchField)) {
            // Tab leaves the current filter unchanged.
            if (event.getKeyCode() == KeyEvent.VK_TAB) {
                dialog_table.setVisible(true);
                return;
            }

            // The filter is applied again after each released key, so the table follows the search
            // text as it is typed.
            String matchstr = searchField.getText();
            updateDialogFiles(dialog_files, dialog_files_tmp, matchstr);
            dialog_table.updateUI();

        } else if (event.getSource().equals(dialog_table)
                && event.getKeyCode() == KeyEvent.VK_ENTER) {
            // if enter key

            // Open new frame.
            // Current frame should not has tree
            // (= should be only have a table)
            if (dialog_table.getSelectedRow() > -1
                    && ((MyFrame) getFrame()).getTreeTableModel() != null) {
                // With a row selected and a tree already shown, a new frame becomes the import
                // target before startImportFile runs.
                setFrame(((MyFrame) getFrame()).kegHier.getNewFrameAndShow());
            }

            // The dialog hides only when a row was selected and its file load was started.
            if (startImportFile())
                dialog.setVisible(false);

            event.consume();
        }
    }

    private boolean startImportFile() {
        // The selected table row indexes dialog_files_tmp, the filtered list the model shows.
        int selectedIndex = dialog_table.getSelectedRow();
        if (selectedIndex > -1) {
            String path = dialog_files_tmp.get(selectedIndex).get("filepath");

            // Open new frame.
            // Current frame should not has tree
            // (= should be only have a table)
            if (((MyFrame) getFrame()).getTreeTableModel() != null) {
                setFrame(((MyFrame) getFrame()).kegHier.getNewFrameAndShow());
            }

            // Returns true once a load has started; it returns false when nothing is selected, so
            // callers can keep the dialog open.
            KegHier.load((MyFrame) getFrame(), path);

            return true;
        }
        return false;
    }

    public void keyTyped(KeyEvent event) {
    }

    public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lm = (ListSelectionModel) e.getSource();
        int minSelectionIndex = lm.getMinSelectionIndex();
        // A selection cleared by updateDialogFiles turns the Open button off again.
        dialog_open_btn.setEnabled(minSelectionIndex >= 0);
        dialog_open_btn.updateUI();
    }

    public void actionPerformed(ActionEvent event) {

        Object src = event.getSource();
        if (src.equals(dialog_cancel_btn)) {
            dialog.setVisible(false);

        } else if (src.equals(dialog_open_btn)) {
            // The dialog is hidden before loading and shown again only if no row was selected.
            dialog.setVisible(false);
            if (!startImportFile())
                dialog.setVisible(true);

        } else if (src.equals(cb_br) || src.equals(cb_jp)
                || src.equals(cb_ko) || src.equals(cb_org)) {
            // Any change to a list box scrolls to the top, clears the search and reloads every
            // list from the server.
            dialog_table.scrollRectToVisible(dialog_table.getCellRect(0, 0,
                    false));
            searchField.setText("");
            update();

        } else if (src.equals(textf_org)) {
            // setSelected does not fire an action event, so the reload is called here directly.
            cb_org.setSelected(true);
            dialog_table.scrollRectToVisible(dialog_table.getCellRect(0, 0,
                    false));
            searchField.setText("");
            update();
        }
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getSource().equals(dialog_table)) {
            if (dialog_table.getSelectedRow() > -1) {
                // Only a double-click on a selected row imports; a single click just selects.
                if (event.getClickCount() == 2) {
                    dialog.setVisible(false);
                    if (!startImportFile())
                        dialog.setVisible(true);
                }
            }
        }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

}
