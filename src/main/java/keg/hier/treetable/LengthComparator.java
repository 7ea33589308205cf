package keg.hier.treetable;

import java.util.Comparator;

/**
 * ソート用の Comparator.
 * 
 * @see java.util.Comparator
 */
class LengthComparator implements Comparator {

  /* implements Comparator; no need for javadocs */
  public int compare(Object a, Object b) {
    int lengthA = ((String) a).length();
    int lengthB = ((String) b).length();
    // Descending by length: a longer string sorts first.
    return lengthA > lengthB ? -1 : (lengthA == lengthB ? 0 : 1);
  }
}
