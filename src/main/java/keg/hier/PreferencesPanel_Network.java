/*
 * Builds the Network preferences page, which chooses a resource server and, outside Mac OS X, a
 * browser program and a proxy, and saves them through PropertiesManager. The constructor lays out
 * the combo boxes and fields. open() refills the server list from the ResourceServerList property
 * and loads the current values. actionPerformed sends Apply to setParam, which stores the selected
 * server name and URL, the proxy and the browser program, then writes the properties. Combo index
 * 0 is the built-in GenomeNet KEGG entry; any index i above 0 maps to keys.get(i - 1) and its URL
 * in ht, so the lists must be filled by open() before user servers can be saved.
 */
package keg.hier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import keg.hier.util.BrowserOpener;
import keg.hier.util.IPrefPanel;
import keg.hier.util.PreferencesDialog;
import keg.hier.util.PropertiesManager;
import keg.hier.util.ProxyManager;
import keg.hier.util.ResourceServerEditDialog;

/*
 * PrefPanelを実装するクラス。
 */

public class PreferencesPanel_Network extends JPanel implements IPrefPanel, ActionListener {

	/**
	 * Combo index of the built-in KEGG entry; getServerURL and getServerName answer it directly
	 * and shift every other index down by one.
	 */
	private final static int __KEGG__ = 0;
	
	private  JCheckBox cb;
	private JFrame frame;
	private JComboBox resourceCB;
	private JPanel resourceP;
	private Border resourceEnableB;
	private Border resourceDisableB;
	private JLabel resourceL;
	private JTextField resourceTF;
	private JPanel linkP;
	private Object linkEnableB;
	private Object linkDisableB;
	private JComboBox linkCB;
	private JButton prefs_cancelB;
	private JButton prefs_okB;
	private Border enabelB;
	private Border disableB;
	private JTextField browserProgramTF;
	private JButton browserProgramB;
	private JTextField proxyTF;
	private JLabel browserProgramJL;
	private JLabel proxyJL;
	private JComponent networkSettingPanel;

	private ButtonGroup langGrp;
	private JRadioButton englishRB;
	private JRadioButton japaneseRB;

	/**
	 * Server name read from the properties in open(), used to restore the combo selection.
	 */
	private String resourceServerAtOpen;
	private String resourceLanguageAtOpen;

	/**
	 * Proxy text as shown when the panel was last opened.
	 */
	private String currProxyString;

	private JButton resourceEditB;

	/**
	 * Property key whose value lists user servers, one per line, each line holding a name and a
	 * URL separated by tabs.
	 */
	private final String __ResourceServerList__ = "ResourceServerList";
	/**
	 * User server names in combo order after the KEGG entry, so keys.get(i - 1) matches combo
	 * index i.
	 */
	private ArrayList keys = new ArrayList();
	/**
	 * Maps each server name to its URL; a name listed twice keeps the URL from its last line.
	 */
	private Hashtable<String, String> ht = new Hashtable<String, String>();

	/*
	 * @param frame This frame is used to be parent frame of Dialogs in this class.
	 */
	public PreferencesPanel_Network(JFrame frame) {
		this.frame = frame;

		// Panel全体のLayoutの設定
		this.setLayout(new BorderLayout());

		// resource serverの選択ボタンを配置するパネル
		JPanel resourceLangPanel = new JPanel();
		resourceLangPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridC = new GridBagConstraints();
		// Each child spans the full row and fills it horizontally, so the resource panel sits
		// above the network panel.
		gridC.gridwidth = GridBagConstraints.REMAINDER;
		gridC.fill = GridBagConstraints.HORIZONTAL;
		gridC.gridx = 0;

		resourceLangPanel.add(createResourcePanel(), gridC);

		// link action panel (link target)
		createLinkActionPanel();

		// network setting panel (browser / proxy)
		resourceLangPanel.add(createNetworksettingPanel(), gridC);
		
		// Placing the stack at NORTH keeps it at its preferred height when the dialog grows.
		JPanel resourcePanel = new JPanel(new BorderLayout());
		resourcePanel.add(resourceLangPanel, BorderLayout.NORTH);
		
        String prefs_okS = "Apply";
        JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		prefs_okB = new JButton(prefs_okS);
		prefs_okB.addActionListener(this);		
		buttonPanel.add(prefs_okB);
		this.add(buttonPanel, BorderLayout.SOUTH);

		
		this.add(resourcePanel, BorderLayout.CENTER);

		// The network fields are created disabled; this enables them unless the platform check
		// reports Mac OS X.
		checkStat();

	}

