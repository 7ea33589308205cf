/*
 * Application shell that sets the locale, loads bundled resources and saved properties, applies
 * proxy and browser settings, and shows about, licence, acknowledgments and help dialogs built
 * from files under /etc/docs and /etc/images. Each dialog is built on its first request, cached in
 * a field, and shown again on later calls. The frame given to setFrame, or a blank one made on
 * demand, anchors the placement of the document dialogs. quit records that frame's geometry in
 * PropertiesManager before exiting. macOSXRegistration loads the class named through
 * registrationMacOSX, so that call must come first.
 */
package keg.hier.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class KegTool {
	/**
	 * Static, so the three-argument constructor overwrites these for every instance; the about
	 * panel reads them.
	 */
	static String PROGRAM_NAME = "KegTool";
	static String VERSION_STRING = "build20050101";
	/**
	 * Image file name under /etc/images for the about and help headers; it stays null with the
	 * no-argument constructor.
	 */
	private String ICONFILE;
	
	public static void main(String[] args) {
		KegTool tool = new KegTool();
		tool.init();
	}
	
	// true when running on Mac OS X.
	public static boolean MAC_OS_X = (System.getProperty("mrj.version") != null);

	private JFrame frame;          // parent frame

	protected PreferencesDialog preferencesBox;

	/**
	 * Whether quit writes the properties to disk. init clears it when PropertiesManager has no
	 * file name.
	 */
	protected boolean storemode = true;

	private JDialog helpBox;       // help message dialog
	private JDialog acknowledgmentsBox;        // acknowledgments message dialog
	private JDialog licenceBox;       // licence message dialog
	private JDialog aboutBox;        // about message dialog

	private String adapterPackage;

	public KegTool(){
	}

	public KegTool(String _programName, String _version, String _Icon){
		this();
		PROGRAM_NAME = _programName;
		VERSION_STRING = _version;
		this.ICONFILE = _Icon;
	}

	public KegTool(String _programName, String _version, String _Icon, boolean _storemode){
		this(_programName, _version, _Icon);
		this.storemode = _storemode;
	}

	public void registrationMacOSX(String _adapterPackage){
		this.adapterPackage = _adapterPackage;
	}
	
	public void openFile(String filename) {
	}
	public void preferences() {
	}

	/**
	 * Properties must be loaded before PROXYSERVER and BROWSERPROGRAM are read. An empty value
	 * leaves that setting untouched.
	 */
	public void init() {
		Locale.setDefault(Locale.ENGLISH);
		
		ResourceUtil.loadResources(this, "/etc/docs/Resources.txt");

		try{
			PropertiesManager.loadProperties();
		}catch(PropertyManagerException e){
			if(storemode){
				System.err.println("undefined this application's properiesfile name.");
				System.err.println("can't store configuare data.");
			}
			storemode = false;
		}

		if(!PropertiesManager.getProperties("PROXYSERVER").equals("")){
			ProxyManager.setProxy(PropertiesManager.getProperties("PROXYSERVER"));
		}

		if(!PropertiesManager.getProperties("BROWSERPROGRAM").equals("")){
			BrowserOpener.setBrowserProgram(PropertiesManager.getProperties("BROWSERPROGRAM"));
		}

	}	

	public void macOSXRegistration(final Class _adapterClass){
		if (MAC_OS_X) {
			// Load the adapter class by name, register this tool with it and enable the preferences menu
			try{
				Class osxAdapter = Class.forName(this.adapterPackage);

				// The same array is reused for the second lookup, so replacing its element
				// switches the parameter type from KegTool to boolean.
				Class[] defArgs = {KegTool.class};
				Method registerMethod = osxAdapter.getDeclaredMethod("registerMacOSXApplication", defArgs);
				if (registerMethod != null) {
					registerMethod.invoke(osxAdapter, this);
				}
				defArgs[0] = boolean.class;
				Method prefsEnableMethod = osxAdapter.getDeclaredMethod("enablePrefs", defArgs);
				if (prefsEnableMethod != null) {
					prefsEnableMethod.invoke(osxAdapter, Boolean.TRUE);
				}
			}catch (NoClassDefFoundError e) {
				System.err.println("This version of Mac OS X does not support the Apple EAWT. Application Menu handling has been disabled (" + e + ")");
			}catch (ClassNotFoundException e) {
				System.err.println("This version of Mac OS X does not support the Apple EAWT. Application Menu handling has been disabled (" + e + ")");
			}catch (Exception e) {
				System.err.println("Exception while loading the OSXAdapter:");
				e.printStackTrace();
			}
		}
	}

	public void setFrame(JFrame parent) {
		frame = parent;
	}

	/**
	 * Creates an empty frame on first use, so placement and toolkit calls always have a frame.
	 */
	public JFrame getFrame() {
		if (frame == null)
			frame = new JFrame();
		return frame;
	}

	public void about() {
		if (aboutBox == null) {
			aboutBox = new JDialog((Frame)null, "About " + PROGRAM_NAME, false);
			aboutBox.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			JPanel pane = new JPanel();
			pane.setLayout(new BorderLayout());
			Image image = ResourceUtil.getImage(this, "/etc/images/" + ICONFILE);
			JLabel label = new JLabel(new ImageIcon(image));
			// Adds 10 pixels of padding on each side of the icon.
			Border border = new MatteBorder(10,10,10,10,(Color)null);
			label.setBorder(border);
			pane.add(label, BorderLayout.NORTH);
			pane.add(getAboutPanel(), BorderLayout.CENTER);
			aboutBox.getContentPane().add(pane, BorderLayout.NORTH);
			Component text = getText("Copyright.txt");
			aboutBox.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
			aboutBox.pack();

			// Centres on the screen, not on the frame. Example: a 400x300 box on a 1920x1080
			// screen goes to (760, 390).
			Dimension screenSize = getFrame().getToolkit().getScreenSize();
			Dimension aboutBoxSize = aboutBox.getSize();
			aboutBox.setLocation(screenSize.width / 2 - aboutBoxSize.width / 2,
					screenSize.height / 2 - aboutBoxSize.height / 2);
			aboutBox.setResizable(false);
		}
		// show() is the deprecated equivalent of setVisible(true).
		aboutBox.show();
	}

	/**
	 * One-column grid holding a single centred line of name and version, with a preferred size of
	 * 320x80.
	 */
	private JPanel getAboutPanel() {
		JPanel pane = new JPanel();
		pane.setLayout(new GridLayout(0,1));
		pane.add(new JLabel(PROGRAM_NAME + " version " + VERSION_STRING, SwingConstants.CENTER));
		pane.setPreferredSize(new Dimension(320,80));
		return pane;
	}

	public void licence(){
		if(this.licenceBox == null){
			licenceBox = showDocument("License","txt");
		}
		this.licenceBox.show();
	}

	public void acknowledgments(){
		if(this.acknowledgmentsBox == null){
			acknowledgmentsBox = showDocument("Acknowledgments","txt");
		}
		this.acknowledgmentsBox.show();
	}
	
	public void help(){
		if(this.helpBox == null){
			helpBox = showDocument("Help","png");
		}
		this.helpBox.show();
	}

	/**
	 * Header with the icon and the version line, and below it the document image in a scroll pane.
	 */
	private Component getImage(String documentName) {
		JPanel pane = new JPanel(new BorderLayout());
		JPanel aboutPanel = new JPanel();
		Image image = ResourceUtil.getImage(this, "/etc/images/" + ICONFILE);
		JLabel label = new JLabel(new ImageIcon(image));
		aboutPanel.add(label, BorderLayout.WEST);
		aboutPanel.add(getAboutPanel(), BorderLayout.CENTER);
		pane.add(aboutPanel, BorderLayout.NORTH);
		Image document = ResourceUtil.getImage(this,"/etc/docs/" + documentName);
		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(new JLabel(new ImageIcon(document)));
		pane.add(scroll);

		return pane;
	}

	/**
	 * A suffix ending in "txt" becomes a read-only text area, and any other suffix is loaded as an
	 * image. The dialog is packed, grown by 20 pixels each way, capped relative to the parent
	 * frame and centred over it.
	 */
	public JDialog showDocument(String documentName, String suffix) {
		JDialog jd = new JDialog((Frame)null, documentName, false);
		jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Component text = null;
		if(suffix.endsWith("txt")){
			text = getText(documentName + "." + suffix);
		} else {
			text = getImage(documentName + "." + suffix);
		}
		// getText returns null when the file can't be read, and the dialog is then left empty.
		if(text != null){
			jd.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		}
		jd.pack();

		Point parentLocation = this.getFrame().getLocation();
		Dimension parentDimension = this.getFrame().getSize();
		Dimension jdDimension = jd.getSize();

		jdDimension.width+=20;
		jdDimension.height+=20;

		// Example: with a 600x400 parent, width is capped at 900 and height at 568 (440 + 128).
		if(parentDimension.width * 1.5 < jdDimension.width){
			jdDimension.width = (int)Math.round(parentDimension.width * 1.5);
		}
		if(parentDimension.height * 1.1 + 128.0 < jdDimension.height){
			jdDimension.height = (int)Math.round(parentDimension.height * 1.1) + 128;
		}

		jd.setSize(jdDimension);

		int disX = parentLocation.x + (parentDimension.width / 2) - (jdDimension.width / 2);
		int disY = parentLocation.y + (parentDimension.height / 2) - (jdDimension.height / 2);
		// Negative coordinates are clamped to 0, so a dialog larger than its parent keeps its
		// top-left corner on screen.
		if(disX < 0) disX = 0;
		if(disY < 0) disY = 0;
		jd.setLocation(disX, disY);

		jd.setResizable(true);

		return jd;
	}

	/**
	 * Reads one byte at a time and casts each to char, so only single-byte characters come through
	 * intact. A read failure prints a trace and returns null.
	 */
	private Component getText(String documentName) {
		try {
			JTextArea text = new JTextArea();
			StringBuffer textText = new StringBuffer(1024);
			InputStream input = ResourceUtil.getResourceInputStream(this,"/etc/docs/" + documentName);
			int ch = input.read();
			while (ch >= 0) {
				textText.append((char)ch);
				ch = input.read();
			}
			input.close();
			text.setText(textText.toString());
			text.setEditable(false);
			text.setCaretPosition(0);
			return text;
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * The geometry is recorded even when storemode is false, because every setProperties call
	 * already writes the file. Only the final extra store depends on storemode.
	 */
	public void quit() {
		Point location = this.getFrame().getLocation();
		Dimension size = this.getFrame().getSize();

		PropertiesManager.setProperties("Window_X",String.valueOf(location.x));
		PropertiesManager.setProperties("Window_Y",String.valueOf(location.y));
		PropertiesManager.setProperties("Window_W",String.valueOf(size.width));
		PropertiesManager.setProperties("Window_H",String.valueOf(size.height));

		if(storemode) PropertiesManager.storeProperties();
		System.exit(0);
	}

	public PreferencesDialog getPreferencesBox(){
		return preferencesBox;
	}
}
