/*
 * Loads the paged list behind XXParagraphSecondPageFragment. loadLiveData reads page type and cbid
 * from the launch extras inside the load signal bundle, picks comment or reply mode by the reply
 * bit, and posts a JSON body to the same user ugc list URL in both modes. Each mode has its own
 * response class and bind-item builder. The fragment fills in pageType and one delete listener
 * after launch.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BasePageFrameViewModel;
import com.qq.reader.pageframe.CommonPageFrameFragment;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.pageframe.define.LoadSignal;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.main.usercenter.comment.IEventListener;
import com.xx.reader.main.usercenter.comment.paragraphcomment.comment.XXParagraphCommentCommentBindItemBuilder;
import com.xx.reader.main.usercenter.comment.paragraphcomment.comment.XXParagraphCommentCommentResponse;
import com.xx.reader.main.usercenter.comment.paragraphcomment.reply.XXParagraphCommentReplyBindItemBuilder;
import com.xx.reader.main.usercenter.comment.paragraphcomment.reply.XXParagraphCommentReplyResponse;
import com.xx.reader.main.usercenter.comment.postparmas.CommentAndReplyPostBodyInfo;
import com.ixlefen.reader.zebra.Zebra;
import com.ixlefen.reader.zebra.ZebraLiveData;

public class XXParagraphSecondViewModel extends BasePageFrameViewModel {
    public int pageType;
    public IEventListener commentDeleteListener = null;
    public IEventListener replyDeleteListener = null;

    /**
     * ViewModelProvider returns the instance the owner already holds, creating one on the first
     * call.
     */
    public static XXParagraphSecondViewModel getViewModel(ViewModelStoreOwner viewModelStoreOwner) {
        return new ViewModelProvider(viewModelStoreOwner).get(XXParagraphSecondViewModel.class);
    }

    @Override
    public ZebraLiveData loadLiveData(@NonNull Bundle params) {
        Bundle loadParams = LoadSignal.getPageInfo(params);
        Bundle extraParams = LaunchParams.parse(loadParams).getExtras();
        int loadSignal = LoadSignal.getSignal(params);
        int pageIndex = CommonPageFrameFragment.parsePageIndex(LoadSignal.getLoadInfo(params));
        // Without extras the request falls back to type 0 and cbid "0", which takes the comment
        // branch.
        int type = 0;
        String cbid = "0";

        if (extraParams != null) {
            type = extraParams.getInt(XXParagraphSecondPageFragment.KEY_PAGE_TYPE);
            cbid = extraParams.getString(XXParagraphSecondPageFragment.KEY_CBID);
        }
        // Reply requests carry 2 and comment requests carry 1, together with pageIndex, a page
        // size of 10 and only bit 0 of type; for example type 3 sends 2 with type bit 1.
        if (UserCenterCommentUtil.isReplyType(type)) {
            String bodyStr = CommentAndReplyPostBodyInfo.toJson(new CommentAndReplyPostBodyInfo(cbid, 2, pageIndex, 10, UserCenterCommentUtil.getTypeBit(type)));
            Logger.i("XXParagraphSecondViewMo", "reply | bodyStr: " + bodyStr);
            return Zebra.with(XXParagraphCommentReplyResponse.class)
                    .url(ServerUrl.ParamComment.paraUgcListByUserUrl).itemBuilder(new XXParagraphCommentReplyBindItemBuilder(cbid))
                    .postBody("application/json", bodyStr).load(loadSignal);
        } else {
            String bodyStr = CommentAndReplyPostBodyInfo.toJson(new CommentAndReplyPostBodyInfo(cbid, 1, pageIndex, 10,UserCenterCommentUtil.getTypeBit(type)));
            Logger.i("XXParagraphSecondViewMo", "comment | bodyStr: " + bodyStr);
            return Zebra.with(XXParagraphCommentCommentResponse.class)
                    .url(ServerUrl.ParamComment.paraUgcListByUserUrl).itemBuilder(new XXParagraphCommentCommentBindItemBuilder(cbid))
                    .postBody("application/json", bodyStr).load(loadSignal);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Dropping the listeners releases the fragment lambdas they hold once the view model is
        // cleared.
        replyDeleteListener = null;
        commentDeleteListener = null;
    }
}
