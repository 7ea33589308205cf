/*
 * Holds one optional proxy URL and copies it into the JVM's http.proxyHost and http.proxyPort
 * system properties, so later HTTP connections in the process use it. The string setter treats
 * null or empty input as clearing the proxy. A malformed URL also clears it and shows a warning.
 * The setter returns whether a proxy is now set.
 */
package keg.hier.util;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ProxyManager {
	private static URL proxy = null;

	public ProxyManager(){
	}
	//setting Proxy
	public static boolean setProxy(String url){
		try{
			if(url == null || url.equals("")){
				setProxy((URL)null);
				return false;
			}
			setProxy(new URL(url));
		}catch(MalformedURLException e){
			setProxy((URL)null);
			JOptionPane.showMessageDialog(new JFrame(), "Malformed URL Exception.(can't set proxy url.)", "WARNING", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	public static void setProxy(URL url){
		proxy = url;
		if(proxy != null){
			System.setProperty("http.proxySet","true");
			System.setProperty("http.proxyHost",getProxyHost());
			System.setProperty("http.proxyPort",String.valueOf(getProxyPort()));
		}else{
			// The JVM goes by http.proxyHost alone, so it is removed with the port.
			System.setProperty("http.proxySet","false");
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		return;
	}

	public static boolean hasProxyInfo(){
		if(proxy == null) { return false; }
		return true;
	}

	public static URL getURLOnProxy(String path) throws MalformedURLException {
		return new URL(getProxyProtocol(),getProxyHost(),getProxyPort(),path);
	}

	//getting Proxy
	public static String getProxyHost(){
		if(proxy == null) { return ""; }
		return proxy.getHost();
	}
	public static int getProxyPort(){
		if(proxy == null) { return 80; }
		if(proxy.getPort() == -1) { return proxy.getDefaultPort(); }
		return proxy.getPort();
	}
	public static String getProxyProtocol(){
		if(proxy == null) { return ""; }
		return proxy.getProtocol();
	}
	public static URL getProxy(){ return proxy; }

}
