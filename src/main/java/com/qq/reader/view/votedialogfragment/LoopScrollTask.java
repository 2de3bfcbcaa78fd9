/*
 * Timer task that posts an empty message to the pager's handler, triggering one auto-scroll step
 * in VerticalLoopViewPager.handleMessage.
 */
package com.qq.reader.view.votedialogfragment;

import java.util.TimerTask;

class LoopScrollTask extends TimerTask {
    VerticalLoopViewPager pager;

    @Override
    public void run() {
        pager.handler.sendEmptyMessage(0);
    }
}
