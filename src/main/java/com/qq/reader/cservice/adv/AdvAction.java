package com.qq.reader.cservice.adv;

import android.app.Activity;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

/**
 * What a click on an ad does: opens the ad's jump url (a qurl or a web page) from the listener's activity.
 */
public class AdvAction {

    private final Advertisement advertisement;

    public AdvAction(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public void doAction(IEventListener listener) {
        Activity activity = listener != null ? listener.getFromActivity() : null;
        if (activity == null) {
            return;
        }
        try {
            URLCenter.excuteURL(activity, advertisement.getJumpUrl());
        } catch (Exception e) {
            Logger.e("AdvAction", "doAction " + advertisement.getId() + " " + e);
        }
    }
}
