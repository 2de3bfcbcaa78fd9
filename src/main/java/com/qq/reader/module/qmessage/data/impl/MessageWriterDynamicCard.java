/*
 * Binds one writer-dynamic message to its card in the message list: sender name and avatar, time,
 * tag, optional content and title, an image preview with a count badge, a description and a source
 * label. attachView reads every view through the ViewHolder cache and the model from getModel,
 * then sets click handlers for the sender, the title, the whole card and long press. A click on
 * the card marks the message read locally and queues MessageSetReadTask before opening the jump
 * URL. showGroupContainer and hideGroupContainer only toggle the source label, and RDM.stat
 * reports views and clicks.
 */
package com.qq.reader.module.qmessage.data.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.qmessage.data.MessageSetReadTask;
import com.qq.reader.module.qmessage.data.model.MessageWriterDynamicModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageWriterDynamicCard extends MessageBaseCard {

    /**
     * Hides the source label while the group container is shown; INVISIBLE keeps its space in
     * the layout, so the card height does not jump.
     */
    @Override
    public void showGroupContainer() {
        super.showGroupContainer();
        View findCachedView = ViewHolder.findCachedView(getCardRootView(), R.id.tv_source_writer_dynamic);
        if (findCachedView != null) {
            findCachedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a native-page URL from the target user id: type 1 opens the author main page, any
     * other type the user center page; only the id comes from the model, e.g. author id 42 gives
     * authorId=42. Exceptions from URLCenter are caught and printed, so a failing jump does not
     * reach the click handler.
     */
    private void openAuthorOrUserPage(MessageWriterDynamicModel model) {
        String url;
        // 1：作者，其他：普通用户
        if (model.getTargetUserType() == 1) {
            url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                    new Object[]{Long.valueOf(model.getTargetUserId()), null, null});
        }else {
            url = String.format("uniteqqreader://nativepage/client/usercenterpage?userId=%s&userNickName=%s&userIconUrl=%s",
                    new Object[]{Long.valueOf(model.getTargetUserId()), null, null});
        }
        try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsing is left to the base class; this override always reports success.
     */
    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        super.parseData(obj);
        obj.optJSONObject("data");
        return true;
    }

    @Override
    public void hideGroupContainer() {
        // The counterpart of showGroupContainer: the source label is made VISIBLE again.
        super.hideGroupContainer();
        View findCachedView = ViewHolder.findCachedView(getCardRootView(), R.id.tv_source_writer_dynamic);
        if (findCachedView != null) {
            findCachedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout whose view ids attachView looks up; each id must exist in it or the casts and
     * calls there fail.
     */
    @Override
    public int getResLayoutId() {
        return R.layout.message_writer_dynamic_layout;
    }

    @Override
    public void attachView() {
        super.attachView();
        View rootView = getCardRootView();
        if (rootView != null) {
            final TextView tvContent = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_content_writer_dynamic);
            final TextView tvTitle = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_title_writer_dynamic);
            RelativeLayout rlImgCountDynamic = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.rl_img_count_dynamic);
            ImageView countImgDynamic = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_img_count_dynamic);
            TextView countDynamic = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_count_dynamic);
            TextView descDynamic = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_desc_dynamic);
            TextView sourceWritterDynamic = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_source_writer_dynamic);
            // getModel must hold a MessageWriterDynamicModel, otherwise this cast throws
            // ClassCastException.
            final MessageWriterDynamicModel model = (MessageWriterDynamicModel) getModel();
            TextView tvTitle2 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.title);
            ImageView icon = (ImageView) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.icon);
            // The sender is clickable when its type is 1 or when its author id or uid is neither
            // empty nor "0". For example, type 0 with author id "0" and uid "123" still counts, so
            // the name turns gold and opens the user center.
            if (model.getSenderType() == 1
                           || (!TextUtils.isEmpty(model.getSenderAuthorId()) && !model.getSenderAuthorId().equals("0"))
                           || (!TextUtils.isEmpty(model.getSenderUid()) && !model.getSenderUid().equals("0"))) {
                tvTitle2.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.common_color_gold500));
                // One listener serves both the name and the avatar, so both report the same stat
                // and open the same page.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        // Authors are reported as event_D139 with origin 9 and other users as
                        // event_C286 with origin 2. The boolean passed to openUserCenter is the
                        // same type-1 test.
                        if (model.getSenderType() == 1 ) {
                            dataMap.put("origin", "9");
                            RDM.stat("event_D139", dataMap, ReaderApplication.getApplicationImp());
                        } else {
                            dataMap.put("origin", "2");
                            RDM.stat("event_C286", dataMap, ReaderApplication.getApplicationImp());
                        }
                        JumpActivityUtil.openUserCenter(getEvnetListener().getFromActivity(),model.getSenderType() == 1, model.getSenderUid(), model.getSenderAuthorId(), model.getSenderIconUrl(), model.getSenderName());
                        EventTrackAgent.onClick(v);
                    }
                };
                tvTitle2.setOnClickListener(onClickListener);
                icon.setOnClickListener(onClickListener);
            } else {
                tvTitle2.setTextColor(getEvnetListener().getFromActivity().getResources().getColorStateList(com.xx.pay.R.color.common_color_gray400));
                // Clearing both listeners removes any that an earlier binding of these same views
                // left behind.
                tvTitle2.setOnClickListener(null);
                icon.setOnClickListener(null);
            }
            tvTitle2.setText(model.getSenderName());
            // Avatars use the user-center image config by default and the circular author-head
            // config for sender type 1.
            RequestOptionsConfig.RequestConfig config = YWImageOptionUtil.getInstance().userCenterConfig();
            if (model.getSenderType() == 1) {
                // author
                config = YWImageOptionUtil.getInstance().authorHeadCircleConfig();
            }
            YWImageLoader.displayImageWithConfig(icon, model.getSenderIconUrl(), config);
            updateUserTag((ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.img_author_tag), model.getSenderTag());
            setTimeText((TextView) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.time), model.getSendTime());
            // 无内容时隐藏
            if (TextUtils.isEmpty(model.getContent())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), model.getContent(), tvContent.getTextSize()));
            }
            // A non-empty title is shown and made clickable. A click opens the target user page
            // when its id is above 0, otherwise the jump URL if there is one; with neither,
            // nothing opens but the click is still tracked.
            if (!TextUtils.isEmpty(model.getTitle())) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), model.getTitle(), tvTitle.getTextSize()));
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            if (model.getTargetUserId() > 0){
                                openAuthorOrUserPage(model);
                            }else if (!TextUtils.isEmpty(model.getJumpUrl())) {
                                try {
                                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), model.getJumpUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        EventTrackAgent.onClick(v);
                    }
                });

            } else {
                tvTitle.setVisibility(View.GONE);
            }
            // 有图片的情况
            if (!TextUtils.isEmpty(model.getImageUrl())) {
                rlImgCountDynamic.setVisibility(View.VISIBLE);
                YWImageLoader.displayImageWithConfig(countImgDynamic, model.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
                if (model.getImageCount() >= 2) {
                    countDynamic.setVisibility(View.VISIBLE);
                    countDynamic.setText("+".concat(String.valueOf(model.getImageCount() - 1)));
                } else {
                    countDynamic.setVisibility(View.GONE);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descDynamic.getLayoutParams();
                params.height = YWCommonUtil.dpToPx(50.0f);
                descDynamic.setLayoutParams(params);
            } else {
                // 无图片的情况
                rlImgCountDynamic.setVisibility(View.GONE);
                getEvnetListener().getFromActivity();
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) descDynamic.getLayoutParams();
                params2.height = -2;
                descDynamic.setPadding(YWCommonUtil.dpToPx(14.0f), YWCommonUtil.dpToPx(6.0f), YWCommonUtil.dpToPx(14.0f), YWCommonUtil.dpToPx(6.0f));
                descDynamic.setLayoutParams(params2);
            }
            // 文本内容
            if (!TextUtils.isEmpty(model.getDescription())) {
                // Emotion codes in the text are turned into images sized to the view's text size.
                // An empty description still sets "" so the view shows no text from an earlier
                // binding.
                descDynamic.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), model.getDescription(), descDynamic.getTextSize()));
            } else {
                descDynamic.setText("");
            }
            // 来源
            if (!TextUtils.isEmpty(model.getSource())) {
                // The source text is always set, "" when empty, so the label shows no text from an
                // earlier binding.
                sourceWritterDynamic.setText(model.getSource());
            } else {
                sourceWritterDynamic.setText("");
            }
            // The jump URL is read once at bind time; the click handler below uses this value, not
            // a later one from the model.
            String url = model.getJumpUrl();
            // A click marks the model read, resets the background to the normal color, queues the
            // set-read task, opens the URL and reports event_Z573 with the message id as origin.
            // An exception stops the remaining steps but is only printed, and click tracking still
            // runs.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        model.setUnread(false);
                        v.setBackgroundResource(R.drawable.message_bg_normal_color);
                        ReaderTaskHandler.getInstance().addTask(new MessageSetReadTask(model.getMessageId()));
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("origin", String.valueOf(model.getMessageId()));
                        RDM.stat("event_Z573", map, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });

            // Long press is passed to the base dispatchLongClickAction with false. Returning true
            // consumes it, so no ordinary click follows.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dispatchLongClickAction(model, false, getEvnetListener());
                    return true;
                }
            });
        }
        // 作者动态埋点数据
        RDM.stat("event_Z572", null, ReaderApplication.getApplicationImp());
    }
}
