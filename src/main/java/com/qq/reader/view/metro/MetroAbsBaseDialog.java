/*
 * An abstract base dialog that holds the change listener which subclasses and click handlers in
 * this package call when the user picks another item.
 */
package com.qq.reader.view.metro;

import com.qq.reader.view.BaseDialog;

public abstract class MetroAbsBaseDialog extends BaseDialog {

	/**
	 * 元素切换时的监听器
	 * 
	 */
	public interface OnMetroChangeListener {

		/**
		 * 当元素切换时触发的函数
		 * 
		 * @param item
		 *            切换后的新的元素实例
		 */
		public void onMetroChange(MetroItem item);
	}

	/**
	 * 元素切换时的监听器实例
	 */
	protected OnMetroChangeListener changeListener;
	
}
