/*
 * Shows one reply in a PK comment list and handles liking it. parseData builds a PKCommentItem and
 * copies its like status and count into agreeStatus and agreeCount. attachView binds the avatar,
 * name, medals, time and content, then the like view. A tap on the like area passes through login
 * if needed and reaches doAgree. doAgree raises the count at once, mirrors it into commentItem,
 * broadcasts it, and sends a ChapterEndParaiseTask. Network callbacks post either notifyReSave or
 * the rollback in onAgreeFailed to the main-thread handler. Status 0 draws the liked icon and -1
 * the unliked one.
 */
package com.qq.reader.module.sns.reply.card;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.secondpage.item.pk.PKCommentItem;
import com.qq.reader.module.sns.reply.listener.IAgreeChanged;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PKReplyCard extends ReplyBaseCard implements IAgreeChanged
{
    /**
     * Loaded once per card from the application context. This shake plays when the reply is
     * already liked, and agreeAnimation plays on a new like.
     */
    private Animation cancelAgreeAnimation = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
    private Animation agreeAnimation = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
    /**
     * Working copy of the like state that the views draw from. parseData, doAgree, onAgreeFailed
     * and onAgreeStateChanged write it, and each of them also updates commentItem.
     */
    public int agreeStatus;
    public int agreeCount;
    /**
     * Bound to the main looper because the network listener's callbacks touch views and must be
     * posted back here.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Zero-length array used only as a monitor, so the optimistic increment in doAgree and the
     * rollback in onAgreeFailed never interleave.
     */
    private byte[] agreeLock = new byte[0];
    /**
     * A user flagged isManito with a non-empty authorId opens that author's page and reports
     * origin 6. Every other user only reports origin 3 and opens nothing.
     */
    private View.OnClickListener userClickListener = (view) -> {
        UserNode user = commentItem.user;
        if (user != null && user.isManito > 0 && !TextUtils.isEmpty(user.authorId))
        {
            Map<String, String> report = new HashMap<>();
            report.put("origin", "6");
            RDM.stat("event_D139", report, ReaderApplication.getApplicationImp());
            Activity activity = getEvnetListener().getFromActivity();
            UserNode user2 = commentItem.user;
            JumpActivityUtil.jumpToAuthorPage(activity,
                    user2.authorId,
                    user2.username,
                    user2.usericon, null);
        } else
        {
            Map<String, String> report = new HashMap<>();
            report.put("origin", "3");
            RDM.stat("event_C286", report, ReaderApplication.getApplicationImp());
        }
        EventTrackAgent.onClick(view);
    };
    /**
     * Captures commentItem at click time, so the item liked after a login is the one shown when
     * the user tapped.
     */
    private View.OnClickListener agreeClickListener = (view) -> {
        CommentAndReplyItem item = commentItem;
        if (item == null)
        {
            EventTrackAgent.onClick(view);
            return;
        }
        RDM.stat("event_Z449", null, ReaderApplication.getApplicationImp());
        if (!isLogin())
        {
            if (getEvnetListener() != null)
            {
                // The host activity must be a ReaderBaseActivity, because the login hook is set on
                // that class.
                ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                if (activity != null)
                {
                    activity.setLoginNextTask(new ILoginNextTask()
                    {
                        @Override
                        public void onNextStep(int branch)
                        {
                            // Only branch 1 replays the like after login. Any other branch value
                            // leaves it undone.
                            if (branch == 1)
                            {
                                doAgree(item);
                            }
                        }
                    });
                    activity.startLogin();
                }
            }
        } else
        {
            doAgree(item);
        }
        EventTrackAgent.onClick(view);
    };

    protected PKReplyCard()
    {
        super();
    }

    /**
     * Redraws the count and icon from the fields. A count of 0 or below shows "赞", and 12 shows
     * formatCount(12). The click listener is reattached on every bind.
     */
    private void updateAgreeView()
    {
        if (commentItem == null)
        {
            return;
        }
        TextView supportView = ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_agree);
        ImageView iconView = ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_agree_tag);
        supportView.setText(agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(agreeCount));
        ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_agree_clicklayout).setOnClickListener(agreeClickListener);
        // A status other than 0 or -1 leaves the icon and colour as they were.
        if (agreeStatus == 0)
        {
            iconView.setImageResource(com.xx.reader.R.drawable.praise_on_icon);
            supportView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        } else if (agreeStatus == -1)
        {
            iconView.setImageResource(com.xx.reader.R.drawable.praise_off_icon);
            supportView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
        }
    }

    /**
     * Inflates the medal row only when the container is empty, so rebinding does not stack copies.
     * The cast depends on parseData having built a PKCommentItem.
     */
    protected void bindMedalLayout(LinearLayout usermedalLayout)
    {
        if (usermedalLayout.getChildCount() == 0)
        {
            LayoutInflater.from(usermedalLayout.getContext()).inflate(com.xx.reader.R.layout.reply_comment_pk_usermedal_layout, usermedalLayout, true);
        }
        ImageView pkMarkView = ViewHolder.findCachedView(getCardRootView(), R.id.pk_side);
        int pkCount = ((PKCommentItem) commentItem).pkCount;
        // pkCount 1 and 2 both show the PK mark. Any other value hides it.
        switch (pkCount)
        {
            default:
                pkMarkView.setVisibility(View.GONE);
                break;
            case 1:
                pkMarkView.setVisibility(View.VISIBLE);
                break;
            case 2:
                pkMarkView.setVisibility(View.VISIBLE);
                break;
        }

        ImageView monthVipIcon = ViewHolder.findCachedView(getCardRootView(), R.id.month_icon);
        Utility.setMonthVipIcon(commentItem.getUser().monthVipLevel,monthVipIcon,false);
    }

    /**
     * Likes the reply. Liking is one-way here: an already-liked reply only animates and sends
     * nothing.
     */
    public void doAgree(CommentAndReplyItem item)
    {
        if (item == null)
        {
            return;
        }
        // A replyId with the client_fake marker belongs to a reply still being sent, so there is
        // nothing on the server to like yet.
        if (item.replyId.contains("client_fake"))
        {
            ReaderToast.makeTextWithMessage(ReaderApplication.
                            getApplicationImp().getApplicationContext(),
                    "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        synchronized (agreeLock)
        {
            TextView supportView = ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_agree);
            ImageView iconView = ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_agree_tag);
            if (TextUtils.isEmpty(item.replyId))
                return;
            // Already liked (status 0): this branch plays the shake and recolours the text but
            // changes no count and sends no request.
            if (agreeStatus == 0)
            {
                iconView.startAnimation(cancelAgreeAnimation);
                // The listener keeps the icon unclickable while the animation runs.
                cancelAgreeAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        iconView.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        iconView.setClickable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                supportView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            } else
            {
                // 已取消点赞
                agreeStatus = 0;
                // Pre-increment updates the field before display, so a count of 4 becomes 5 and
                // shows "5".
                supportView.setText(++agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(
                        agreeCount));
                iconView.setImageResource(com.xx.reader.R.drawable.praise_on_icon);
                //  图标闪烁

                iconView.startAnimation(agreeAnimation);
                agreeAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        iconView.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        iconView.setClickable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                supportView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                // The item is updated before the request returns, so a rebind shows the new state.
                // notifyAgreeChanged then lets other cards for the same reply sync.
                item.agreeCount = agreeCount;
                item.agreeStatus = agreeStatus;
                notifyAgreeChanged();
                // The callbacks may arrive off the main thread, so every view change they cause is
                // posted through the handler.
                ChapterEndParaiseTask task = new ChapterEndParaiseTask(new ReaderJSONNetTaskListener()
                {
                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception exc)
                    {
                        Logger.d(cardName, "onConnectionError " + exc);
                        Handler handler = PKReplyCard.this.handler;
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onAgreeFailed(item);
                            }
                        });
                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String response, long length)
                    {
                        if (TextUtils.isEmpty(response))
                        {
                            Handler handler = PKReplyCard.this.handler;
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    onAgreeFailed(item);
                                }
                            });
                        } else
                        {
                            try
                            {
                                JSONObject json = new JSONObject(response);
                                int code = json.optInt("code");
                                // Response codes 0 and 1 both count as success. doReSave runs on
                                // the callback thread, and only notifyReSave is posted to the main
                                // thread.
                                if (code == 0 || code == 1)
                                {
                                    doReSave();
                                    Handler handler = PKReplyCard.this.handler;
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            notifyReSave();
                                        }
                                    });
                                } else
                                {
                                    Handler handler = PKReplyCard.this.handler;
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            onAgreeFailed(item);
                                        }
                                    });
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                PKReplyCard.this.handler.post(() -> onAgreeFailed(item));
                            }
                        }
                    }
                }, item.bookId, item.replyId, getCardType());
                ReaderTaskHandler.getInstance().addTask(task);
            }
        }
    }

    /**
     * Rolls back an optimistic like. The toast shows before the replyId check, so it appears even
     * when the rollback is skipped.
     */
    public void onAgreeFailed(CommentAndReplyItem item)
    {
        synchronized (agreeLock)
        {
            ReaderToast.makeTextWithMessage(ReaderApplication.
                    getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
            if (TextUtils.isEmpty(item.replyId))
            {
                return;
            }
            // 此时点赞是没有同步到服务器
            TextView supportView = ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_agree);
            // Decrements only a liked, positive count. For example, 5 becomes 4, while a count of
            // 0 stays at 0 and never goes negative.
            if (agreeStatus == 0 && agreeCount > 0)
            {
                supportView.setText(--agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(agreeCount));
            }
            ImageView iconView = ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_agree_tag);
            iconView.setImageResource(com.xx.reader.R.drawable.praise_off_icon);
            supportView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            // Forced to -1 whatever the prior status was, so the icon and state agree with the
            // unliked colour set above.
            agreeStatus = -1;
            // The item gets the same guard on its own, because its status and count are checked
            // separately from the card fields.
            if (item.agreeStatus == 0 && item.agreeCount > 0)
            {
                item.agreeCount--;
            }
            item.agreeStatus = -1;
            notifyAgreeChanged();
        }
    }

    /**
     * Broadcasts function 1001 with sub-action "refresh" and the current count and status. The
     * card hashCode identifies the sender, and replyId matches the other cards. Nothing is sent
     * without a listener.
     */
    public void notifyAgreeChanged()
    {
        if (commentItem == null)
        {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("function_type", 1001);
        data.putString("key_sub_action", "refresh");
        data.putInt("key_agree", agreeCount);
        data.putInt("key_agree_status", agreeStatus);
        data.putInt("key_card_hashcode", hashCode());
        data.putString("key_replyid", commentItem.replyId);
        if (getEvnetListener() != null)
        {
            getEvnetListener().doFunction(data);
        }
    }

    /**
     * Same 1001 message with sub-action "resave", carrying only the sender hashCode and replyId
     * and no like values.
     */
    public void notifyReSave()
    {
        if (commentItem == null)
        {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("function_type", 1001);
        data.putString("key_sub_action", "resave");
        data.putInt("key_card_hashcode", hashCode());
        data.putString("key_replyid", commentItem.replyId);
        if (getEvnetListener() != null)
        {
            getEvnetListener().doFunction(data);
        }
    }

    /**
     * Binds every view from commentItem. The content's touch listener turns taps on text into card
     * clicks, and book spans open the book detail. The like view is drawn last.
     */
    @Override
    public void attachView()
    {
        if (commentItem == null)
        {
            return;
        }
        View rootView = getCardRootView();
        rootView.setOnClickListener(cardClickListener);
        ImageView avatarMaskView = ViewHolder.findCachedView(getCardRootView(), R.id.avatar_img_mask);
        UserCircleImageView avatarView = ViewHolder.findCachedView(rootView, R.id.avatar_img);
        setAvatarImage(avatarView, commentItem.user.usericon, commentItem.user.authorId,
                null);

        avatarMaskView.setOnClickListener(userClickListener);
        TextView usernameView = ViewHolder.findCachedView(rootView, R.id.reply_comment_username);
        usernameView.setText(commentItem.user.username);
        usernameView.setOnClickListener(userClickListener);
        LinearLayout usermedalLayout = ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_usermedal_container);
        bindMedalLayout(usermedalLayout);
        TextView publishtimeView = ViewHolder.findCachedView(rootView, R.id.reply_comment_publishtime);
        // The server-supplied time text wins. The raw publishTime is formatted only when that text
        // is empty.
        if (!Utility.isNullOrEmpty(commentItem.publishTimeText))
        {
            publishtimeView.setText(commentItem.publishTimeText);
        } else
        {
            publishtimeView.setText(DateTimeUtil.formatTime(commentItem.publishTime));
        }
        TextView contentView = ViewHolder.findCachedView(rootView, R.id.reply_comment_content);
        contentView.setOnTouchListener(touchListener);
        CharSequence str = com.qq.reader.module.sns.reply.util.ReplyUtil.buildCommentContent(commentItem,new ReplyUtil.OnBookSpanClickListener() {
            @Override
            public void onBookClick(String bookId) {
                JumpActivityUtil.jumpToBookDetail(getEvnetListener().getFromActivity(),bookId);
            }
        });
        contentView.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), str, contentView.getTextSize()));
        updateAgreeView();
    }

    /**
     * Applies like state coming from another card. It writes the fields and item and redraws, but
     * sends no request and no notification, so it cannot echo back.
     */
    @Override
    public void onAgreeStateChanged(int currentAgree, int agreeStatus)
    {
        this.agreeCount = currentAgree;
        this.agreeStatus = agreeStatus;
        if (commentItem != null)
        {
            commentItem.agreeCount = currentAgree;
            commentItem.agreeStatus = agreeStatus;
        }
        refresh();
    }

    /**
     * replyId is the key that pairs cards showing the same reply. Without an item the key is an
     * empty string.
     */
    @Override
    public String getAgreeKey()
    {
        return commentItem == null ? "" : commentItem.replyId;
    }

    /**
     * Replaces the base parse so commentItem is a PKCommentItem. Unlike the base, it does not call
     * parseKols. Any exception is logged and reported as false.
     */
    @Override
    protected boolean parseData(JSONObject json)
    {
        try
        {
            commentItem = new PKCommentItem();
            commentItem.parseData(json);
            agreeStatus = commentItem.agreeStatus;
            agreeCount = commentItem.agreeCount;
            return true;
        } catch (Exception e)
        {
            Logger.w(cardName, e.getMessage());
            return false;
        }
    }

    /**
     * Re-saves card data and swallows any exception so a refresh cannot crash the caller.
     */
    @Override
    public void onAgreeRefresh()
    {
        try
        {
            doReSave();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current status and count under "agreestatus" and "agree". A null object writes
     * nothing and returns false.
     */
    @Override
    public boolean reSaveDataBuild(JSONObject json) throws JSONException
    {
        if (json != null)
        {
            json.put("agreestatus", agreeStatus);
            json.put("agree", agreeCount);
            return true;
        }
        return false;
    }

    /**
     * Skips redraw until the card has a root view.
     */
    @Override
    public void refresh()
    {
        // 根据点赞状态刷新点赞视图
        if (getCardRootView() != null)
        {
            updateAgreeView();
        }
    }

    /**
     * Opens the reply flow for this reply. Logged-out users log in first and the click is replayed
     * on branch 1. Pending fake replies only show a toast.
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The extras bundle is filled in place and carried by the action when it executes.
            NativeAction action2 = new NativeAction(null);
            Bundle bundle = action2.getExtras();
            if (!isLogin())
            {
                if (getEvnetListener() != null)
                {
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (activity != null)
                    {
                        activity.setLoginNextTask(new ILoginNextTask()
                        {
                            @Override
                            public void onNextStep(int branch)
                            {
                                if (branch == 1)
                                {
                                    getCardRootView().performClick();
                                }
                            }
                        });
                        activity.startLogin();
                    }
                }
                EventTrackAgent.onClick(view);
            } else
            {
                if (isFakeReply())
                {
                    ReaderToast.makeTextWithMessage(ReaderApplication.
                                    getApplicationImp().getApplicationContext(),
                            "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
                    EventTrackAgent.onClick(view);
                    return;
                }
                bundle.putInt("function_type", 5);
                bundle.putInt("REPLY_STATUS", getReplyStatus());
                bundle.putString("REPLY_ID", commentItem.replyId);
                bundle.putInt("CTYPE", getCardType());
                bundle.putString("REPLY_USER_NAME", commentItem.user.username);
                bundle.putString("REPLY_UID", commentItem.user.uid);
                bundle.putInt("REPLY_USER_BLACK", commentItem.user.black);
                bundle.putString("BID", String.valueOf(commentItem.bookId));
                bundle.putString("COMMENT_ID", commentItem.commentId);
                bundle.putString("PARA_TYPE_COMMENT_UID", commentUid);
                bundle.putInt("REPLY_TYPE", 1);
                int[] coors = new int[2];
                if (getCardRootView() != null) {
                    getCardRootView().getLocationInWindow(coors);
                    // Passes the card's bottom edge in window coordinates. A card with its top at
                    // y=300 and height 120 sends 420.
                    bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", coors[1] + getCardRootView().getHeight());
                }
                action2.execute(getEvnetListener());
                EventTrackAgent.onClick(view);
            }
        }
    };

    @Override
    public int getResLayoutId(){
        return com.xx.reader.R.layout.pkreply_layout;
    }

}
