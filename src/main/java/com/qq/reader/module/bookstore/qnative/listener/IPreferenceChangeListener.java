/*
 * Callback notified with an integer identifier when a preference changes.
 */
package com.qq.reader.module.bookstore.qnative.listener;

public interface IPreferenceChangeListener
{
	public void onPreferenceChanged(int nID);
}
