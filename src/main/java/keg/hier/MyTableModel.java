package keg.hier;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * このプログラムで利用するテーブルモデルです
 * KeyとValueの2カラムのみを持ち、Key側のキーワードが一致するものは表示上同一のものとみなします
 * また選択肢に対して、ゴースト選択肢のフラグを持ちます
 *
 */
public class MyTableModel extends AbstractTableModel {

	// ヘッダーの名称
	private String[] _headername;
	// 予定（既定）の変数リストを持ちます
	Vector<MyTableRow> defaultList = new Vector<MyTableRow>();
	// 表示中の変数リストを持ちます
	Vector<MyTableRow> list = new Vector<MyTableRow>();
	// 予定（既定）の変数のマップを持ちます。variableName側をキーにします
	Hashtable<String,MyTableRow> defaultHash = new Hashtable<String,MyTableRow>();
	// 表示中の変数のマップを持ちます。variableName側をキーにします
	Hashtable<String,MyTableRow> hash = new Hashtable<String,MyTableRow>();
	// 予定（既定）の選択肢を表示するか否か
	private boolean isShowDefault;
	
	
	
	/**
	 * コンストラクタ
	 * @param headerNames ヘッダー項目文字列
	 */
	public MyTableModel( String[] headerNames ) {
		_headername = headerNames;
		isShowDefault = false;
	}
	
	/**
	 * カラムの数を返します
	 * @return int カラム数
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return _headername.length;
	}

	/**
	 * 選択肢の項目数を返します
	 * @return int 選択肢の項目数
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return list.size();
	}

	/**
	 * 指定行列の値を返します
	 * @param row 取得する値の行位置
	 * @param col 取得する値の列位置
	 * @return String その項目となる文字列*/
	
	public Object getValueAt(int row, int col) {
		return list.get(row).getValue(col);
	}

	/**
	 * カラムヘッダーの見出しを返します
	 * @param column 項目列
	 * @return String ヘッダー文字列
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		return _headername[column];
	}
	
	/**
	 * 指定したカラムのオブジェクトの型を返します
	 * @param column 対象の項目列
	 * @return Class
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int column) {
		return String.class; 
	}
	
	/**
	 * 項目を追記します
	 */
	public void addRow(MyTableRow obj) {
		addRow(obj, false);
	}	
	
	/**
	 * 項目を追記します
	 */
	private void addRow(MyTableRow obj, boolean isFront) {
		// 参照用に登録しておきます
		// setVisibleDefault adds the registered defaults again; they are registered only once.
		if (obj.isDefault() && !defaultList.contains(obj)) {
			defaultList.add(obj);
			defaultHash.put((String)obj.getValue(0), obj);
		}
		// 既存チェック
		MyTableRow metro = hash.get(obj.getValue(0));
		// 同じものが重複するのはNG
		if (obj.equals(metro)) {
			return;
		}
		// 予定値は登録不可の場合
		if (!isShowDefault) {
			if (obj.isDefault()) {
				return;
			}
		}
		// 新規追加するパターン
		if (metro == null) {
			if (isFront) {
				list.add(0, obj);
			}
			else {
				list.add(obj);
			}
			hash.put((String)obj.getValue(0), obj);
		}
		// 初期値を上書きするパターン
		else if (!obj.isDefault()) {
			int inobj = list.indexOf(metro);
			list.insertElementAt(obj, inobj);
			// 上書きのため元の選択肢を削除
			list.remove(metro);
			// すべて最新のものだけが登録されている状態
			hash.put((String)obj.getValue(0), obj);
		}
		// No event fires when the method returned early.
		super.fireTableDataChanged();
	}
	
	
	
	/**
	 * 項目を消去します
	 * @param row 消去する項目行番号
	 */
	public void removeRow(int row) {
		MyTableRow metro = list.elementAt(row);
		// Removing a row that overrides a default brings that default back in the same position,
		// even when defaults are hidden.
		MyTableRow anchor = defaultHash.get(metro.getValue(0));
		// 代替値のための既定値があれば代替します
		if (anchor != null) {
			list.insertElementAt(anchor, row);
			hash.put((String)anchor.getValue(0), anchor);
			// 削除
			list.remove(metro);
		}
		else {
			hash.remove(metro.getValue(0));
			list.remove(metro);
		}
		super.fireTableDataChanged();
	}
	
	

	/**
	 * 編集を可能にするための情報を追加します
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column) {
		// The key of a default row is fixed; only its value can be edited.
		if (list.get(row).isDefault() && column == 0) return false;
		else return true;
	}



	/**
	 * 値を修正する場合の設定をします
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int row, int column) {
		MyTableRow object = list.get(row);
		// 値に変化がなければ無視
		if (object.getValue(column).equals(aValue)) return;
		// 既定値を変更するパターン（2項目すべてを持つ新しい行に差し替えます）
		if (object.isDefault()) {
			// Editing a default never changes the default itself. A new non-default row replaces
			// it, and the default stays in defaultHash so it can be restored later.
			String key = column == 0 ? (String)aValue : (String)object.getValue(0);
			String value = column == 1 ? (String)aValue : (String)object.getValue(1);
			MyTableRow metro = new MyTableRow(key,value,false);
			// 選択肢の差し替え（新しく登録しておき、古いのは削除）
			this.list.insertElementAt(metro, row);
			this.list.remove(object);
			// すべて最新のものだけが登録されている状態
			this.hash.put(key, metro);
		}
		else {
			Object oldKey = object.getValue(0);
			object.setValue(column,aValue);
			// 既定値と重複する場合は既定値を消去します
			if (column == 0 && defaultHash.get(aValue) != null) {
				MyTableRow metro = this.hash.get(aValue);
				// 表示中の既定値と一致していれば既定値を消去します
				if (metro != null && metro.isDefault()) {
					this.list.remove(metro);
				}
			}
			// The row is kept under its new key, so a later addRow does not find it under the old one.
			if (column == 0) {
				this.hash.remove(oldKey, object);
				this.hash.put((String)aValue, object);
			}
		}
		super.fireTableDataChanged();
	}

	
	
	/**
	 * 項目をクリアします
	 */
	public void clear() {
		// Default rows are kept.
		list.clear();
		hash.clear();
		super.fireTableDataChanged();
	}

	
	
	/**
	 * 既定値を表示するかを設定します
	 */
	public void setVisibleDefault(boolean isShow) {
		isShowDefault = isShow;
		// 既定値の行を削除
		for (int i = list.size() -1; i > -1; i--) {
			MyTableRow object = list.elementAt(i);
			// 既定値のデータのみ削除
			if (object.isDefault()) {
				list.remove(object);
				// 既定値のデータのみ削除
				hash.remove((String)object.getValue(0));
			}
		}
		// 既定値を表示するモードの場合
		if (isShowDefault) {
			// 既定値を追加
			for (int i = defaultList.size() -1; i > -1; i--) {
				MyTableRow object = defaultList.elementAt(i);
				addRow(object, true);
			}
		}
		super.fireTableDataChanged();
	}
	
	
	
	/**
	 * 選択項目が既定値かをチェックして返します
	 * @param i 選択肢の項目位置
	 * @return 対象項目が既定値ならtrue
	 */
	public boolean isDefault(int i) {
		return list.elementAt(i).isDefault();
	}	
	
		
	/**
	 * 指定行のオブジェクトを返します
	 * @param row 取得する行値
	 * @return MyTableRow 対象項目のオブジェクト
	 */
	public MyTableRow getRowObject(int row) {
	    return list.get(row);
	}
}
