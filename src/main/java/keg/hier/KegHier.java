/*
 * Runs the KegHier hierarchy viewer and editor: the String[] constructor loads resources and
 * preferences, builds one AWT menu bar, opens the first MyFrame and can load a BRITE hierarchy
 * given by --find. Menu events come back to this object, which forwards each command to whatever
 * frame getFrame() currently returns, so the last frame passed to setFrame is the target of every
 * command. Each frame gets an item in the Window menu through windowTable, and closing the last
 * one quits. A Timer calls updateState every 500 ms to enable or disable menu items from the
 * current tree table. The File and (String, String) constructors instead build a KegHierFrame
 * without this menu bar or timer.
 */
package keg.hier;

import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import keg.hier.controller.KegHierFrame;
import keg.hier.controller.command.KEGFilter;
import keg.hier.list.HierFileReader;
import keg.hier.list.model.HierListNode;
import keg.hier.treetable.HierTreeTable;
import keg.hier.treetable.JTreeTable;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.TreeTableModelAdapter;
import keg.hier.util.AnchorMaker;
import keg.hier.util.BrowserOpener;
import keg.hier.util.KegTool;
import keg.hier.util.PreferencesDialog;
import keg.hier.util.PropertiesManager;
import keg.hier.util.PropertyManagerException;
import keg.hier.util.ProxyManager;
import keg.hier.util.ResourceUtil;

/**
 * One object serves as the ActionListener for every plain menu item, the ItemListener for the two
 * checkbox items, and the ISetParamListner for the path-table preference panels.
 */
public class KegHier extends KegTool implements ActionListener, ISetParamListner, ItemListener {
	
	public static final String PROGRAM_NAME = "KegHier";
	
	final static String BUILD_STRING = " build20111219";
	/**
	 * Passed to the KegTool constructor together with the program name and icon file by every
	 * constructor.
	 */
	static String VERSION_STRING = "1.1.0";

	/**
	 * Set only by the String[] constructor; the static load, getCurrentFrame and pushUndoUnit
	 * reach the running application through it.
	 */
	static private KegHier kegHier;
	
	/**
	 * Base of the URL built for the --find option, followed by "kegg/brite/" and the file name.
	 */
	public static final String GENOMENETROOT	= "http://www.genome.jp/";
	final static public String GENOMENETROOT_KEY = "GenomeNet KEGG"; 
	final static public String IKEGROOT			= "http://localhost:5344/";
	final static public String __EN__ = "English";
	final static public String __JP__ = "Japanese";
	private KegHierFrame hierFrame;
	
	// 最前面に表示されるフレームの出現位置
	public static int FRAME_LOCATION		= 10;

	// 新しいフレームの移動距離の数
	public static int FRAME_LOCATION_DELTA	= 15;
	


	
	private String openURLAfterInit			= null; // 初期化後に開かれるURL
	private String openFileAfterInit		= null; // 初期化後に開かれるFILE名
	
	
	/**
	 * メニューアイテムAction
	 */
	protected ActionListener actionListner;

	/**
	 * メニューアイテムItem
	 */
	protected ItemListener itemListner;

	/**
	 * メニューバー.
	 */
	protected MenuBar mainMenuBar = new MenuBar();

	/**
	 * ファイルメニュー.
	 */
	protected Menu fileMenu;
	
	/**
	 * ファイルメニューNew.
	 */
	protected MenuItem newMI;
	
	/**
	 * ファイルメニューOpen.
	 */
	protected MenuItem openMI;		

	/**
	 * ファイルメニューSave.
	 */
	protected MenuItem saveMI;			
	
	/**
	 * ファイルメニューClose.
	 */
	protected MenuItem closeMI;		

	/**
	 * ファイルメニューJoin.
	 */
	protected MenuItem joinMI;
	
	/**
	 * ファイルメニューInfo.
	 */
	protected MenuItem infoMI;
	/**
	 * File menu item that opens the server import dialog; its shortcut uses Shift with O, so it
	 * does not clash with Open.
	 */
	protected MenuItem importMI;
	
	/**
	 * ファイルメニューExport.
	 */
	protected MenuItem exportMI;
	
	/**
	 * ファイルメニューQuit.
	 */
	protected MenuItem quitMI;
	
	/**
	 * 編集メニュー.
	 */
	protected Menu editMenu;
	
	/**
	 * 編集メニューundoMI.
	 */
	protected MenuItem undoMI;
	
	/**
	 * 編集メニューredoMI.
	 */
	protected MenuItem redoMI;

	
	/**
	 * 編集メニューcutMI.
	 */
	protected MenuItem cutMI;
	
	/**
	 * 編集メニューcopyMI.
	 */
	protected MenuItem copyMI;
	
	/**
	 * 編集メニューpasteMI.
	 */
	protected MenuItem pasteMI;	
	
	/** 編集メニュー、検索メニュー Menu */
	protected Menu findMenu;	
	/**
	 * Edit > Find... > Find, which asks the current MyFrame to search.
	 */
	protected MenuItem findMI;
	/** 編集メニュー、次を検索メニュー MenuItem*/
	protected MenuItem findNextMI;
	/** 編集メニュー、前を検索メニュー MenuItem*/
	protected MenuItem findPrevMI;
	/** One-Click Modeオプション CheckboxMenuItem*/
	protected CheckboxMenuItem toggleOneClickModeMI;
			
	/**
	 * 表示メニュー.
	 */
	protected Menu viewMenu;

	/**
	 * 表示メニューReload.
	 */
	protected MenuItem reloadMI;
	
	
	/**
	 * ツールメニュー.
	 */
	protected Menu toolMenu;