	private JPanel createNetworksettingPanel() {
		// Borders are built once and reused: the enabled one has a black line, the disabled one is
		// etched with a gray title.
		if (enabelB == null) {
			enabelB = BorderFactory.createTitledBorder(BorderFactory
					.createLineBorder(Color.black), "Network Preference(NOT MACOS X)");
		}
		// disableな時のBorderを用意
		if (disableB == null) {
			disableB = BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(), "Network Preference(NOT MACOS X)");
			((TitledBorder) disableB).setTitleColor(Color.gray);

		}

		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(460, 100));

		panel.setLayout(new GridLayout(2, 1, 5, 5));

		JPanel panel0 = new JPanel(new BorderLayout());
		browserProgramJL = new JLabel("Browser Program:  ");
		panel0.add(browserProgramJL, BorderLayout.WEST);
		JPanel panel1 = new JPanel(new BorderLayout());
		browserProgramTF = new JTextField(15);
		// Enter in this field fires actionPerformed, which matches no branch but still reruns
		// checkStat.
		browserProgramTF.addActionListener(this);
		panel1.add(browserProgramTF, BorderLayout.CENTER);
		browserProgramB = new JButton("Browse...");
		browserProgramB.addActionListener(this);
		panel1.add(browserProgramB, BorderLayout.EAST);
		panel0.add(panel1, BorderLayout.CENTER);
		panel.add(panel0);

		JPanel panel2 = new JPanel(new BorderLayout());
		proxyJL = new JLabel("Proxy Server:  ");
		panel2.add(proxyJL, BorderLayout.WEST);
		proxyTF = new JTextField(20);
		proxyTF.addActionListener(this);
		panel2.add(proxyTF, BorderLayout.CENTER);
		panel.add(panel2);

		// コンポーネントを保持
		networkSettingPanel = panel;

		// 無効化
		setEnableAboutNetworkSettingPanel(false);

		return panel;
	}

	/**
	 * Enables or disables the labels, fields and Browse button together and swaps in the matching
	 * border.
	 */
	private void setEnableAboutNetworkSettingPanel(boolean bln) {
		networkSettingPanel.setBorder(bln ? enabelB : disableB);
		browserProgramJL.setEnabled(bln);
		browserProgramTF.setEnabled(bln);
		browserProgramB.setEnabled(bln);
		proxyJL.setEnabled(bln);
		proxyTF.setEnabled(bln);
	
	}

	private JPanel createLinkActionPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.black), "Link action target"));
		JPanel panel0 = new JPanel();
		panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
		linkCB = new JComboBox();
		// Starts with only the KEGG entry; setListItemsFromProperty appends the user servers after
		// it.
		linkCB.addItem(getServerName(__KEGG__));
		linkCB.setSelectedItem(getServerName(__KEGG__));
		linkCB.addActionListener(this);
		panel0.add(linkCB);
		panel.add(panel0, BorderLayout.NORTH);
		return panel;
	}

	private JPanel createResourcePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.black), "Resource server"));
		JPanel panel0 = new JPanel();
		panel0.setPreferredSize(new Dimension(460, 10));
		panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
		resourceCB = new JComboBox();
		resourceCB.addItem(getServerName(__KEGG__));
		resourceCB.setSelectedItem(getServerName(__KEGG__));
		resourceCB.addActionListener(this);
		panel0.add(resourceCB);
		panel.add(panel0, BorderLayout.CENTER);
		resourceEditB = new JButton("Edit items");
		resourceEditB.addActionListener(this);
		panel.add(resourceEditB, BorderLayout.EAST);
		return panel;
	}

	/**
	 * Returns at once while resourceL is null; otherwise toggles the label and field and picks the
	 * matching border.
	 */
	private void setEnabelKegHier(boolean bln) {
		if (resourceL == null)
			return;
		resourceL.setEnabled(bln);
		resourceTF.setEnabled(bln);
		resourceP.setBorder(bln ? resourceEnableB : resourceDisableB);
	}

	// 特定のOSで特別な処理をする場合
	private void checkStat() {
		// A non-null mrj.version system property is taken to mean Mac OS X; nothing here disables
		// the fields again once enabled.
		boolean osx = System.getProperty("mrj.version") != null;
		if (!osx) {
			// NOT MACOS X
			setEnableAboutNetworkSettingPanel(true);
		}
	}

	/*
	 * 設定を保存
	 */
	public void setParam() {
		// メインのプロパティの設定
		String serverURL = getServerURL(resourceCB.getSelectedIndex());
		
		// Saves the displayed name together with the URL looked up by index; index 0 gives the
		// fixed KEGG URL.
		PropertiesManager.setProperties("ResourceServerName", (String) resourceCB.getSelectedItem());
		PropertiesManager.setProperties("ResourceServer", serverURL);
		
		
		// Passes the same URL to BrowserOpener as its target base.
		BrowserOpener.setTargetBaseCode(serverURL);

		// An empty proxy field leaves the stored PROXYSERVER untouched, and a value ProxyManager
		// rejects is not saved.
		if (proxyTF != null && proxyTF.getText().length() != 0) {
			if (ProxyManager.setProxy(proxyTF.getText())) {
				PropertiesManager.setProperties("PROXYSERVER", ProxyManager.getProxy()
						.toExternalForm());
			}
		}

		// An empty browser field likewise keeps the previous BROWSERPROGRAM value.
		if (browserProgramTF != null && browserProgramTF.getText().length() != 0) {
			BrowserOpener.setBrowserProgram(browserProgramTF.getText());

			PropertiesManager.setProperties("BROWSERPROGRAM", browserProgramTF
					.getText());
		}
		// 保存
		PropertiesManager.storeProperties();
		
		

	}

	
	
	/**
	 * Rebuilds the lists first so that the saved name can match an item loaded from the
	 * properties; if no item equals it, the selection does not change.
	 */
	public void open() {
		// 文字情報を呼び出した時点で更新して整合性をとる
		setListItemsFromProperty();
		
		
		resourceServerAtOpen = PropertiesManager.getProperties("ResourceServerName");
		resourceCB.setSelectedItem(resourceServerAtOpen);

		browserProgramTF.setText(BrowserOpener.getBrowserProgram());
		// Shows the stored proxy text, not ProxyManager's current value.
		proxyTF.setText(PropertiesManager.getProperties("PROXYSERVER"));
		currProxyString = proxyTF.getText();

	}

	public String getTitle() {

		return "Network";

	}

	/**
	 * checkStat runs before and after every event, so on systems other than Mac OS X the network
	 * fields end up enabled whatever the handler did.
	 */
	public void actionPerformed(ActionEvent event) {
		checkStat();

		Object source = event.getSource();

		if (source == prefs_okB) {
			setParam();
		} else if (source == browserProgramB) {
			setBrowserProgramPath();
		} else if (source == resourceEditB) {
			// The enclosing window is cast to PreferencesDialog, so the panel must live in one;
			// the lists are rebuilt from the properties after the call returns.
			ResourceServerEditDialog.show((PreferencesDialog) SwingUtilities
					.getWindowAncestor(this));
				
			setListItemsFromProperty();
		}

		checkStat();
	}

	private void setListItemsFromProperty() {
		// Keeps item 0, the KEGG entry, in both combos and removes the rest; keys and ht are then
		// cleared so the indexes line up with the rebuilt lists.
		while (resourceCB.getItemCount() > 1) {
			resourceCB.removeItemAt(1);
		}
		while (linkCB.getItemCount() > 1) {
			linkCB.removeItemAt(1);
		}
		keys.clear();
		ht.clear();
		String tmp;

		tmp = PropertiesManager.getProperties(__ResourceServerList__);

		// tmpは行ごとに、名前とURLがtab区切りで保存されている
		StringTokenizer token = new StringTokenizer(tmp, "\n");
		// サーバー情報をセット
		while (token.hasMoreTokens()) {
			tmp = token.nextToken();
			// Tokens are read in pairs: the line 'A\tu1\tB\tu2' adds A with u1 and B with u2, a
			// one-token line is skipped, and an odd last token is dropped.
			StringTokenizer tmptoken = new StringTokenizer(tmp, "\t");
			// 正しいものを読んでいれば、
			if (tmptoken.countTokens() > 1) {
				while (tmptoken.countTokens() > 1) {
					String name = tmptoken.nextToken();
					// Surrounding whitespace is trimmed, so the names in keys and ht match the
					// text shown in the combos.
					name = name.trim();
					String url = tmptoken.nextToken();
					url = url.trim();
					resourceCB.addItem(name);
					linkCB.addItem(name);
					keys.add(name);
					ht.put(name, url);
				}

			}
		}

	}

	/**
	 * Opens a single-file chooser and writes the absolute path of an approved file into the field;
	 * the path is saved only when Apply runs setParam.
	 */
	private void setBrowserProgramPath() {
		JFileChooser jfc = new JFileChooser();
		jfc.setMultiSelectionEnabled(false);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int ret = jfc.showOpenDialog(this);
		if (ret == JFileChooser.APPROVE_OPTION) {
			File t = jfc.getSelectedFile();
			browserProgramTF.setText(t.getAbsolutePath());
		}
	}

	/**
	 * Index 0 gives the KEGG URL; any other index i gives the URL of keys.get(i - 1), so index 2
	 * reads the second user server.
	 */
	private String getServerURL(int i) {
		if (i == __KEGG__)
			return "http://www.genome.jp/";
		String key = (String) keys.get(i - 1);
		if (key != null) {
			return ht.get(key);

		} else {
			return "";
		}
	}
	
	/**
	 * Same index mapping as getServerURL, returning the name instead of the URL.
	 */
	private String getServerName(int i) {
		if (i == __KEGG__)
			return "GenomeNet KEGG";
		String key = (String) keys.get(i - 1);
		if (key != null) {
			return key;
		} else {
			return "";
		}
	}
}
