package com.qq.reader.module.bookshelf;

import android.view.View;

import com.qq.reader.cservice.protocol.UserProtocolRedPointManger;

/**
 * The main page's user entry (the user tab). Its tip follows the user protocol's red point, which
 * stays up until the user opens the protocol page, as the user centre's settings tip does.
 */
public class MainPageAvatarHelper {

    /**
     * Shows the tip while the protocol's red point is pending; hides it with INVISIBLE otherwise,
     * as the tab's own hide does.
     */
    public static void refreshTipVisibility(View tip) {
        boolean show = UserProtocolRedPointManger.getInstance(tip.getContext()).needShowRedPoint();
        tip.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
