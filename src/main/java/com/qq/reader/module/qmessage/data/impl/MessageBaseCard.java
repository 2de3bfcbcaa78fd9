/*
 * Supplies the shared behavior for message cards built on BaseCard: it holds the message model and
 * the view-type manager, binds statistics and read state, and toggles the group-message row.
 * Subclasses call attachView here first. It tags the root view for statistics, picks the highlight
 * or normal background from the unread flag, logs the model JSON, and hides the group row through
 * the overridable hideGroupContainer. Click and long-click actions go through static helpers that
 * pack the model's fields into a Bundle and pass it to IEventListener.doFunction.
 */
package com.qq.reader.module.qmessage.data.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.data.viewtype.ViewTypeManager;
import com.qq.reader.module.qmessage.stat.MessageItemStat;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 消息框架的基础Card
 */
public abstract class MessageBaseCard extends BaseCard
{
    /**
     * Set only through setModel; attachView reads this field directly, so setModel has to run
     * before a bind.
     */
    private MessageBaseModel model;

    /**
     * Lets one card look up another card by view type; MessageGroupCard uses it to hand its
     * drawing to the card of the displayed message.
     */
    private ViewTypeManager viewTypeManager;

    protected MessageBaseCard() {
        super(null,null);
    }

    /** A card of a page's card list (the page that holds it). */
    protected MessageBaseCard(NativeBasePage page) {
        super(page, null);
    }

    /**
     * The receiver sees function_type 16; isInGroup is passed on unchanged as message_is_group.
     */
    public static void dispatchClickAction(MessageBaseModel model, boolean isInGroup, IEventListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 16);
        bundle.putLong("message_union_type", model.getUnionType());
        bundle.putLong("message_create_time", model.getCreateTime());
        bundle.putBoolean("message_is_group", isInGroup);
        bundle.putString("message_qurl", model.getQurl());
        bundle.putString("message_title", model.getTitle());
        listener.doFunction(bundle);
    }

    /**
     * Uses function_type 22 and, unlike the click helper, sends the message id and type but not
     * the qurl.
     */
    public static void dispatchLongClickAction(MessageBaseModel model, boolean isInGroup, IEventListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 22);
        bundle.putLong("message_id", model.getMessageId());
        bundle.putInt("message_type", model.getMessageType());
        bundle.putLong("message_union_type", model.getUnionType());
        bundle.putLong("message_create_time", model.getCreateTime());
        bundle.putBoolean("message_is_group", isInGroup);
        bundle.putString("message_title", model.getTitle());
        listener.doFunction(bundle);
    }

    protected void setTimeText(TextView time, long timeLong) {
        time.setText(StringFormatUtil.getFormattedTime(timeLong));
    }

    public void updateUserTag(ImageView authorTag,String userTag){
        // An empty tag and the literal text null both hide the badge.
        if(TextUtils.isEmpty(userTag) || "null".equals(userTag)){
            authorTag.setVisibility(View.GONE);
            return;
        }
        try {
            // The second field equal to 1 shows the author icon. Otherwise, a third field equal to
            // 1 shows the view with whatever image it already holds. Otherwise, the first field is
            // a level, and 0 to 10 picks a fan-level icon; "5,0" shows level 5, "3,1" shows the
            // author icon and "12,0" hides the badge.
            String arr[] = userTag.split(",");
            if(Integer.valueOf(arr[1]) == 1){
                authorTag.setVisibility(View.VISIBLE);
                authorTag.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            } else if(arr.length >= 3 && Integer.valueOf(arr[2]) == 1){
                authorTag.setVisibility(View.VISIBLE);
            } else {
                int level=Integer.valueOf(arr[0]);
                if(0<=level&&level<=10){
                    authorTag.setVisibility(View.VISIBLE);
                    authorTag.setImageResource(getFanLevelIconId(level));
                }else{
                    authorTag.setVisibility(View.GONE);
                }
            }

        }catch (Exception e){
            authorTag.setVisibility(View.GONE);
            Logger.d("MessageNotifyCard",e.getMessage());
        }
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        return true;
    }

    public void showGroupContainer() {
        View groupContainer = ViewHolder.findCachedView(getCardRootView(), R.id.group_msg_container);
        if (groupContainer != null) {
            groupContainer.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void attachView() {
        // Nothing is bound while there is no root view.
        if (getCardRootView() != null) {
            StatisticsBinder.bindStatistical(getCardRootView(),
                    new MessageItemStat("messageid", String.valueOf(getModel().getMessageId()), String.valueOf(getModel().getSubType()), getModel().getStatExtra()));

            // The background reflects the unread flag on every bind, because a reused view may
            // still carry the other background.
            if (model.isUnread()) {
                getCardRootView().setBackgroundResource(R.drawable.message_bg_highlight_color);
            } else {
                getCardRootView().setBackgroundResource(R.drawable.message_bg_normal_color);
            }

            Logger.i("MesssageBaseCard",this.getClass().getSimpleName() + " attachView with JSON :" + model.getJsonString(),true);
            // Called through the instance, so a subclass override runs here, and MessageGroupCard
            // shows the row again afterwards when it needs it.
            hideGroupContainer();
        }
    }

    public MessageBaseModel getModel() {
        return model;
    }

    public ViewTypeManager getViewTypeManager() {
        return viewTypeManager;
    }

    public void setViewTypeManager(ViewTypeManager viewTypeManager) {
        this.viewTypeManager = viewTypeManager;
    }

    public void hideGroupContainer() {
        View groupContainer = ViewHolder.findCachedView(getCardRootView(), R.id.group_msg_container);
        if (groupContainer != null) {
            groupContainer.setVisibility(View.GONE);
        }
    }

    public void setModel(MessageBaseModel model) {

        this.model = model;
        mDataState = 1001;
    }
}
