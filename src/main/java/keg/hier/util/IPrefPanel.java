/*
 * Preference panels implement this to show a title, apply parameters and open.
 */
package keg.hier.util;

public interface IPrefPanel{
	public abstract void setParam();
	public abstract void open();
	public abstract String getTitle();
}
