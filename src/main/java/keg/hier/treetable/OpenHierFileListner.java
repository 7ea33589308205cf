package keg.hier.treetable;

import java.util.EventListener;

/**
 * 
 * これを実装したクラスを「開く」というイベントのときに実行する.
 *
 */
public interface OpenHierFileListner extends EventListener{ 
  
  /**
   * 設定されたファイルを開く.
   * 
   * @param filename ファイル名
   */
  void openHierFile(String filename);

}