	/** Edit Modeオプション CheckboxMenuItem*/
	protected CheckboxMenuItem toggleEditModeMI;
			
	protected MenuItem start_iKegMI;
	
	/**
	 * ツールメニューstop_iKeg.
	 */
	protected MenuItem stop_iKegMI;
	
	/**
	 * ウィンドウメニュー.
	 */
	protected Menu windowMenu;

	/**
	 * Maps each Window menu item to its frame. actionPerformed uses it to show a frame,
	 * getMenuItemWithFrame searches it in reverse, and didClosedWindow removes entries and quits
	 * when it becomes empty.
	 */
	private Hashtable<MenuItem, JFrame> windowTable = new Hashtable<MenuItem, JFrame>();


	////////////////////////////////////////////////////////////////////////
	//
	// ヘルプメニュー.
	//
	////////////////////////////////////////////////////////////////////////

	/**
	 * ヘルプメニュー.
	 */
	protected Menu helpMenu;
	
	/**
	 * ヘルプメニューHelp.
	 */
	protected MenuItem helpMI;
	
	/** License */
	protected MenuItem licenseMI;
	/** Acknowledgments */
	protected MenuItem acknowledgmentsMI;

	/**
	 * ヘルプメニューPrefs.
	 */
	protected MenuItem prefsMI;
	
	/**
	 * ヘルプメニューAbout.
	 */
	protected MenuItem aboutMI;
	
	/**
	 * Created once by createMenuBar and run at a fixed rate; its tasks run on the Timer's own
	 * thread, not on the Swing event thread.
	 */
	private Timer _menuTimer;
	/**
	 * Edit menu items enabled by updateState only while the Edit checkbox is on and the current
	 * frame has a model.
	 */
	private MenuItem commentMI;
	private MenuItem addColumnMI;
	private MenuItem removeColumnMI;
	
	
	/**
	 * 
	 * Main
	 */
	public static void main( String[] args ) {
		// All start-up work happens in the constructor; the instance is not kept here because the
		// constructor stores it in kegHier.
		new KegHier( args );
	}
	
