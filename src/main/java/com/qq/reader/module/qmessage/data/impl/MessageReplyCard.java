/*
 * Builds a message-list card for a reply notification from the card's MessageReplyModel.
 * attachView fills in the source line, reply text, quoted text, nickname and avatar, and installs
 * the click handlers. Tapping the card marks it read and opens the jump URL. Tapping the like area
 * queues a network task whose callback sets the model's liked flag, updates the label on the UI
 * thread and writes the changed raw JSON to the message database. The handlers capture the model
 * and views as finals, so they act on whatever was bound during that attachView call.
 * showGroupContainer and hideGroupContainer switch the source line to invisible or visible after
 * calling the base class.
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
import com.qq.reader.component.logger.Logger;
import com.qq.reader.fixer.MIUI;
import com.qq.reader.module.qmessage.data.MessageDBHandler;
import com.qq.reader.module.qmessage.data.MessageSetReadTask;
import com.qq.reader.module.qmessage.data.model.MessageReplyModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageReplyCard extends MessageBaseCard {
    @Override
    public int getResLayoutId() {
        return R.layout.message_reply_layout;
    }

    @Override
    public void attachView() {
        super.attachView();
        final View cardRootView = getCardRootView();
        if (cardRootView != null) {
            // The cast requires the bound model to be a MessageReplyModel; any other model type
            // throws ClassCastException here, before any view is wired.
            final MessageReplyModel messageReplyModel = (MessageReplyModel) getModel();
            String url = messageReplyModel.getJumpUrl();
            // A "?" is added when missing so the suffix appended on click starts a query string:
            // "a/b" becomes "a/b?&lcoate=1&from=1", while "a/b?x=1" becomes
            // "a/b?x=1&lcoate=1&from=1". An empty URL is left unchanged.
            if (!TextUtils.isEmpty(url) && !url.contains("?")) {
                url = url + "?";
            }
            // The adjusted URL is copied into a final local so the anonymous click listener can
            // capture it.
            final String jumpUrl = url;
            cardRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The unread flag and background are reset before the type check, so a type-9
                    // message also looks read locally even though it only shows a toast and never
                    // queues a read task or navigates.
                    messageReplyModel.setUnread(false);
                    view.setBackgroundResource(R.drawable.message_bg_normal_color);
                    if (messageReplyModel.getType() == 9) {
                        ReaderToast.makeText(cardRootView.getContext(), R.string.no_comment_text, 0).show();
                    } else {
                        // The read task, the navigation and the stat share one try block, so a
                        // failure in any of them is printed and the click still reaches the
                        // tracking call after the branch.
                        try {
                            ReaderTaskHandler.getInstance().addTask(new MessageSetReadTask(messageReplyModel.getMessageId()));
                            URLCenter.excuteURL(MessageReplyCard.this.getEvnetListener().getFromActivity(), jumpUrl + "&lcoate=1&from=1");
                            Map<String, String> hashMap = new HashMap<>();
                            hashMap.put("origin", String.valueOf(messageReplyModel.getMessageId()));
                            RDM.stat("event_C159", hashMap, ReaderApplication.getApplicationImp());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    EventTrackAgent.onClick(view);
                }
            });
            cardRootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so Android does not also deliver the
                    // plain click handler set above.
                    MessageBaseCard.dispatchLongClickAction(messageReplyModel, false, MessageReplyCard.this.getEvnetListener());
                    return true;
                }
            });
            final View findCachedView = ViewHolder.findCachedView(getCardRootView(), R.id.message_repley_like_container);
            final TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.message_repley_tv_like);
            final ImageView imageView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.message_repley_iv_like);
            // The like button is GONE unless both a comment id and a reply id are present, and
            // VISIBLE otherwise.
            if (TextUtils.isEmpty(messageReplyModel.getCommentId()) || TextUtils.isEmpty(messageReplyModel.getReplyId())) {
                findCachedView.setVisibility(View.GONE);
            } else {
                findCachedView.setVisibility(View.VISIBLE);
                // For an already-liked reply, the listener is set to null so that any like handler
                // from an earlier attachView on this view is cleared and a tap does nothing.
                if (messageReplyModel.isLiked()) {
                    textView.setText("已赞");
                    findCachedView.setOnClickListener(null);
                } else {
                    textView.setText("回赞");
                    findCachedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            ReaderProtocolJSONTask readerProtocolJSONTask = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
                                @Override
                                public void onConnectionError(ReaderProtocolTask readerProtocolTask, final Exception exc) {
                                    // The error toast is posted through the view so it runs on the
                                    // UI thread, whichever thread delivers the callback.
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ReaderToast.makeText(ReaderApplication.getApplicationImp(), R.string.net_not_available, 0).show();
                                        }
                                    });
                                }

                                @Override
                                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long j) {
                                    // The model flag is set in the callback itself, and only the
                                    // label change is posted to the UI thread.
                                    messageReplyModel.setLiked(true);
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView.setText("已赞");
                                        }
                                    });
                                    try {
                                        // Store the liked state in the cached message JSON
                                        JSONObject jSONObject = new JSONObject(messageReplyModel.getRawJson());
                                        jSONObject.optJSONObject("data").put("liked", true);
                                        messageReplyModel.setRawJson(jSONObject.toString());
                                        MessageDBHandler.getInstance().updateMessage(messageReplyModel);
                                    } catch (Exception e) {
                                        Logger.d("MessageReplyCard", e.getMessage());
                                    }
                                }
                            });
                            // The task is only queued here; the popup and tracking below run right
                            // away, without waiting for the server reply.
                            ReaderTaskHandler.getInstance().addTask(readerProtocolJSONTask);
                            // The popup appears only when the like icon view was found in the
                            // card.
                            if (imageView != null) {
                                AgreePopupWindow.show(MessageReplyCard.this.getEvnetListener().getFromActivity(), findCachedView, cardRootView);
                            }
                            EventTrackAgent.onClick(view);
                        }
                    });
                }
            }
            TextView textView2 = (TextView) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.content);
            TextView textView3 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.source);
            StringBuilder sb = new StringBuilder();
            // The name "书单", or chapter index -2, is shown bare; any other non-empty name is
            // wrapped in 《》. For example, book "X" with chapter 3 gives "《X》第3章", and "书单" with
            // chapter 5 gives "书单第5章".
            if (TextUtils.equals("书单", messageReplyModel.getBookName()) || messageReplyModel.getChapterIndex() == -2) {
                sb.append(messageReplyModel.getBookName());
            } else if (!TextUtils.isEmpty(messageReplyModel.getBookName())) {
                sb.append("《");
                sb.append(messageReplyModel.getBookName());
                sb.append("》");
            }
            // A chapter suffix is added only for a positive index with a non-empty name, so
            // indices 0, -1 and -2 add nothing.
            if (messageReplyModel.getChapterIndex() > 0 && !TextUtils.isEmpty(messageReplyModel.getBookName())) {
                sb.append("第");
                sb.append(messageReplyModel.getChapterIndex());
                sb.append("章");
            }
            textView3.setText(sb);
            updateUserTag((ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.img_author_tag), messageReplyModel.getUserTag());
            setTimeText((TextView) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.time), messageReplyModel.getTime());
            TextView textView4 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.referred_text);
            MIUI.applyTextBreakStrategy(textView4);
            // Emotion codes in the quoted text are turned into inline images scaled to the view's
            // current text size.
            textView4.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), messageReplyModel.getReferredText(), textView4.getTextSize()));
            // The prefix is stripped from the model itself, so a later rebind finds it already
            // gone. replace removes every occurrence, not only the leading one: "回复了你：hi" becomes
            // "hi".
            if (!TextUtils.isEmpty(messageReplyModel.getContent()) && messageReplyModel.getContent().startsWith("回复了你：")) {
                messageReplyModel.setContent(messageReplyModel.getContent().replace("回复了你：", ""));
            }
            MIUI.applyTextBreakStrategy(textView2);
            textView2.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), messageReplyModel.getContent(), textView2.getTextSize()));
            TextView textView5 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.title);
            ImageView imageView2 = (ImageView) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.icon);
            // Nickname and avatar are clickable only when there is a profile to open
            if (messageReplyModel.isAuthor()
                    || !(TextUtils.isEmpty(messageReplyModel.getUserId()) || messageReplyModel.getUserId().equals("0"))
                    || !(TextUtils.isEmpty(messageReplyModel.getAuthorId()) || messageReplyModel.getAuthorId().equals("0"))) {
                // Besides the author flag, a user id or author id counts as present only when it
                // is non-empty and not "0"; such cards get the gold colour and a shared listener
                // on both the nickname and the avatar.
                textView5.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.common_color_gold500));
                View.OnClickListener titleClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Authors and ordinary users are logged under different event names with
                        // different origin values before the profile is opened.
                        HashMap<String, String> hashMap = new HashMap<>();
                        if (messageReplyModel.isAuthor()) {
                            hashMap.put("origin", "9");
                            RDM.stat("event_D139", hashMap, ReaderApplication.getApplicationImp());
                        } else {
                            hashMap.put("origin", "2");
                            RDM.stat("event_C286", hashMap, ReaderApplication.getApplicationImp());
                        }
                        // Both ids are passed together with the author flag, leaving it to
                        // goUserHomePage to decide which profile to open.
                        JumpActivityUtil.goUserHomePage(MessageReplyCard.this.getEvnetListener().getFromActivity(), messageReplyModel.isAuthor(), messageReplyModel.getAuthorId(), messageReplyModel.getUserId(), messageReplyModel.getAvatarUrl(), messageReplyModel.getNickName());
                        EventTrackAgent.onClick(view);
                    }
                };
                textView5.setOnClickListener(titleClickListener);
                imageView2.setOnClickListener(titleClickListener);
            } else {
                // Without a usable id, the nickname turns gray and the listeners are cleared, so a
                // reused view keeps no earlier profile handler.
                textView5.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.common_color_gray400));
                textView5.setOnClickListener(null);
                imageView2.setOnClickListener(null);
            }
            textView5.setText(messageReplyModel.getNickName());
            // The message avatar config is the default; authors get the user-centre config
            // instead.
            RequestOptionsConfig.RequestConfig myMessageAvatarConfig = YWImageOptionUtil.getInstance().myMessageAvatarConfig();
            if (messageReplyModel.isAuthor()) {
                myMessageAvatarConfig = YWImageOptionUtil.getInstance().userCenterConfig();
            }
            YWImageLoader.displayImageWithConfig(imageView2, messageReplyModel.getAvatarUrl(), myMessageAvatarConfig);
        }
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // Parsing is delegated to the base class, and true is returned whatever the base call
        // returns; only an exception from it stops the parse.
        super.parseData(jSONObject);
        return true;
    }

    @Override
    public void showGroupContainer() {
        super.showGroupContainer();
        // The lookup can return null when the layout has no source view, so visibility is changed
        // only after this check.
        View findCachedView = ViewHolder.findCachedView(getCardRootView(), R.id.source);
        if (findCachedView != null) {
            // INVISIBLE hides the source while keeping its space in the layout.
            findCachedView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideGroupContainer() {
        super.hideGroupContainer();
        // This reverses showGroupContainer by making the source line visible again once the base
        // class has hidden the group container.
        View findCachedView = ViewHolder.findCachedView(getCardRootView(), R.id.source);
        if (findCachedView != null) {
            findCachedView.setVisibility(View.VISIBLE);
        }
    }
}
