/*
 * Draws a group of messages by borrowing the card for the group's message type. attachView takes
 * the group's first item and asks the view-type manager for the card matching that item's view
 * type. It gives that card the group's display model and has it bind this card's root view, whose
 * layout getResLayoutId also takes from the display model's card. When the union type is 3 or 4,
 * or the group has more than one item, it shows the group row with read-state text and replaces
 * the click handler so a tap opens the group. An empty group hides the whole card.
 */
package com.qq.reader.module.qmessage.data.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.data.model.MessageGroupModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.R;

public class MessageGroupCard extends MessageBaseCard
{
    @Override
    public void attachView() {
        super.attachView();
        final MessageGroupModel groupModel = (MessageGroupModel) getModel();
        final MessageBaseModel clickedModel;
        // The first item decides the delegate card and the payload of both the click and the
        // long-click actions.
        if (groupModel.getItems().size() > 0) {
            clickedModel = groupModel.getItems().get(0);
        } else {
            clickedModel = null;
        }
        if (clickedModel != null) {
            MessageBaseCard card = getViewTypeManager().getCard(clickedModel.getViewType());
            View convertView = getCardRootView();
            // The delegate draws the display model, not the first item, so what is shown can
            // differ from what a click sends.
            card.setModel(groupModel.getDisplayModel());
            card.attachView(convertView);

            StatisticsBinder.bindStatistical(getCardRootView(),
                    new DefaultItemStat("sumtype",String.valueOf(clickedModel.getUnionType())));

            // Union types 3 and 4 always show the row; for other types a single item hides it and
            // two or more show it.
            if (groupModel.getUnionType() == 3L || groupModel.getUnionType() == 4L
                    || groupModel.getItems().size() > 1) {
                card.showGroupContainer();
                TextView lastMsg = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.group_msg);
                ImageView rightArrow = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.group_msg_arrow);
                // These settings run after the delegate's bind, so they override the background
                // the delegate chose from its own model's unread flag.
                if (groupModel.isUnread()) {
                    getCardRootView().setBackgroundResource(R.drawable.message_bg_highlight_color);
                    if (groupModel.getUnionType() == 3L
                            || groupModel.getUnionType() == 4L) {
                        lastMsg.setText("查看更多新消息");
                    }
                    else {
                        // With 5 new messages the count 5 sits inside the fixed wording, while
                        // types 3 and 4 use fixed text with no count.
                        lastMsg.setText("查看" + groupModel.getNewCount() + "条新消息");
                    }
                } else {
                    getCardRootView().setBackgroundResource(R.drawable.message_bg_normal_color);
                    if (groupModel.getUnionType() == 3L
                            || groupModel.getUnionType() == 4L) {
                        lastMsg.setText("查看全部消息");
                    }
                    else {
                        lastMsg.setText("查看全部" + groupModel.getCount() + "条消息");
                    }
                }
                // Set after the delegate's bind, this replaces any click listener the delegate put
                // on the same root view.
                getCardRootView().setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        groupModel.setUnread(false);   //标记为已读
                        v.setBackgroundResource(R.drawable.message_bg_normal_color);
                        dispatchClickAction(clickedModel, true, getEvnetListener());
											EventTrackAgent.onClick(v);
                    }
                });
            } else {
                // A single-item group keeps the delegate's own click listener.
                card.hideGroupContainer();
            }

            // Set in both cases after the delegate's bind, so a long press always reports
            // isInGroup true and uses the first item.
            getCardRootView().setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    dispatchLongClickAction(clickedModel, true, getEvnetListener());
                    return true;
                }
            });

        } else {
            getCardRootView().setVisibility(View.GONE);
        }
    }

    @Override
    public int getResLayoutId() {
        MessageGroupModel model = (MessageGroupModel) getModel();
        if (model != null) {
            MessageBaseModel childModel = model.getDisplayModel();
            if (childModel != null) {
                MessageBaseCard card = getViewTypeManager().getCard(childModel.getViewType());
                return card.getResLayoutId();
            }
        }
        // 0 when there is no model or no display model yet.
        return 0;
    }

    @Override
    public View inflateView(Context mContext, ViewGroup parent) {
        View view = null;
        // An inflation failure is logged and yields null instead of throwing.
        try {
            view = super.inflateView(mContext, parent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("MessageGroupCard", e.getMessage());
        }
        return view;
    }

}
