/*
 * Login continuation for a single-book feed card: for type 1 it logs success under the card's TAG,
 * and it ignores every other type.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.component.logger.Logger;

class FeedInfoStreamSingleBookCardLoginNextTask implements ILoginNextTask {
    FeedInfoStreamSingleBookCard card;
    @Override
    public void onNextStep(int type) {
        switch (type) {
            case 1:
                Logger.d(this.card.TAG, "ILoginNextTask.TYPE_SUCCESS");
                break;
        }
    }
}
