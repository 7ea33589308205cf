/*
 * Callback that joins a named file into the tree at a node, possibly throwing IOException.
 */
package keg.hier.treetable;

import java.io.IOException;
import java.util.EventListener;

import javax.swing.tree.DefaultMutableTreeNode;

public interface JoinHierFileListner extends EventListener{ 
  
  public void joinHierFile(DefaultMutableTreeNode node,String filename) throws IOException ;

}
