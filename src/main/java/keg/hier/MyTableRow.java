package keg.hier;

/**
 * このプログラムのテーブルモデルの1レコードに対応する変数リストです
 * ゴースト選択肢のフラグを持ちます
 *
 */
public class MyTableRow {

	// 変数名と説明
	private String[] _value;
	private boolean isDefault;
	
	/**
	 * コンストラクタ
	 * @param key 変数名
	 * @param value 説明
	 * @param b 既定値ならtrue
	 */
	public MyTableRow( String key, String value, boolean b ) {
		// Always two cells: index 0 is the key and index 1 is the value. Any other index throws.
		_value = new String[2];
		_value[0] = key;
		_value[1] = value;
		isDefault = b;
	}
	
	/**
	 * 指定項目の値を返します
	 * @param row 取得する項目
	 * @return Object 対象項目内容
	 */
	public Object getValue(int row) {
	    return _value[row];
	}
	
	/**
	 * 指定項目の値をセットします
	 * @param row セットする項目
	 * @param obj セットする値
	 */	
	public void setValue(int row, Object obj) {
	    // Only String values can be stored; anything else throws ClassCastException.
	    _value[row] = (String)obj;
	}
	
	/**
	 * 対象項目が既定値かを返します
	 * @return 既定値ならtrue
	 */
	public boolean isDefault() {
		return isDefault;
	}
}
