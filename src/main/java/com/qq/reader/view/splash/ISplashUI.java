/*
 * Calls a splash screen takes: status, new intents, showing, remaining delay, and pause, resume
 * and destroy.
 */
package com.qq.reader.view.splash;

import android.content.Intent;

public interface ISplashUI {
	void onStatusChanged(int newStatus);

	void setStatus(int status);

	void onNewIntent(Intent intent);

	void show();

	long getRemainingDelay();

	void onDestroy();

	void onPause();

	void onResume();
}
