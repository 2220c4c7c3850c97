/*
 * Callback for reporting a changed DataCache or a named value request.
 */
package Abacus.Interfaces;

import Abacus.Datacache.DataCache;

public interface DataCacheChangeNotify {
	public void OnChangeDataCache(DataCache objCache);
	public void OnDataCacheRequest(String strName, String Value);
}
