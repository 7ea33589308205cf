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
		String line;

		try{
			// The script is not waited for. The result is false only when starting or reading
			// fails, never for a nonzero exit status. Standard output is copied to System.err.
			Process process = rt.exec(script);
			// The error output is copied too, so that a script never blocks on a full pipe.
			new Thread(() -> { try (InputStream err = process.getErrorStream()) { err.transferTo(System.err); } catch (IOException e) {} }).start();
			BufferedReader outbuf = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while((line=outbuf.readLine())!=null) System.err.println(line);
			outbuf.close();
			process.getOutputStream().close();

		}catch(Exception e){
			return false;
		}
	
		return true;
	}

}
