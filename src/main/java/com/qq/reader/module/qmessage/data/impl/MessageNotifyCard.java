/*
 * Binds one notification message to its card view. A tap on the card marks the message as not new,
 * queues a read task and opens the message's link, except for one specific link, which opens a
 * thanks-letter dialog instead. A long press goes to the shared long-click handling. Title and
 * avatar open a user page only when the message is 4-star or carries a real user or author id. The
 * rest of the card is filled from the model: title, avatar, author tag, time, emotion-parsed
 * content and an optional image.
 */
package com.qq.reader.module.qmessage.data.impl;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.qmessage.data.MessageSetReadTask;
import com.qq.reader.module.qmessage.data.model.MessageNotificationModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.dialog.Base4TabDialog;
import com.qq.reader.view.dialog.WriterThanksLetterDialog;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class MessageNotifyCard extends MessageBaseCard {
    public MessageNotifyCard(NativeBasePage nativeBasePage) {
        super(nativeBasePage);
    }

    @Override
    public void attachView() {
        super.attachView();
        View cardRootView = getCardRootView();
        if (cardRootView != null) {
            // The cast assumes the bound model is a MessageNotificationModel. Model and url are
            // captured as finals, so the listeners act on the values from this bind.
            final MessageNotificationModel model = (MessageNotificationModel) getModel();
            final String url = model.getUrl();
            cardRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new flag and background change happen before the read task is queued, so
                    // the card looks read even if the task or navigation then fails.
                    model.setNew(false);
                    view.setBackgroundResource(R.drawable.message_bg_normal_color);
                    // Any exception from the read task, the dialog or navigation is caught and
                    // printed, so the click tracking after this block still runs.
                    try {
                        ReaderTaskHandler.getInstance().addTask(new MessageSetReadTask(model.getMessageId()));
                        // Only this exact link opens the dialog in place; every other link is
                        // handed to URLCenter.
                        if (url.equals("uniteqqreader://nativepage/popview/thanksletter")) {
                            final WriterThanksLetterDialog dialog = WriterThanksLetterDialog.createGolden(getEvnetListener().getFromActivity(), model.getMessageId(), model.getLetterData());
                            // The dialog is shown only after loadAdImage reports success; on
                            // failure nothing appears.
                            dialog.loadAdImage(new Base4TabDialog.onDataFinishListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.show();
                                }

                                @Override
                                public void onFailure() {
                                }
                            }, null);
                        } else {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                        }
                        Map<String, String> hashMap = new HashMap<>();
                        // The stat event carries the message id as its origin value.
                        hashMap.put("origin", String.valueOf(model.getMessageId()));
                        RDM.stat("event_C159", hashMap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(view);
                }
            });
            cardRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the card's click listener does
                    // not also fire.
                    MessageBaseCard.dispatchLongClickAction(model, false, getEvnetListener());
                    return true;
                }
            });
            final TextView textView = (TextView) ViewHolder.get(getCardRootView(), R.id.title);
            final ImageView imageView = (ImageView) ViewHolder.get(getCardRootView(), com.xx.pay.R.id.icon);

            boolean is4Star = model.is4Star();
            // Gray text and no listeners only when the message is not 4-star and both ids are
            // empty or "0". A non-4-star message with userId "0" and an empty authorId is gray;
            // with authorId "12" it is gold and clickable.
            if((!is4Star && (TextUtils.isEmpty(model.getUserId()) || model.getUserId().equals("0"))) && (TextUtils.isEmpty(model.getAuthorId()) || model.getAuthorId().equals("0"))){
                textView.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.common_color_gray400));
                // Clearing the listeners removes any that an earlier bind set on these same views.
                textView.setOnClickListener(null);
                imageView.setOnClickListener(null);
            }else{
                textView.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.common_color_gold500));
                final View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> statParams = new HashMap();
                        // 4-star messages report origin 9 under event_D139; all others report
                        // origin 2 under event_C286.
                        if(model.is4Star()) {
                            statParams.put("origin", "9");
                            RDM.stat("event_D139", statParams, ReaderApplication.getApplicationImp());
                        }else{
                            statParams.put("origin", "2");
                            RDM.stat("event_C286", statParams, ReaderApplication.getApplicationImp());
                        }
                        JumpActivityUtil.openUserPage(getEvnetListener().getFromActivity(), model.is4Star(), model.getAuthorId(), model.getUserId(), model.getIconUrl(), model.getTitle());
                        EventTrackAgent.onClick(v);

                    }
                };
                textView.setOnClickListener(listener);
                imageView.setOnClickListener(listener);
            }
            textView.setText(model.getTitle());
            RequestOptionsConfig.RequestConfig requestConfig = YWImageOptionUtil.getInstance().myMessageAvatarConfig();
            // 4-star messages swap the message-avatar config for the user-center config.
            if (model.is4Star()) {
                requestConfig = YWImageOptionUtil.getInstance().userCenterConfig();
            }
            YWImageLoader.loadImage(imageView, model.getIconUrl(), requestConfig);

            updateUserTag((ImageView) ViewHolder.get(getCardRootView(), R.id.img_author_tag), model.getAuthorTag());

            setTimeText((TextView) ViewHolder.get(getCardRootView(), com.xx.pay.R.id.time), model.getTime());

            TextView textView2 = (TextView) ViewHolder.get(getCardRootView(), com.xx.pay.R.id.content);
            // Emotion codes are rendered at the content's text size, so inline images match the
            // text.
            textView2.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), model.getContent(), textView2.getTextSize()));
            final ImageView imageView2 = (ImageView) ViewHolder.get(getCardRootView(), com.xx.pay.R.id.image);
            View imgContainer = ViewHolder.get(getCardRootView(), R.id.img_container);
            // With no image url the whole container is hidden. Otherwise both the container and
            // the image are made visible again, because an earlier failed load may have hidden the
            // image.
            if(TextUtils.isEmpty(model.getImageUrl())){
                imgContainer.setVisibility(View.GONE);
            }else{
                imgContainer.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.VISIBLE);
                YWImageLoader.loadImage(imageView2, model.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig(), new OnImageListener() {
                    @Override
                    public void onFail(@NotNull String s) {
                        // Only the image hides on failure; its container stays visible.
                        imageView2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(@NotNull Drawable drawable) {
                    }
                });
            }
        }
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // Parsing is left entirely to the base class, and this card always reports success.
        super.parseData(jSONObject);
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.message_notification_layout;
    }
}
