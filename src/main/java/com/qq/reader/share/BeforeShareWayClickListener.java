/*
 * Turns a share-way click into a before-share callback: the chosen way is ignored, and the
 * package-private listener, when set, always receives 0.
 */
package com.qq.reader.share;

import com.qq.reader.share.request.OnBeforeShareListener;
import com.qq.reader.share.request.OnShareWayClickListener;

class BeforeShareWayClickListener implements OnShareWayClickListener {
    OnBeforeShareListener beforeShareListener;

    @Override
    public void onShareWayClick(String shareway) {
        if (beforeShareListener != null) {
            beforeShareListener.onBeforeShare(0);
        }
    }
}
