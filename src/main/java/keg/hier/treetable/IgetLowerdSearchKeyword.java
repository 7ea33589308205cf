/*
 * Supplies lowercased search keywords and the related hierarchy tree table.
 */
package keg.hier.treetable;

public interface IgetLowerdSearchKeyword {
	public String[] getLowerdSearchKeyword();

	public HierTreeTable getHierTreeTable();
}
