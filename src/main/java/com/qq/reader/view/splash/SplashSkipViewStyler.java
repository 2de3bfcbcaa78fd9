/*
 * Runnable giving its listener's skip view a background and text, then setting skipShown; listener
 * must be assigned before run.
 */
package com.qq.reader.view.splash;

import com.xx.reader.R;

class SplashSkipViewStyler implements Runnable {

    SplashAdShowListener listener;

    @Override
    public void run() {
        if (listener.outer.skipView != null) {
            listener.outer.skipView.setBackgroundResource(R.drawable.splash_gdt_skip);
            listener.outer.skipView.setText("\u8DF3\u8FC7");
            listener.skipShown = true;
            return;
        } else {
            return;
        }
    }

}
