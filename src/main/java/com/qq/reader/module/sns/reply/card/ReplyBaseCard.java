/*
 * Base for reply cards. It holds the parsed reply in commentItem and the parent comment's uid in
 * commentUid. It computes the current user's relation to both, and flags replies that are still
 * being sent. It also supplies a touch listener that turns taps on comment text into card clicks.
 * The default parseData builds a CommentAndReplyItem and reads kols, and subclasses may replace
 * it.
 */
package com.qq.reader.module.sns.reply.card;

import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.utils.UinUtil;

import org.json.JSONObject;

/**
 * desc : 专门给评论使用, 主要处理一些逻辑上的共性
 */
public abstract class ReplyBaseCard extends BaseCommentCard
{


    /**
     * Encoded uid of the parent comment. It is compared only after UinUtil.decode.
     */
    public String commentUid;
    protected CommentAndReplyItem commentItem;
    /**
     * Maps the touch point into text-layout coordinates by removing padding and adding scroll.
     * Only an ACTION_UP inside the touched line's horizontal extent clicks the card, so a tap
     * right of a short last line is ignored. It returns false so the TextView still handles the
     * event itself.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            TextView textView = (TextView) view;
            boolean ret = false;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_MOVE)
            {
                int x1, y1;
                x1 = (int) event.getX();
                y1 = (int) event.getY();
                x1 -= textView.getTotalPaddingLeft();
                y1 -= textView.getTotalPaddingTop();

                x1 += textView.getScrollX();
                y1 += textView.getScrollY();

                Layout layout = textView.getLayout();
                int cha = layout.getLineForVertical(y1);
                float cha_x1 = layout.getLineLeft(cha);
                float cha_x2 = layout.getLineRight(cha);
                if (x1 >= cha_x1 && x1 <= cha_x2 && action == MotionEvent.ACTION_UP)
                {
                    getCardRootView().performClick();
                }

            }
            return ret;
        }
    };

    protected ReplyBaseCard()
    {
        super(null, null, 0);
    }

    /**
     * 返回3：当前用户既是上一层评论的作者, 也是该回复的作者
     * 返回7：当前用户是上一层评论的作者
     * 返回2：当前用户是该回复的作者
     * 返回1：其他情况
     *
     * @return 回复状态
     */
    protected int getReplyStatus()
    {
        // Both uids are decoded and compared case-insensitively with the logged-in uin, and the
        // parent-comment check runs first.
        String myUid = getLoginUser().getUin();

        // 上一层评论的UID  被回复人的UID
        if (myUid.equalsIgnoreCase(UinUtil.decode(commentUid)))
        {
            if (myUid.equalsIgnoreCase(UinUtil.
                    decode(commentItem.user.uid)))
            {
                return 3;
            } else
            {
                return 7;
            }
        } else if (myUid.equalsIgnoreCase(UinUtil.
                decode(commentItem.user.uid)))
        {
            return 2;
        } else
        {
            return 1;
        }
    }

    @Nullable
    public String getReplyIdOrNull()
    {
        if (commentItem == null)
        {
            return null;
        }
        return commentItem.replyId;
    }

    /**
     * A non-empty replyId with the client_fake marker means the reply exists only locally.
     * commentItem must be non-null here.
     */
    public boolean isFakeReply()
    {
        return !TextUtils.isEmpty(commentItem.replyId)
                && commentItem.replyId.contains("client_fake");
    }


    @Override
    protected boolean parseData(JSONObject json)
    {
        try
        {
            commentItem = new CommentAndReplyItem();
            commentItem.parseData(json);
            parseKols(json);
            return true;
        } catch (Exception e)
        {
            Logger.w(cardName, e.getMessage());
            return false;
        }
    }

    /**
     * Needs a parsed commentItem, because the layout type comes straight from its replyType.
     */
    @Override
    public int getLayoutType()
    {
        return commentItem.replyType;
    }


    @Nullable
    @Override
    public String getRightText()
    {
        return getReplyIdOrNull();
    }
}
