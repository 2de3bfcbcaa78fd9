package com.qq.reader.common.readertask.protocol;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.rewardvote.ServerUrl;

/**
 * Gives a book the user's support: type 0 rewards it (the reward pay request, num = the amount),
 * type 1 votes month tickets for it (the vote request, num = the tickets). origin names where the
 * request comes from (-1: none).
 */
public class VoteTask extends ReaderProtocolJSONTask {

    public VoteTask(int type, long bookId, int origin, int num, ReaderJSONNetTaskListener listener) {
        super(listener);
        String base = type == 0 ? ServerUrl.INSTANCE.getRewardPayUrl() : ServerUrl.INSTANCE.getVoteUrl();
        mUrl = base + "cbid=" + bookId + "&num=" + num + "&origin=" + origin;
    }
}
