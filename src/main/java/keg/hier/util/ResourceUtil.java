/*
 * Static helpers that find classpath resources relative to a given object's class: images through
 * the default Toolkit, raw input streams, and a single shared Properties table. loadResources adds
 * entries to that same table on each call, and getResource reads from it. If loading fails, a
 * message is shown and the JVM exits.
 */
package keg.hier.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ResourceUtil {

    static private Properties resources;

    /**
     * A name starting with "/" is resolved from the classpath root rather than from the class's
     * package.
     */
    static public Image getImage(Object obj, String name) {
	URL url = obj.getClass().getResource(name);
	return Toolkit.getDefaultToolkit().getImage(url);
    }

    /**
     * get Resource InputStream
     * @param obj object whose class locates the resource
     * @param name resource name
     * @return InputStream stream
     * @exception IOException
     */
    static public InputStream getResourceInputStream(Object obj, String name)
        throws java.io.IOException {
        URL url = obj.getClass().getResource(name);
        return url.openStream();
    }

    static public void loadResources(Object obj, String name) {
	if (resources == null) {
	    resources = new Properties();
	}
	try (InputStream in = obj.getClass().getResourceAsStream(name)) {
	    resources.
		load(in);
	} catch(Exception e) {
	    JOptionPane.showMessageDialog(new JFrame(),
		"Not found message data.");
	    System.exit(1);
	}
    }

    /**
     * Returns "" before any load; after loading, a missing key returns null.
     */
    static public String getResource(String key) {
	if (resources == null) {
	    return "";
	} else {
	    return resources.getProperty(key);
	}
    }
}
