package keg.hier.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
	Script実行を行う
  */
public class ExecScript{

	/** Execute script */
	@SuppressWarnings("deprecation")
	public static boolean exec(String script){
		Runtime rt = Runtime.getRuntime();
		String target;
		String cmd = script;

		try{
			Process p_event = rt.exec(cmd);
			Object obj=null;
			// The error output is copied too, so that a script never blocks on a full pipe.
			new Thread(() -> { try (InputStream err = p_event.getErrorStream()) { err.transferTo(System.err); } catch (IOException e) {} }).start();
			BufferedReader errbuf = new BufferedReader(new InputStreamReader(p_event.getInputStream()));
			while((target=errbuf.readLine())!=null) System.err.println(target);
			errbuf.close();
			p_event.getOutputStream().close();

		}catch(Exception e){
			return false;
		}
	
		return true;
	}

}
