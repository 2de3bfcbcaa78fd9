/*
 * Turns one comment record from JSON into public fields, then binds those fields onto a card
 * layout. The card shows the commenter, title, content, pictures, source book, up to two hot
 * replies, a topic tag, and the agree and reply counts. parseData must run before attachView,
 * because attachView reads userNode, imgUrls, hotReplies, bookInfo and the counters that parseData
 * fills. Taps on the card or its reply areas go through commentClickListener and open the reply
 * page. Agree taps go through agreeClickListener, which may wait for a login before onAgreeClick;
 * a failed request rolls the agree state back in onAgreeFailed. Both the agree and rollback paths
 * write the new state into jsonData and store it in FindPageDBManager.
 */
package com.qq.reader.module.findpage.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.ParaiseTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.module.findpage.card.impl.ICardProperty;
import com.qq.reader.module.findpage.data.DataConstans;
import com.qq.reader.module.findpage.data.FindPageDBManager;
import com.qq.reader.module.sns.bookcomment.entity.CommentSquareBookInfo;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.util.TopicCommentParser;
import com.qq.reader.module.topiccomment.util.TopicCommentUtil;
import com.qq.reader.module.topiccomment.view.TopicCommentTagView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.widget.UserCircleImageView;
import com.qq.reader.widget.kol.KOLLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card that both parses and renders a single comment. getPropertyValue hands out cardId for
 * ICardProperty, and the protected stat hooks near the end let subclasses change the reported
 * origins.
 */
public class FindPageBookCommentCard extends BaseCommentCard implements ICardProperty {
    /**
     * 卡片ID
     */
    protected String cardId = "-1";
    /**
     * cardKey and cardId together pick the database row that saveAgreeState rewrites.
     */
    protected String cardKey;
    /**
     * origin is reported as the "origin" parameter in both the show and the expose stats.
     */
    protected int origin;
    /**
     * The cached raw record, which must hold a "data" object. saveAgreeState updates its agree
     * fields and replaces this string, so it tracks the latest agree state.
     */
    protected String jsonData;
    /**
     * Reported as origin4 only by statCommentExpose. statCommentShow sends a fixed "1" instead.
     */
    protected int originFour;
    /**
     * Entry code. 1001, 1003 and 1004 make the whole card open the comment. 1004 also adds
     * from_message and extra stats. 1002 sends an extra action after a successful agree tap.
     */
    private int fromPage;//入口
    public long bookId;
    public String commentId;
    /**
     * Filled by parseHotReplies. bindOutReplies shows at most the first two entries.
     */
    public List<CommentAndReplyItem> hotReplies = new ArrayList<>();
    /**
     * Cleared at the start of parseData. The topic parser fills it first, and the "imgurls" array
     * is read only if the parser added nothing.
     */
    public List<CommentPicsView.ImgUrlBean> imgUrls = new ArrayList<>();
    public String title;
    public CharSequence content;
    /**
     * Besides the reply label, a count of 100 or more shows the selected-comment badge. Any count
     * above 0 makes reply-area taps ask the reply page to locate the replies.
     */
    public int replyCount;
    /**
     * 点赞数
     */
    public int agreeCount;
    /**
     * 点赞状态，0已赞 -1未赞
     */
    public int agreeStatus = -1;
    /**
     * Built from the "user" object. attachView and the click handlers read it without a null
     * check, so parseData has to run first.
     */
    public UserNode userNode;
    /**
     * 是否是精选
     */
    public int isBetter;
    /**
     * 作者标识
     */
    public int authorTag;

    /**
     * 作品的作者发表了评论
     */
    public int authorComment;
    /**
     * Shown only when isMaxReward is set; the title then becomes the reward amount followed by 书币.
     */
    public int rewardCount;
    public boolean isActivity = false;
    public String prizeInfo;
    /**
     * Selects the reward title and red colour in attachView, and is passed to the reply page as
     * ISMAXREWARD.
     */
    private boolean isMaxReward = false;
    /**
     * A value of 1 shows the from_focus label, moves its margin, and reports stats on show and on
     * tap.
     */
    public int fromFocus;
    /**
     * Deserialized from the "book" object with Gson. When it is null, the source-book block is
     * hidden.
     */
    public CommentSquareBookInfo bookInfo;
    /**
     * Holds the first entry of "aggtopiclist" when that entry has a non-empty name. It is set to
     * null when the list is missing or empty.
     */
    public TopicCommentBean topicBean;

    /**
     * Returns false here, so buildTitleSpan adds the top mark only if a subclass overrides this.
     */
    public boolean isTopped() {
        return false;
    }

    @Nullable
    @Override
    public String getCommentId() {
        return commentId;
    }

    /**
     * A zero-length array used purely as a monitor. It makes onAgreeClick and onAgreeFailed change
     * agreeCount and agreeStatus one at a time.
     */
    private byte[] lock = new byte[0];
    /**
     * One listener shared by the content view. Reply lines get their own listener from
     * bindReplyText.
     */
    private final View.OnTouchListener touchListener = ReplyUtil.createTouchListener();
    /**
     * The shake that plays when the user taps agree on a comment already agreed.
     */
    private Animation agreeAnimation;


