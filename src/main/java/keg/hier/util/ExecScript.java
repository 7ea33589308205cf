package keg.hier.util;

import java.io.BufferedReader;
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
			BufferedReader errbuf = new BufferedReader(new InputStreamReader(p_event.getInputStream()));
			while((target=errbuf.readLine())!=null) System.err.println(target);

		}catch(Exception e){
			return false;
		}
	
		return true;
	}

}
