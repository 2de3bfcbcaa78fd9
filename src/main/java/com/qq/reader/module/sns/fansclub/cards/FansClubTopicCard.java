/*
 * Shows one fan-club topic post as a card in a native list page. parseData turns one JSON object
 * into the public fields: author, title, content with clickable topic spans and images, counts,
 * rating, book info, activity and prize info, and an aggregated topic. attachView then binds those
 * fields to cached views and wires the reply and like taps, so parseData has to run first. A reply
 * tap opens the comment detail screen. A like tap runs agree(), which updates the UI at once and
 * sends a ParaiseTask; a failed request posts revertAgree() to the main looper. agree() and
 * revertAgree() share agreeStatus and agreeCount under one lock.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.ParaiseTask;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.widget.ReaderRatingBar;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.fixer.MIUI;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.module.sns.bookcomment.entity.CommentSquareBookInfo;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.util.TopicCommentParser;
import com.qq.reader.module.topiccomment.util.TopicCommentUtil;
import com.qq.reader.module.topiccomment.view.TopicCommentTagView;
import com.qq.reader.statistics.EventTrackAgent;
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

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are public and written only by parseData; attachView and the click listeners read
 * them later, and agree()/revertAgree() change agreeStatus and agreeCount after binding.
 */
public class FansClubTopicCard extends BaseCommentCard {
    /**
     * Read from "bid"; passed to the comment-detail jump, to the fans-gift jump as a string, and
     * to the like request.
     */
    public long bookId;

    public UserNode user;
    public String title;
    public CharSequence contentText;
    public int better;
    public int authorTag;
    public int authorComment;
    public int agreeCount;
    public int replyCount;
    public long createTime;
    public long lastReplyTime;
    public int type;
    public int subtype;
    public String commentId;
    public int status;
    /**
     * 0 means liked and -1 means not liked; attachView leaves the like icon and colour unchanged
     * for any other value.
     */
    public int agreeStatus;
    public int rewardCount;
    /**
     * Set to -1 when the JSON has no "scoreInfo"; attachView hides the rating row for any value
     * below 1.
     */
    public float score;
    public String scoreIntro;
    /**
     * Loaded once, when the class is initialised, from application resources, and handed to the
     * rating bar as its text labels.
     */
    public static final String[] ratingScoreIntro = ReaderApplication.getApplicationImp().getResources().getStringArray(R.array.rating_score_intro);
    public boolean hasReward;
    /**
     * Created once per card and reused on the content view each time attachView runs.
     */
    private final View.OnTouchListener touchListener = ReplyUtil.createTouchListener();
    /**
     * Empty array used only as the monitor for agree() and revertAgree(), so their
     * read-modify-write of agreeStatus and agreeCount can't interleave.
     */
    private byte[] lock = new byte[0];
    public CommentSquareBookInfo bookInfo;
    public boolean isActivity;
    public String prizeInfo;

    /**
     * Filled either by the topic parser from the content or from the "imgurls" array; parseData
     * clears it first, so parsing again does not stack duplicates.
     */
    public List<CommentPicsView.ImgUrlBean> imgUrls = new CopyOnWriteArrayList<>();
    /**
     * Both animations are loaded once in the constructor and reused on every like tap.
     */
    private Animation agreeScaleOutAnim;
    private Animation agreeShakeAnim;
    public FansClubTopicCard(NativeBasePage bindPage, String jumpDstName, int cardType) {
        super(bindPage, jumpDstName, cardType);
        // Starts as not liked, so a card shows the unliked state until parseData reads
        // "agreestatus".
        this.agreeStatus = -1;
        agreeScaleOutAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
        agreeShakeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
    }

    /**
     * Takes precedence over aggTopic when attachView binds the topic tag; this class never assigns
     * it.
     */
    public TopicCommentBean topicBean;
    /**
     * Built from the first entry of "aggtopiclist" when that entry has a non-empty name.
     */
    public TopicCommentBean aggTopic;


