/*
 * Shared splash base holding the status set through setStatus and a mode starting as "normal".
 */
package com.qq.reader.view.splash;

public abstract class BaseSplash implements ISplashUI {
	protected int status = 0;
	protected String mode = "normal";

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

}
