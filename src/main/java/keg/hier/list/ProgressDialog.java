package keg.hier.list;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressDialog
{
	private JLabel label;
	private JProgressBar pgsBar;
	private JDialog dialog ; 	
	private JFrame  frame ; 	
	// go() has come back from the modal dialog
	private volatile boolean closed ;

	public  ProgressDialog(JFrame frm,String msg)
	{
		// The dialog is modal, so go() blocks inside setVisible(true) until end() hides the dialog
		// from another event or thread.
		dialog = new JDialog(frm, true);
		init();
		setLabel(msg);
		dialog.setVisible(false);	//hide dialog at first
		dialog.setTitle( "KegHier Message" );
		frame = frm ;		
	}
	private void setLabel(String msg)
	{
		this.label.setText("Reading ... " + msg);
	}

	private void setLocation(JFrame frame)
	{
		Dimension frameSize = dialog.getSize();
		// With no frame, a hidden frame or a zero-size frame, the dialog is centred on the screen
		// instead. Example: a 1920-wide screen and a 200-wide dialog give x = 860.
		if( frame == null || !frame.isVisible() 
			|| frame.getSize().width == 0 && frame.getSize().height == 0)
		{
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			dialog.setLocation((screenSize.width-frameSize.width)/2 , (screenSize.height-frameSize.height)/2);
		}
		else
		{
			Point frameLoc = frame.getLocation();
			Dimension fSize = frame.getSize();
			dialog.setLocation(frameLoc.x+fSize.width/2 - frameSize.width/2,
					   frameLoc.y+fSize.height/2 - frameSize.height/2);
		}
	} 


	private void init()
	{
		Container c = dialog.getContentPane();
		c.setLayout(new BorderLayout());
		label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(200,25));
		c.add(label,BorderLayout.NORTH);

		pgsBar=new JProgressBar();
		pgsBar.setIndeterminate(true);
		c.add(pgsBar,BorderLayout.SOUTH);
	}

	public void go()
	{
		// pack() runs before setLocation so getSize() returns the real size used for centring.
		dialog.pack();
		setLocation(frame);
		dialog.setResizable(false);
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);	
		dialog.setVisible(true);
		closed = true ;
	}
	/**
	 * Hides the dialog until go() has come back from it, since a hide from another thread that
	 * comes before the modal wait begins does not end that wait. Returns true only once go() has
	 * come back; the dialog is then disposed and null, so this instance cannot be shown again.
	 */
	public boolean  end()
	{
		if( dialog != null && !closed )
		{
			dialog.setVisible(false);
			return false;
		}
		if( dialog != null )
		{
			dialog.dispose();
			dialog = null ;
			return true ;
		}
		return false;
	}
}
