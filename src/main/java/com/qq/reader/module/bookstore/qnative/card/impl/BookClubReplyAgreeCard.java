/*
 * Reply card with a like button. parseData copies the count and status from the first item,
 * refreshAgreeView shows them, and doAgree changes them. doAgree updates the view and the item
 * first, then sends a ChapterEndParaiseTask. Every network failure posts rollbackAgree to the
 * main-thread handler. Success codes 0 and 1 call doReSave on the callback's thread and post
 * requestResave. Changes reach the page's event listener as function_type 1001 bundles with a
 * refresh or resave sub-action. reSaveDataBuild writes the current values back into JSON, and
 * agreeLock serialises doAgree against rollbackAgree.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BookClubReplyAgreeCard extends BookClubReplyCard {
    /**
     * 0 means liked and -1 not liked. doAgree treats any value other than 0 as not liked, while
     * refreshAgreeView changes the icon only for 0 or -1.
     */
    public int agreeStatus;
    /**
     * A count of 0 or less shows the plain like label instead of a number.
     */
    public int agreeCount;

    /**
     * Zero-length array used only as the monitor for the like state.
     */
    private byte[] agreeLock = new byte[0]; // 点赞锁
    /**
     * Both animations are optional, and doAgree checks each for null before playing it.
     */
    private Animation agreedAnimation;
    private Animation agreeAnimation;
    /**
     * Network callbacks post their view updates through this main-looper handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());


    private void refreshAgreeView() {
        if (getFirstItem() == null) {
            return;
        }
        final TextView agree = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.agree);
        final ImageView agreeIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.agree_tag);
        // For example, 0 shows the plain label, while 1234 shows the text
        // StringFormatUtil.formatCount returns for it.
        agree.setText(agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(agreeCount));
        // The click listener is bound on every refresh, so rebinding the view keeps the tap
        // working.
        ViewHolder.findCachedView(getCardRootView(), R.id.agree_clicklayout).setOnClickListener(agreeClickListener);
        if (agreeStatus == 0) {
            agreeIcon.setImageResource(R.drawable.praise_on_icon);
            agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        } else if (agreeStatus == -1) {
            agreeIcon.setImageResource(R.drawable.praise_off_icon);
            agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
        }
        RDM.stat("event_Z443",null, ReaderApplication.getApplicationImp());
    }

    /**
     * Returns null when the item list is missing or empty.
     */
    final CommentAndReplyItem getFirstItem() {
        if (getItemList() == null || getItemList().isEmpty()) {
            return null;
        }
        return (CommentAndReplyItem) getItemList().get(0);
    }

    /**
     * Field initialisers run before the constructor body, so the listener holds this card from the
     * start.
     */
    private View.OnClickListener agreeClickListener = new AgreeClickListener(this);

    public void doAgree(final CommentAndReplyItem item) {
        if (item == null) {
            return;
        }
        // replyId 可能为空
        if (item.replyId != null && item.replyId.contains("client_fake")) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp()
                    .getApplicationContext(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        synchronized (agreeLock) {
            final TextView agree = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.agree);
            final ImageView agreeIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.agree_tag);
            if (TextUtils.isEmpty(item.replyId)) { // 没有评论成功的内容 不做处理
                return;
            }
            if (agreeStatus == 0) { // 已赞
                // Liking again does not add to the count. It only replays the animation and
                // recolours the label.
                if (agreedAnimation != null) {
                agreeIcon.startAnimation(agreedAnimation);
                // The listener blocks taps on the icon while the animation runs.
                agreedAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        agreeIcon.setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        agreeIcon.setClickable(true);
                    }
                });
                }
                agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            } else { // 未赞
                // The update happens before the request. For example, a count of 4 becomes 5 at
                // once and returns to 4 if rollbackAgree runs.
                agreeStatus = 0;
                agreeCount++;
                agree.setText(agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(agreeCount));
                agreeIcon.setImageResource(R.drawable.praise_on_icon);
                if (agreeAnimation != null) {
                agreeIcon.startAnimation(agreeAnimation);
                agreeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        agreeIcon.setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        agreeIcon.setClickable(true);
                    }
                });
                }
                agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));

                // The item is kept in step so that a later rebind or parseData sees the new
                // values.
                item.agreeCount = agreeCount;
                item.agreeStatus = agreeStatus;
                notifyAgreeChanged();
                // The request carries the comment id, the reply id and the card type.
                ReaderTaskHandler.getInstance().addTask(new ChapterEndParaiseTask(new ReaderJSONNetTaskListener() {
                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                        Logger.d(cardName, "onConnectionError " + e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rollbackAgree(item);
                            }
                        });
                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String responseData,
                                                        long statusCode) {
                        // An empty response counts as a failure.
                        if (TextUtils.isEmpty(responseData)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rollbackAgree(item);
                                }
                            });
                            return;
                        }
                        try {
                            JSONObject result = new JSONObject(responseData);
                            int code = result.optInt("code");
                            // Codes 0 and 1 both count as success. A response without code reads
                            // as 0 through optInt, so it counts as success too.
                            if (code == 0 || code == 1) {
                                // doReSave runs on the callback's thread, and only requestResave
                                // is posted.
                                doReSave();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestResave();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rollbackAgree(item);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON is rolled back like any other
                            // failure.
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rollbackAgree(item);
                                }
                            });
                        }
                    }
                }, item.commentId, item.replyId, getCardType()));
            }
        }
    }

    /**
     * The failure toast shows first, even when replyId is empty and nothing else changes. The
     * count is lowered only while the status is liked and above 0. For example, a count of 2
     * becomes 1, and a count of 1 becomes 0, while the status becomes -1.
     */
    public void rollbackAgree(CommentAndReplyItem item) {
        synchronized (agreeLock) {
            ReaderToast.makeTextWithMessage(
                    ReaderApplication.getApplicationImp(),
                    "点赞失败", Toast.LENGTH_SHORT).show();
            if (TextUtils.isEmpty(item.replyId)) {
                return;
            }
            final TextView agree = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.agree);
            // The count drops only while the status is liked. A count of 0 stays 0.
            if (agreeStatus == 0 && agreeCount > 0) {
                agreeCount--;
                agree.setText(agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(agreeCount));
            }
            ImageView agreeIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.agree_tag);
            agreeIcon.setImageResource(R.drawable.praise_off_icon);
            agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));

            // The status ends at -1 whatever it was, so a repeated failure still reapplies the off
            // icon and notifies.
            agreeStatus = -1;

            // The item gets the rolled-back values so that a rebind shows them.
            item.agreeCount = agreeCount;
            item.agreeStatus = agreeStatus;
            notifyAgreeChanged();
        }
    }

    /**
     * Sends a refresh bundle with the current count, status, card id and reply id. Nothing is sent
     * without a first item or an event listener.
     */
    public void notifyAgreeChanged() {
        CommentAndReplyItem item = getFirstItem();
        if (item == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 1001);
        bundle.putString("key_sub_action", "refresh");
        bundle.putInt("key_agree", agreeCount);
        bundle.putInt("key_agree_status", agreeStatus);
        bundle.putString("key_cardid", getCardId());
        bundle.putString("key_replyid", item.replyId);
        if (getEvnetListener() != null) {
            getEvnetListener().doFunction(bundle);
        }

    }

    /**
     * Like notifyAgreeChanged, but with the resave sub-action and without the like values.
     */
    public void requestResave() {
        CommentAndReplyItem item = getFirstItem();
        if (item == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 1001);
        bundle.putString("key_sub_action", "resave");
        bundle.putString("key_cardid", getCardId());
        bundle.putString("key_replyid", item.replyId);
        if (getEvnetListener() != null) {
            getEvnetListener().doFunction(bundle);
        }

    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookclub_reply_agree;
    }

    @Override
    public void attachView() {
        // The superclass binds the reply first, then the like view is drawn over it.
        super.attachView();
        refreshAgreeView();
    }

    public BookClubReplyAgreeCard(NativeBasePage bindPage, String cardId, int type) {
        super(bindPage, cardId, type);
    }

    @Override
    protected boolean parseData(JSONObject obj) {
        // The superclass fills the item list, and the like fields are copied from its first item.
        // An empty list leaves them as they were, which is 0 (liked) for a new card.
        boolean res = super.parseData(obj);
        if (getItemList() != null && !getItemList().isEmpty()) {
            CommentAndReplyItem item = (CommentAndReplyItem) getItemList().get(0);
            agreeStatus = item.agreeStatus;
            agreeCount = item.agreeCount;
        }

        return res;
    }

    @Override
    public boolean reSaveDataBuild(JSONObject obj) {
        if (obj != null) {
            try {
                obj.put("agreestatus", agreeStatus);
                obj.put("agree", agreeCount);
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        // Refresh redraws only the like view, and only once the root view exists.
        if (getCardRootView() != null) {
            refreshAgreeView();
        }
    }
}
