/*
 * Callback that receives a row and its new checked state after a toggle.
 */
package com.qq.reader.filebrowser.view;

public abstract interface OnIconifiedTextCheckListener {
	public abstract void onCheckChanged(IconifiedText item,
			boolean checked);
}
