package com.qq.reader.view.dialog;

import android.app.Activity;

import com.qq.reader.cservice.adv.Advertisement;

/**
 * The common pop-up ad (position "204912") of the tab dialogs; shown and opened as the channel ad.
 */
public class XXCommonAdvDialog extends ChannelAdvDialog {

    public XXCommonAdvDialog(Activity activity, Advertisement advertisement) {
        super(activity, advertisement);
    }
}
