/*
 * Sends the chosen reward value through a handler message once the user is logged in. If already
 * logged in, it sends at once; otherwise it starts login on the host activity and sends only when
 * login reports success. rewardData must be set before any call, and index must lie within its
 * rewardList.
 */
package com.qq.reader.module.sns.question.card.view;

import android.os.Message;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.sns.question.data.AnswerRewardData;
import com.qq.reader.view.BaseDialog;
import com.tencent.util.WeakReferenceHandler;

public class AnswerRewardDialog extends BaseDialog {

    final void sendAnswerReward(final WeakReferenceHandler handler, final int index) {
        final Message message = handler.obtainMessage();
        // The handler on the receiving side must handle this fixed message code.
        message.what = 11000512;
        // An index outside rewardList throws IndexOutOfBoundsException here, before anything is
        // sent.
        message.arg1 = rewardData.rewardList.get(index).rewardValue;
        // Requires login; otherwise the message is sent once login succeeds
        if (LoginManager.isLogin()) {
            handler.sendMessage(message);
        } else {
            // The cast assumes the host is a ReaderBaseActivity; with no activity, the reward is
            // silently not sent.
            ReaderBaseActivity activity = (ReaderBaseActivity) getActivity();
            if (activity != null) {
                activity.startLogin();
                activity.setLoginNextTask(new ILoginNextTask() {
                    @Override
                    public void onNextStep(int code) {
                        // Any code other than 1 drops the message that was built before login
                        // started.
                        if (code == 1) {
                            handler.sendMessage(message);
                        }
                    }
                });
            }
        }
    }

    AnswerRewardData rewardData;
}
