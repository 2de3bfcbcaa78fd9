/*
 * Sends two one-shot requests for the message screens, blocking a user on a comment and posting a
 * text reply, each returning the LiveData of its XXNetworkTask.
 */
package com.xx.reader.main.usercenter.mymsg.viewmodel;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookcomment.detail.bean.CommentReplyReqBean;
import com.xx.reader.utils.XXNetworkTask;
import com.xx.reader.utils.XXResponseBody;

import java.util.ArrayList;
import java.util.List;

public class XXMyMsgOperateViewModel extends XXBaseMyMsgViewModel {

    @NonNull
    public LiveData<XXResponseBody<Object>> blockUser(int type, int bookId, String cbid, String buid) {
        // A negative bookId or empty cbid sends nothing and returns a LiveData that never emits.
        if (bookId < 0 || TextUtils.isEmpty(cbid)) {
            return new MutableLiveData<>();
        }
        // For example, bookId 12 and cbid "c9" give commentPrefixUrl + "12/c9/block?ugcId=" +
        // buid.
        String url = ServerUrl.MsgCenter.commentPrefixUrl + bookId + "/" + cbid + "/block?ugcId=" + buid;
        return new XXNetworkTask<>(url, new Object(), Object.class).execute();
    }

    public LiveData<XXResponseBody<Object>> sendReply(int deleted, String content, String contextId, String replyToId, String ugcId) {
        // The reply body holds one text unit of type 1 carrying content; deleted goes in as the
        // request type and replyToId as cbid.
        CommentReplyReqBean reqBean = new CommentReplyReqBean();
        CommentReplyReqBean.ReplyContent reply = new CommentReplyReqBean.ReplyContent();
        reply.setType(1);
        reply.setExtend(content);
        reqBean.setRootUgcId(ugcId);
        reqBean.setCbid(replyToId);
        reqBean.setType(deleted);
        List<CommentReplyReqBean.ReplyContent> replyContentList = new ArrayList<>();
        replyContentList.add(reply);
        reqBean.setContextUnitList(replyContentList);
        return new XXNetworkTask<>(ServerUrl.ParamComment.createReplyUgcUrl, reqBean, Object.class).execute();
    }
}
