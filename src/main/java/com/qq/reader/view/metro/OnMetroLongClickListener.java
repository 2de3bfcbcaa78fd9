package com.qq.reader.view.metro;

/**
 * MetroPlusAdapter calls this only for items whose id is greater than zero.
 */
public interface OnMetroLongClickListener {

	/**
	 * Called when an item in the Metro has been long clicked.
	 * 
	 * @param metroItem
	 *            The item that was long clicked
	 */
	void onItemLongClick(MetroItem metroItem);

}
