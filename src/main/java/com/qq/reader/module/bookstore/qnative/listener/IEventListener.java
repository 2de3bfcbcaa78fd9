/*
 * Callback contract that takes a Bundle of arguments to act on and reports the Activity it
 * originates from.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.app.Activity;
import android.os.Bundle;

public interface IEventListener
{
	public void doFunction(Bundle bundle);
	public Activity getFromActivity();
}
