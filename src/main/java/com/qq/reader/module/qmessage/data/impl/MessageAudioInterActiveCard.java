/*
 * Binds one audio-interaction message to the shared interaction layout and wires its clicks. The
 * inherited attachView runs first. It sets the read or unread background and, through the
 * overridden hideGroupContainer, makes the source text visible. The rest of the bind fills the
 * content, referred text, time, user tag, optional audio duration, nickname and avatar from the
 * model. A tap marks the model read and queues a read task; unless the subtype is 9, it also opens
 * the model's qurl with two extra query parameters and logs a stat event. Tapping the nickname or
 * avatar opens the user center, except when the model has no author flag and no usable user or
 * author id.
 */
package com.qq.reader.module.qmessage.data.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.qmessage.data.MessageSetReadTask;
import com.qq.reader.module.qmessage.data.model.MessageAudioInterActiveModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageAudioInterActiveCard extends MessageBaseCard
{
    @Override
    public void showGroupContainer() {
        // The source line and the group row are kept exclusive: the source is hidden while the
        // group row shows, and hideGroupContainer below restores it.
        super.showGroupContainer();
        View notifyContent = ViewHolder.findCachedView(getCardRootView(), R.id.source);
        if(notifyContent != null){
            // INVISIBLE rather than GONE keeps the space the source occupies in the layout.
            notifyContent.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void attachView() {
        super.attachView();
        // Everything below needs the root view; without one, only the base class binding has run.
        final View rootView = getCardRootView();
        if (rootView != null) {
            final MessageAudioInterActiveModel model = (MessageAudioInterActiveModel) getModel();
            // The qurl is read once at bind time and captured by the listener, so a later change
            // to the model's qurl is not seen until the next bind.
            final String qurl = model.getQurl();
            rootView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Read state and background change in memory at once, without waiting for the
                    // queued read task.
                    model.setUnread(false);
                    v.setBackgroundResource(R.drawable.message_bg_normal_color);
                    // Subtype 9 only shows a toast and queues the read task; no page is opened.
                    if (model.getSubType() == 9) {
                        ReaderTaskHandler.getInstance()
                                .addTask(new MessageSetReadTask(model.getMessageId()));
                        ReaderToast.makeText(rootView.getContext(), R.string.no_comment_text, 0)
                                .show();
                    } else {
                        // If the task, the jump or the stat call throws, the exception is printed
                        // and the rest of the branch is skipped; because the read task is queued
                        // first, a failing jump or stat does not stop it.
                        try {
                            ReaderTaskHandler.getInstance()
                                    .addTask(new MessageSetReadTask(model.getMessageId()));
                            String jumpUrl;
                            // The parameters are joined with & when the qurl already has a query
                            // and with ? otherwise, so "p" becomes "p?lcoate=1&from_message=1" and
                            // "p?id=7" becomes "p?id=7&lcoate=1&from_message=1".
                            if (qurl.contains("?")) {
                                jumpUrl = qurl + "&lcoate=1&from_message=1";
                            } else {
                                jumpUrl = qurl + "?lcoate=1&from_message=1";
                            }
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("origin", String.valueOf(model.getMessageId()));
                            RDM.stat("event_C159", map, ReaderApplication.getApplicationImp());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
												// Runs after both branches, so the tap is tracked
												// whether or not a page is opened.
												EventTrackAgent.onClick(v);
                }
            });
            rootView.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    // isInGroup is false for a card bound on its own; returning true consumes the
                    // long press so the click listener does not also fire.
                    dispatchLongClickAction(model, false, getEvnetListener());
                    return true;
                }
            });

            TextView content = (TextView) ViewHolder
                    .findCachedView(getCardRootView(), com.xx.pay.R.id.content);
            content.setMaxLines(10);
            TextView source = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.source);
            source.setText(model.getSourceText());
            TextView time = (TextView) ViewHolder
                    .findCachedView(getCardRootView(), com.xx.pay.R.id.time);
            setTimeText(time, model.getCreateTime());
            ImageView authorTag = (ImageView) ViewHolder
                    .findCachedView(getCardRootView(), R.id.img_author_tag);
            // The badge comes from the comma-separated user tag, decoded in the base card's
            // updateUserTag.
            updateUserTag(authorTag, model.getUserTag());
            TextView source2 = (TextView) ViewHolder
                    .findCachedView(getCardRootView(), R.id.referred_text);
            // Both texts go through the emoticon parser at the view's own text size, so inline
            // emoticons match the size of the surrounding text.
            source2.setText(EmoUtils
                    .parseEmotion(ReaderApplication.getApplicationImp(), model.getReferredText(),
                            source2.getTextSize()));
            content.setText(EmoUtils
                    .parseEmotion(ReaderApplication.getApplicationImp(), model.getContent(),
                            content.getTextSize()));
            View audioContainner = ViewHolder
                    .findCachedView(getCardRootView(), R.id.audio_containner);

            // A duration of -1 hides the whole audio block; any other value is shown followed by a
            // double quote, so 15 becomes 15".
            if (model.getAudioDuration() != -1) {
                audioContainner.setVisibility(View.VISIBLE);
                TextView audioDuration = (TextView) ViewHolder
                        .findCachedView(getCardRootView(), R.id.audio_answer_duration);
                audioDuration.setVisibility(View.VISIBLE);
                audioDuration.setText(model.getAudioDuration() + "\"");
            } else {
                audioContainner.setVisibility(View.GONE);
            }

            TextView title = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.title);
            ImageView icon = (ImageView) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.icon);

            // Without author flag and without any user id the name and avatar are not clickable
            if (!model.isAuthor() && (TextUtils.isEmpty(model.getUserId()) || model.getUserId()
                    .equals("0")) && (TextUtils
                    .isEmpty(model.getAuthorId()) || model.getAuthorId().equals("0"))) {
                // Views come from a cache and can be bound again, so listeners left from an
                // earlier bind are cleared and the nickname is drawn gray.
                title.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.common_color_gray400));
                title.setOnClickListener(null);
                icon.setOnClickListener(null);
            } else {
                title.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.common_color_gold500));
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        // Author and ordinary users log different stat events and origins; the
                        // jump gets the author flag together with both ids, the avatar and the
                        // nickname.
                        if (model.isAuthor()) {
                            hashMap.put("origin", "9");
                            RDM.stat("event_D139", hashMap, ReaderApplication.getApplicationImp());
                        } else {
                            hashMap.put("origin", "2");
                            RDM.stat("event_C286", hashMap, ReaderApplication.getApplicationImp());
                        }
                        JumpActivityUtil
                                .goUserCenter(getEvnetListener().getFromActivity(), model.isAuthor(),
                                        model.getAuthorId(), model.getUserId(), model.getAvatarUrl(),
                                        model.getNickName());
												EventTrackAgent.onClick(v);
                    }
                };
                title.setOnClickListener(onClickListener);
                icon.setOnClickListener(onClickListener);
            }

            title.setText(model.getNickName());
            // Authors get the user-center image options and everyone else the message-avatar
            // options.
            RequestOptionsConfig.RequestConfig roundIcon = YWImageOptionUtil.getInstance().myMessageAvatarConfig();
            if (model.isAuthor()) {
                roundIcon = YWImageOptionUtil.getInstance().userCenterConfig();
            }

            YWImageLoader.loadImage(icon,
                    model.getAvatarUrl(), roundIcon);

        }
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        // Adds nothing to the base parsing; the model reaches this card through setModel rather
        // than through parseData.
        super.parseData(data);
        return true;
    }

    @Override
    public void hideGroupContainer() {
        super.hideGroupContainer();
        View notifyContent = ViewHolder.findCachedView(getCardRootView(), R.id.source);
        // Because the base attachView calls hideGroupContainer, each bind that does not show the
        // group row makes the source visible again.
        if(notifyContent != null){
            notifyContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.message_interaction_layout;
    }

}