    @Override
    protected boolean parseData(JSONObject json) {
        this.user = new UserNode(json.optJSONObject("user"));
        type = json.optInt("type");
        subtype = json.optInt("subtype");
        this.title = json.optString("title");
        try {
            // Html.fromHtml decodes entities and drops markup from the title; if it throws, the
            // raw string from the JSON stays in title.
            this.title = Html.fromHtml(title).toString();
        } catch (Exception e) {
        }
        String content = json.optString("content");
        if (!TextUtils.isEmpty(content)){
            // Line-break tags become real newlines before parsing, so breaks survive as plain text
            // inside the span sequence.
            content = content.replace("<br/>", "\n");
        }
        try {
            imgUrls.clear();
            // The parser returns the content with clickable topic spans and may add image entries
            // to imgUrls. A span tap opens its URL with origin value 2 appended. If parsing
            // throws, contentText keeps its old value (null on a first parse).
            CharSequence sequence = TopicCommentParser.parseTopics(content, new TopicCommentParser.OnTopicSpanClickListener() {
                @Override
                public void onTopicClick(String text, String url) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), TopicCommentUtil.appendOrigin(url, 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, imgUrls);
            this.contentText = sequence;
        } catch (Exception e) {
        }
        // Fallback: "imgurls" is read only when the content gave no images. For example, content
        // with two inline images plus a three-item "imgurls" array leaves exactly two entries.
        if (imgUrls.isEmpty()) {
            JSONArray imgJsonArray = json.optJSONArray("imgurls");
            if (imgJsonArray != null && imgJsonArray.length() > 0) {
                int size = imgJsonArray.length();
                for (int i = 0; i < size; i++) {
                    CommentPicsView.ImgUrlBean bean = new CommentPicsView.ImgUrlBean();
                    bean.parseData(imgJsonArray.optJSONObject(i));
                    imgUrls.add(bean);
                }
            }
        }
        this.better = json.optInt("better");
        this.authorTag = json.optInt("authortag");
        this.authorComment = json.optInt("authorComment");
        this.agreeCount = json.optInt("agree");
        this.replyCount = json.optInt("replycount");
        this.commentId = json.optString("commentid");
        this.bookId = json.optLong("bid");
        this.createTime = json.optLong("createtime");
        this.lastReplyTime = json.optLong("lastreplytime");
        this.status = json.optInt("status");
        // A missing key is treated as not liked (-1); 0 is the liked state.
        this.agreeStatus = json.optInt("agreestatus", -1);
        // Missing "reward" gives count 0 and no reward; a present value sets hasReward only when
        // it is above 0, e.g. 3 gives true and 0 gives false.
        if (json.has("reward")) {
            rewardCount = json.optInt("reward");
            if (rewardCount > 0) {
                hasReward = true;
            } else {
                hasReward = false;
            }
        } else {
            hasReward = false;
            rewardCount = 0;
        }
        // The card id is the comment id, which is an empty string when "commentid" is absent.
        setCardId(commentId);
        // The score arrives as a string with a default of "0"; e.g. "4.5" becomes 4.5 and shows
        // the rating, while "0" leaves it hidden. If the string can't be parsed, the error is
        // logged and score keeps its earlier value.
        JSONObject jsonObject = json.optJSONObject("scoreInfo");
        if (jsonObject != null) {
            try {
                this.score = Float.valueOf(jsonObject.optString("score", "0"));
            } catch (Exception e) {
                Logger.e("BookClubTopicCard", e.getMessage());
            }
            this.scoreIntro = jsonObject.optString("intro");
        } else {
            this.score = -1;
        }
        JSONObject bookInfoJson = json.optJSONObject("book");
        if (bookInfoJson != null) {
            // Gson maps the whole "book" object onto CommentSquareBookInfo; without the key, the
            // earlier bookInfo is kept.
            bookInfo = new Gson().fromJson(bookInfoJson.toString(), CommentSquareBookInfo.class);
        }
        if (json.has("isActivity")) {
            // Only the value 1 sets the activity flag; any other present value clears it.
            if (1 == json.optInt("isActivity")) {
                isActivity = true;
            } else {
                isActivity = false;
            }
        }
        if (json.has("prizeInfo")) {
            // Any present value, even an empty string, makes attachView show the prize container,
            // because that check only tests for null.
            prizeInfo = json.optString("prizeInfo");
        }
        // Only the first entry is used. An empty or missing list clears aggTopic, but a first
        // entry with an empty name leaves any earlier aggTopic in place.
        JSONArray jsonAggJsonArray = json.optJSONArray("aggtopiclist");
        if (jsonAggJsonArray != null && jsonAggJsonArray.length() > 0) {
            JSONObject question = jsonAggJsonArray.optJSONObject(0);
            if (question != null) {
                String name = question.optString("aggtopicName");
                long id = question.optLong("id");
                if (!TextUtils.isEmpty(name)) {
                    aggTopic = new TopicCommentBean(name, id);
                }
            }
        } else {
            aggTopic = null;
        }
        parseKols(json);
        return true;
    }

    /**
     * Bound both to the reply area and to the whole card root. With no comment id yet, it shows a
     * "sending" toast instead of navigating. The stats run on every tap either way.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (commentId != null && commentId.length() > 0) {
                if (isActivity) {
                    RDM.stat("event_E7", null, ReaderApplication.getApplicationImp());
                }
                int origin = getCardType();
                // Expands the replies only when the reply area itself was tapped and there is at
                // least one reply; e.g. a tap on the card body, or on the reply area with 0
                // replies, gives false.
                boolean showall = v.getId() == R.id.reply_clicklayout && replyCount > 0;
                Activity fromActivity = getEvnetListener().getFromActivity();
                // Opens the detail screen with this card type as origin, the author uid and
                // request code 20100.
                JumpActivityUtil.goBookCommentDetail(fromActivity, Long.valueOf(bookId), commentId, origin,
                        user.uid, 2, 20, showall, 0, new JumpActivityParameter().setRequestCode(20100));
            } else {
                ReaderToast.makeTextWithMessage(ReaderApplication
                        .getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.comment_sending), Toast.LENGTH_SHORT).show();
            }
            statReplyClick();
            EventTrackAgent.onClick(v);
        }
    };

    /**
     * Logged-in users like at once. Otherwise a follow-up task is stored on the hosting activity
     * that runs agree() only when the login step reports operateType 1, and then login starts.
     * With no event listener or activity, only the click is tracked.
     */
    private View.OnClickListener agreeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    // Assumes the hosting activity is a ReaderBaseActivity; any other activity
                    // type fails this cast.
                    ReaderBaseActivity act = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (act != null) {
                        act.setLoginNextTask(new ILoginNextTask() {
                            @Override
                            public void onNextStep(int operateType) {
                                if (operateType == 1) {
                                    agree();
                                }
                            }
                        });
                        act.startLogin();
                    }
                }
            } else {
                agree();
            }
            EventTrackAgent.onClick(v);
        }
    };

    @Override
    public int getResLayoutId() {
        return R.layout.fansclubtopic_layout;
    }

    /**
     * Changes only the top padding: true sets it to 0, false restores the
     * comment_layout_padding_top dimension. Left, right and bottom keep their current values.
     */
    private void setViewTopPadding(View view, boolean is) {
        if (view != null) {
            if (is) {
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
            } else {
                int padding = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.comment_layout_padding_top);
                view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    /**
     * Decides which badge icons show next to the user name. An author gets only the author icon.
     * Everyone else gets at most four badges, chosen in the order of markViews.
     */
    private void setupUserMarks() {
        boolean topuser = user.istopuser > 0;
        boolean author = user.isauthor != 0;
        boolean activitylevel = user.activitylevel > 0;
        // Fan level 0 counts, because the test is greater than -1, not greater than 0.
        boolean fanslevel = user.fanslevel > -1;
        boolean userlevel = user.userlevel > 0;
        // monthVipLevel drives two badges: 1 selects the monthly badge and 2 the yearly one.
        boolean monthVipLevelOpen = user.monthVipLevel == 1;
        boolean yearVipLevelOpen = user.monthVipLevel == 2;
        boolean iskol = !TextUtils.isEmpty(user.kols);
        // Index for index this array must match markViews (topuser with adminTag, iskol with
        // kolLayout, and so on); reordering one without the other shows the wrong badges.
        final boolean[] isSetupIcon = {topuser, iskol, yearVipLevelOpen, activitylevel, fanslevel, monthVipLevelOpen, userlevel};

        LinearLayout userMarkGroup = ViewHolder.findCachedView(getCardRootView(), R.id.ll_user_mark);
        ImageView authorIcon = ViewHolder.findCachedView(userMarkGroup, R.id.iv_author_mark);
        ImageView adminTag = ViewHolder.findCachedView(userMarkGroup, R.id.iv_admin_mark);
        KOLLayout kolLayout = ViewHolder.findCachedView(userMarkGroup, R.id.layout_kol_mark);
        ImageView yearVipLevel = ViewHolder.findCachedView(userMarkGroup, R.id.iv_year_vip_mark);
        ImageView activityLevel = ViewHolder.findCachedView(userMarkGroup, R.id.iv_act_level_mark);
        ImageView fansLevel = ViewHolder.findCachedView(userMarkGroup, R.id.iv_fans_level_mark);
        ImageView monthVipLevel = ViewHolder.findCachedView(userMarkGroup, R.id.iv_month_vip_mark);
        ImageView userLevel = ViewHolder.findCachedView(userMarkGroup, R.id.iv_user_level_mark);
        ImageView pkLevelIcon = ViewHolder.findCachedView(userMarkGroup, R.id.iv_pk_mark);

        View[] markViews = new View[]{adminTag, kolLayout, yearVipLevel, activityLevel, fansLevel, monthVipLevel, userLevel};
        // The same badges in right-to-left order, used only to find the one badge that gets the
        // extra 6dp left margin.
        View[] markViewsFromRight = new View[]{activityLevel, fansLevel, userLevel, monthVipLevel, yearVipLevel, adminTag, kolLayout};

        // The pk badge is hidden on every bind.
        pkLevelIcon.setVisibility(View.GONE);
        //作者只显示作者标识
        if (author) {
            authorIcon.setVisibility(View.VISIBLE);
            authorIcon.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            for (View v : markViews) {
                v.setVisibility(View.GONE);
            }
            //作者和第一个展示的通行证之间加大间距
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) authorIcon.getLayoutParams();
            int margin = YWCommonUtil.dpToPx(6.0F);
            marginLayoutParams.setMargins(margin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            authorIcon.setLayoutParams(marginLayoutParams);
        } else {
            int showCount = 0;
            // Both arrays have seven entries, so every badge is visited.
            int n = Math.min(isSetupIcon.length, markViews.length);
            for (int i = 0; i < n; i++) {
                // Hidden badges don't use up a slot. For example, with topuser, kol, activity,
                // fans and user level all set, admin, kol, activity and fans show, and user level
                // is hidden once the count reaches 4.
                if (isSetupIcon[i] && showCount < 4) {
                    markViews[i].setVisibility(View.VISIBLE);
                    if (markViews[i] == kolLayout) {
                        kolLayout.setFromActivity(getEvnetListener().getFromActivity());
                        kolLayout.setData(user.kols, 0);
                    } else if (markViews[i] == activityLevel) {
                        activityLevel.setImageResource(getActivityLevelIconId(user.activitylevel));
                    } else if (markViews[i] == fansLevel) {
                        fansLevel.setImageResource(getFanLevelIconId(user.fanslevel));
                    } else if (markViews[i] == userLevel) {
                        userLevel.setImageLevel(Utility.getUserRankLevel(user.userlevel));
                    }
                    showCount++;
                } else {
                    markViews[i].setVisibility(View.GONE);
                }
            }

            if (showCount > 0) {
                //最后一个展示的通行证之间加大间距
                for (View v : markViewsFromRight) {
                    if (v.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                        int margin = YWCommonUtil.dpToPx(6.0F);
                        marginLayoutParams.setMargins(margin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                        v.setLayoutParams(marginLayoutParams);
                        break;
                    }
                }
            }
            authorIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void attachView() {
        UserCircleImageView userAvatar = ViewHolder.findCachedView(getCardRootView(), R.id.avatar_img);
        ImageView userAvatarMask = ViewHolder.findCachedView(getCardRootView(), R.id.avatar_img_mask);
        ImageView ivFansGiftSticker = ViewHolder.findCachedView(getCardRootView(), R.id.img_fans_sticker);
        View layoutContainer = ViewHolder.findCachedView(getCardRootView(), R.id.layout_container);

        TextView tvActivityTag = ViewHolder.findCachedView(getCardRootView(), R.id.activity_tag);
        // With a fans-gift image, the sticker shows and opens the gift detail when tapped, and the
        // container's top padding drops to 0. Without one, the sticker is hidden and the default
        // padding returns.
        if (!TextUtils.isEmpty(user.fansGiftImgUrl)) {
            ivFansGiftSticker.setVisibility(View.VISIBLE);
            YWImageLoader.displayImageWithConfig(ivFansGiftSticker, user.fansGiftImgUrl, YWImageOptionUtil.getInstance().translucentPlaceholderConfig());
            ivFansGiftSticker.setOnClickListener(new INoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    JumpActivityUtil.goFansGiftDetail(getEvnetListener().getFromActivity(), String.valueOf(bookId), user.fansGiftId, user.fansGiftName, getCardType(), null, "1");
                    RDM.stat("event_Z247", null, ReaderApplication.getApplicationImp());
                }
            });
            setViewTopPadding(layoutContainer, true);
        } else {
            ivFansGiftSticker.setVisibility(View.GONE);
            setViewTopPadding(layoutContainer, false);
        }
        setupUserMarks();

        setAvatarImage(userAvatar, user.usericon, user.authorId, null);

        // Tapping the avatar opens the author main page only for a user with isManito > 0 and an
        // author id. Other users only log the origin-3 stat. Stat event_Z282 fires on every tap.
        userAvatarMask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user != null && user.isManito > 0 && !TextUtils.isEmpty(user.authorId)) {
                    // The page URL carries the author id, user name and icon URL in that order;
                    // exceptions from building or running it are only printed.
                    String authorMainpageUrl = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", user.authorId, user.username, user.usericon);
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), authorMainpageUrl, null);
                        HashMap<String, String> statMap = new HashMap<>();
                        statMap.put("origin", "6");
                        RDM.stat("event_D139", statMap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    HashMap<String, String> statMap = new HashMap<>();
                    statMap.put("origin", "3");
                    RDM.stat("event_C286", statMap, ReaderApplication.getApplicationImp());
                }
                RDM.stat("event_Z282", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });
        TextView tv = ViewHolder.findCachedView(getCardRootView(), R.id.username);

        if (user.isColorfulNickname) {
            tv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        } else {
            tv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.usename_textcoolor_selector));
        }
        tv.setText(user.username);
        // The name tap uses the same author-page rule as the avatar but logs nothing for users who
        // don't match.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user != null && user.isManito > 0 && !TextUtils.isEmpty(user.authorId)) {
                    String authorMainpageUrl = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", user.authorId, user.username, user.usericon);
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), authorMainpageUrl, null);
                        HashMap<String, String> statMap = new HashMap<>();
                        statMap.put("origin", "6");
                        RDM.stat("event_D139", statMap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });

        // The activity tag follows isActivity, which parseData sets only from an "isActivity"
        // value of 1.
        if (isActivity) {
            tvActivityTag.setVisibility(View.VISIBLE);
        } else {
            tvActivityTag.setVisibility(View.GONE);
        }

        if (prizeInfo != null) {
            View rewardInfoWrapper = ViewHolder.findCachedView(getCardRootView(), R.id.reward_container);
            TextView rewardInfo = ViewHolder.findCachedView(getCardRootView(), R.id.tv_description_prize_event);
            rewardInfoWrapper.setVisibility(View.VISIBLE);
            rewardInfo.setText(prizeInfo);
        } else {
            View rewardInfoWrapper = ViewHolder.findCachedView(getCardRootView(), R.id.reward_container);
            rewardInfoWrapper.setVisibility(View.GONE);
        }

        tv = ViewHolder.findCachedView(getCardRootView(), R.id.publishtime);
        // createTime is the raw "createtime" value and is formatted here for display.
        tv.setText(DateTimeUtil.formatTime(createTime));

        TextView title = ViewHolder.findCachedView(getCardRootView(), R.id.title);
        TextView content = ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.content);
        View titleContainer = ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.title_container);
        if (!TextUtils.isEmpty(this.title)) {
            title.setText(this.title);
        } else {
            title.setText("");
        }

        // Uses the per-card touch listener from ReplyUtil on the content view.
        content.setOnTouchListener(touchListener);
        MIUI.applyTextBreakStrategy(content);
        // Emotion parsing gets the content view's text size, so inline emoji images match the
        // text.
        content.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), contentText, content.getTextSize()));

        TextView agree = ViewHolder.findCachedView(getCardRootView(), R.id.agree);
        ImageView agreeImage = ViewHolder.findCachedView(getCardRootView(), R.id.agree_tag);
        // A count of 0 or less shows the fixed "赞" label; anything higher shows the formatted
        // count.
        agree.setText(agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(agreeCount));
        View agreeLayout = ViewHolder.findCachedView(getCardRootView(), R.id.agree_clicklayout);
        View replyLayout = ViewHolder.findCachedView(getCardRootView(), R.id.reply_clicklayout);
        agreeLayout.setOnClickListener(agreeClickListener);
        replyLayout.setOnClickListener(replyClickListener);

        TextView replyView = ViewHolder.findCachedView(getCardRootView(), R.id.reply);
        // With no replies, the reply count label is left empty.
        if (replyCount > 0) {
            replyView.setText(StringFormatUtil.formatCount(replyCount));
        } else {
            replyView.setText("");
        }

        ImageView authorCMTag = ViewHolder.findCachedView(getCardRootView(), R.id.bookclub_author_comment_tag);
        // The author-comment tag shows when either "authortag" or "authorComment" is 1.
        if (authorTag == 1 || authorComment == 1) {
            authorCMTag.setVisibility(View.VISIBLE);
        } else {
            authorCMTag.setVisibility(View.GONE);
        }

        ImageView theSelectCMTag = ViewHolder.findCachedView(getCardRootView(), R.id.bookclub_theselected_comment_tag);
        // Shows the selected tag for posts marked better or with at least 100 replies; e.g. 100
        // replies with better 0 shows it, 99 replies does not.
        if (better == 1 || replyCount >= 100) {
            theSelectCMTag.setVisibility(View.VISIBLE);
        } else {
            theSelectCMTag.setVisibility(View.GONE);
        }
        // A tap on the card body goes through the reply listener; showall stays false unless the
        // root view carries the reply area's id.
        getCardRootView().setOnClickListener(replyClickListener);
        if (agreeStatus == 0) {
            if (agreeImage != null) {
                agreeImage.setImageResource(R.drawable.praise_on_icon);
            }
            agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        } else if (agreeStatus == -1) {
            if (agreeImage != null) {
                agreeImage.setImageResource(R.drawable.praise_off_icon);
            }
            agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
        }

        ImageView titletag = ViewHolder.findCachedView(getCardRootView(), R.id.title_tag);
        if (hasReward) {
            titletag.setVisibility(View.VISIBLE);
        } else {
            titletag.setVisibility(View.GONE);
        }
        // The title row stays visible for activity posts even when they have no title.
        if (TextUtils.isEmpty(this.title) && !isActivity) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
        }
        CommentPicsView commnetPicsView = ViewHolder.findCachedView(getCardRootView(), R.id.comment_pics);
        // bindImages reports whether any image is visible, and the picture view is hidden when
        // none is.
        boolean hasVisiableImgs = commnetPicsView.bindImages(this.imgUrls);
        commnetPicsView.setVisibility(hasVisiableImgs ? View.VISIBLE : View.GONE);


        View rating_container = ViewHolder.findCachedView(getCardRootView(), R.id.rating_container);
        // Also covers the -1 set for a post with no rating; e.g. 0.5 is hidden and 1.0 shows one
        // star.
        if (this.score < 1) {
            rating_container.setVisibility(View.GONE);
        } else {
            rating_container.setVisibility(View.VISIBLE);

            ReaderRatingBar ratingbar = ViewHolder
                    .findCachedView(getCardRootView(), R.id.bookclub_ratingbar);
            ratingbar
                    .setRatingText(ViewHolder.<TextView>findCachedView(getCardRootView(), R.id.bookclub_ratingbar_text),
                            ratingScoreIntro);
            ratingbar.setRating(this.score);
        }

        View titleDiver = ViewHolder.findCachedView(getCardRootView(), R.id.titlediver);
        View cardDiver = ViewHolder.findCachedView(getCardRootView(), R.id.card_divider);
        cardDiver.setVisibility(View.VISIBLE);

        // The KOL row is shown only when the page arguments name "fansclub_feed" (bound with 3) or
        // "fansclub_hot" (bound with 4); any other page, or a page with no arguments, hides it.
        if (getBindPage() != null && getBindPage().getArguments() != null) {
            boolean isShowKol = false;
            Bundle bundle = getBindPage().getArguments();
            String jumpPageName = bundle.getString("KEY_JUMP_PAGENAME");
            if (!TextUtils.isEmpty(jumpPageName)) {
                if (jumpPageName.equals("fansclub_feed")) {
                    isShowKol = true;
                    bindKolLayout(3);
                } else if (jumpPageName.equals("fansclub_hot")) {
                    isShowKol = true;
                    bindKolLayout(4);
                }
            }
            if (!isShowKol) {
                hideKolLayout();
            }
        } else {
            hideKolLayout();
        }

        TopicCommentTagView topicTag = ViewHolder.findCachedView(getCardRootView(), R.id.topic_tag);
        // Binds topicBean when it is set, otherwise aggTopic; the tag is hidden when bindTopic
        // returns false.
        boolean visible = topicTag.bindTopic(getEvnetListener(), topicBean == null ? aggTopic : topicBean);
        topicTag.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Logs a show stat on every bind, not just the first.
        statShowCard();
    }

    /**
     * Holds the lock for its whole body. The like stat is logged before the comment id check, so
     * taps on an unsent post are still counted.
     */
    public void agree() {
        synchronized (lock) {
            TextView agree = ViewHolder.findCachedView(getCardRootView(), R.id.agree);
            final ImageView agreeImage = ViewHolder.findCachedView(getCardRootView(), R.id.agree_tag);
            View agreeLayout = ViewHolder.findCachedView(getCardRootView(), R.id.agree_clicklayout);
            RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());
            if (TextUtils.isEmpty(commentId)) {
                return;
            }
            // An already liked post only shakes the icon and keeps the orange colour; no request
            // is sent and the count stays the same.
            if (agreeStatus == 0) {
                if (agreeImage != null) {
                    agreeImage.startAnimation(agreeShakeAnim);
                    // The icon is not clickable while the shake runs and becomes clickable again
                    // when it ends.
                    agreeShakeAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            agreeImage.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            agreeImage.setClickable(true);
                        }
                    });
                }
                if (agree != null) {
                    agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }
            } else {
                // Optimistic update: the state and count change before the server answers, and
                // revertAgree undoes them if the request fails.
                agreeStatus = 0;
                if (agree != null) {
                    // Increments before formatting; e.g. 0 becomes 1 and the label shows the
                    // formatted 1.
                    agree.setText(++agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(agreeCount));
                }
                if (agreeImage != null) {
                    agreeImage.setImageResource(R.drawable.praise_on_icon);
                    // The popup is shown only when the icon view was found, anchored at the like
                    // area inside the card root.
                    AgreePopupWindow.show(getEvnetListener().getFromActivity(), agreeLayout, getCardRootView());
                }
                if (agree != null) {
                    agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }
                // The request carries bookId, commentId and this card type; its callbacks post
                // revertAgree to the main looper because it changes views.
                ReaderTaskHandler.getInstance().addTask(new ParaiseTask(new ReaderJSONNetTaskListener() {

                    @Override
                    public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                        Logger.d(cardName, "onConnectionError " + e);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                revertAgree();
                            }
                        });

                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String response, long jumpTime) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int result = json.optInt("code");
                            // Response codes 0 and 1 both count as success and any other code
                            // reverts. An unparseable response is only printed and leaves the post
                            // liked.
                            if (result != 0 && result != 1) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        revertAgree();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, bookId, commentId, this.getCardType()));
            }
        }
    }

    /**
     * Origin is "1" for card type 9 and "0" for every other type; statShowCard uses the same rule.
     */
    protected void statReplyClick() {
        HashMap<String, String> statParams = new HashMap<String, String>();
        statParams.put("origin", getCardType() == 9 ? "1" : "0");
        RDM.stat("event_Z281", statParams, ReaderApplication.getApplicationImp());
    }

    protected void statShowCard() {
        HashMap<String, String> statParams = new HashMap<String, String>();
        statParams.put("origin", getCardType() == 9 ? "1" : "0");
        RDM.stat("event_Z530", statParams, ReaderApplication.getApplicationImp());
    }

    //点赞请求失败时恢复未点赞状态
    public void revertAgree() {
        synchronized (lock) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
            if (TextUtils.isEmpty(commentId)) {
                return;
            }
            TextView agree = ViewHolder.findCachedView(getCardRootView(), R.id.agree);
            // Decrements only when the post is marked liked and the count is positive; e.g. 1
            // becomes 0 and the label falls back to the fixed word.
            if (agreeStatus == 0 && agree != null) {
                if (agreeCount > 0) {
                    agree.setText(--agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(agreeCount));
                }
            }
            ImageView agreeImage = ViewHolder.findCachedView(getCardRootView(), R.id.agree_tag);
            if (agreeImage != null) {
                agreeImage.setImageResource(R.drawable.praise_off_icon);
            }
            if (agree != null) {
                agree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            }
            // Always ends in the unliked state, so a later tap sends a new request.
            agreeStatus = -1;
        }
    }

    @Nullable
    @Override
    public String getRightText() {
        return commentId;
    }
}
