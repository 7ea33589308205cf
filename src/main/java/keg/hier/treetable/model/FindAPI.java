package keg.hier.treetable.model;

/**
 * Search over a model's rows: HierTreeTable.find hands it the lower-cased keywords and keeps the
 * keyword typed now and the one before it.
 */
public interface FindAPI {

	/**
	 * @param keywords lower-cased words that a hit must all hold
	 * @return the hits, in the model's own order
	 */
	public Object[] find(String[] keywords);

	public String getKeyword();

	public void setKeyword(String keyword);

	public String getPrevKeyword();

	public void setPrevKeyword(String prevKeyword);
}
