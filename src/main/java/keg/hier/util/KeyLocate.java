/*
 * Pair of integer offsets marking where a key begins and ends.
 */
package keg.hier.util;

/**
 * テキストにおけるキーの位置情報を提供するクラス
*/
class KeyLocate {
	int start;
	int end;
	
	KeyLocate(int s,int e){
		this.start = s;
		this.end   = e;
	}
}
