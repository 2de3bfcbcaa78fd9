/*
 * Renders a prize event comment card and manages its praise state. parseData fills the public
 * fields from one JSON object, turning the HTML title and content into plain text and splitting
 * inline images out of the content into pictures. attachView then binds those fields to the cached
 * views of the card layout, including user badges, the optional book block and the praise row.
 * Praising is optimistic: praise() updates the count and icon at once and sends a ParaiseTask, and
 * rollbackPraise() undoes that on a bad response code or a network error. Both methods share
 * agreeStatus and agreeCount and synchronize on lock, while two listener objects built in the
 * instance initializer hold a back-reference to this card.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.ParaiseTask;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.RichTextParser;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.module.sns.bookcomment.entity.CommentSquareBookInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论卡片
 *
 */

public class PrizeEventCard extends BaseCommentCard {
    /**
     * Built from the user JSON in parseData; attachView reads its fields directly, so parseData
     * must have run first.
     */
    public UserNode user;
    public String platformName;
    public int type;
    public int subtype;
    public long bookId;
    public String title;
    public String content;
    /**
     * Images shown by CommentPicsView: the inline images found in content, or the imgurls array
     * when content has none; cleared at the start of each parseData.
     */
    public List<CommentPicsView.ImgUrlBean> pictures = new ArrayList();
    // 0-false 1-true
    public int better;
    public int authorTag;
    // 0-false 1-true
    public int authorComment;
    /**
     * Displayed praise count; praise() adds one and rollbackPraise() subtracts one, but only while
     * the count is above zero.
     */
    public int agreeCount;
    public int replyCount;
    public String commentId;
    public long createTime;
    // 书评的最后一条回复时间
    public long lastReplyTime;
    public int status;
    // 0-赞了 -1-没赞
    public int agreeStatus;
    public boolean hasReward;
    public int reward;
    /**
     * Loaded once in the static block below from application resources, so the application
     * instance must exist when this class is first loaded.
     */
    public static final String[] ratingScoreIntros;
    public String scoreIntro;
    /**
     * Parsed from scoreInfo; set to -1 when scoreInfo is missing.
     */
    public float score;
    /**
     * Deserialized with Gson from the book JSON; when null, attachView hides the whole book block.
     */
    public CommentSquareBookInfo book;
    private View.OnClickListener cardClickListener;
    /**
     * Zero-length array used only as the monitor that serializes praise() and rollbackPraise().
     */
    private byte[] lock = new byte[0];
    public String prizeInfo; //奖励说明

    @Override
    @Nullable
    public String getRightText() {
        // The comment id itself, which is an empty string when parseData found no commentid.
        return commentId;
    }

    static {
        ratingScoreIntros = ReaderApplication.getApplicationImp().getResources().getStringArray(R.array.rating_score_intro);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.layout_prize_event;
    }

