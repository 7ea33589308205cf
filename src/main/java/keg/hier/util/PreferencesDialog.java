/*
 * Non-modal preferences window that shows IPrefPanel instances as tabs, each in a scroll pane,
 * with a Close button that only hides the window. Panels are kept in a Vector in the order they
 * are added, so tab index and panel index match. open asks every panel to refresh, centres the
 * dialog on the parent frame at 600x500 and selects the requested tab. setParam pushes each
 * panel's values and repaints the frame.
 */
package keg.hier.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class PreferencesDialog extends JDialog implements ActionListener {

	public static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);
	
	private JFrame frame;           // parent frame
	private JTabbedPane baseP;
	private JButton closeB;
	private Vector panels = new Vector();

	public PreferencesDialog(JFrame frame){
		super((Frame)null,false);
		this.frame = frame;
		init();
	}

	private void init(){
		setTitle("Preferences");

		baseP = new JTabbedPane();
		getContentPane().add(baseP, BorderLayout.CENTER);

		JPanel buttonP = new JPanel();
		buttonP.setLayout(new FlowLayout(FlowLayout.RIGHT));
		closeB = new JButton("Close");
		closeB.addActionListener(this);
		buttonP.add(closeB);
		getContentPane().add(buttonP, BorderLayout.SOUTH);
	}

	public void addPanel(IPrefPanel panel){
		JScrollPane scroll = new JScrollPane((Component)panel);
		panels.addElement(panel);
		baseP.add(panel.getTitle(), scroll);
	}

	IPrefPanel getPanel(int index){
		return (IPrefPanel)panels.elementAt(index);
	}

	public void actionPerformed(ActionEvent e){
		if(e.getSource() == closeB){
			hide();
		}
	}

	public void setParam(){
		for(int i = 0; i < panels.size(); i++){
			getPanel(i).setParam();
		}
		frame.repaint();
	}

	public void open(){
		open(0);
		return;
	}
	public void open(int target){

		// An index past the end, such as 3 with two panels, falls back to the first tab.
		if(target >= panels.size()){
			target = 0;
		}
	
		pack();
		// The fixed size overrides the packed size, and it is read back next for centring.
		setSize(600,500);
		setResizable(true);

		Point parentLocation = frame.getLocation();
		Dimension parentDimension = frame.getSize();
		Dimension dialogSize = getSize();

		setLocation(parentLocation.x + (parentDimension.width / 2) - (dialogSize.width / 2),
								parentLocation.y + (parentDimension.height / 2) - (dialogSize.height / 2));

		for(int i = 0; i < panels.size(); i++){
			getPanel(i).open();
		}

		baseP.setSelectedIndex(target);

		setResizable(false);
		setVisible(true);

		return;
	}
}
