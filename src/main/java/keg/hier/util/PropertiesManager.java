/*
 * Keeps one process-wide Properties table backed by a file named after the tool, in a hidden
 * directory under the user's home. setToolName must be called first: without it loadProperties
 * throws. The file path is computed once, on the first load or store. Every setProperties writes
 * the whole table back to disk. loadProperties discards stored settings whose VERSION tag sorts
 * before the current one. While unsavePassword is true, the user password is held in a separate
 * field instead of the table.
 */
package keg.hier.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PropertiesManager {

	private static Properties properties = new Properties();

	private static String configDirName = ".KegTools";
	private static String configFileName;

	private static String password = "";
	private static boolean unsavePassword = true;

	private static String configDirPath;
	private static String configFilePath;

	private static String current = "v20060731";
	private static String PRGRAMNAME;
	
	public static void setToolName(String _name){
		PRGRAMNAME   = _name;
		configFileName = PRGRAMNAME + ".config";
	}

	/**
	 * A missing key reads as the empty string, except ResourceServer, which has a built-in
	 * default.
	 */
	public static String getProperties(String key){
		if(unsavePassword && key.equals("USER_PASSWORD")){
			return password;
		}

		String value = properties.getProperty(key);
		if(value == null){
			if(key.equals("ResourceServer")){
				value = "http://www.genome.jp/";
			}else{
				value = "";
			}
		}
		return value;
	}

	public static void setProperties(String key , String value){
		if(unsavePassword && key.equals("USER_PASSWORD")){
			password = value;
			return;
		}

		// A proxy change takes effect at once. A null value is stored as an empty string because
		// Properties rejects null.
		if(key.equals("PROXYSERVER")){
			ProxyManager.setProxy(value);
		}
		if(value == null){
			value = "";
		}

		properties.setProperty(key , value);
		storeProperties();
	}

	public static void storeProperties(){
		storeProperties(false);
	}

	private static void configFilePath(){
		String userHome = System.getProperty("user.home");
		configDirPath   = userHome + "/" + configDirName;
		configFilePath  = configDirPath + "/" + configFileName;
	}

	/**
	 * eraseMode suppresses the warning dialogs. A directory or write failure leaves the file
	 * unwritten and returns without throwing.
	 */
	public static void storeProperties(boolean eraseMode){
		if(configFilePath == null) { configFilePath(); }

		File ConfigDir = new File(configDirPath);
		if(!ConfigDir.exists()){
			if(!ConfigDir.mkdirs()){
				if (!eraseMode) {
					JOptionPane.showMessageDialog(new JFrame(), "Can't make 'config' directory.", "WARNING", JOptionPane.WARNING_MESSAGE);
				}
				return;
			}
		}else if(!ConfigDir.isDirectory()){
			if (!eraseMode) {
				JOptionPane.showMessageDialog(new JFrame(), "Can't make 'config' directory. same name file exists.", "WARNING", JOptionPane.WARNING_MESSAGE);
			}
			return;
		}

		try (FileOutputStream propStream = new FileOutputStream(configFilePath)) {
			properties.store(propStream, PRGRAMNAME + " - Configuration");
		} catch(FileNotFoundException e) {
			if (!eraseMode) {
				JOptionPane.showMessageDialog(new JFrame(), "File Not Found Exception occur.(can't write config file.)", "WARNING", JOptionPane.WARNING_MESSAGE);
			}
		} catch (IOException e) {
			if (!eraseMode) {
				JOptionPane.showMessageDialog(new JFrame(), "I/O Exception occur.(can't write config file.)", "WARNING", JOptionPane.WARNING_MESSAGE);
			}
		}

		return;
	}
	
	private static void clear() { properties.clear(); }
	
	/**
	 * Loads quietly, then keeps the settings only if their VERSION tag is not older than the
	 * current one. Tags compare as strings, so a stored "v2" against a current "v3" clears
	 * everything, as does a missing tag. Writing the current tag back also saves the file.
	 */
	public static void loadProperties() throws PropertyManagerException{
		loadProperties(true);
		if (!getProperties("VERSION").equals("")) {
			if (getProperties("VERSION").compareTo(current) < 0) {
				clear();
			}
		} else { clear(); }
		setProperties("VERSION", current);
	}

	/**
	 * When NOprintException is true, read failures show no dialog. A missing file leaves the table
	 * as it was.
	 */
	public static void loadProperties(boolean NOprintException) throws PropertyManagerException{
		if(configFileName == null) { throw new PropertyManagerException(); }
		if(configFilePath == null) { configFilePath(); }
		// A missing file is not an error here and leaves the properties empty.
		try (FileInputStream propStream = new FileInputStream(configFilePath)) {
			properties.load(propStream);
		} catch (FileNotFoundException e) {
			if (!NOprintException) {
				JOptionPane.showMessageDialog(new JFrame(), "File Not Found Exception occur.(can't read config file.)", "WARNING", JOptionPane.WARNING_MESSAGE);
			}
		} catch (IOException e) {
			if (!NOprintException) {
				JOptionPane.showMessageDialog(new JFrame(), "I/O Exception occur.(can't read config file.)", "WARNING", JOptionPane.WARNING_MESSAGE);
			}
		}

		return;
	}

	public static String getConfigDirPath() {
		return configDirPath;
	}
	
	/**
	 * Renames the current file aside with a millisecond timestamp suffix, so the next load finds
	 * no file.
	 */
	public static void disallowConfigFile() {
		if (configFilePath == null) { configFilePath(); }
		File oldFile = new File(configDirPath + "/" + configFileName + "_" + System.currentTimeMillis());
		File nowFile = new File(configFilePath);
		nowFile.renameTo(oldFile);
		return;
	}
	
	public static void main(String[] args) {
		System.err.println("20051102".compareTo("20051101-1"));
	}

}
