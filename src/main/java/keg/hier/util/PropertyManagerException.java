/*
 * Checked exception thrown by loadProperties when no tool name has been set.
 */
package keg.hier.util;

public class PropertyManagerException extends Exception {
}
