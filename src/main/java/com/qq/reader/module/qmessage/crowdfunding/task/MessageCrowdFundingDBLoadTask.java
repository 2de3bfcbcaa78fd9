/*
 * Fills a crowdfunding page from the message cache and reports the outcome to the activity
 * handler. loadData reads the latest cached models and wraps each one in a MessageNotifyCard bound
 * to the page's event listener. Each card is added to the page through addCard. A failure on one
 * model is logged and that model is skipped. A failure outside the loop, such as the page cast or
 * the cache read, sends message 500004 with the page attached. Otherwise the page status is set to
 * 1002 and message 500000 is sent with the page.
 */
package com.qq.reader.module.qmessage.crowdfunding.task;

import android.os.Message;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.NativeBaseServerPage;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.qq.reader.module.qmessage.crowdfunding.page.MessageCrowdfundingPage;
import com.qq.reader.module.qmessage.data.impl.MessageNotifyCard;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.data.model.MessageNotificationModel;
import com.qq.reader.module.qmessage.db.MessageColumnCacheDBHandler;
import com.xx.reader.ReaderApplication;

import java.util.List;

public class MessageCrowdFundingDBLoadTask extends BaseNativeDataTask {

    private NativeBaseServerPage mPage;

    public MessageCrowdFundingDBLoadTask(NativeBasePage page) {
        super(ReaderApplication.getApplicationImp(), page);
        // The constructor throws if the page is not a NativeBaseServerPage. loadData further needs
        // a MessageCrowdfundingPage and reports failure if it gets any other type.
        mPage = (NativeBaseServerPage) page;
    }

    protected void notifyLoadPageDataFailed() {
        // With no handler set, the outcome is dropped silently. The fragment sets the handler
        // before it queues this task.
        if (mActivityHandler != null) {
            Message message = Message.obtain();
            message.what = 500004;
            message.obj = mPage;
            mActivityHandler.sendMessage(message);
        }
    }

    protected void notifyLoadPageDataSuccess() {
        // The status is set before posting so that whoever handles the message already sees the
        // page marked 1002.
        mPage.setStatus(1002);
        if (mActivityHandler != null) {
            Message message = Message.obtain();
            message.what = 500000;
            message.obj = mPage;
            mActivityHandler.sendMessage(message);
        }
    }

    @Override
    protected void loadData() {
        try {
            MessageCrowdfundingPage page = (MessageCrowdfundingPage) mPage;
            List<MessageBaseModel> models = MessageColumnCacheDBHandler.getInstance().getLatestMessages();
            for (MessageBaseModel model : models) {
                try {
                    MessageNotifyCard card = new MessageNotifyCard(page);
                    card.setEventListener(page.getEventListener());
                    // A model that is not a MessageNotificationModel fails this cast, so its card
                    // is never added to the page.
                    card.setModel((MessageNotificationModel) model);
                    page.addCard(card);
                } catch (Exception e) {
                    Logger.w(MessageCrowdFundingDBLoadTask.class.getSimpleName(), e.getMessage());
                }
            }
        } catch (Exception e) {
            notifyLoadPageDataFailed();
            Logger.w(MessageCrowdFundingDBLoadTask.class.getSimpleName(), e.getMessage());
            return;
        }
        // This is also reached when the cache holds no messages, so an empty cache counts as
        // success.
        notifyLoadPageDataSuccess();

    }

}