	public KegHier(String[] args) {
		super("KegHier", VERSION_STRING, "iKegH.png");
		
		// Assigned before any frame is built so that static helpers used during start-up already
		// find this instance.
		kegHier = this;
		
		// The Mac OS X adapter is named by class name, which KegTool presumably loads
		// reflectively.
		registrationMacOSX( "keg.hier.util.OSXAdapter" );
		init();
		
		// コマンドラインオプション
		// --find 指定されたBRITEファイルを初期化後に開く
		if ( args.length > 0 && args[0].equals("--find") ) {
			if (args.length > 1) {
				String fileName = complementExtention( args[1] );
				setOpenURLAfterInit( GENOMENETROOT + "kegg/brite/" + fileName );
			}
		}

		// リソースと環境設定の読み込み
		initApplication(); 
		
		// Both listener fields must be set before createMenuBar registers them; AWT silently
		// ignores a null listener, so the menus would do nothing.
		actionListner = this;
		itemListner = this;
		
		// メニューバーを作成
		createMenuBar();
		
		// フレームを作って表示
		getNewFrameAndShow();
		
		// リソースサーバーの設定
		BrowserOpener.setTargetBaseCode(PropertiesManager.getProperties( "ResourceServer" ));

		// --find: open the hierarchy in the first window
		if ( getOpenURLAfterInit() != null ) {
			try {
				load( (MyFrame)getFrame(), new URL(getOpenURLAfterInit()) );
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			clearOpenURLAfterInit();
		}
	}

	//　リソースと環境設定をロードする
	private void initApplication() {
		// Forces the JVM default locale to English for the whole process.
		Locale.setDefault(Locale.ENGLISH);
		ResourceUtil.loadResources( this, "/etc/docs/Resources.txt" );
		// If the properties file cannot be found, saving of preferences is turned off; the warning
		// appears only if saving had been on.
		try {
			PropertiesManager.loadProperties();
		} catch (PropertyManagerException e) {
			if (storemode){
				System.err.println("undefined this application's properiesfile name.");
				System.err.println("can't store configuare data.");
			}
			storemode = false;
		}
		
		// 環境設定からprxyserverを設定する
		if ( ! PropertiesManager.getProperties("PROXYSERVER").equals("") ) {
			ProxyManager.setProxy( PropertiesManager.getProperties("PROXYSERVER") );
		}
		// 環境設定からbrowserを設定する
		if ( ! PropertiesManager.getProperties("BROWSERPROGRAM").equals("") ) {
			BrowserOpener.setBrowserProgram( PropertiesManager.getProperties("BROWSERPROGRAM") );
		}
	}
	
	/**
	 * サーバー上のパスを指定して読み込む
	 * @param frame MyFrame
	 * @param pathname サーバー上のパス
	 */
	public static void load(MyFrame frame, String pathname) {
		// The path is appended to a fixed base URL that HierFileReader.replaceBASECODE turns into
		// the URL given to the URL overload; a MalformedURLException only prints a stack trace and
		// nothing loads.
		try {
			load(frame, HierFileReader.replaceBASECODE( null,
							"http://__BIO_HIER_FILES_SERVER_KEGG__/" + pathname ));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Needs the String[] constructor to have run, since only it sets kegHier; the cast assumes the
	 * current frame is a MyFrame.
	 */
	public static MyFrame getCurrentFrame() {
		return (MyFrame) kegHier.getFrame();
	}

	/**
	 * Records an undo unit on the current main window. The list window (KegHierUtil) keeps none.
	 */
	public static void pushUndoUnit(Hashtable table) {
		// A null kegHier, a null frame or a frame of another type all skip the call, because
		// instanceof is false for null.
		if (kegHier != null && kegHier.getFrame() instanceof MyFrame) {
			getCurrentFrame().pushUndoUnit(table);
		}
	}
	
	/**
	 * Creates an "Untitled" MyFrame, registers it in the Window menu, places it in a diagonal
	 * cascade, shows it and makes it the frame every menu command targets.
	 */
	JFrame getNewFrameAndShow() {
		String title = "Untitled";
		
		MyFrame frame = new MyFrame(this);
		frame.setTitle(title);
		// update "One-Click Mode" info
		frame.setExpandAllMode(isOneClickMode());
	        
        // ウィンドウメニューから選べばこのフレームを表示
        MenuItem mi = new MenuItem(frame.getTitle());
        windowMenu.add(mi);   
        mi.addActionListener(this);           	
        windowTable.put(mi, frame);
        
        // 新しいフレームを起動したとき
        if (FRAME_LOCATION > FRAME_LOCATION_DELTA*10) {
        	FRAME_LOCATION = FRAME_LOCATION_DELTA;
        }
        // フレームの位置を設定
        frame.setLocation(
        		FRAME_LOCATION,
                FRAME_LOCATION + ( (KegTool.MAC_OS_X) ? 20 : 0 )
        );
        
        // 次の始点
        FRAME_LOCATION += FRAME_LOCATION_DELTA;
        
        frame.setVisible(true);
        
        // From here on getFrame() returns this frame, so Open, Save, Find and the others act on
        // it.
        setFrame(frame);
        
        
		return frame;
	}
	/**
	 * Reads a hierarchy from the URL into the given frame. When reading fails, the user is told
	 * and the frame is left as it was.
	 */
	public static void load(MyFrame frame, URL url) {
		// Reads a hierarchy in two stages: first fetch the text, then build a HierTreeTableModel,
		// show it in the frame and retitle both the frame and its Window menu item.
		HierListNode node = null;
		String content = null;
	
		try {
		 	node = new HierListNode(url.toExternalForm(), null); 
            // The node's URL is rebuilt from its own path, which the constructor derived from the
            // URL string.
            node.setURL(new URL(node.getPath()));
			
			// The progress label given to HierFileReader.getLines is the node's title, or its file
			// name when the title is null or empty.
			content = node.getData(
					HierFileReader.getLines(
							node.getURL(),
								(node.getTitle() == null
								   || node.getTitle().length() == 0)?
									node.getFilename(): node.getTitle(),
								frame
							)
					);
			
		} catch (Exception e) {
			// Any failure while reading, including a bad URL, ends here, so the frame's model and
			// title stay as they were.
			JOptionPane.showMessageDialog(frame, "Can not access the file (" + url + ").");
			return;
		}
		
		// Only OutOfMemoryError is caught here; other exceptions from building or showing the
		// model reach the caller.
		try{
			HierTreeTableModel model =
				HierTreeTableModel.createTreeTableModel((node.getTitle() == null) ? node.getFilename() : node.getTitle(), content);

			// The node takes the name the model parsed from the content, which also becomes the
			// frame title.
			node.setTitle(  model.getName() );
			node.setUserData( String.valueOf(node.hashCode()) );

			// 読み込んだデータを削除
			node.clearData();
            

			// ツリースタイルで表示
			frame.setTreeTableModel(model, false);
			// タイトル変更
			String title = node.getTitle();
			// If the model gave no name, the full URL text is used as the title.
			frame.setTitle( (title == null) ? url.toExternalForm() : title);
            
			// メニューアイテムの名前を変更する
			MenuItem mi = frame.kegHier.getMenuItemWithFrame(frame);
			
             // A frame that is not in windowTable has no menu item, and the relabel is skipped.
             if(mi != null){
				mi.setLabel(frame.getTitle());
             }
			frame.setVisible(true);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}
	
	// br08901 のように末尾が数字5桁のファイル名に拡張子を補う.
	private String complementExtention(String item) {
		// Needs more than five characters. "br08901" becomes "br08901.keg", "12345" is too short
		// and is kept, and "br08901.keg" is kept because it ends in a letter.
		int length = item.length();
		if (length > 5
			&& Character.isDigit(item.charAt(length-1)) 
			&& Character.isDigit(item.charAt(length-2))
			&& Character.isDigit(item.charAt(length-3))
			&& Character.isDigit(item.charAt(length-4))
			&& Character.isDigit(item.charAt(length-5))) {
				item += ".keg";
		}
		
		return item;
	}
	
	
	
    //////////////////////////////////////////////////////////////////////////////
    //
    //  KegHier is application
    //
    //////////////////////////////////////////////////////////////////////////////
	/**
	 * KegHier builds the GUI and sets the various values
	 */
	public KegHier (File aFile){
		// Builds a KegHierFrame for one file instead of a MyFrame, with no menu bar, timer or
		// --find handling, and kegHier is not set.
		super("KegHier", VERSION_STRING, "iKegH.png", false);

        // For MAC OS X 
        registrationMacOSX("keg.hier.util.OSXAdapter");
        
		init();	

		hierFrame = new KegHierFrame(this, aFile);
		setFrame( hierFrame );
		// Called right after the frame becomes current, before the resource server and One-Click
		// mode are set.
		hierFrame.checkState();
		
		// リソースサーバーの設定
		BrowserOpener.setTargetBaseCode(PropertiesManager.getProperties( "ResourceServer" ));

		// update "One-Click Mode" info
		hierFrame.setExpandAllMode( PropertiesManager.getProperties(KEY_EXPANDALL).equals("true") );
	}
    
	/**
	 * Like the single-file constructor, but it sets neither the resource server nor One-Click
	 * mode.
	 */
	public KegHier (String aFile1, String aFile2){
		super("KegHier", VERSION_STRING, "iKegH.png", false);

        // For MAC OS X 
        registrationMacOSX("keg.hier.util.OSXAdapter");
        
		init();	

		hierFrame = new KegHierFrame(this, aFile1, aFile2);
		setFrame( hierFrame );
		hierFrame.checkState();
	}

	
	/**
	 * Sets the tool name, initializes the tool and loads the path tables.
	 */
	public void init(){
		// Every constructor calls this, so the path tables are fetched again and reloaded at each
		// start.
		PropertiesManager.setToolName(  "KegHier" ) ;
		super.init();
		initPathTable();

	}
	
	////////////////////////////////////////////////////////////////////////
	//
	// リソースサーバーからpath-tableを得て設定ディレクトリに保存する
	//
	////////////////////////////////////////////////////////////////////////
	
	private String getResourceServer() {
		return PropertiesManager.getProperties("ResourceServer");
	}
	
	/**
	 * Downloads ResourceServer + "/kegg/files/" + tableName and writes it as UTF-8 to tableName +
	 * ".default" in the config directory; for example "path-table" is saved as path-table.default.
	 */
	private boolean getDefaultTable( String tableName ) {
		boolean result = false;
		
		try {
			// resourceserver からpath-tableを得て保存
			String table = HierFileReader.getLines(new URL(getResourceServer() + "/kegg/files/" + tableName), "Path-Table", this.getFrame());
			// When getLines returns null nothing is written, but the method still returns true.
			if (table != null) {
				// UTF-8, as the path-table panels read it
				try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(PropertiesManager.getConfigDirPath() + "/" + tableName +".default"), "UTF-8")) {
					out.write(table.toString());
				}
			}
			
			result = true;
		}catch (IOException e) {
			JOptionPane.showMessageDialog(
					this.getFrame(),
					"can't connecte to genome net server.\n" +
						"continues without using the " + tableName + ".",
					"Information",
					JOptionPane.INFORMATION_MESSAGE
					);
			result = false;
		}
		return result;
	}
		
	/**
	 * Loads the default and user path tables.
	 */
	public void initPathTable() {
		// Order matters: clear, then load the downloaded general table, the downloaded dot-hier
		// table, the user's own path-table file, and finally the user's path-table.hier file.
		AnchorMaker.clearPathtable();
		// general path table
		getDefaultTable("path-table");
		AnchorMaker.setPathtableByFile(
				PropertiesManager.getConfigDirPath()
						+ "/" + "path-table" + ".default" );
		
		// dot hier path table
		getDefaultTable( "path-table.hier")	;
		AnchorMaker.setPathtableDotHierByFile(
				PropertiesManager.getConfigDirPath()
						+ "/" + "path-table.hier" + ".default" );
		
		// The user's path-table is read on top of the default entries without clearing them first.
		AnchorMaker.setPathtableByFile(
				PropertiesManager.getConfigDirPath()
				+ "/" + "path-table");
		
		AnchorMaker.clearPathtableDotHier();	
		AnchorMaker.setPathtableDotHierByFile(
				PropertiesManager.getConfigDirPath()
					+ "/" + "path-table.hier" );
		
	}
	
	//
	// ファイルを開く。フレームがまだなければ初期化後に開くよう記録する
	//
    public void openFile(String file) {
		// hierFrame exists only in the File and (String, String) constructors; otherwise the name
		// is stored to be opened after initialisation.
		if ( hierFrame != null )
			hierFrame.openFile( file );
		else
			setOpenFileAfterInit( file );
    }
    
	public void setOpenURLAfterInit(String openURLAfterInit) {
		this.openURLAfterInit = openURLAfterInit;
	}

	public String getOpenURLAfterInit() {
		return openURLAfterInit;
	}
	
	public void clearOpenURLAfterInit() {
		openURLAfterInit = null;
	}
	
	public void setOpenFileAfterInit(String openFileAfterInit) {
		this.openFileAfterInit = openFileAfterInit;
	}

	public String getOpenFileAfterInit() {
		return openFileAfterInit;
	}
	
	public void clearOpenFileAfterInit() {
		openFileAfterInit = null;
	}
	
	////////////////////////////////////////////////////////////////////////
	//
	// ランタイムオプション
	//
	////////////////////////////////////////////////////////////////////////
	public void preferences() {
		// The dialog is built once, on the first call that has a frame, and reused on later calls.
		PreferencesPanel_Pathtable ph;
		
		if ( getFrame() != null && preferencesBox == null ) {
			preferencesBox = new PreferencesDialog( getFrame() ); 
			preferencesBox.addPanel(new PreferencesPanel_Network(getFrame()));
			
			// path-table
			ph = new PreferencesPanel_Pathtable( getFrame() );
			// Both path-table panels report changes back through setParamAction.
			ph.addSetParamListner(this);
			preferencesBox.addPanel(ph);
			
			// path-table.hier
			PreferencesPanel_PathtableDotHier ph2 = new PreferencesPanel_PathtableDotHier(getFrame());
			ph2.addSetParamListner(this);
			preferencesBox.addPanel(ph2);
		}
		// If there was no frame when the dialog was first needed, nothing opens.
		if ( preferencesBox != null )
			preferencesBox.open();
	}
	
    //////////////////////////////////////////////////////////////////////////////
    //
    //  quit
    //
    //////////////////////////////////////////////////////////////////////////////
	public void quit() {
		
	
		// 環境ファイルへの書き込み
		PropertiesManager.storeProperties();
		
		// exit
		System.exit( 0 );
	}
	

	/**
	 * 
	 * メニューバーの作成
	 */
	private MenuBar createMenuBar() {
		
		////////////////////////////////////////////////////////////////////////
		//
		// Fileメニュー
		//
		////////////////////////////////////////////////////////////////////////
		mainMenuBar.add( fileMenu = new Menu("File") );
		
		// New
		fileMenu.add( newMI = new MenuItem("New", new MenuShortcut(KeyEvent.VK_N)) );
		newMI.addActionListener(actionListner);
		
		// Open
		fileMenu.add( openMI = new MenuItem("Open", new MenuShortcut(KeyEvent.VK_O)) );
		openMI.addActionListener( actionListner );
		
		// save 
		fileMenu.add( saveMI = new MenuItem("Save", new MenuShortcut(KeyEvent.VK_S)) );
		saveMI.addActionListener( actionListner );
		
		// Close
		fileMenu.add( closeMI = new MenuItem("Close", new MenuShortcut(KeyEvent.VK_W)) );
		closeMI.addActionListener(actionListner);


		fileMenu.addSeparator();
		
		fileMenu.add( importMI = new MenuItem("Import From Server", new MenuShortcut(KeyEvent.VK_O, true)));
		importMI.addActionListener(actionListner);
		
		////////////////////////////////////////////////////////////////////////
		//
		// クイットメニュー
		//
		////////////////////////////////////////////////////////////////////////
		if (!KegTool.MAC_OS_X ) {
			fileMenu.addSeparator();
		        // Quit is added only when not on Mac OS X, so quitMI stays null there and can
		        // never match in actionPerformed.
		        quitMI = new MenuItem("Quit", new MenuShortcut(KeyEvent.VK_Q) );			
			fileMenu.add(quitMI);
			quitMI.addActionListener(actionListner);
		}

		////////////////////////////////////////////////////////////////////////
		//
		// 編集メニュー
		//
		////////////////////////////////////////////////////////////////////////
		mainMenuBar.add( editMenu = new Menu("Edit") );
		editMenu.add( undoMI = new MenuItem("Undo", new MenuShortcut(KeyEvent.VK_Z)) );
		undoMI.addActionListener(actionListner);

		// A MenuShortcut whose second argument is true also needs Shift, so Redo is Shift+Z and
		// Find Previous is Shift+G.
		editMenu.add( redoMI = new MenuItem("Redo", new MenuShortcut(KeyEvent.VK_Z, true)) );
		redoMI.addActionListener(actionListner);
		
		editMenu.addSeparator();
		// Edit mode
		editMenu.add( toggleEditModeMI = new CheckboxMenuItem("Toggle edit mode"));
		toggleEditModeMI.addItemListener( itemListner );
		
		editMenu.addSeparator();

		editMenu.add( cutMI = new MenuItem("Cut", new MenuShortcut(KeyEvent.VK_X)) );
		cutMI.addActionListener(actionListner);

		editMenu.add( copyMI = new MenuItem("Copy", new MenuShortcut(KeyEvent.VK_C)) );
		copyMI.addActionListener(actionListner);

		editMenu.add( pasteMI = new MenuItem("Paste", new MenuShortcut(KeyEvent.VK_V)) );
		pasteMI.addActionListener(actionListner);
		

		editMenu.addSeparator();
		editMenu.add( addColumnMI = new MenuItem("Add Column"));
		addColumnMI.addActionListener(actionListner);
		editMenu.add( removeColumnMI = new MenuItem("Remove Column"));
		removeColumnMI.addActionListener(actionListner);
		editMenu.add( commentMI = new MenuItem("Edit Comments"));
		commentMI.addActionListener(actionListner);
		
		editMenu.addSeparator();	
		editMenu.add( findMenu = new Menu("Find...") ); 
		////////////////////////////////////////////////////////////////////////
		//
		// 編集メニュー -> 検索メニュー
		//
		////////////////////////////////////////////////////////////////////////
		findMenu.add( findMI = new MenuItem("Find",	new MenuShortcut(KeyEvent.VK_F)) );
		findMI.addActionListener(actionListner);
		
		// 編集メニュー -> 検索メニュー -> find mode	
		findMenu.add(
				findNextMI = new MenuItem("Find Next", new MenuShortcut(KeyEvent.VK_G)) );
		findNextMI.addActionListener(actionListner);

		// 編集メニュー -> 検索メニュー -> find mode
		findMenu.add(
				findPrevMI = new MenuItem("Find Previous", new MenuShortcut(KeyEvent.VK_G, true)) );
		findPrevMI.addActionListener(actionListner);

		editMenu.addSeparator();
		editMenu.add( toggleOneClickModeMI = new CheckboxMenuItem("One-Click Mode"));
		toggleOneClickModeMI.addItemListener( itemListner );
		// The checkbox starts from the stored EXPANDALL property and is resynced by updateState.
		toggleOneClickModeMI.setState( isOneClickMode() );

		////////////////////////////////////////////////////////////////////////
		//
		// Windowメニュー
		//
		////////////////////////////////////////////////////////////////////////
		mainMenuBar.add( windowMenu = new Menu("Window") );

		
		////////////////////////////////////////////////////////////////////////
		//
		// ヘルプメニュー
		//
		////////////////////////////////////////////////////////////////////////
		mainMenuBar.add( helpMenu = new Menu("Help") );
		
		///////////////////
		// show document
		///////////////////
        helpMenu.add( helpMI = new MenuItem("Show Document") );	
        helpMI.addActionListener(actionListner);

		helpMenu.addSeparator();
		///////////////////
		// Preferences
		///////////////////
        helpMenu.add( prefsMI = new MenuItem("Preferences") );	
        prefsMI.addActionListener(actionListner);
        
		helpMenu.addSeparator();
		///////////////////
		// License
		///////////////////
        helpMenu.add( licenseMI = new MenuItem("License") );	
        licenseMI.addActionListener(actionListner);
        
		///////////////////
		// Acknowledgments
		///////////////////
		helpMenu.add( acknowledgmentsMI = new MenuItem("Acknowledgments") );	
        acknowledgmentsMI.addActionListener( actionListner );
		
		helpMenu.addSeparator();
		
		///////////////////
		// About
		///////////////////
        helpMenu.add( aboutMI = new MenuItem("About KegHier") );	
        aboutMI.addActionListener(actionListner);

        //
        // menu update timer
        //
        if ( _menuTimer == null ) {
        	_menuTimer = new Timer();
        	_menuTimer.scheduleAtFixedRate(
        			new TimerTask() {
        				public void run() { updateState(); }
        			},
        			0,
        			500
        	);
        }
		return mainMenuBar;
	}
	
    /**
	* the menu handler which knows what to do with menu selections, except exit
	*/
	public void itemStateChanged(ItemEvent e) {
		Object o = e.getSource();
	
		
		// Each toggle flips the value kept by the frame or property rather than reading the
		// event's new state.
		if (o.equals(toggleOneClickModeMI)){
			toggleOneClickMode();
		} else if (o.equals(toggleEditModeMI)) {
			toggleEditMode();
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		JFrame frame;
	
		//////////////////////////////////////////////////
		//
		// 編集系
		//
		//////////////////////////////////////////////////
		if (o.equals(newMI)) {
			// Items of the first chain are matched here; every source then goes through the second
			// chain.
			getNewFrameAndShow();
		} else if (o.equals(openMI)) {
			open();
		} else if (o.equals(importMI)) {
			ImportDialog.importFromServer(getFrame());
		} else if (o.equals(saveMI)) {
			save();
		} else if (o.equals(closeMI)) {
			close();
		} else if (o.equals(undoMI)) {
			undo();
		} else if (o.equals(redoMI)) {
			redo();
		} else if (o.equals(cutMI)) {
			cut();
		} else if (o.equals(copyMI)) {
			copy();
		} else if (o.equals(pasteMI)) {
			paste();
		} else if (o.equals(toggleEditModeMI)) {
			toggleEditMode();
		} else if (o.equals(findMI)) {
			find();
		} else if (o.equals(findNextMI)) {
			findNext();
		} else if (o.equals(findPrevMI)) {
			findPrev();
		}
		
		// Any source that matches neither chain, including the items handled above, falls through
		// to the windowTable lookup, which finds only Window menu items.
		if (o.equals(helpMI)) {
			help();
		} else if (o.equals(licenseMI)) {
			licence();
		} else if (o.equals(acknowledgmentsMI)) {
			acknowledgments();
		} else if (o.equals(aboutMI)) {
			about();
		} else if (o.equals(quitMI)) {
			quit();
		} else if (o.equals(prefsMI)) {
			preferences();
		} else if (o.equals(commentMI)){
			editComment();
		} else if (o.equals(addColumnMI)) {
			addColumn();
		} else if (o.equals(removeColumnMI)){
			removeColumn();
		} else {
			frame = windowTable.get(o);
			// Shows the frame for a Window menu item; the current frame is not changed here.
			if (frame != null) frame.setVisible(true);
		}
	}
	
	private void removeColumn() {
		// Acts on the current MyFrame's tree table, so the current frame must be a MyFrame.
		getCurrentFrame().htt.treeTable.removeColumn();
	}
	private void addColumn() {
		getCurrentFrame().htt.treeTable.addColumn();
	}
	private void editComment() {
		Dimension size;
		JTextArea textAreaForHeader;
		JTextArea textAreaForFooter;
		int result;
		TreeTableModelAdapter model;
		JTreeTable treeTable;
		
		// Returns without a dialog when there is no current frame or it holds no model.
		if(getCurrentFrame() == null || getCurrentFrame().getTreeTableModel() == null) return;
		size = getCurrentFrame().getSize();
		// getSize returns a copy, so halving it does not resize the frame; an 800x600 frame gives
		// each text area a preferred size of 800x300.
		size.height /= 2;
		
		// ヘッダ
		textAreaForHeader = new JTextArea();
		textAreaForHeader.setEditable(true);
		textAreaForHeader.setText(getCurrentFrame().getTreeTableModel().getStringOfHeader());
		textAreaForHeader.setPreferredSize(size);
		
		// フッタ
		textAreaForFooter = new JTextArea();
		textAreaForFooter.setEditable(true);
		textAreaForFooter.setText(getCurrentFrame().getTreeTableModel().getStringOfFooter());
		textAreaForFooter.setPreferredSize(size);
		
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	    split.add(textAreaForHeader);
	    split.add(textAreaForFooter);
	    
	    result = JOptionPane.showConfirmDialog(
	    		getCurrentFrame(),
	    		split,
	    		"Comments",
	    		JOptionPane.OK_CANCEL_OPTION);
	    
	    // Only OK writes the header and footer back; Cancel leaves the model unchanged.
	    if (result == JOptionPane.OK_OPTION) {
			getCurrentFrame().getTreeTableModel().setHeaderWithString(textAreaForHeader.getText());
	    	getCurrentFrame().getTreeTableModel().setFooterWithString(textAreaForFooter.getText());
	    }
	    
		// 列見出しを更新
		treeTable =	getCurrentFrame().htt.treeTable;
		model =	getCurrentFrame().getTreeTableModel().getTreeTableModelAdapter();
		for(int i = 0; i < model.getColumnCount(); i++) {
			treeTable.getColumnModel().getColumn(i).setHeaderValue(model.getColumnName(i));
		}
		treeTable.getTableHeader().repaint();
	}
	private void findPrev() {
		((MyFrame)getFrame()).findPrev();
	}

	private void findNext() {
		((MyFrame)getFrame()).findNext();
	}

	private void find() {
		((MyFrame)getFrame()).find();
	}

	private void undo() {
		HierTreeTable t;
		
		((MyFrame)getFrame()).undo();
		// The tree table is found as the first child of the content pane's first component, which
		// must be a JPanel; the same lookup appears in redo, updateState, save, cut, copy and
		// paste.
		t = (HierTreeTable) ((JPanel)getFrame().getContentPane().getComponent(0)).getComponent(0);
		t.updateUI();
	}

	private void redo() {
		HierTreeTable t;
		
		((MyFrame)getFrame()).redo();
		t = (HierTreeTable) ((JPanel)getFrame().getContentPane().getComponent(0)).getComponent(0);
		t.repaint();
		t.updateUI();
	}
	
	/**
	 * Runs every 500 ms on the timer thread. Any exception, such as a missing frame or a different
	 * layout, is swallowed, and menu items then keep their previous state.
	 */
	private void updateState() {
		JFrame frame = getFrame();
		
		HierTreeTable t = null;
		boolean editMode = false;
		try {
			t =
				(HierTreeTable)((JPanel)frame.getContentPane().getComponent(0)).getComponent(0);

			// Cut, copy and paste need the table both in edit mode and with a selection.
			editMode = t.isSelected() && t.isEditMode();
			
	        if (cutMI != null && copyMI != null && pasteMI != null) {
	            cutMI.setEnabled(editMode);
	            copyMI.setEnabled(editMode);
	            // Paste also needs a node already held on the table's clipboard.
	            if (t.hasClipboardNode() && editMode) {
	                pasteMI.setEnabled(true);
	            }else{
	                pasteMI.setEnabled(false);
	            }
	        }

	        // Edit Comments and Add Column need the Edit checkbox on and a loaded model.
	        if ( toggleEditModeMI.getState() ) {
			if (getCurrentFrame().getTreeTableModel() != null) {
		        	commentMI.setEnabled(true);
		        	addColumnMI.setEnabled(true);
			} else {
		        	commentMI.setEnabled(false);
		        	addColumnMI.setEnabled(false);
				
			}
	        } else {
	        	commentMI.setEnabled(false);
	        	addColumnMI.setEnabled(false);
	        }
			
	        // Undo and Redo follow the frame's history only for a MyFrame whose table is in edit
	        // mode; otherwise both are off.
	        if (frame instanceof MyFrame && t.isEditMode()) {
	            MyFrame hFrame = (MyFrame) frame;
	            undoMI.setEnabled(hFrame.canUndo());
	            redoMI.setEnabled(hFrame.canRedo());
	        } else {
	            undoMI.setEnabled(false);
	            redoMI.setEnabled(false);
	        }
	        
	        toggleOneClickModeMI.setState( isOneClickMode() );
	        
	        // Find Next and Find Previous are enabled only while the last search found items.
	        boolean find = hasFindedItems();
	        findNextMI.setEnabled(find);
	        findPrevMI.setEnabled(find);
	        
		}
	    catch (Exception e) {}
	}
	
	private boolean hasFindedItems() {
		return ((MyFrame)getFrame()).hasFindedItem();
	}

	private void copy() {
		((HierTreeTable)((JPanel)getFrame().getContentPane().getComponent(0)).getComponent(0)).copy();
	}

	private void paste() {
		((HierTreeTable)((JPanel)getFrame().getContentPane().getComponent(0)).getComponent(0)).paste();
	}

	private void cut() {
		((HierTreeTable)((JPanel)getFrame().getContentPane().getComponent(0)).getComponent(0)).cut();
	}

	/**
	 * Flips the frame's own edit-mode flag, not the checkbox state.
	 */
	private void toggleEditMode() {
		boolean isEditMode = ((MyFrame)getFrame()).getStateEditMode();
		( (MyFrame)getFrame() ).setEditMode( ! isEditMode );
	}

	
	/**
	 * Any stored value other than "true", an empty one included, counts as off, so it becomes
	 * "true"; the new value is saved before it is applied to the current frame only.
	 */
	private void toggleOneClickMode() {
		// update toggle button
		boolean expandAll = ! PropertiesManager.getProperties(KEY_EXPANDALL).equals("true");
		
		// save newValue
		PropertiesManager.setProperties(KEY_EXPANDALL, String.valueOf(expandAll));
		
		// update model
		( (MyFrame)getFrame() ).setExpandAllMode( expandAll );
	}
	
	private boolean isOneClickMode() {
		return PropertiesManager.getProperties(KEY_EXPANDALL).equals("true");
	}
	
	/**
	 * Property key read and written by the One-Click helpers and the single-file constructor.
	 */
	static String KEY_EXPANDALL = "EXPANDALL";
	
	/**
	 * Returns true only after the file is written; no model, a cancelled dialog or an IOException
	 * all return false.
	 */
	boolean save() {
		JFrame frame = getFrame();
		JFileChooser saveFileChooser;
		
		// 現在のフレームを取得
		HierTreeTable tre = (HierTreeTable)((JPanel)frame.getContentPane().getComponent(0)).getComponent(0);
		
	    // 適切なモデルがあればそれを保存
		if ( tre.getTreeTableModel() == null ) {
			JOptionPane.showMessageDialog(getFrame(), "No data");
			return false;
		}
		
		// hierarchy contentを保存
		String value = tre.getKegContent(); 
		
		try {
	    		saveFileChooser = new JFileChooser();

			// The chooser starts in the folder of the last opened file: "/home/u/data/a.keg" gives
			// "/home/u/data".
			String lastdir = PropertiesManager.getProperties("Compound_Last_Open_File");
			if ( ! lastdir.equals("") )
				saveFileChooser.setCurrentDirectory(
	    					new File( lastdir.substring(0, lastdir.lastIndexOf(File.separator)) ));
	    		
			KEGFilter kegFilter = new KEGFilter();
	    		saveFileChooser.setFileFilter(kegFilter);
			int returnVal = saveFileChooser.showSaveDialog(frame); 
			File file = saveFileChooser.getSelectedFile();
			
			if (returnVal != JFileChooser.APPROVE_OPTION || file == null) return false;
			
			// The .keg suffix is added only while the KEG filter is still selected, so "tree"
			// becomes "tree.keg"; with another filter the name is kept.
			if ( saveFileChooser.getFileFilter() == kegFilter ) {
				if ( ! file.getPath().endsWith(".keg") ) {
					file = new File(file.getAbsolutePath() + ".keg");
				}
			}

        		// ファイルへ書き込む.
        		try ( OutputStreamWriter out = new OutputStreamWriter( new FileOutputStream(file), "UTF-8" ) ) {
        			out.write(value,0,value.length());
        		}

        		( (MyFrame)frame ).clearUndoAndRedo();
	    	}
	    	
		catch ( IOException e ) {
			e.printStackTrace();
			return false;
		}
		
    	return true;
	}
	
    private void close() {
	    ( (MyFrame)getFrame() ).close();
    }
	
    /**
     * Frameと結びついているMenuItemを返す。
     * @param frame MenuItemがkeyになるHashtableからこのFrameに結びついたMenuItemを見つける
     * @return Frameと結びつけられたMenuItemがあったらそのMenuItem,
     * なければnull
     */
    private MenuItem getMenuItemWithFrame(JFrame frame) {
    	// Linear scan of windowTable for the item whose frame equals the given one; null if none.
    	MenuItem item;
    	for (Enumeration e = windowTable.keys(); e.hasMoreElements();) {
    		item = (MenuItem)e.nextElement();
    		if (windowTable.get(item).equals(frame)) return item;
    	}
    	return null;
    }

	private void open() {
		File file = chooseFile();
		
		if (file == null) return;
		
		// もし現在のフレームのモデルがnullでなければ新しいフレームをつくってそのフレームに開く、
		if (((MyFrame)this.getFrame()).getTreeTableModel() != null) {
			this.getNewFrameAndShow();	
		}
		
		//　ファイルを読み込んで表示する
		try {
			this.load( (MyFrame)this.getFrame(), file.toURI().toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
	}
	
    //
	// ローディングファイルのFileChooserData
    //
    private File chooseFile() {
		// Returns null on cancel or when the chosen file cannot be read; otherwise its absolute
		// path is stored so Open and Save start in that folder next time.
		File mapFile = null;
		
		JFileChooser openFileChooser = new JFileChooser();

		// プロパティファイル参照
		String lastdir = PropertiesManager.getProperties("Compound_Last_Open_File");
		if ( ! lastdir.equals("") )
			openFileChooser.setCurrentDirectory(
					new File( lastdir.substring(0, lastdir.lastIndexOf(File.separator)) ));
		
		openFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		openFileChooser.addChoosableFileFilter(new KEGFilter() );
		
    	// 画面表示
		if (openFileChooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
    		mapFile = openFileChooser.getSelectedFile();
    		
    		// ファイルオープンの権限チェック
    	    if ( ! mapFile.canRead() ) {
    	    		mapFile = null;
    	    }
    	}
		
		// プロパティファイルに保存
    	if ( mapFile != null )
    		PropertiesManager.setProperties( "Compound_Last_Open_File", mapFile.getAbsolutePath());

    	return mapFile;
    }
	
	public MenuBar getMainMenuBar() {
		return mainMenuBar;	
	}
	
	/**
	* Called when the preferences are changed.
	*/
	public void setParamAction( Object o ) {
		// Only the path-table.hier panel triggers a reload, and the reload reads both the general
		// and the dot-hier tables again.
		if ( o instanceof PreferencesPanel_PathtableDotHier )
	   		initPathTable();
	}

	
	/**
	 * Removes the frame's Window menu item and table entry, disposes the frame, and quits, saving
	 * preferences, once no frames remain.
	 */
	public void didClosedWindow(MyFrame frame){
		MenuItem item = getMenuItemWithFrame(frame);
		windowTable.remove(item);	// フレームを管理テーブルから削除
		windowMenu.remove(item);	// メニューからフレーム名を削除
		frame.dispose();			// フレームを破棄
		if (windowTable.size()== 0) {		//openするフレームが残っていなかったらquitする
			quit();
		}
	}
	

	
}
