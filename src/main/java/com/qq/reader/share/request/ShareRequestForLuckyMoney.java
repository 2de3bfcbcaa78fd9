/*
 * Deprecated page share whose prepare only reports an analytics event for scenes 0 to 3. It is
 * built with a null context.
 */
package com.qq.reader.share.request;

import com.qq.reader.share.ShareClientRuntime;

@Deprecated
public class ShareRequestForLuckyMoney extends ShareRequestForPage {

    protected ShareRequestForLuckyMoney() {
        super(null);
    }


    @Override
    public void prepare() {
        // super.prepare is not called, so preparing here is the event report alone; other scenes
        // report nothing.
        switch (shareScene) {
            case 3:
                ShareClientRuntime.getRdm().reportEvent(
                        "event_D111", null, context);
                break;

            case 2:
                ShareClientRuntime.getRdm().reportEvent(
                        "event_D110", null, context);
                break;

            case 1:
                ShareClientRuntime.getRdm().reportEvent(
                        "event_D112", null, context);
                break;

            case 0:
                ShareClientRuntime.getRdm().reportEvent(
                        "event_D113", null, context);
                break;
        }
    }
}
