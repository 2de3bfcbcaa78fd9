package com.qq.reader.view.metro;

/**
 * Receives the item behind a tapped cell; in MetroPlusAdapter the plus cell does not use it.
 */
public interface OnMetroClickListener {

	/**
	 * 点击某个元素将触发的函数
	 * 
	 * @param item
	 *            被点击的元素实例
	 */
	public void onItemClick(MetroItem item);
}
