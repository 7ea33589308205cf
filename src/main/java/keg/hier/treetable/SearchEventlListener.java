/*
 * Listener receiving search status messages and search keywords as strings.
 */
package keg.hier.treetable;

import java.util.EventListener;

public interface SearchEventlListener extends EventListener{ 
  
  public void setSearchMessage(String s);
  
  public void setSearchKeyword(String s);

}