    /**
     * Stores the routing and cache keys and loads the agree animation from the application
     * context, so building the card needs no Activity.
     */
    public FindPageBookCommentCard(NativeBasePage bindPage, String cardKey, int fromPage, int cardIndex,
                                   String cardId, int origin, String jsonData, int originFour) {
        super(bindPage, cardKey, cardIndex);
        this.cardId = cardId;
        this.cardKey = cardKey;
        this.origin = origin;
        this.jsonData = jsonData;
        this.originFour = originFour;
        this.fromPage = fromPage;

        LayoutInflater mInflater = (LayoutInflater) ReaderApplication
                .getApplicationImp().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        Animation agreeAlphaAnimation = AnimationUtils.loadAnimation(
                ReaderApplication
                        .getApplicationImp(),
                R.anim.agreescale_out);
        agreeAnimation = AnimationUtils
                .loadAnimation(ReaderApplication
                                .getApplicationImp(),
                        R.anim.hasagree_shake);
    }
    /**
     * Fills every display field from one comment object and returns true for any input. Missing
     * keys fall back to optX defaults such as 0, "" or null. isActivity and prizeInfo change only
     * when their keys are present.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) {
        // Created even when "user" is absent; UserNode then receives null.
        userNode = new UserNode(jsonObject.optJSONObject("user"));

        // =============================== 通用字段 ========================================
        String platFormName = jsonObject.optString("platformname");
        int locateType = jsonObject.optInt("type");
        int subType = jsonObject.optInt("subtype");
        title = jsonObject.optString("title");
        fromFocus = jsonObject.optInt("fromFocus");
        // isActivity becomes true only for 1. Any other value present gives false, and an absent
        // key keeps the current value.
        if (jsonObject.has("isActivity")) {
            int a = jsonObject.optInt("isActivity");
            if (a == 1) {
                isActivity = true;
            } else {
                isActivity = false;
            }
        }
        if (jsonObject.has("prizeInfo")) {
            this.prizeInfo = jsonObject.optString("prizeInfo");
        }

        try {
            // Strips HTML tags from the title to leave plain text. If that throws, the raw title
            // is kept.
            title = Html.fromHtml(title).toString();
        } catch (Exception e) {
        }
        String contentStr = jsonObject.optString("content");
        // 预处理内容
        contentStr = ReplyUtil.preprocessContent(contentStr);
        // This HTML-rendered content is a fallback. It stays in place only if parseTopics below
        // throws.
        content = Html.fromHtml(contentStr);

        try {
            imgUrls.clear();
            // Opening a topic link needs the hosting Activity from the event listener. A failure
            // while opening is printed and the tap is dropped.
            TopicCommentParser.OnTopicSpanClickListener listener = new TopicCommentParser.OnTopicSpanClickListener() {

                @Override
                public void onTopicClick(String topicTitle, String topicId) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                                TopicCommentUtil.buildTopicUrl(topicId, 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Parses the preprocessed string, not the HTML result, and can add images embedded in
            // topics to imgUrls.
            content = TopicCommentParser.parseTopics(contentStr, listener, imgUrls);
        } catch (Exception ex) {
        }
        //如果是话题嵌入的图片，这里有数据
        if (imgUrls.isEmpty()) {
            JSONArray reviewImgUrls = jsonObject.optJSONArray("imgurls");
            if (reviewImgUrls != null && reviewImgUrls.length() > 0) {
                for (int i = 0; i < reviewImgUrls.length(); i++) {
                    CommentPicsView.ImgUrlBean reviewImgUrl = new CommentPicsView.ImgUrlBean();
                    reviewImgUrl.parseData(reviewImgUrls.optJSONObject(i));
                    imgUrls.add(reviewImgUrl);
                }
            }
        }

        isBetter = jsonObject.optInt("better");
        authorTag = jsonObject.optInt("authortag");
        authorComment = jsonObject.optInt("authorComment");
        agreeCount = jsonObject.optInt("agree");
        replyCount = jsonObject.optInt("replycount");
        commentId = jsonObject.optString("commentid");
        bookId = jsonObject.optLong("bid");
        long createTime = jsonObject.optLong("createtime");
        long lastReply = jsonObject.optLong("lastreplytime");
        int status = jsonObject.optInt("status");
        agreeStatus = jsonObject.optInt("agreestatus");
        // An absent "reward" key resets the count to 0 and does not keep the old value.
        if (jsonObject.has("reward")) {
            rewardCount = jsonObject.optInt("reward");
        } else {
            rewardCount = 0;
        }
        // Registers commentId as the card id with setCardId, the same value used for the agree
        // request.
        setCardId(commentId);
        JSONObject scoreInfo = jsonObject.optJSONObject("scoreInfo");
        String score = "0";
        String mScoreInfo = "";
        if (scoreInfo != null) {
            try {
                score = scoreInfo.optString("score", "0");
                // Only checks that score parses as a float. On failure it logs the message, and
                // score keeps the raw string.
                Float.valueOf(score).floatValue();
            } catch (Exception e) {
                Logger.e("BookClubTopicCard", e.getMessage());
            }
            mScoreInfo = scoreInfo.optString("intro");
        }
        JSONObject bookJson = jsonObject.optJSONObject("book");
        if (bookJson != null) {
            Gson gson = new Gson();
            bookInfo = gson.fromJson(bookJson.toString(), CommentSquareBookInfo.class);
        }
        // Only the first topic entry is read. If the list has entries but the first has no name,
        // topicBean keeps its previous value.
        JSONArray aggTopicList = jsonObject.optJSONArray("aggtopiclist");
        if (aggTopicList != null && aggTopicList.length() > 0) {
            JSONObject topicObj = aggTopicList.optJSONObject(0);
            if (topicObj != null) {
                String topicName = topicObj.optString("aggtopicName");
                long topicId = topicObj.optLong("id");
                if (!TextUtils.isEmpty(topicName)) {
                    topicBean = new TopicCommentBean(topicName, topicId);
                }
            }
        } else {
            topicBean = null;
        }

        // Extras are parsed before the hot replies, and both run after all the plain fields.
        parseCommentExtra(jsonObject);
        parseHotReplies(jsonObject);
        return true;
    }

    /**
     * A missing "hotreplylist" leaves the list unchanged, and entries that are not objects are
     * skipped. Each remaining entry is parsed into a CommentAndReplyItem and appended.
     */
    private void parseHotReplies(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray hotReplyList = jsonObject.optJSONArray("hotreplylist");
            if (hotReplyList == null) {
                return;
            }
            for (int i = 0; i < hotReplyList.length(); i++) {
                JSONObject item = hotReplyList.optJSONObject(i);
                if (item != null) {
                    CommentAndReplyItem comment = new CommentAndReplyItem();
                    comment.parseData(item);
                    hotReplies.add(comment);
                }
            }
        }
    }


    /**
     * Returns the cardId field that the constructor set.
     */
    @Override
    public String getPropertyValue() {
        return cardId;
    }

    /**
     * 将置顶的评论添加[置顶]字样
     */
    private CharSequence buildTitleSpan(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        CharSequence result;
        if (isTopped()) {
            String mTitleMarkTop = "[置顶] " + text;
            SpannableString span = new SpannableString(mTitleMarkTop);
            try {
                span.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#ff9595")),
                        0, 5,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
            result = span;
        } else {
            SpannableString span = new SpannableString(text);
            result = span;
        }
        return result;
    }

    private void applyBottomPadding(View layout, boolean padding) {
        if (layout != null) {
            if (padding) {
                layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_left_right_margin));
            } else {
                layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_left_right_margin));
            }
        }
    }

    /**
     * true removes top padding and is used when the fans sticker shows. false sets the top padding
     * to the common_left_right_margin dimension.
     */
    private void applyTopPadding(View layout, boolean padding) {
        if (layout != null) {
            if (padding) {
                layout.setPadding(layout.getPaddingLeft(), 0, layout.getPaddingRight(), layout.getPaddingBottom());
            } else {
                layout.setPadding(layout.getPaddingLeft(), ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_left_right_margin), layout.getPaddingRight(), layout.getPaddingBottom());
            }
        }
    }

    /**
     * Fills the two outer reply lines from hotReplies: one reply hides the second line, and none
     * hides the whole area. Taps on the area go to commentClickListener, which uses the view id to
     * ask for reply location. A stat is reported on every bind.
     */
    private void bindOutReplies() {
        RelativeLayout outRepliesRl = ViewHolder.get(getCardRootView(), R.id.out_reply_rl);//外层回复区域
        outRepliesRl.setOnClickListener(commentClickListener);
        TextView outReply1 = ViewHolder.get(getCardRootView(), R.id.out_reply_1);//外层回复1
        TextView outReply2 = ViewHolder.get(getCardRootView(), R.id.out_reply_2);//外层回复2
        if (hotReplies != null && hotReplies.size() > 0) {
            outRepliesRl.setVisibility(View.VISIBLE);
            if (hotReplies.size() >= 1) {
                CommentAndReplyItem reply1 = hotReplies.get(0);
                outReply1.setVisibility(View.VISIBLE);
                bindReplyText(outReply1, reply1);
            } else {
                outReply1.setVisibility(View.GONE);
            }
            if (hotReplies.size() >= 2) {
                CommentAndReplyItem reply2 = hotReplies.get(1);
                outReply2.setVisibility(View.VISIBLE);
                bindReplyText(outReply2, reply2);
            } else {
                outReply2.setVisibility(View.GONE);
            }
        } else {
            outRepliesRl.setVisibility(View.GONE);
        }
        RDM.stat("event_C311", null, ReaderApplication.getApplicationImp());
    }

    /**
     * A null reply leaves the view as it is. Each party is shown by authorId when flagged as an
     * author and by uid otherwise. A party whose nick is empty is passed as null to
     * ReplyUtil.buildReplyText.
     */
    private void bindReplyText(TextView replyView, CommentAndReplyItem reply) {
        if (reply == null) {
            return;
        }
        ReplyUtil.UserNode replyTo = null;
        if (!TextUtils.isEmpty(reply.getUser().username)) {
            // isauthor must equal 1 exactly to use authorId. Any other non-zero value falls back
            // to uid.
            replyTo = new ReplyUtil.UserNode(reply.getUser().username, reply.getUser().isauthor == 1 ? reply.getUser().authorId : reply.getUser().uid, reply.getUser().isauthor == 1);
        }
        ReplyUtil.UserNode originUserNode = null;
        if (!TextUtils.isEmpty(reply.repliedNick)) {
            originUserNode = new ReplyUtil.UserNode(reply.repliedNick, reply.repliedIsAuthor ? reply.repliedAuthorId : reply.repliedUid, reply.repliedIsAuthor);
        }
        CharSequence charSequence = ReplyUtil.buildReplyText(getEvnetListener().getFromActivity(), reply.content, replyTo, originUserNode, replyView.getTextSize());
        replyView.setText(charSequence);
        replyView.setOnTouchListener(ReplyUtil.createTouchListener());
    }

    /**
     * Binds all parsed fields onto the recycled root view. Every view is looked up through
     * ViewHolder each time, and each branch sets both the visible and the hidden state so stale
     * values from an earlier bind don't remain.
     */
    @Override
    public void attachView() {
        UserCircleImageView icon = ViewHolder.get(getCardRootView(), R.id.avatar_img);//头像
        ImageView iconMask = ViewHolder.get(getCardRootView(), R.id.avatar_img_mask);//头像遮罩层
        ImageView mFansSticker = ViewHolder.get(getCardRootView(), R.id.img_fans_sticker);//粉丝贴纸
        View layoutCardContainer = ViewHolder.get(getCardRootView(), R.id.layout_container);//CardView中底部内容容器


        // Links the root view to this book for exposure and click tracking. collect reads bookId
        // when called, not when bound.
        StatisticsBinder.bindStatistical(getCardRootView(), new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "bid");
                dataSet.put("did", bookId + "");
            }
        });

        //粉丝贴纸
        boolean hasFansSticker = false;
        // With no sticker URL, the sticker is hidden and the container keeps its normal top
        // margin. With a URL, the container's top padding is removed.
        if (TextUtils.isEmpty(userNode.fansGiftImgUrl)) {
            mFansSticker.setVisibility(View.GONE);
            applyTopPadding(layoutCardContainer, false);
        } else {
            hasFansSticker = true;
            mFansSticker.setVisibility(View.VISIBLE);
            YWImageLoader.loadImage(mFansSticker, userNode.fansGiftImgUrl, YWImageOptionUtil.getInstance().plainDefaultConfig());
            // Opens the fans-gift comment list for this book and gift with sort type 1.
            // INoDoubleOnClickListener is used so a double tap does not start the list twice.
            mFansSticker.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Activity activity = getEvnetListener().getFromActivity();
                    String bid = String.valueOf(bookId);
                    String giftGrayId = userNode.fansGiftId;
                    int sortType = 1;
                    String giftName = userNode.fansGiftName;
                    JumpActivityUtil.goFansGiftCommentList(activity, bid, giftGrayId, giftName, getCardType(), null, sortType);

                    RDM.stat("event_Z247", null, ReaderApplication.getApplicationImp());
                }
            });
            applyTopPadding(layoutCardContainer, true);
        }

        //用户标识
        bindUserMark();

        //从关注进入
        TextView tvFromFocus = ViewHolder.get(getCardRootView(), R.id.from_focus);
        tvFromFocus.setVisibility(fromFocus == 1 ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvFromFocus.getLayoutParams();
        // Uses a 3dp top margin unless the focus label and the sticker are both shown. For
        // example, fromFocus 1 with a sticker gives 0, while fromFocus 1 without a sticker gives
        // 3dp.
        if (!(fromFocus == 1 && hasFansSticker)) {
            layoutParams.topMargin = YWCommonUtil.dpToPx(3.0f);
        } else {
            layoutParams.topMargin = 0;
        }
        if (fromFocus == 1) {
            RDM.stat("event_Z452", null, ReaderApplication.getApplicationImp());
        }

        setAvatarImage(icon, userNode.usericon, userNode.authorId, null);

        // Authors with isManito above 0 and a non-empty authorId open their author page and report
        // origin 6. Other users only report origin 3. Every tap reports the generic avatar stat.
        iconMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userNode != null && userNode.isManito > 0 && !TextUtils.isEmpty(userNode.authorId)) {
                    // Fills the author-page link with authorId, username and icon URL as given,
                    // with no encoding.
                    String jumpUrl = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", userNode.authorId, userNode.username, userNode.usericon);
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl, null);
                        Map<String, String> params = new HashMap<>();
                        params.put("origin", "6");
                        RDM.stat("event_D139", params, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("origin", "3");
                    RDM.stat("event_C286", params, ReaderApplication.getApplicationImp());
                }

                RDM.stat("event_C306", null, ReaderApplication.getApplicationImp());

                EventTrackAgent.onClick(v);
            }
        });

        TextView name = ViewHolder.get(getCardRootView(), R.id.username);
        if (userNode.isColorfulNickname) {
            name.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        } else {
            name.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.usename_textcoolor_selector));
        }
        name.setText(userNode.username);
        // Behaves like the avatar tap for authors, but other users get no origin stat; only the
        // generic name stat is sent.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userNode != null && userNode.isManito > 0 && !TextUtils.isEmpty(userNode.authorId)) {
                    String jumpUrl = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", userNode.authorId, userNode.username, userNode.usericon);
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl, null);
                        Map<String, String> params = new HashMap<>();
                        params.put("origin", "6");
                        RDM.stat("event_D139", params, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                RDM.stat("event_C307", null, ReaderApplication.getApplicationImp());

                EventTrackAgent.onClick(v);
            }
        });
        TextView tvComment = ViewHolder.get(getCardRootView(), R.id.title);
        TextView contentView = ViewHolder.get(getCardRootView(), com.xx.pay.R.id.content);
        View titleContainer = ViewHolder.get(getCardRootView(), com.xx.pay.R.id.title_container);
        View activityTag = ViewHolder.get(getCardRootView(), R.id.activity_tag);
        View prizeInfo_container = ViewHolder.get(getCardRootView(), R.id.prizeInfo_container);
        TextView prizeDescription = ViewHolder.get(getCardRootView(), R.id.tv_description_prize_event);
        // An activity comment shows the title container and prize line even when it has no title.
        if (isActivity) {
            titleContainer.setVisibility(View.VISIBLE);
            activityTag.setVisibility(View.VISIBLE);
            prizeDescription.setText(prizeInfo);
            prizeInfo_container.setVisibility(View.VISIBLE);
        } else {
            activityTag.setVisibility(View.GONE);
            prizeInfo_container.setVisibility(View.GONE);
        }
        // With isMaxReward set, the title area shows the reward amount in the reward colour.
        // Otherwise it shows the parsed title.
        if (!TextUtils.isEmpty(title)) {
            if (isMaxReward) {
                int rewardAmount = rewardCount;
                tvComment.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textreb));
                String doReward = "打赏" + rewardAmount + "书币";
                tvComment.setText(buildTitleSpan(doReward));
            } else {
                tvComment.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray900));
                tvComment.setText(buildTitleSpan(title));
            }
            titleContainer.setVisibility(View.VISIBLE);
        }

        // The container is hidden only when there is no title and the comment is not an activity
        // comment, which keeps the case above visible.
        if (TextUtils.isEmpty(title) && !isActivity)
            titleContainer.setVisibility(View.GONE);

        contentView.setOnTouchListener(touchListener);
        // Emoji codes are turned into images sized to the content view's text size.
        contentView.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), content, contentView.getTextSize()));

        TextView agree = ViewHolder.get(getCardRootView(), R.id.agree);
        ImageView agreeClick = ViewHolder.get(getCardRootView(), R.id.agree_tag);
        // Shows 赞 for a count of 0 or below, and the formatted number otherwise.
        agree.setText((agreeCount <= 0) ? "赞" : "" + StringFormatUtil
                .formatCount(agreeCount));
        View clickLayout = ViewHolder.get(getCardRootView(), R.id.agree_clicklayout);

        clickLayout.setOnClickListener(agreeClickListener);

        View replyLayout = ViewHolder.get(getCardRootView(), R.id.reply_bottom_count_rl);
        TextView reply = ViewHolder.get(getCardRootView(), R.id.reply);
        replyLayout.setOnClickListener(commentClickListener);
        if (replyCount > 0) {
            reply.setText(StringFormatUtil
                    .formatCount(replyCount));
        } else {
            // A zero reply count clears the label rather than showing "0".
            reply.setText("");
        }


        ImageView authorTagIV = ViewHolder.get(getCardRootView(), R.id.bookclub_author_comment_tag);
        if (authorTag == 1 || authorComment == 1) {
            authorTagIV.setVisibility(View.VISIBLE);
        } else {
            authorTagIV.setVisibility(View.GONE);
        }
        ImageView betterTagIV = ViewHolder.get(getCardRootView(), R.id.bookclub_theselected_comment_tag);
        // The selected badge appears for isBetter 1 or for 100 or more replies. For example, 99
        // replies without isBetter shows no badge.
        if (isBetter == 1 || replyCount >= 100) {//此处为讨论数超过100的评论圈子也设置一个精评标志
            betterTagIV.setVisibility(View.VISIBLE);
        } else {
            betterTagIV.setVisibility(View.GONE);
        }

        // In these entry pages a tap anywhere on the card opens the comment. Other pages give the
        // root no click listener. Instead, each bind sends an action with REPLY_FROM 1001 and
        // function_type 4, and the root background is cleared.
        if (fromPage == 1001
                || fromPage == 1003
                || fromPage == 1004) {
            getCardRootView().setOnClickListener(commentClickListener);
        } else {
            Bundle bundle = new Bundle();
            NativeAction nativeAction = new NativeAction(bundle);
            bundle.putInt("REPLY_FROM", 1001);
            bundle.putInt("function_type", 4);
            // REPLY_STATUS is 5 when agreed and 6 when not agreed. Any other agreeStatus leaves
            // the key out.
            if (agreeStatus == 0) {
                bundle.putInt("REPLY_STATUS", 5);
            } else if (agreeStatus == -1) {
                bundle.putInt("REPLY_STATUS", 6);
            }
            nativeAction.execute(getEvnetListener());
            getCardRootView().setBackgroundDrawable(null);
        }


        agreeClick.setOnClickListener(agreeClickListener);
        // Statuses other than 0 and -1 leave the icon and colour as they were on the recycled
        // view.
        if (agreeStatus == 0) {
            if (agreeClick != null) {
                agreeClick.setImageResource(R.drawable.praise_on_icon);
            }
            if (agree != null) {
                agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            }
        } else if (agreeStatus == -1) {
            if (agreeClick != null) {
                agreeClick.setImageResource(R.drawable.praise_off_icon);
            }
            if (agree != null) {
                agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            }
        }

        CommentPicsView commentPicsView = ViewHolder.get(getCardRootView(), R.id.comment_pics);
        // bindImages reports whether it had anything to show, and that result alone sets the
        // visibility.
        if (commentPicsView.bindImages(imgUrls)) {
            commentPicsView.setVisibility(View.VISIBLE);
        } else {
            commentPicsView.setVisibility(View.GONE);
        }

        //来源书籍信息
        View originBookLayout = ViewHolder.get(getCardRootView(), R.id.ll_origin_book_info);
        if (bookInfo == null) {
            originBookLayout.setVisibility(View.GONE);
        } else {
            originBookLayout.setVisibility(View.VISIBLE);
            // The book cover is shown only when the picture strip is hidden, so a card never shows
            // both.
            bindBookInfo(bookInfo, originBookLayout, commentPicsView.getVisibility() != View.VISIBLE);
        }

        View mUserIconTag = ViewHolder.get(getCardRootView(), R.id.card_divider);
        try {
            // The top divider is hidden right after a refresh card or a title card. Any exception,
            // such as a missing previous card name, is swallowed and the divider keeps its state.
            if (getLastCardName().equals(DataConstans.refreshCardTag) || getLastCardName().equals(DataConstans.titleCardTag)) {
                if (mUserIconTag != null) {
                    mUserIconTag.setVisibility(View.GONE);
                }
            } else {
                if (mUserIconTag != null) {
                    mUserIconTag.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

        // Chooses style 1 for the comment square and comment detail pages and style 8 for the book
        // club page. Other page names leave cardStyle unchanged.
        if (getBindPage() != null && getBindPage().getArguments() != null) {
            String fromName = getBindPage().getArguments().getString("KEY_JUMP_PAGENAME");
            if (fromName.equals("page_name_book_comment_square")) {
                setCardStyle(1);
            } else if (fromName.equals("discovery_comment_detail")) {
                setCardStyle(1);
            } else if (fromName.equals("bookclubmain")) {
                setCardStyle(8);
            }
        }

        // An exception while binding replies is swallowed, so the topic tag and show stat below
        // still run.
        try {
            bindOutReplies();
            if (hotReplies != null && hotReplies.size() > 0) {
                applyBottomPadding(layoutCardContainer, true);
            } else {
                applyBottomPadding(layoutCardContainer, false);
            }
        } catch (Exception e) {
        }

        TopicCommentTagView topicCommentTagView = ViewHolder.get(getCardRootView(), R.id.topic_tag);
        // bindTopic returns whether a topic was bound, and a null topicBean hides the tag.
        boolean showTopicTag = topicCommentTagView.bindTopic(getEvnetListener(), topicBean);
        topicCommentTagView.setVisibility(showTopicTag ? View.VISIBLE : View.GONE);

        // Reported on every attachView call, so a card rebound by scrolling reports again.
        statCommentShow();
    }

    /**
     * Fills the source-book block. show true shows the cover and plain title, with a type icon for
     * book type 3. show false hides both images and wraps the title in 《》. A count of -1 hides the
     * comment, fans or rank counter.
     */
    private void bindBookInfo(CommentSquareBookInfo info, View originBookLayout, boolean show) {
        if (info == null) {
            return;
        }
        ImageView bookCover = originBookLayout.findViewById(R.id.iv_book_cover);//书籍封面
        TextView bookName = originBookLayout.findViewById(R.id.tv_book_name);//书籍名称
        TextView commentTag = originBookLayout.findViewById(R.id.tv_book_comment_tag);//“书评”标签
        TextView commentCount = originBookLayout.findViewById(R.id.tv_book_comment_num);//书评数
        TextView fansTag = originBookLayout.findViewById(R.id.tv_book_fans_tag);//“粉丝”标签
        TextView fansCount = originBookLayout.findViewById(R.id.tv_book_fans_num);//粉丝数
        TextView rankingTag = originBookLayout.findViewById(R.id.tv_book_rank_tag);//“排行”标签
        TextView rankingCount = originBookLayout.findViewById(R.id.tv_book_rank_num);//排行
        ImageView bookTypeIcon = originBookLayout.findViewById(R.id.comment_book_type_icon);//书籍类型
        StatisticsBinder.bindStatistical(originBookLayout.findViewById(R.id.rl_origin_book_info), new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "bid");
                dataSet.put("did", bookId + "");
            }
        });
        if (show) {
            bookCover.setVisibility(View.VISIBLE);
            // An empty icon from the server falls back to a cover URL built from bid and book
            // type.
            String cover = TextUtils.isEmpty(info.getIcon()) ? getBookCover(info.getBid(), info.getBookType()) : info.getIcon();
            YWImageLoader.loadImage(bookCover, cover, YWImageOptionUtil.getInstance().bookStoreCoverConfig());
            if (info.getBookType() == 3) {
                bookTypeIcon.setVisibility(View.VISIBLE);
            } else {
                bookTypeIcon.setVisibility(View.GONE);
            }
            bookName.setText(info.getTitle());
        } else {
            bookCover.setVisibility(View.GONE);
            bookTypeIcon.setVisibility(View.GONE);
            bookName.setText("《" + info.getTitle() + "》");
        }

        // Unlike the other counters, this one clears the 书评 label text but leaves the label
        // visible.
        if (info.getCommentCount() == -1) {
            commentTag.setText("");
            commentCount.setVisibility(View.GONE);
        } else {
            commentTag.setText("书评");
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText(StringFormatUtil.formatCount(info.getCommentCount()));
        }

        if (info.getFansCount() == -1) {
            fansTag.setVisibility(View.GONE);
            fansCount.setVisibility(View.GONE);
        } else {
            fansTag.setVisibility(View.VISIBLE);
            fansCount.setVisibility(View.VISIBLE);
            fansCount.setText(StringFormatUtil.formatCount(info.getFansCount()));
        }

        if (info.getActiveRank() == -1) {
            rankingTag.setVisibility(View.GONE);
            rankingCount.setVisibility(View.GONE);
        } else {
            rankingTag.setVisibility(View.VISIBLE);
            rankingCount.setVisibility(View.VISIBLE);
            rankingCount.setText(StringFormatUtil.formatCount(info.getActiveRank()));
        }

        originBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qurl = info.getQurl();
                // A qurl that URLCenter does not recognise is not opened, but the stats below are
                // still reported.
                if (URLCenter.isMatchQURL(qurl)) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (fromPage == 1004) {
                    RDM.stat("event_Z187", null, ReaderApplication.getApplicationImp());
                }
                RDM.stat("event_C308", null, ReaderApplication.getApplicationImp());

                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * get book cover url
     *
     * @param bid
     * @param type 书籍类型
     * @return book cover url
     */
    private String getBookCover(long bid, int type) {
        String pathStr = "";
        switch (type) {
            case 1: {
                pathStr = UniteCover.getCoverUrl(bid);
                break;
            }
            case 2: {
                pathStr = Utility.getCoverUrl(bid, false, 150);
                break;
            }
            case 3: {
                int coverWidth = YWCommonUtil.dpToPx(41.0F);
                int coverHeight = YWCommonUtil.dpToPx(54.0F);
                pathStr = Utility.getSizedCoverUrl(bid, coverWidth, coverHeight);
                break;
            }
        }
        return pathStr;
    }

    /**
     * Any non-zero isauthor shows the author mark and hides the KOL row, so the author mark wins.
     * Otherwise the KOL row shows when userNode.kols is non-empty, and errors while binding it are
     * swallowed.
     */
    private void bindUserMark() {
        int isAuthor = userNode.isauthor != 0 ? 1 : 0;
        boolean hasKols = !TextUtils.isEmpty(userNode.kols);
        LinearLayout llUserMark = ViewHolder.get(getCardRootView(), R.id.ll_user_mark);
        ImageView ivAuthorMark = ViewHolder.get(llUserMark, R.id.iv_author_mark);
        KOLLayout kolLayout = ViewHolder.get(llUserMark, R.id.layout_kol_mark);
        if (isAuthor != 0) {
            ivAuthorMark.setVisibility(View.VISIBLE);
            ivAuthorMark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            kolLayout.setVisibility(View.GONE);
        } else {
            ivAuthorMark.setVisibility(View.GONE);
            try {
                if (hasKols) {
                    kolLayout.setVisibility(View.VISIBLE);
                    kolLayout.setFromActivity(getEvnetListener().getFromActivity());
                    kolLayout.setData(userNode.kols, 0);
                } else {
                    kolLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 点赞失败，恢复点赞状态与总数
     */
    public void onAgreeFailed() {
        synchronized (lock) {
            ReaderToast.makeText(ReaderApplication
                            .getApplicationImp(),
                    "点赞失败", Toast.LENGTH_SHORT).show();
            if (TextUtils.isEmpty(commentId)) {
                return;
            }

            TextView agree = ViewHolder.get(getCardRootView(), R.id.agree);
            // The count drops only if still agreed and above 0. For example, 12 becomes 11, and 1
            // becomes 0, which shows 赞.
            if (agreeStatus == 0 && agree != null && agreeCount > 0) {
                agreeCount -= 1;
                agree.setText(agreeCount <= 0 ? "赞" : ""
                        + StringFormatUtil.formatCount(agreeCount));
            }
            //点击图片框重置为灰色
            ImageView  agreeClick = ViewHolder.get(getCardRootView(), R.id.agree_tag);
            if (agreeClick != null) {
                agreeClick.setImageResource(R.drawable.praise_off_icon);
            }

            if (agree != null) {
                agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            }

            // The state is reset to not-agreed whatever its earlier value, then written to
            // jsonData and the database.
            agreeStatus = -1;
            saveAgreeState(this.agreeCount, agreeStatus);
        }
    }

    /**
     * Opens the reply page for this comment. An empty commentId shows the comment_sending toast
     * and opens nothing. Every tap is reported to EventTrackAgent.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (isActivity) {
                RDM.stat("event_E7", null, ReaderApplication.getApplicationImp());
            }
            if (fromFocus == 1) {
                RDM.stat("event_Z453", null, ReaderApplication.getApplicationImp());
            }

            if (commentId == null || commentId.length() <= 0) {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.comment_sending), Toast.LENGTH_SHORT).show();
            } else {
                if (commentId != null && commentId.length() > 0) {
                    Bundle bundle = new Bundle();
                    NativeAction nativeAction = new NativeAction(bundle);
                    bundle.putLong("URL_BUILD_PERE_BOOK_ID", bookId);
                    bundle.putString("COMMENT_ID", commentId);
                    bundle.putString("PARA_TYPE_COMMENT_UID", userNode.uid);
                    bundle.putString("KEY_JUMP_PAGENAME", "bookclubreply");//跳转目标页名
                    bundle.putBoolean("newactivitywithresult", true);
                    bundle.putInt("function_type", 0);
                    bundle.putInt("CTYPE", getCardType());
                    bundle.putString("LOCAL_STORE_IN_TITLE", ReaderApplication.getApplicationImp().getResources().getString(R.string.bookclubdetail));
                    bundle.putBoolean("ISMAXREWARD", isMaxReward);
                    if (fromPage == 1004) {
                        bundle.putInt("from_message", 1);
                    }
                    // Asks the reply page to locate the replies (key spelled "lcoate") only for
                    // taps on the reply areas and only when replyCount is above 0. Each area
                    // reports its own stat.
                    if (v.getId() == R.id.reply_bottom_count_rl || v.getId() == R.id.out_reply_rl) {
                        if (replyCount > 0) {
                            bundle.putBoolean("lcoate", true);
                            if (v.getId() == R.id.out_reply_rl) {
                                RDM.stat("event_C312", null, ReaderApplication.getApplicationImp());
                            } else if (v.getId() == R.id.reply_bottom_count_rl) {
                                RDM.stat("event_C309", null, ReaderApplication.getApplicationImp());
                            }
                        }
                    }
                    nativeAction.execute(getEvnetListener());

                    statReplyClick();
                    statCommentExpose();
                }
            }

            EventTrackAgent.onClick(v);
        }
    };

    /**
     * A logged-out user gets a login flow, and onAgreeClick runs only if that login reports result
     * 1. The hosting Activity must be a ReaderBaseActivity because of the cast. The tap stat is
     * sent whether or not the agree happens.
     */
    private View.OnClickListener agreeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener()
                            .getFromActivity();
                    if (activity != null) {
                        activity
                                .setLoginNextTask(new ILoginNextTask() {
                                    @Override
                                    public void onNextStep(int loginResult) {
                                        if (loginResult == 1) {
                                            onAgreeClick();
                                        }
                                    }
                                });
                        activity.startLogin();
                    }
                }
            } else {
                onAgreeClick();
            }

            RDM.stat("event_C310", null, ReaderApplication.getApplicationImp());

            EventTrackAgent.onClick(v);
        }
    };

    /**
     * Does nothing when jsonData is empty. It rewrites agree and agreestatus inside the "data"
     * object and replaces jsonData with the new string. It then queues a database write keyed by
     * cardId and cardKey, which reads jsonData when it runs, so it stores the newest value.
     */
    private void saveAgreeState(int agreeCount, int agreeStatus) {
        if (TextUtils.isEmpty(jsonData)) return;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject dataJson = jsonObject.optJSONObject("data");
            dataJson.put("agree", agreeCount);
            dataJson.put("agreestatus", agreeStatus);
            this.jsonData = jsonObject.toString();

            ReaderDBTask task = new ReaderDBTask() {

                @Override
                public void run() {
                    super.run();
                    FindPageDBManager.getInstance().updateData(cardId, cardKey, jsonData);
                }
            };
            ReaderTaskHandler.getInstance().addTask(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Agreeing is one-way. A second tap only replays the shake, and the tag is not clickable while
     * it plays. A first tap updates the view right away, sends ParaiseTask, and persists the new
     * state. The stat at the top is sent even when commentId is empty.
     */
    public void onAgreeClick() {
        synchronized (lock) {
            TextView agree = ViewHolder.get(getCardRootView(), R.id.agree);
            ImageView agreeTag = ViewHolder.get(getCardRootView(), R.id.agree_tag);
            View agreeParent = ViewHolder.get(getCardRootView(), R.id.agree_clicklayout);

            RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());

            if (TextUtils.isEmpty(commentId)) {
                return;
            }

            if (agreeStatus == 0) {//已赞
                if (agreeTag != null) {
                    agreeTag.startAnimation(agreeAnimation);
                    agreeAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            agreeTag.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            agreeTag.setClickable(true);
                        }
                    });
                }
                if (agree != null) {
                    agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }

            } else {//未赞
                agreeStatus = 0;
                if (agree != null) {
                    // The count goes up only when the label view exists, so the saved count
                    // matches the one shown.
                    agreeCount++;
                    agree.setText(agreeCount <= 0 ? "赞" : ""
                            + StringFormatUtil.formatCount(agreeCount));
                }
                if (agreeTag != null) {
                    agreeTag.setImageResource(R.drawable.praise_on_icon);
                    AgreePopupWindow.show(getEvnetListener()
                                    .getFromActivity(), agreeParent,
                            getCardRootView());
                }
                if (agree != null) {
                    agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }
                ReaderTaskHandler.getInstance().addTask(
                        new ParaiseTask(
                                new ReaderJSONNetTaskListener() {
                                    @Override
                                    public void onConnectionError(final ReaderProtocolTask task, Exception e) {
                                        Logger.d(TAG,
                                                "onConnectionError " + e);
                                        // Network callbacks are not assumed to be on the main
                                        // thread, so the rollback is posted to the main looper
                                        // before touching views.
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onAgreeFailed();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onConnectionRecieveData(final ReaderProtocolTask task, String dataStr, long computerTime) {

                                        try {
                                            JSONObject jsonObject = new JSONObject(
                                                    dataStr);
                                            int code = jsonObject.optInt("code");
                                            // Response codes 0 and 1 keep the agree; any other
                                            // code rolls it back. A body that is not JSON is
                                            // printed and does not roll back.
                                            if (code != 0) {
                                                if (code != 1) {
                                                    Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            onAgreeFailed();
                                                        }
                                                    });
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, bookId,
                                commentId, getCardType()));

                // Only entry page 1002 sends this follow-up action with REPLY_STATUS 5, REPLY_FROM
                // 1001 and function_type 4.
                if (fromPage == 1002) {
                    Bundle bundle = new Bundle();
                    NativeAction nativeAction = new NativeAction(bundle);
                    bundle.putInt("REPLY_STATUS", 5);
                    bundle.putInt("REPLY_FROM", 1001);
                    bundle.putInt("function_type", 4);
                    nativeAction.execute(getEvnetListener());
                }
                saveAgreeState(this.agreeCount, agreeStatus);
            }

        }

    }

    /**
     * Reports "1" when the comment has at least one image and "0" when it has none or the list is
     * null. It is used as origin5 in both comment stats.
     */
    protected String getImgFlag() {
        if (imgUrls != null) {
            if (imgUrls.size() > 0) {
                return "1";
            } else {
                return "0";
            }
        }
        return "0";
    }

    /**
     * Default origin2 for the comment stats; subclasses can override it.
     */
    protected String getSecondOrigin() {
        return "0";
    }

    /**
     * Default origin3 for the comment stats, sent as an empty string here.
     */
    protected String getThirdOrigin() {
        return "";
    }

    /** The id of the ad that placed the card; "" for a plain comment. */
    protected String getAdId() {
        return "";
    }

    /**
     * Reported from commentClickListener when a comment is opened, with the card's originFour as
     * origin4.
     */
    private void statCommentExpose() {
        Map<String, String> params = new HashMap<>();
        params.put("origin", "" + origin);
        params.put("origin2", getSecondOrigin());
        params.put("origin3", getThirdOrigin());
        params.put("origin4", "" + originFour);
        params.put("origin5", getImgFlag());
        params.put("comment_id", TextUtils.isEmpty(commentId) ? "" : commentId);
        RDM.stat("event_C305", params, ReaderApplication.getApplicationImp());
    }

    /**
     * Reported at the end of each attachView call. origin4 is fixed at "1" here, unlike the expose
     * stat.
     */
    private void statCommentShow() {
        Map<String, String> params = new HashMap<>();
        params.put("origin", "" + origin);
        params.put("origin2", getSecondOrigin());
        params.put("origin3", getThirdOrigin());
        params.put("origin4", "1");
        params.put("origin5", getImgFlag());
        params.put("comment_id", TextUtils.isEmpty(commentId) ? "" : commentId);
        RDM.stat("event_C304", params, ReaderApplication.getApplicationImp());
    }

    /**
     * Adds an extra stat only for entry page 1004. Subclasses may extend it.
     */
    protected void statReplyClick() {
        if (fromPage == 1004) {
            RDM.stat("event_Z186", null, ReaderApplication.getApplicationImp());
        }
    }

    /** Reads what the card keeps of the comment beside its own fields: the commenter's kols. */
    private void parseCommentExtra(JSONObject jsonObject) {
        parseKols(jsonObject);
    }

    /** The card style the opening page asks for (1 comment square and detail, 8 book club). */
    private int cardStyle;

    /**
     * Called from attachView based on the opening page's name.
     */
    protected void setCardStyle(int cardStyle) {
        this.cardStyle = cardStyle;
    }

    /**
     * Returns 0 until attachView has matched one of the known page names.
     */
    @Override
    public int getStyleType() {
        return cardStyle;
    }

    /**
     * The layout whose view ids attachView and the click handlers look up.
     */
    @Override
    public int getResLayoutId() {
        return R.layout.findpage_bookclubitem;
    }


}
