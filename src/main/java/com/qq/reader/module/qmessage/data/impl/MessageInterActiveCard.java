/*
 * Fills the interaction layout from a MessageInterActiveModel and wires its taps. attachView reads
 * the base card's model and fills the text views, emotions included. It styles the sender's name
 * by whether the sender can be opened, then loads the avatar. A row tap updates the read state in
 * memory and queues the stored update before it navigates. A long tap goes to the base card's
 * dispatchLongClickAction. The group-container overrides toggle the source line against the base
 * card's group container.
 */
package com.qq.reader.module.qmessage.data.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.qmessage.data.MessageSetReadTask;
import com.qq.reader.module.qmessage.data.model.MessageInterActiveModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Card of an interaction message (the interaction layout without a recording): the sender's name,
 * avatar and fan tag, the time, the text and the user's text it refers to, the source line. A tap
 * marks it read and opens its qurl at the referred place (subtype 9, a deleted comment, only says
 * so); the sender's name and avatar open the sender's page.
 */
public class MessageInterActiveCard extends MessageBaseCard {

    public MessageInterActiveCard(NativeBasePage page) {
        super(page);
    }

    /**
     * The source line turns INVISIBLE rather than GONE, so it keeps its space in the layout while
     * the group container shows.
     */
    @Override
    public void showGroupContainer() {
        super.showGroupContainer();
        View source = ViewHolder.findCachedView(getCardRootView(), R.id.source);
        if (source != null) {
            source.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the source line again once the base card has hidden the group container.
     */
    @Override
    public void hideGroupContainer() {
        super.hideGroupContainer();
        View source = ViewHolder.findCachedView(getCardRootView(), R.id.source);
        if (source != null) {
            source.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void attachView() {
        super.attachView();
        final View rootView = getCardRootView();
        // A card without a root view stays unbound, since none of the views below could be found.
        if (rootView == null) {
            return;
        }
        // The cast assumes this card is only given an interaction model or a subclass of it; any
        // other model throws ClassCastException here.
        final MessageInterActiveModel model = (MessageInterActiveModel) getModel();
        final String qurl = model.getQurl();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory flag and the background change at once; the stored read flag
                // is written later by the queued MessageSetReadTask.
                model.setUnread(false);
                v.setBackgroundResource(R.drawable.message_bg_normal_color);
                // Subtype 9 only queues the read update and shows a toast, with no navigation and
                // no stat.
                if (model.getSubType() == 9) {
                    ReaderTaskHandler.getInstance().addTask(new MessageSetReadTask(model.getMessageId()));
                    ReaderToast.makeText(rootView.getContext(), R.string.no_comment_text, 0).show();
                } else {
                    try {
                        ReaderTaskHandler.getInstance().addTask(new MessageSetReadTask(model.getMessageId()));
                        // For example, "a?id=5" becomes "a?id=5&lcoate=1&from_message=1", and "a"
                        // becomes "a?lcoate=1&from_message=1". If opening the page or the stat
                        // throws, the catch only prints it, and the read task is already queued.
                        String jumpUrl = qurl + (qurl.contains("?") ? "&" : "?") + "lcoate=1&from_message=1";
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                        Map<String, String> map = new HashMap<>();
                        map.put("origin", String.valueOf(model.getMessageId()));
                        RDM.stat("event_C159", map, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The click is tracked on both branches, including the subtype 9 toast.
                EventTrackAgent.onClick(v);
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dispatchLongClickAction(model, false, getEvnetListener());
                // Returning true consumes the long press.
                return true;
            }
        });

        TextView content = (TextView) ViewHolder.findCachedView(rootView, com.xx.pay.R.id.content);
        // parseEmotion gets the view's own text size, so emotion images match the text they sit
        // in.
        content.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), model.getContent(), content.getTextSize()));
        TextView referred = (TextView) ViewHolder.findCachedView(rootView, R.id.referred_text);
        referred.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), model.getReferredText(), referred.getTextSize()));
        ((TextView) ViewHolder.findCachedView(rootView, R.id.source)).setText(model.getSourceText());
        setTimeText((TextView) ViewHolder.findCachedView(rootView, com.xx.pay.R.id.time), model.getCreateTime());
        updateUserTag((ImageView) ViewHolder.findCachedView(rootView, R.id.img_author_tag), model.getUserTag());
        // This layout has an audio container, but this card has no recording to show, so it is
        // hidden.
        View audio = ViewHolder.findCachedView(rootView, R.id.audio_containner);
        if (audio != null) {
            audio.setVisibility(View.GONE);
        }

        TextView title = (TextView) ViewHolder.findCachedView(rootView, R.id.title);
        ImageView icon = (ImageView) ViewHolder.findCachedView(rootView, com.xx.pay.R.id.icon);
        // The sender cannot be opened when they are not a famous author and both ids are empty or
        // "0". The name then turns grey and both listeners are cleared, so a listener from an
        // earlier bind does not stay.
        if (!model.isAuthor() && (TextUtils.isEmpty(model.getUserId()) || model.getUserId().equals("0"))
                && (TextUtils.isEmpty(model.getAuthorId()) || model.getAuthorId().equals("0"))) {
            title.setTextColor(rootView.getResources().getColorStateList(com.xx.pay.R.color.common_color_gray400));
            title.setOnClickListener(null);
            icon.setOnClickListener(null);
        } else {
            title.setTextColor(rootView.getResources().getColorStateList(com.xx.pay.R.color.common_color_gold500));
            View.OnClickListener openUser = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    // A famous author reports event_D139 with origin "9"; anyone else reports
                    // event_C286 with origin "2". goUserCenter gets both ids and the author flag.
                    map.put("origin", model.isAuthor() ? "9" : "2");
                    RDM.stat(model.isAuthor() ? "event_D139" : "event_C286", map, ReaderApplication.getApplicationImp());
                    JumpActivityUtil.goUserCenter(getEvnetListener().getFromActivity(), model.isAuthor(),
                            model.getAuthorId(), model.getUserId(), model.getAvatarUrl(), model.getNickName());
                    EventTrackAgent.onClick(v);
                }
            };
            title.setOnClickListener(openUser);
            icon.setOnClickListener(openUser);
        }
        title.setText(model.getNickName());
        // Famous authors' avatars load with the user-center image options; other senders' avatars
        // use the message-avatar options.
        RequestOptionsConfig.RequestConfig config = model.isAuthor()
                ? YWImageOptionUtil.getInstance().userCenterConfig() : YWImageOptionUtil.getInstance().myMessageAvatarConfig();
        YWImageLoader.loadImage(icon, model.getAvatarUrl(), config);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.message_interaction_layout;
    }
}
