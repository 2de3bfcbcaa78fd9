/*
 * Callback run when the plus cell of a metro list is clicked.
 */
package com.qq.reader.view.metro;

public interface OnMetroPlusClickListener {

	/**
	 * 当点击metro中的新建元素时触发的函数
	 */
	public void onPlusClick();
}
