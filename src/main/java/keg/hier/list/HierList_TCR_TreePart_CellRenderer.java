/*
 * Draws each tree row as its node's title with a small icon picked by the node's kind, in bold
 * 12-point type. The constructor loads the eight icons once from classpath resources. Each render
 * call then only chooses among them: the memo flag wins over the numeric type, and unknown types
 * fall back to the note icon.
 */
package keg.hier.list;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import keg.hier.list.model.HierListNode;
import keg.hier.util.ResourceUtil;

public class HierList_TCR_TreePart_CellRenderer extends DefaultTreeCellRenderer {
	private ImageIcon KEGGIcon;
	private ImageIcon iKegIcon;
	private ImageIcon KOIcon;
	private ImageIcon OrganismIcon;
	private ImageIcon DrugIcon;
	private ImageIcon noteIcon;
	private ImageIcon joinIcon;
	private ImageIcon xlIcon;
	private JTree parent;
	
	//コンストラクタ:アイコン読み込み
	public HierList_TCR_TreePart_CellRenderer(JTree tree) {
		parent = tree;
		// Opaque so that the background set on every call below is actually painted behind the
		// text.
		setOpaque(true);
		//アイコン読み込み
		KEGGIcon = new ImageIcon(ResourceUtil.getImage(this,"/etc/images/kegg_16x16.png"));
		iKegIcon = new ImageIcon(ResourceUtil.getImage(this,"/etc/images/egg_u16x16.png"));
		KOIcon = new ImageIcon(ResourceUtil.getImage(this,"/etc/images/egg_g16x16.png"));
		OrganismIcon = new ImageIcon(ResourceUtil.getImage(this,"/etc/images/egg_r16x16.png"));
		DrugIcon = new ImageIcon(ResourceUtil.getImage(this,"/etc/images/egg_b16x16.png"));
		noteIcon = new ImageIcon(ResourceUtil.getImage(this,"/etc/images/egg_y16x16.png"));
		xlIcon = new ImageIcon(ResourceUtil.getImage(this,"/etc/images/egg_xl.png"));
		joinIcon = new ImageIcon(ResourceUtil.getImage(this,"/etc/images/egg_Join.png"));
		//フォント
		setFont(new Font("Helvetica",Font.BOLD,12));
	}
	
	//コンポーネント設定
	public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus) {
    		// The superclass call comes first, so its selection and focus settings are in place
    		// before the text and icon are overwritten below.
    		super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
		//ノードからオブジェクト取り出し
    		HierListNode node = (HierListNode)((DefaultMutableTreeNode)value).getUserObject();
    		//テキスト、アイコン設定
    		setText(node.toString());
    		// Reset on every call because this one renderer instance is reused for every row of
    		// the tree.
    		setBackground(tree.getBackground());
       	//テキストアイコン
        if (node.isMemo()) {	//メモ
			setIcon(noteIcon);
		}
		else {
			//ノード種別ごとのアイコン
			switch(node.getType()) {
			case HierList.KEGG:
				setIcon(KEGGIcon);
				break;
			case HierList.iKeg:
				setIcon(iKegIcon);
				break;
			case HierList.XL:
				setIcon(xlIcon);
				break;
			case HierList.JOIN:
				setIcon(joinIcon);
				break;
			case HierList.GREEN:
				setIcon(KOIcon);
				break;
			case HierList.RED:
				setIcon(OrganismIcon);
				break;
			case HierList.BLUE:
				setIcon(DrugIcon);
				break;
			// Any type value other than the seven listed constants also gets the note icon, so no
			// row is left without one.
			default:	//メモ？
				setIcon(noteIcon);
				break;
			}
		}
		
    		//preferred Size設定
		// The size set for the previous row is dropped first, so each row is sized to its own text.
		setPreferredSize(null);
		// Asking again after the reset recomputes the size from this row's text and icon and pins
		// it.
		setPreferredSize(getPreferredSize());
		return this;
	}
}
