package com.qq.reader.view;

import android.app.Activity;
import android.view.View;

import com.qq.reader.share.ShareRequestAction;

import java.util.List;

/**
 * The share panel with the caller's tips view over the share ways (share UI type 5 of
 * ShareClientImpl.createShareDialogWithOptions).
 */
public class ShareTipsDialog extends ShareDialog {

    public ShareTipsDialog(Activity activity, ShareRequestAction shareRequestAction, List<Integer> shareWays,
                           View tipsView) {
        super(activity, shareRequestAction, shareWays, tipsView);
    }
}
