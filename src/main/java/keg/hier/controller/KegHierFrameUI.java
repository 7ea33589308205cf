/*
 * Builds the main window for a hierarchy list with Swing panels and an AWT menu bar. The caller
 * constructs the frame with a title and then calls init, which stores the shared ActionListener
 * and KegHier and lays out three areas. The north area holds undo/redo buttons, a search field and
 * a link button. The center is a split pane with the list and its detail panel, and the south
 * holds mode toggles and item-edit buttons. Every button, checkbox, text field and menu item
 * reports to that one ActionListener, which must tell sources apart through the protected fields
 * kept here.
 */
package keg.hier.controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import keg.hier.KegHier;
import keg.hier.controller.command.CommandMgrs;
import keg.hier.list.HierList;
import keg.hier.util.PropertiesManager;
import keg.hier.util.ResourceUtil;

/**
 * Window class that also listens to property changes of its own split pane, so that it can
 * re-apply the divider position.
 */
public class KegHierFrameUI extends JFrame implements
		PropertyChangeListener {
	
	/**
	 * True when the running JVM defines the "mrj.version" system property. When true,
	 * createMenuBar leaves out the Preferences and About items and their separators.
	 */
	public static boolean  MAC_OS_X = (System.getProperty("mrj.version") != null);

	protected JSplitPane splitP;

	protected JButton linkB;
	protected JTextField textField;
	protected ImageIcon keggIcon;
	protected ImageIcon keggIcon_on;
	protected ImageIcon keggIcon_over;

	protected ImageIcon iKegIcon;
	protected ImageIcon iKegIcon_on;
	protected ImageIcon iKegIcon_over;

	protected JLabel searchMsg;
	protected HierList list;
	/**
	 * Shared handler for every control built here. It must be set before createPanel runs, because
	 * each control registers it while being created.
	 */
	protected ActionListener actionListner;

	protected JCheckBox clearViewModeCB;
	protected JCheckBox expandAllModeCB;
	/**
	 * Smallest frame size that validate allows, in pixels.
	 */
	private final Dimension minDim = new Dimension(450, 200);
	protected JButton addB;
	protected JButton removeB;

	protected KegHier kegHier;
	protected MenuItem helpMI;
	protected JCheckBox editModeCB;
	protected JButton addItemB;
	protected JButton addChildItemB;
	protected JButton removeItemB;
	/**
	 * Created with the frame and filled by createMenuBar. A second call to createMenuBar would
	 * append a second set of menus to this same bar.
	 */
	protected MenuBar mainMenuBar = new MenuBar();
	protected Menu fileMenu;
	protected MenuItem openMI;
	protected MenuItem closeMI;
	protected MenuItem joinMI;
	protected MenuItem infoMI;
	protected MenuItem exportMI;
	protected Menu viewMenu;
	protected MenuItem reloadMI;
	protected Menu toolMenu;
	protected MenuItem start_iKegMI;
	protected MenuItem stop_iKegMI;
	protected Menu helpMenu;
	protected MenuItem licenseMI;
	protected MenuItem acknowledgmentsMI;
	protected MenuItem prefsMI;
	protected MenuItem aboutMI;

	/**
	 * Only sets the title. No components exist until init is called.
	 */
	public KegHierFrameUI(String title) {
		super(title);
	}

	/**
	 * Must be called once, before the frame is shown, and before any code reads the component
	 * fields, which stay null until now.
	 */
	public void init(ActionListener actionListner, KegHier kegHier,
			KegHierFrame khf) {
		this.actionListner = actionListner;
		this.kegHier = kegHier;

		// Panels are built after the fields are assigned, because every control created inside
		// takes actionListner as its listener.
		createPanel(kegHier, khf);
		setMenuBar(createMenuBar());
	}

	/**
	 * Clamps the frame to at least minDim on each validation, keeping its position. For example,
	 * bounds of 300x500 become 450x500 and bounds of 600x150 become 600x200, while anything at
	 * least 450x200 passes through unchanged.
	 */
	@Override
	public void validate() {
		Rectangle rect = getBounds();
		if (minDim.width > rect.width || minDim.height > rect.height) {
			int width = (minDim.width > rect.width) ? minDim.width : rect.width;
			int height = (minDim.height > rect.height) ? minDim.height
					: rect.height;
			setBounds(rect.x, rect.y, width, height);
		}

		super.validate();
	}

	/**
	 * Loads all six link-button images at once. Because of this, checking one normal icon for null
	 * in the setters is enough to know that every icon of its set is loaded.
	 */
	private void initIcon() {
		keggIcon = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/keggIcon.png"));

		keggIcon_on = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/keggIcon_on.png"));

		keggIcon_over = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/keggIcon_over.png"));

		iKegIcon = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/iKegIcon.png"));

		iKegIcon_on = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/iKegIcon_on.png"));

		iKegIcon_over = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/iKegIcon_over.png"));
	}

	/**
	 * Applies the normal, rollover and pressed images to the button, loading them on first use.
	 */
	protected void setKeggIcon(JButton button) {
		if (keggIcon == null) {
			initIcon();
		}
		button.setIcon(keggIcon);
		button.setRolloverIcon(keggIcon_over);
		button.setPressedIcon(keggIcon_on);
	}

	/**
	 * Same as setKeggIcon but with the iKeg image set. create_Panel_NorthRight2 uses it for linkB.
	 */
	protected void setiKegIcon(JButton button) {
		if (iKegIcon == null) {
			initIcon();
		}
		button.setIcon(iKegIcon);
		button.setRolloverIcon(iKegIcon_over);
		button.setPressedIcon(iKegIcon_on);
	}

	/**
	 * BorderLayout puts undo/redo at a fixed width on the west and the search and link block on
	 * the east. The empty center panel takes up whatever width is left.
	 */
	private JPanel createPanel_North(Color bgkHierColor) {
		JPanel kegNorth = new JPanel();
		kegNorth.setBackground(bgkHierColor);
		kegNorth.setLayout(new BorderLayout());

		kegNorth.add(createPanel_NorthLeft(bgkHierColor), BorderLayout.WEST);
		kegNorth.add(create_Panel_NorthCenter(bgkHierColor), BorderLayout.CENTER);

		kegNorth.add(create_Panel_NorthRight(bgkHierColor), BorderLayout.EAST); // for
		// search
		// text

		return kegNorth;
	}
	
	/**
	 * The light gray (204,204,204) made here is passed down to every sub-panel, so that all
	 * backgrounds match.
	 */
	private void createPanel(KegHier kegHier, KegHierFrame khf) {
		Color bgkHierColor = new Color(204, 204, 204);

		getContentPane().setBackground(bgkHierColor);
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(createPanel_North(bgkHierColor), BorderLayout.NORTH);

		getContentPane().add(createPanel_Center(bgkHierColor, kegHier, khf), BorderLayout.CENTER);

		getContentPane().add(createPanel_South(bgkHierColor), BorderLayout.SOUTH);
	}
	
	/**
	 * Preferred width 290 is the 125-pixel search block plus 165 pixels for the link button
	 * column. Height 64 matches the undo/redo panel on the west.
	 */
	private Component create_Panel_NorthRight(Color bgkHierColor) {
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(125 + 165, 64));
		panel.setBackground(bgkHierColor);
		panel.setLayout(new BorderLayout());

		panel.add(create_Panel_NorthRight1(bgkHierColor), BorderLayout.CENTER);
		panel.add(create_Panel_NorthRight2(bgkHierColor), BorderLayout.EAST);

		return panel;
	}

	/**
	 * The search label images frame the text field, with the message label along the bottom. All
	 * of these are placed by SpringLayout constraints relative to each other and to the panel
	 * edges.
	 */
	private JPanel create_Panel_NorthRight1(Color bgkHierColor) {
		JPanel nPane1 = new JPanel();
		nPane1.setPreferredSize(new Dimension(125 - 2, 64));
		nPane1.setBackground(bgkHierColor);

		SpringLayout northManager = new SpringLayout();
		nPane1.setLayout(northManager);

		ImageIcon imgSearchL = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/searchL.png"));
		JLabel searchL = new JLabel(imgSearchL);
		nPane1.add(searchL);

		ImageIcon imgSearchR = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/searchR.png"));
		JLabel searchR = new JLabel(imgSearchR);
		nPane1.add(searchR);

		// A 2-pixel gray line on the top edge only, replacing the text field's default border.
		MatteBorder border = new MatteBorder(2, 0, 0, 0, new Color(127, 127,
				127));
		// Pressing Enter in the field fires an action event to the shared listener. That is the
		// only listener attached here.
		textField = new JTextField("", 15);
		textField.setBorder(border);
		textField.setPreferredSize(new Dimension(100, 25));
		textField.addActionListener(actionListner);
		nPane1.add(textField);

		// Starts empty. It is opaque with the panel color and bottom-aligned, so text written into
		// it later sits along the panel's bottom edge.
		searchMsg = new JLabel("", SwingConstants.CENTER);
		searchMsg.setBackground(bgkHierColor);
		searchMsg.setOpaque(true);
		searchMsg.setFont(new Font("Helvetica", Font.PLAIN, 10));
		searchMsg.setVerticalAlignment(SwingConstants.BOTTOM);
		searchMsg.setPreferredSize(new Dimension(250, 13));
		nPane1.add(searchMsg);

		// The -14 bottom offset matches the undo/redo buttons in createPanel_NorthLeft. Both
		// panels are 64 pixels tall, so their icons share the same bottom line.
		northManager.putConstraint(SpringLayout.WEST, searchL, 5, SpringLayout.WEST, nPane1);
		northManager.putConstraint(SpringLayout.SOUTH, searchL, -14, SpringLayout.SOUTH, nPane1);

		// The field sits directly right of the left image, and its bottom rests on the top of
		// searchMsg instead of on the panel edge.
		northManager.putConstraint(SpringLayout.WEST, textField, 0, SpringLayout.EAST, searchL);
		northManager.putConstraint(SpringLayout.SOUTH, textField, 0, SpringLayout.NORTH, searchMsg);

		northManager.putConstraint(SpringLayout.WEST, nPane1, 0, SpringLayout.WEST, searchMsg);
		northManager.putConstraint(SpringLayout.EAST, searchMsg, 0, SpringLayout.EAST, nPane1);

		// Keeps searchMsg 1 pixel above the panel bottom. Combined with the field's constraint,
		// this stacks the field just above the message line.
		northManager.putConstraint(SpringLayout.SOUTH, searchMsg, -1, SpringLayout.SOUTH, nPane1);

		// The right image sits directly right of the field, closing the search box visually.
		northManager.putConstraint(SpringLayout.WEST, searchR, 0, SpringLayout.EAST, textField);
		northManager.putConstraint(SpringLayout.SOUTH, searchR, -14, SpringLayout.SOUTH, nPane1);

		// Ties the panel's right edge to 5 pixels past the right search image.
		northManager.putConstraint(SpringLayout.EAST, nPane1, 5, SpringLayout.EAST, searchR);

		return nPane1;
	}

	private JPanel create_Panel_NorthRight2(Color bgkHierColor) {
		JPanel nPane2 = new JPanel();

		// setSize has no effect on BorderLayout placement. The width of this panel comes from the
		// SpringLayout constraints: linkB's width plus 5 pixels on the left and 10 on the right.
		nPane2.setSize(new Dimension(79, 74));

		nPane2.setBackground(bgkHierColor);
		SpringLayout northManager = new SpringLayout();
		nPane2.setLayout(northManager);

		// linkB is kept as a field so the shared listener can recognize its events. It shows the
		// iKeg image set, which is loaded lazily here.
		linkB = new JButton();
		setiKegIcon(linkB);
		linkB.setBackground(bgkHierColor);
		linkB.addActionListener(actionListner);
		// A zero-width border drops the button's default frame, so only the image is drawn.
		linkB.setBorder(new MatteBorder(0, 0, 0, 0, bgkHierColor));
		nPane2.add(linkB);

		// Places the button 5 pixels from the left and 10 pixels above the bottom. This leaves it
		// 4 pixels higher than the search images, which use a 14-pixel gap.
		northManager.putConstraint(SpringLayout.WEST, linkB, 5, SpringLayout.WEST, nPane2);
		northManager.putConstraint(SpringLayout.EAST, nPane2, 10, SpringLayout.EAST, linkB);
		northManager.putConstraint(SpringLayout.SOUTH, linkB, -10, SpringLayout.SOUTH, nPane2);

		return nPane2;
	}

	/**
	 * Empty spacer panel. Its only job is to fill the center of the north BorderLayout with the
	 * background color.
	 */
	private JPanel create_Panel_NorthCenter(Color bgkHierColor) {
		JPanel cPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		cPane.setBackground(bgkHierColor);

		return cPane;
	}

	/**
	 * Mode toggles go on the west and the edit-mode controls on the east. The gap between them
	 * grows when the frame is widened.
	 */
	private JPanel createPanel_South(Color bgkHierColor) {
		JPanel kegSouth = new JPanel();
		kegSouth.setLayout(new BorderLayout());
		kegSouth.setBackground(bgkHierColor);
		kegSouth.setBorder(BorderFactory.createEmptyBorder(0, 3, 1, 0));
		kegSouth.setMinimumSize(new Dimension(100, 32));

		kegSouth.add(BorderLayout.WEST, cretePanel_SouthWest(bgkHierColor));
		kegSouth.add(BorderLayout.EAST, cretePanel_SouthEast(bgkHierColor));

		return kegSouth;
	}

	/**
	 * The right-aligned flow with a 2-pixel horizontal gap keeps the edit-mode group against the
	 * right edge.
	 */
	private JPanel cretePanel_SouthEast(Color bgkHierColor) {
		JPanel emodePanel = new JPanel();
		emodePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		emodePanel.setBackground(bgkHierColor);
		emodePanel.add(getEModePanel(bgkHierColor));

		return emodePanel;
	}

	/**
	 * Holds the add/remove pair followed by the two view-mode toggles, packed left with a 2-pixel
	 * gap.
	 */
	private JPanel cretePanel_SouthWest(Color bgkHierColor) {
		JPanel modePanel = new JPanel();
		modePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		modePanel.setBackground(bgkHierColor);
		modePanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 1, 0));
		modePanel.setMinimumSize(new Dimension(100, 32));

		modePanel.add(getABButtonPanel(bgkHierColor));
		modePanel.add(getMCModePanel(bgkHierColor));

		return modePanel;
	}

	/**
	 * The two image buttons share a 60x31 panel, one on each side of a BorderLayout. Any width
	 * beyond the two images is left empty in the unused center.
	 */
	private JPanel getABButtonPanel(Color bgkColor) {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(bgkColor);
		panel.setPreferredSize(new Dimension(30 + 30, 31));

		String prefix = "ikegbutton";

		// Pressed and selected both use the "Ad" image. addB gets no explicit disabled image, so
		// if it is disabled, Swing draws a grayed form of its normal icon.
		addB = new JButton();
		ImageIcon imgIcon = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/" + prefix + "A.png")); // 대기 모드
		addB.setIcon(imgIcon);
		imgIcon = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"
				+ prefix + "Ad.png")); // 대기 모드에서 누른 모드
		addB.setPressedIcon(imgIcon);
		addB.setSelectedIcon(imgIcon);
		addB.setToolTipText(ResourceUtil.getResource("ToolTip_ADD_BUTTON"));

		addB.setMargin(new Insets(0, 0, 0, 0));

		addB.setBackground(bgkColor);
		// The 1-pixel right border here and the 1-pixel left border on removeB leave a 2-pixel gap
		// between the two buttons.
		addB.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 1));
		addB.addActionListener(actionListner);

		removeB = new JButton();
		imgIcon = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"
				+ prefix + "B.png")); // 대기 모드
		removeB.setIcon(imgIcon);
		imgIcon = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"
				+ prefix + "Bd.png")); // 대기 모드에서 누른 모드
		removeB.setPressedIcon(imgIcon);
		removeB.setSelectedIcon(imgIcon);

		// Unlike addB, removeB has its own disabled image, so code that disables it shows the "Bs"
		// image.
		imgIcon = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"
				+ prefix + "Bs.png")); // 비활성 모드
		removeB.setDisabledIcon(imgIcon);

		removeB.setToolTipText(ResourceUtil.getResource("ToolTip_REMOVE_BUTTON"));

		removeB.setMargin(new Insets(0, 0, 0, 0));
		removeB.setBackground(bgkColor);
		removeB.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
		removeB.addActionListener(actionListner);

		panel.add(addB, BorderLayout.WEST);
		panel.add(removeB, BorderLayout.EAST);

		return panel;
	}

	/**
	 * Two JCheckBoxes whose custom images replace the usual check mark. Their selected state is
	 * shown by the "d" image, which is also their pressed image.
	 */
	private JPanel getMCModePanel(Color bgkColor) {
		JPanel modePanel = new JPanel();
		modePanel.setLayout(new BorderLayout());
		modePanel.setBackground(bgkColor);
		modePanel.setPreferredSize(new Dimension(68, 31));

		String prefix = "ikegbutton";

		// Kept as a field so that listener code can read isSelected() after each toggle event.
		clearViewModeCB = new JCheckBox();
		ImageIcon imgIcon = new ImageIcon(ResourceUtil.getImage(this,
				"/etc/images/" + prefix + "M.png")); // 대기 모드
		clearViewModeCB.setIcon(imgIcon);
		imgIcon = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"
				+ prefix + "Md.png")); // 대기 모드에서 누른 모드
		clearViewModeCB.setPressedIcon(imgIcon);
		clearViewModeCB.setSelectedIcon(imgIcon);
		clearViewModeCB.setToolTipText(ResourceUtil.getResource("ToolTip_MODE_M_BUTTON"));

		clearViewModeCB.setBackground(bgkColor);
		clearViewModeCB.setMargin(new Insets(0, 0, 0, 0));
		clearViewModeCB.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 1));
		clearViewModeCB.addActionListener(actionListner);

		expandAllModeCB = new JCheckBox();
		imgIcon = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"
				+ prefix + "T.png")); // 대기 모드
		expandAllModeCB.setIcon(imgIcon);
		imgIcon = new ImageIcon(ResourceUtil.getImage(this, "/etc/images/"
				+ prefix + "Td.png")); // 대기 모드에서 누른 모드
		expandAllModeCB.setPressedIcon(imgIcon);
		expandAllModeCB.setSelectedIcon(imgIcon);
		expandAllModeCB.setToolTipText(ResourceUtil.getResource("ToolTip_MODE_C_BUTTON"));

		expandAllModeCB.setBackground(bgkColor);
		expandAllModeCB.setMargin(new Insets(0, 0, 0, 0));
		expandAllModeCB.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
		expandAllModeCB.addActionListener(actionListner);

		modePanel.add(clearViewModeCB, BorderLayout.WEST);
		modePanel.add(expandAllModeCB, BorderLayout.EAST);

		return modePanel;
	}

	/**
	 * Groups the edit-mode toggle with the three text buttons that act on items. All four report
	 * to the shared listener.
	 */
	private JPanel getEModePanel(Color bgkColor) {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.setBackground(bgkColor);

		// No custom image is set, so this toggle shows the standard checkbox look at a fixed 29x30
		// size.
		editModeCB = new JCheckBox();
		editModeCB.setToolTipText(ResourceUtil.getResource("ToolTip_MODE_E_BUTTON"));

		editModeCB.setBackground(bgkColor);
		editModeCB.setMargin(new Insets(0, 0, 0, 0));
		editModeCB.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
		editModeCB.addActionListener(actionListner);

		editModeCB.setPreferredSize(new Dimension(29, 30));

		// Plain text buttons. Their labels are fixed English strings, while only their tooltips
		// come from resources.
		addItemB = new JButton("Add");
		addItemB.setToolTipText(ResourceUtil.getResource("ToolTip_ADDITEM_BUTTON"));
		addItemB.addActionListener(actionListner);

		addChildItemB = new JButton("Add child");
		addChildItemB.setToolTipText(ResourceUtil.getResource("ToolTip_ADDCHILDITEM_BUTTON"));
		addChildItemB.addActionListener(actionListner);

		removeItemB = new JButton("Remove");
		removeItemB.setToolTipText(ResourceUtil.getResource("ToolTip_REMOVEITEM_BUTTON"));
		removeItemB.addActionListener(actionListner);

		panel.add(editModeCB);
		panel.add(addItemB);
		panel.add(addChildItemB);
		panel.add(removeItemB);

		return panel;
	}

	/**
	 * 북쪽 그리기 패널(undo와 redo 버튼 있음)
	 * 
	 * @param bgkHierColor
	 *            배경색
	 * @return 북쪽의 왼쪽에 해당되는 패널
	 */
	private JPanel createPanel_NorthLeft(Color bgkHierColor) {
		// The zero-width border in the background color is shared by both buttons, so only their
		// images are drawn.
		MatteBorder border = new MatteBorder(0, 0, 0, 0, bgkHierColor);

		JPanel northLeft = new JPanel();

		northLeft.setMinimumSize(new Dimension(100, 64));
		northLeft.setPreferredSize(new Dimension(100, 64));
		northLeft.setBackground(bgkHierColor);
		SpringLayout northManager = new SpringLayout();
		northLeft.setLayout(northManager);

		// -----------------------undo-----------//
		String prefix = "ikegbutton";
		JButton undoButton = new JButton();

		undoButton.setIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/" + prefix + "L.png"))); // Normal
		undoButton.setRolloverIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/" + prefix + "Lh.png"))); // Rollover
		undoButton.setPressedIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/" + prefix + "Ld.png"))); // Pressed
		undoButton.setDisabledIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/" + prefix + "Ls.png"))); // Disabled

		undoButton.setToolTipText(ResourceUtil.getResource("ToolTip_UNDO_BUTTON"));
		undoButton.setBorder(border);
		// Undo and redo start disabled here. Enabling them later is left to code outside this
		// method.
		undoButton.setEnabled(false);
		undoButton.setBackground(bgkHierColor);

		// The button is handed to the command manager that CommandMgrs returns for this frame's
		// root pane, so that manager holds a reference to it.
		CommandMgrs.get(getRootPane()).getCmdMgr().setUnDoButton(undoButton);
		northLeft.add(undoButton);

		// ---------------------redo------------//
		JButton redoButton = new JButton();

		redoButton.setIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/" + prefix + "R.png"))); // Normal
		redoButton.setRolloverIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/" + prefix + "Rh.png"))); // Rollover
		redoButton.setPressedIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/" + prefix + "Rd.png"))); // Pressed
		redoButton.setDisabledIcon(new ImageIcon(ResourceUtil.getImage(this, "/etc/images/" + prefix + "Rs.png"))); // Disabled

		redoButton.setToolTipText(ResourceUtil.getResource("ToolTip_REDO_BUTTON"));
		redoButton.setBorder(border);
		redoButton.setEnabled(false);
		redoButton.setBackground(bgkHierColor);

		CommandMgrs.get(getRootPane()).getCmdMgr().setReDoButton(redoButton);
		northLeft.add(redoButton);

		// Undo sits 10 pixels from the left and 14 pixels above the bottom. Redo is attached
		// directly to its right edge at the same height.
		northManager.putConstraint(SpringLayout.WEST, undoButton, 10, SpringLayout.WEST, northLeft);
		northManager.putConstraint(SpringLayout.SOUTH, undoButton, -14, SpringLayout.SOUTH, northLeft);

		northManager.putConstraint(SpringLayout.WEST, redoButton, 0, SpringLayout.EAST, undoButton);
		northManager.putConstraint(SpringLayout.SOUTH, redoButton, -14, SpringLayout.SOUTH, northLeft);
		return northLeft;
	}

	/**
	 * 중앙의 리스트를 만들고 리스트를 붙인 중앙 그리기 패널
	 * 
	 * @param bgkHierColor
	 *            배경색
	 * @return 중앙 그리기 패널
	 */
	@SuppressWarnings("static-access")
	private JSplitPane createPanel_Center(Color bgkHierColor, KegHier kegHier,
			KegHierFrame frame) {
		// The HierList needs both the data model and the frame. Its own center panel becomes the
		// right side of the split pane, while the list itself, inside a scroll pane, is the left
		// side.
		list = new HierList(kegHier, frame);

		JScrollPane listScrollPane = new JScrollPane(list);

		splitP = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScrollPane,
				list.getCenterPanel());

		splitP.setBackground(bgkHierColor);

		// Gives the list a back-reference to the split pane built from it, so the two are linked
		// both ways.
		list.setSplitPane(splitP);

		// Registers this frame so that propertyChange runs for every property change on the split
		// pane.
		splitP.addPropertyChangeListener(this);
		splitP.setOneTouchExpandable(false);
		splitP.setDividerSize(5);
		splitP.setVisible(true);

		// A stored "DividerLocation" value that is missing, non-numeric or zero all come out of
		// s2i as 0, and then fall back to 150. For example, "220" gives 220, while "abc" gives
		// 150.
		int dividerLocation = KegHierFrameUI.s2i(PropertiesManager
				.getProperties("DividerLocation"));
		if (dividerLocation == 0)
			dividerLocation = 150;
		splitP.setDividerLocation(dividerLocation);

		return splitP;
	}

	/**
	 * 문자열을 정수로 바꾸기
	 * 
	 * @param str
	 *            바꿀 스트링
	 * @return 바뀐 정수
	 */
	public static int s2i(String str) {
		// Integer.valueOf accepts an optional sign and digits only. Spaces, decimals, out-of-range
		// values and null all throw NumberFormatException.
		try {
			return Integer.valueOf(str);
		} catch (NumberFormatException e) {
			// A failed parse returns 0, so callers cannot tell a bad value from a real "0".
			// createPanel_Center treats both the same way.
			return 0;
		}
	}

	/*
	 * 분할 패널의 속성이 바뀌면 현재 구분선 위치를 다시 설정함
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// Runs for any property of the split pane, not only the divider. Each time, it reads the
		// current divider location and writes it back.
		if (e.getSource().equals(splitP)) {
			int location = splitP.getDividerLocation();

			// The value written equals the value just read, so the dividerLocation property does
			// not change. This keeps the handler from triggering itself without end.
			splitP.setDividerLocation(location);
		}
	}

	/*
	 * 메뉴바 생성
	 */
	private MenuBar createMenuBar() {
		// Each MenuShortcut uses the platform's menu shortcut modifier, for example Command+O on
		// macOS and Ctrl+O elsewhere. Export has no shortcut. On MAC_OS_X, prefsMI and aboutMI
		// stay null, so listener code that compares event sources must allow for that.
		mainMenuBar.add(fileMenu = new Menu("File"));
		fileMenu.add(openMI = new MenuItem("Open",
				new MenuShortcut(KeyEvent.VK_O)));
		openMI.addActionListener(actionListner);

		fileMenu.add(closeMI = new MenuItem("Close", new MenuShortcut(
				KeyEvent.VK_W)));
		closeMI.addActionListener(actionListner);

		fileMenu.add(joinMI = new MenuItem("Join", new MenuShortcut(
				KeyEvent.VK_J)));
		joinMI.addActionListener(actionListner);

		fileMenu.addSeparator();
		fileMenu.add(infoMI = new MenuItem("Get Info", new MenuShortcut(
				KeyEvent.VK_I)));
		infoMI.addActionListener(actionListner);

		fileMenu.addSeparator();
		fileMenu.add(exportMI = new MenuItem("Export"));
		exportMI.addActionListener(actionListner);

		mainMenuBar.add(viewMenu = new Menu("View"));
		viewMenu.add(reloadMI = new MenuItem("Reload", new MenuShortcut(
				KeyEvent.VK_R)));
		reloadMI.addActionListener(actionListner);

		// Help
		mainMenuBar.add(helpMenu = new Menu("Help"));
		helpMenu.add(helpMI = new MenuItem("Show Document"));
		helpMI.addActionListener(actionListner);
		
		if (!MAC_OS_X) {
			helpMenu.addSeparator();
			helpMenu.add(prefsMI = new MenuItem("Preferences"));
			prefsMI.addActionListener(actionListner);
		}

		helpMenu.addSeparator();
		helpMenu.add(licenseMI = new MenuItem("License"));
		licenseMI.addActionListener(actionListner);

		helpMenu.add(acknowledgmentsMI = new MenuItem("Acknowledgments"));
		acknowledgmentsMI.addActionListener(actionListner);

		if (!MAC_OS_X) {
			helpMenu.addSeparator();
			helpMenu.add(aboutMI = new MenuItem("About KegHier"));
			aboutMI.addActionListener(actionListner);
		}

		return mainMenuBar;
	}
}