    /**
     * 绑定书籍信息
     *
     * @param book
     */
    private void bindBookInfo(CommentSquareBookInfo book, View rootView, boolean noPic) {
        // noPic is true when the comment pictures are hidden; the cover and, for book type 3, a
        // type icon are then shown with wider padding, otherwise the cover is hidden and the title
        // is wrapped in 《》 brackets.
        if (book == null) return;
        ImageView ivCover = rootView.findViewById(R.id.iv_book_cover);
        TextView tvName = rootView.findViewById(R.id.tv_book_name);
        TextView tvCommentTag = rootView.findViewById(R.id.tv_book_comment_tag);
        TextView tvCommentNum = rootView.findViewById(R.id.tv_book_comment_num);
        TextView tvFansTag = rootView.findViewById(R.id.tv_book_fans_tag);
        TextView tvFansNum = rootView.findViewById(R.id.tv_book_fans_num);
        TextView tvRankTag = rootView.findViewById(R.id.tv_book_rank_tag);
        TextView tvRankNum = rootView.findViewById(R.id.tv_book_rank_num);
        ImageView tvTypeIcon = rootView.findViewById(R.id.comment_book_type_icon);
        RelativeLayout rlLayout = rootView.findViewById(R.id.rl_origin_book_info);
        if (!noPic) {
            rlLayout.setPadding(YWCommonUtil.dpToPx(16f), YWCommonUtil.dpToPx(6f), YWCommonUtil.dpToPx(16f), YWCommonUtil.dpToPx(6f));
            ivCover.setVisibility(View.GONE);
            tvTypeIcon.setVisibility(View.GONE);
            tvName.setText("《" + book.getTitle() + "》");
        } else {
            rlLayout.setPadding(YWCommonUtil.dpToPx(16f), YWCommonUtil.dpToPx(8f), YWCommonUtil.dpToPx(16f), YWCommonUtil.dpToPx(8f));
            ivCover.setVisibility(View.VISIBLE);
            // A non-empty icon from the server wins; otherwise a cover URL is built from the book
            // id and type.
            String coverUrl = TextUtils.isEmpty(book.getIcon()) ? getBookCoverUrl(book.getBid(), book.getBookType()) : book.getIcon();
            YWImageLoader.displayImageWithConfig(ivCover, coverUrl, YWImageOptionUtil.getInstance().defaultConfig());
            if (book.getBookType() == 3) {
                tvTypeIcon.setVisibility(View.VISIBLE);
            } else {
                tvTypeIcon.setVisibility(View.GONE);
            }
            tvName.setText(book.getTitle());
        }
        // A value of -1 means unavailable: for comments the tag text is cleared and the number
        // hidden, while for fans and rank both tag and number are hidden.
        if (book.getCommentCount() == -1) {
            tvCommentTag.setText("");
            tvCommentNum.setVisibility(View.GONE);
        } else {
            tvCommentTag.setText("书评");
            tvCommentNum.setVisibility(View.VISIBLE);
            tvCommentNum.setText(StringFormatUtil.formatCount(book.getCommentCount()));
        }
        if (book.getFansCount() == -1) {
            tvFansTag.setVisibility(View.GONE);
            tvFansNum.setVisibility(View.GONE);
        } else {
            tvFansTag.setText("粉丝");
            tvFansTag.setVisibility(View.VISIBLE);
            tvFansNum.setVisibility(View.VISIBLE);
            tvFansNum.setText(StringFormatUtil.formatCount(book.getFansCount()));
        }
        if (book.getActiveRank() == -1) {
            tvRankTag.setVisibility(View.GONE);
            tvRankNum.setVisibility(View.GONE);
        } else {
            tvRankTag.setText("周活跃排名");
            tvRankTag.setVisibility(View.VISIBLE);
            tvRankNum.setVisibility(View.VISIBLE);
            tvRankNum.setText(StringFormatUtil.formatCount(book.getActiveRank()));
        }
        // Tapping the book block opens its qurl only when URLCenter recognizes it; a failure while
        // jumping is printed and the tap is still tracked.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = book.getQurl();
                if (URLCenter.isMatchQURL(url)) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Picks a cover URL source by book type: 1 uses UniteCover, 2 a 150-size cover, 3 a cover of
     * 41x54 dp converted to pixels; any other type yields an empty string.
     */
    private String getBookCoverUrl(long bookId, int bookType) {
        String url = "";
        switch (bookType) {
            case 1:
                url = UniteCover.getCoverUrl(bookId);
                break;
            case 2:
                url = Utility.getCoverUrl(bookId, false, 150);
                break;
            case 3:
                url = Utility.getCoverUrlWithSize(bookId, YWCommonUtil.dpToPx(41f), YWCommonUtil.dpToPx(54f));
                break;
        }
        return url;
    }

    /**
     * Binds every parsed field to views cached by ViewHolder under the card root; it reads user
     * fields directly and relies on parseData having set user.
     */
    @Override
    public void attachView() {
        UserCircleImageView authorIcon = (UserCircleImageView) ViewHolder.findCachedView(getCardRootView(), R.id.avatar_img);

        ImageView authorIconMask = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.avatar_img_mask);
        TextView authorName = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.username);
        setAvatarImage(authorIcon, user.usericon, user.authorId, null);

        authorIconMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a user with isManito above 0 and a non-empty authorId opens the author
                // page; every other avatar tap records event_C286 with origin 3.
                if (user == null || user.isManito <= 0 || TextUtils.isEmpty(user.authorId)) {
                    HashMap<String, String> statParams = new HashMap<>();
                    //头像
                    statParams.put("origin", "3");
                    RDM.stat("event_C286", statParams, ReaderApplication.getApplicationImp());
                } else {
                    String url =String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",user.authorId,user.username,user.usericon);
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        HashMap<String, String> statParams = new HashMap<>();
                        statParams.put("origin", "6");
                        RDM.stat("event_D139", statParams, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // event_Z282 is recorded for every avatar tap, whichever branch ran.
                RDM.stat("event_Z282", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);

            }
        });
        // Colorful nicknames get the red name color list, all others the default name selector.
        if (user.isColorfulNickname) {
            authorName.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        } else {
            authorName.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.usename_textcoolor_selector));
        }
        authorName.setText(user.username);
        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name tap follows the same author-page rule as the avatar but records nothing
                // for users who are not shown as authors.
                if (user != null && user.isManito > 0 && !TextUtils.isEmpty(user.authorId)) {
                    String url = String.format(
                            "uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                            user.authorId,user.username,user.usericon
                    );
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        HashMap<String, String> statParams = new HashMap<>();
                        statParams.put("origin", "6");
                        RDM.stat("event_D139", statParams,
                                ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);

            }
        });
        ImageView ivAuthorTag = (ImageView) ViewHolder.findCachedView(
                getCardRootView(), R.id.avatar_text);
        ImageView userLevel = (ImageView) ViewHolder.findCachedView(
                getCardRootView(), R.id.avatar_text1);
        ImageView userLevel2 = (ImageView) ViewHolder.findCachedView(
                getCardRootView(), R.id.avatar_text2);
        ImageView ivRankLevel = (ImageView) ViewHolder.findCachedView(
                getCardRootView(), R.id.img_rank_level);
        ImageView ivVipLevel = (ImageView) ViewHolder.findCachedView(
                getCardRootView(), R.id.month_icon);
        ImageView ivUserAdminIden = (ImageView) ViewHolder.findCachedView(
                getCardRootView(), R.id.avatar_admin);
        ImageView ivTopUser = (ImageView) ViewHolder.findCachedView(
                getCardRootView(), R.id.img_comment_topuser);
        View layoutBookInfo = ViewHolder.findCachedView(
                getCardRootView(), R.id.ll_origin_book_info);
        // Each badge flag comes from a UserNode field: fanslevel counts as present at zero,
        // isauthor at any non-zero value, the others need a positive value.
        boolean hasRankDrawable = user.userlevel > 0;
        boolean isTopUser = user.istopuser > 0;
        boolean isAuthor = user.isauthor != 0;
        boolean hasActivityLevelDrawable = user.activitylevel > 0;
        boolean hasFansLevelDrawable = user.fanslevel >= 0;
        boolean hasAdminLevel = user.adminLevel > 0;

        if (hasRankDrawable) {
            ivRankLevel.setVisibility(View.VISIBLE);
            int rankIcon = Utility.getUserRankLevel(user.userlevel);
            ivRankLevel.setImageLevel(rankIcon);
        } else {
            ivRankLevel.setVisibility(View.GONE);
        }

        if (isTopUser) {
            ivTopUser.setVisibility(View.VISIBLE);
        } else {
            ivTopUser.setVisibility(View.GONE);
        }

        // Authors get the author tag in place of the activity and fans level badges.
        if (isAuthor) {
            ivAuthorTag.setVisibility(View.VISIBLE);
            ivAuthorTag
                    .setImageResource(R.drawable.bookclub_comment_user_tag_author);
            userLevel.setVisibility(View.GONE);
            userLevel2.setVisibility(View.GONE);
        } else {
            ivAuthorTag.setVisibility(View.GONE);
            if (hasActivityLevelDrawable) {
                userLevel.setVisibility(View.VISIBLE);
                userLevel.setImageResource(getActivityLevelIconId(user.activitylevel));
            } else {
                userLevel.setVisibility(View.GONE);
            }
            if (hasFansLevelDrawable) {
                userLevel2.setVisibility(View.VISIBLE);
                userLevel2.setImageResource(getFanLevelIconId(user.fanslevel));
            } else {
                userLevel2.setVisibility(View.GONE);
            }
        }
        if (hasAdminLevel) {
            ivUserAdminIden.setVisibility(View.VISIBLE);
        } else {
            ivUserAdminIden.setVisibility(View.GONE);
        }
        // The month VIP icon is hidden only when the user is not an author and all five other
        // flags hold; in every other case Utility decides how to show it.
        if (isAuthor || !hasRankDrawable || !isTopUser || !hasActivityLevelDrawable || !hasFansLevelDrawable || !hasAdminLevel) {
            Utility.setMonthVipIcon(user.monthVipLevel, ivVipLevel, false);
        } else {
            ivVipLevel.setVisibility(View.GONE);
        }
        //作者标识
        ImageView authorFlagIv = (ImageView) ViewHolder.findCachedView(
                getCardRootView(), R.id.bookclub_author_comment_tag);
        if (authorTag == 1 || authorComment == 1) {
            authorFlagIv.setVisibility(View.VISIBLE);
        } else {
            authorFlagIv.setVisibility(View.GONE);
        }
        //精选标识
        ImageView huatiFlag = (ImageView) ViewHolder.findCachedView(
                getCardRootView(), R.id.bookclub_theselected_comment_tag);
        // The featured flag shows for a better comment or one with at least 100 replies;
        // replyCount 99 with better 0 hides it.
        if (better == 1 || replyCount >= 100) {
            huatiFlag.setVisibility(View.VISIBLE);
        } else {
            huatiFlag.setVisibility(View.GONE);
        }
        // Card taps go to the PrizeEventCardClickListener built in the instance initializer.
        getCardRootView().setOnClickListener(cardClickListener);
        TextView tvPublishTime = (TextView) ViewHolder.findCachedView(
                getCardRootView(), R.id.publishtime);
        // The latest reply time is shown when set, otherwise the creation time.
        if (lastReplyTime > 0) {
            tvPublishTime.setText(DateTimeUtil.formatTime(lastReplyTime));
        } else {
            tvPublishTime.setText(DateTimeUtil.formatTime(createTime));
        }
        TextView tvTitle = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_title_prize_event);
        tvTitle.setText(title);
        TextView tvContent = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_desc_prize_event);
        // content goes through Html.fromHtml again, and EmoUtils receives the spanned text
        // together with the view's text size.
        Spanned spanned = Html.fromHtml(content);

        tvContent.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), spanned, tvContent.getTextSize()));
        CommentPicsView commentPicsView = (CommentPicsView) ViewHolder.findCachedView(
                getCardRootView(), R.id.comment_pics);
        // bindImages reports whether any picture was bound; the visibility set here later decides
        // the book block layout.
        boolean hasPics = commentPicsView.bindImages(pictures);
        commentPicsView.setVisibility(hasPics ? View.VISIBLE : View.GONE);
        ImageView imgPrize = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_prize_event);
        TextView tvPrizeInfo = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_description_prize_event);
        tvPrizeInfo.setText(prizeInfo);
        if (book == null) {
            layoutBookInfo.setVisibility(View.GONE);
        } else {
            layoutBookInfo.setVisibility(View.VISIBLE);
            // This must follow the picture binding: noPic is derived from the pics view
            // visibility, so with no pictures the book block shows its cover.
            bindBookInfo(book, layoutBookInfo, commentPicsView.getVisibility() != View.VISIBLE);
        }
        TextView agree = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.agree);
        ImageView agreeTag = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.agree_tag);
        // With no praises the label shows 赞, otherwise the formatted count; for example 0 gives 赞
        // and 12 gives the formatted 12.
        agree.setText(agreeCount <= 0 ? "赞" : ""
                + StringFormatUtil.formatCount(agreeCount));
        // The row and the icon share one PrizeEventAgreeClickListener.
        ViewHolder.findCachedView(getCardRootView(), R.id.agree_clicklayout)
                .setOnClickListener(agreeClickListener);
        TextView reply = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.reply);
        reply.setText(StringFormatUtil.formatCount(replyCount));
        agreeTag.setOnClickListener(agreeClickListener);
        // agreeStatus 0 means praised (orange text, on icon) and -1 not praised (gray text, off
        // icon); any other value leaves the icon and color as an earlier bind set them.
        if (agreeStatus == 0) {
            agreeTag.setImageResource(R.drawable.praise_on_icon);
            agree.setTextColor(ReaderApplication.getApplicationImp()
                    .getResources().getColor(R.color.bookclub_textorange));

        } else {
            if (agreeStatus == -1) {
                agreeTag.setImageResource(R.drawable.praise_off_icon);
                agree.setTextColor(ReaderApplication.getApplicationImp()
                        .getResources()
                        .getColor(com.xx.pay.R.color.common_color_gray400));
            }
        }
        //来源
        TextView tvFrom = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.platformname);
        // platformName follows the 来自 prefix; an empty value from parseData shows the prefix
        // alone.
        tvFrom.setText("来自" + platformName);
        //分割线
        ViewHolder.findCachedView(getCardRootView(), R.id.card_divider).setVisibility(View.VISIBLE);
        // The KOL layout depends on the page name in the bound page's arguments: fansclub_feed
        // uses 3, fansclub_hot uses 4, and anything else, including a missing page or arguments,
        // hides it.
        if (getBindPage() != null && getBindPage().getArguments() != null) {
            String jpn = getBindPage().getArguments().getString("KEY_JUMP_PAGENAME");
            if (!TextUtils.isEmpty(jpn)) {
                if (jpn.equals("fansclub_feed")) {
                    bindKolLayout(3);
                } else if (jpn.equals("fansclub_hot")) {
                    bindKolLayout(4);
                } else {
                    hideKolLayout();
                }
            } else {
                hideKolLayout();
            }
        } else {
            hideKolLayout();
        }
    }

    private View.OnClickListener agreeClickListener;

    /**
     * If the comment is not yet praised, it marks it praised, bumps the count and sends
     * ParaiseTask, rolling back on failure; if already praised, it only plays the off animation
     * and keeps the orange color, sending no request and leaving the state as it is.
     */
    public void praise() {
        synchronized (lock) {
            final TextView agree = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.agree);
            ImageView agreeTag = (ImageView) ViewHolder.findCachedView(getCardRootView(),
                    R.id.agree_tag);
            // event_C177 is recorded before the id check, so it fires even for a comment without
            // an id.
            RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());
            if (TextUtils.isEmpty(commentId)) return;
            if (agreeStatus == 0) {
                if (agreeTag != null) {
                    agreeTag.startAnimation(praiseOffAnimation);
                    // The icon is unclickable for the length of the animation, so taps cannot
                    // stack while it plays.
                    praiseOffAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            agreeTag.setClickable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            agreeTag.setClickable(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                if (agree != null) {
                    agree.setTextColor(ReaderApplication.getApplicationImp()
                            .getResources().getColor(R.color.bookclub_textorange));
                }
            } else {
                // State is switched before the request, so the UI shows the praise at once; for
                // example agreeCount 5 becomes 6 here.
                agreeStatus = 0;
                if (agree != null) {
                    // The count rises only when the label view is found, matching rollbackPraise,
                    // which also decrements only when it finds the label.
                    agreeCount += 1;
                    agree.setText(agreeCount <= 0 ? "赞" : "" + StringFormatUtil.formatCount(agreeCount));
                }
                if (agreeTag != null) {
                    agreeTag.setImageResource(R.drawable.praise_on_icon);
                    agreeTag.startAnimation(praiseOnAnimation);
                    praiseOnAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            agreeTag.setClickable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            agreeTag.setClickable(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                if (agree != null) {
                    agree.setTextColor(ReaderApplication.getApplicationImp()
                            .getResources().getColor(R.color.bookclub_textorange));
                }
                // The task carries bookId, commentId and the card type; its callbacks post
                // rollbackPraise to the main looper so the view changes run on the UI thread.
                ReaderTaskHandler.getInstance().addTask(
                        new ParaiseTask(new ReaderJSONNetTaskListener() {

                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask protocoltask, String entry, long identify) {
                                try {
                                    final JSONObject jsonObject = new JSONObject(entry);
                                    int code = jsonObject.optInt("code");

                                    // Codes 0 and 1 both count as success; any other code undoes
                                    // the praise, while unparsable JSON is only printed and keeps
                                    // it.
                                    if (code != 0 && code != 1) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                                            @Override
                                            public void run() {
                                                rollbackPraise();
                                            }

                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onConnectionError(final ReaderProtocolTask rPTask, Exception e) {
                                // A network error always undoes the praise, after logging under
                                // the card name.
                                Logger.d(cardName, "onConnectionError " + e);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        rollbackPraise();
                                    }

                                });
                            }

                        }, bookId, commentId, getCardType()));

            }
        }
    }

    /**
     * Undoes an optimistic praise: for a comment with an id, it lowers a positive count by one,
     * resets the icon and color to the off state and sets agreeStatus to -1; for example 6 goes
     * back to 5, while 0 stays 0.
     */
    public void rollbackPraise() {
        synchronized (lock) {
            // The failure toast shows even when the id check below returns early.
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                    "点赞失败", Toast.LENGTH_SHORT).show();
            if (TextUtils.isEmpty(commentId)) return;
            final TextView agree = (TextView) ViewHolder.findCachedView(
                    getCardRootView(), R.id.agree);
            if (agreeStatus == 0 && agree != null) {
                if (agreeCount > 0) {
                    this.agreeCount -= 1;
                    agree.setText(agreeCount <= 0 ? "赞" : ""
                            + StringFormatUtil.formatCount(agreeCount));
                }
            }
            ImageView agreeTag = (ImageView) ViewHolder
                    .findCachedView(getCardRootView(), R.id.agree_tag);
            if (agreeTag != null)
                agreeTag.setImageResource(R.drawable.praise_off_icon);

            if (agree != null) {
                agree.setTextColor(ReaderApplication.getApplicationImp()
                        .getResources()
                        .getColor(com.xx.pay.R.color.common_color_gray400));
            }
            agreeStatus = -1;
        }

    }

    private Animation praiseOnAnimation, praiseOffAnimation;

    // 卡片点击与点赞点击的监听
    {
        // Instance initializer: runs before the constructor body, so both listeners exist, each
        // pointing back at this card, before attachView binds them.
        PrizeEventCardClickListener cardClick = new PrizeEventCardClickListener();
        cardClick.card = this;
        cardClickListener = cardClick;
        PrizeEventAgreeClickListener agreeClick = new PrizeEventAgreeClickListener();
        agreeClick.card = this;
        agreeClickListener = agreeClick;
    }

    /**
     * Protected, so cards are created only within this package or by subclasses; all data arrives
     * through parseData.
     */
    protected PrizeEventCard() {
        super(null, null, 0);
    }

    /**
     * Fills every field from one comment JSON object and always returns true; missing keys fall
     * back to the optX defaults of 0, empty string or null.
     */
    @Override
    protected boolean parseData(JSONObject objJson) {
        user = new UserNode(objJson.optJSONObject("user"));
        platformName = objJson.optString("platformname");
        type = objJson.optInt("type");
        subtype = objJson.optInt("subtype");
        title = title = objJson.optString("title");
        //解析title, 去除其中的 <a> 标签
        try {
            // Html.fromHtml drops tags such as <a> and keeps their text; if it throws, the raw
            // title is kept.
            title = Html.fromHtml(title).toString();
        } catch (Exception e) {
        }
        content = objJson.optString("content");
        try {
            //检查已解析图片，防止重复解析
            pictures.clear();
            Spanned span = Html.fromHtml(content);
            content = span.toString();
            RichTextParser parser = new RichTextParser();
            // The parser splits the plain content into items: type 0 text is kept in order, type 1
            // becomes a picture URL through Utility.formatImageUrl, and any other type is dropped;
            // text, image, text yields the two texts joined and one picture.
            List<RichTextParser.RichTextItem> list = parser.parseRichText(content);
            StringBuilder sb = new StringBuilder();
            for (RichTextParser.RichTextItem ic : list) {
                switch (ic.type) {
                    case 0:
                        sb.append(ic.text);
                        break;
                    case 1:
                        CommentPicsView.ImgUrlBean imgUrlBean = new CommentPicsView.ImgUrlBean();
                        imgUrlBean.setUrl(Utility.formatImageUrl(ic.text));
                        pictures.add(imgUrlBean);
                        break;
                    default:
                        break;
                }
            }
            content = sb.toString();
        } catch (Exception e) {
        }
        // The imgurls array is used only when no inline images were found, so the two sources
        // never mix.
        if (pictures.isEmpty()) {
            JSONArray imgJsons = objJson.optJSONArray("imgurls");
            if (imgJsons != null && imgJsons.length() > 0) {
                for (int i = 0; i < imgJsons.length(); i++) {
                    CommentPicsView.ImgUrlBean bean = new CommentPicsView.ImgUrlBean();
                    bean.parseData(imgJsons.optJSONObject(i));
                    pictures.add(bean);
                }
            }
        }
        better = objJson.optInt("better");
        authorTag = objJson.optInt("authortag");
        authorComment = objJson.optInt("authorComment");
        agreeCount = objJson.optInt("agree");
        replyCount = objJson.optInt("replycount");
        commentId = objJson.optString("commentid");
        bookId = objJson.optLong("bid");
        createTime = objJson.optLong("createtime");
        lastReplyTime = objJson.optLong("lastreplytime");
        status = objJson.optInt("status");
        agreeStatus = objJson.optInt("agreestatus");
        // hasReward is true only for a positive reward; a missing key resets both reward and
        // hasReward.
        if (objJson.has("reward")) {
            reward = objJson.optInt("reward");
            if (reward > 0) {
                hasReward = true;
            } else {
                hasReward = false;
            }
        } else {
            hasReward = false;
            reward = 0;
        }
        // The comment id doubles as the card id.
        setCardId(commentId);
        final JSONObject jsonObject = objJson.optJSONObject("scoreInfo");
        if (jsonObject != null) {
            try {
                // score is read from a string; a value that fails to parse is logged and score
                // keeps its previous value.
                score = Float.valueOf(jsonObject.optString("score", "0"));
            } catch (Exception e) {
                Logger.e("BookClubTopicCard", e.getMessage());
            }
            scoreIntro = jsonObject.optString("intro");
        } else {
            score = -1;
        }
        JSONObject bookJson = objJson.optJSONObject("book");
        if (bookJson != null) {
            Gson gson = new Gson();
            book = gson.fromJson(bookJson.toString(), CommentSquareBookInfo.class);
        }
        prizeInfo = objJson.optString("prizeInfo");
        // KOL data is parsed last; attachView later shows or hides it by page name.
        parseKols(objJson);
        return true;
    }

}
