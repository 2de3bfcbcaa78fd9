/*
 * Renders one comment card from a CommentAndReplyItem: the author's avatar and badges, title,
 * content, prize event, like and reply counts, star rating, pictures and topic tag. The
 * constructors inflate the layout and look up every child view once, and setViewData is then
 * called for each item bound. Each optional child gets its visibility set in both branches, so a
 * reused view keeps no visibility from the last item. bindUserMarks runs first and picks which
 * user badges to show, and the bind ends by passing the item to event tracking.
 */
package com.qq.reader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.fixer.MIUI;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.module.topiccomment.view.TopicCommentTagView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.widget.UserCircleImageView;
import com.qq.reader.widget.kol.KOLLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

public class CommentItemView extends HookFrameLayout implements IComponentView {

    private UserCircleImageView avatarView;
    private ImageView avatarMaskView;
    private TextView publishTimeView;
    private TextView replySourceView;
    private ImageView authorFootprintView;
    private ImageView excellentMarkView;
    private TextView usernameView;
    private TextView titleView;
    private LinearLayout titleContainer;
    private TextView contentView;
    private TextView activityTagView;
    private LinearLayout rewardContainer;
    private TextView prizeEventDescView;
    private TextView agreeTextView;
    private TextView replyTextView;
    private LinearLayout ratingContainer;
    private RatingBar ratingBar;
    private TextView ratingTextView;
    private CommentPicsView commentPicsView;
    private TopicCommentTagView topicTagView;

    /**
     * One listener per view instance, reused on every bind rather than created each time.
     */
    protected final OnTouchListener onTouchListener = ReplyUtil.createTouchListener();

    public ImageView getIvAvatarMask() {
        return avatarMaskView;
    }

    public TopicCommentTagView getTvTopic() {
        return topicTagView;
    }

    public TextView getTvUserName() {
        return usernameView;
    }

    /**
     * Casts without checking, so data of any other type throws ClassCastException.
     */
    @Override
    public void setViewData(IComponentData iComponentData) {
        setViewData((CommentAndReplyItem) iComponentData);
    }

    /**
     * Public and overridable; bindUserMarks gets the activity badge icon through this method, so a
     * subclass can swap the icons.
     */
    public int getActivityLevelIcon(int level) {
        return Utility.getActivityLevelIconRes(level);
    }

    public int getFansLevelIcon(int fansLevel) {
        return Utility.getFansLevelIconRes(fansLevel);
    }

    public CommentItemView(@NonNull Context context) {
        this(context, null);
    }

    public CommentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so inflation and the child lookups in initViews
     * happen exactly once per view.
     */
    public CommentItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.comment_card_1_item, this, true);
        initViews();
    }

    private void initViews() {
        avatarView = (UserCircleImageView) ViewHolder.findCachedView(this, R.id.avatar_img);
        avatarMaskView = (ImageView) ViewHolder.findCachedView(this, R.id.avatar_img_mask);
        publishTimeView = (TextView) ViewHolder.findCachedView(this, R.id.tv_comment_publish_time);
        replySourceView = (TextView) ViewHolder.findCachedView(this, R.id.tv_reply_source);
        authorFootprintView = (ImageView) ViewHolder.findCachedView(this, R.id.img_author_footprint);
        excellentMarkView = (ImageView) ViewHolder.findCachedView(this, R.id.img_excellent_comment);
        usernameView = (TextView) ViewHolder.findCachedView(this, R.id.username);
        titleView = (TextView) ViewHolder.findCachedView(this, R.id.title);
        titleContainer = (LinearLayout) ViewHolder.findCachedView(this, com.xx.pay.R.id.title_container);
        contentView = (TextView) ViewHolder.findCachedView(this, com.xx.pay.R.id.content);
        activityTagView = (TextView) ViewHolder.findCachedView(this, R.id.activity_tag);
        rewardContainer = (LinearLayout) ViewHolder.findCachedView(this, R.id.reward_container);
        prizeEventDescView = (TextView) ViewHolder.findCachedView(this, R.id.tv_description_prize_event);
        agreeTextView = (TextView) ViewHolder.findCachedView(this, R.id.agree_text);
        replyTextView = (TextView) ViewHolder.findCachedView(this, R.id.reply_text);
        ratingContainer = (LinearLayout) ViewHolder.findCachedView(this, R.id.rating_container);
        ratingBar = (RatingBar) ViewHolder.findCachedView(this, R.id.bookclub_ratingbar);
        ratingTextView = (TextView) ViewHolder.findCachedView(this, R.id.bookclub_ratingbar_text);
        commentPicsView = (CommentPicsView) ViewHolder.findCachedView(this, R.id.comment_pics);
        topicTagView = (TopicCommentTagView) ViewHolder.findCachedView(this, R.id.topic_tag);
    }

    /**
     * Expects data.user to be non-null, since it is read for the avatar, the name and the badges.
     */
    public void setViewData(CommentAndReplyItem data) {
        bindUserMarks(this, data);
        YWImageLoader.displayImageWithConfig(avatarView, data.user.usericon, YWImageOptionUtil.getInstance().userAvatarConfig(data.user.authorId));
        // Publish time and reply source are always hidden on this card, whatever the item holds.
        publishTimeView.setVisibility(View.GONE);
        replySourceView.setVisibility(View.GONE);

        if (!data.hasAuthorReply() && !data.hasAuthorAgree()) {
            authorFootprintView.setVisibility(View.GONE);
        } else {
            authorFootprintView.setVisibility(View.VISIBLE);
        }

        // The excellent mark also shows for any item with 100 or more replies, even one not
        // flagged excellent; 99 replies and no flag hides it.
        if (!data.isExcellent() && data.replyCount < 100) {
            excellentMarkView.setVisibility(View.GONE);
        } else {
            excellentMarkView.setVisibility(View.VISIBLE);
        }

        usernameView.setText(data.user.username);
        usernameView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.usename_textcoolor_selector));

        // With a title the body is capped at four lines; without one it can grow without limit.
        if (!TextUtils.isEmpty(data.title)) {
            titleView.setText(data.title);
            titleView.setVisibility(View.VISIBLE);
            contentView.setMaxLines(4);
        } else {
            titleView.setVisibility(View.GONE);
            contentView.setMaxLines(Integer.MAX_VALUE);
        }
        if (data.hasPrizeEvent) {
            activityTagView.setVisibility(View.VISIBLE);
            rewardContainer.setVisibility(View.VISIBLE);
            prizeEventDescView.setText(data.prizeEventDescription);
        } else {
            activityTagView.setVisibility(View.GONE);
            rewardContainer.setVisibility(View.GONE);
        }
        // The title row is hidden only when there is no title and no prize event; either one alone
        // keeps it visible.
        if (TextUtils.isEmpty(data.title) && !data.hasPrizeEvent) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
        }

        // The touch listener and the break strategy are applied only when the content is
        // non-empty; otherwise the content text is cleared.
        if (!TextUtils.isEmpty(data.content)) {
            contentView.setOnTouchListener(onTouchListener);
            MIUI.applyTextBreakStrategy(contentView);
            contentView.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), data.content, contentView.getTextSize()));
        } else {
            contentView.setText("");
        }

        agreeTextView.setText("赞" + StringFormatUtil.formatCount(data.agreeCount));
        replyTextView.setText("回复" + StringFormatUtil.formatCount(data.replyCount));

        // Scores below 1.0 hide the whole rating row, so 0.5 shows nothing while 1.0 shows the bar
        // and the score text.
        if (data.getScore() < 1.0f) {
            ratingContainer.setVisibility(View.GONE);
        } else {
            ratingContainer.setVisibility(View.VISIBLE);
            ratingBar.setRating(data.getScore());
            ratingTextView.setText(data.getScoreText());
        }

        // The boolean returned by bindImages decides whether the picture strip is shown; bindName
        // plays the same role for the topic tag.
        boolean isBindImage = commentPicsView.bindImages(data.pics);
        commentPicsView.setVisibility(isBindImage ? View.VISIBLE : View.GONE);
        boolean isBindTopic = topicTagView.bindName(data.topic);
        topicTagView.setVisibility(isBindTopic ? View.VISIBLE : View.GONE);

        // 埋点
        EventTrackAgent.trackViewData(this, data);
    }

    /**
     * Chooses the badges next to the user name, using index positions shared by isHappened and
     * markViewList. Authors get only the author badge; everyone else gets up to four of the seven
     * badges in priority order, and the first visible badge found in rightToLeftViewList order
     * gets a 6dp left margin.
     */
    private void bindUserMarks(View rootView, CommentAndReplyItem item) {
        final int MARKS_NUM = 7;
        final int MAX_DRAW_NUM = 4; // 最多绘制4个
        final float PADDING_SIZE = 6.0F;

        final UserNode user = item.user;

        boolean isTopUser = user.istopuser > 0;
        boolean isAuthor = user.isauthor != 0;
        boolean hasActivityLevel = user.activitylevel > 0;
        // Unlike the other levels this test passes at zero, so any non-negative fans level counts
        // as earned.
        boolean hasFansLevel = user.fanslevel >= 0;
        boolean hasUserLevel = user.userlevel > 0;
        boolean isMonthVipLevel1 = user.monthVipLevel == 1;
        boolean isMonthVipLevel2 = user.monthVipLevel == 2;

        // Index i here must match index i of markViewList, because the loop below reads both
        // arrays with the same index.
        final boolean[] isHappened = new boolean[]{
                isTopUser,              // 0 置顶
                !TextUtils.isEmpty(user.kols),   // 1 忠粉圈 kol
                isMonthVipLevel2,       // 2 年度VIP
                hasActivityLevel,       // 3 活跃度
                hasFansLevel,           // 4 粉丝等级
                isMonthVipLevel1,       // 5 月度VIP
                hasUserLevel,           // 6 用户等级
        };

        LinearLayout llUserMark = (LinearLayout) ViewHolder.findCachedView(rootView, R.id.ll_user_mark);
        ImageView ivAuthorMark = (ImageView) ViewHolder.findCachedView(llUserMark, R.id.iv_author_mark);
        ImageView adminMark = (ImageView) ViewHolder.findCachedView(llUserMark, R.id.iv_admin_mark);
        KOLLayout kolMark = (KOLLayout) ViewHolder.findCachedView(llUserMark, R.id.layout_kol_mark);
        ImageView annualVipMark = (ImageView) ViewHolder.findCachedView(llUserMark, R.id.iv_year_vip_mark);
        ImageView ivActLevelMark = (ImageView) ViewHolder.findCachedView(llUserMark, R.id.iv_act_level_mark);
        ImageView ivFansLevelMark = (ImageView) ViewHolder.findCachedView(llUserMark, R.id.iv_fans_level_mark);
        ImageView monthVipMark = (ImageView) ViewHolder.findCachedView(llUserMark, R.id.iv_month_vip_mark);
        ImageView ivLevelMark = (ImageView) ViewHolder.findCachedView(llUserMark, R.id.iv_user_level_mark);
        ImageView ivPkMark = (ImageView) ViewHolder.findCachedView(llUserMark, R.id.iv_pk_mark);

        View[] markViewList = new View[]{adminMark, kolMark, annualVipMark, ivActLevelMark, ivFansLevelMark, monthVipMark, ivLevelMark};
        View[] rightToLeftViewList = new View[]{ivActLevelMark, ivFansLevelMark, ivLevelMark, monthVipMark, annualVipMark, adminMark, kolMark};
        // Authors hide all seven other badges, so top-user, VIP and level badges never show next
        // to an author badge.
        if (isAuthor) {
            ivAuthorMark.setVisibility(View.VISIBLE);
            ivAuthorMark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            for (int i = 0; i < markViewList.length; i++) {
                markViewList[i].setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivAuthorMark.getLayoutParams();
            params.setMargins(YWCommonUtil.dpToPx(PADDING_SIZE), params.topMargin, params.rightMargin, params.bottomMargin);
            ivAuthorMark.setLayoutParams(params);
        } else {
            int realDrawnNum = 0;
            // Earned badges are taken in array order until four are shown, and the rest are
            // hidden. Example: a top user with kols, monthVipLevel 2, activity level 3 and fans
            // level 0 shows admin, kol, annual VIP and activity badges, while the fans badge is
            // hidden because the cap is already reached.
            for (int i = 0; i < MARKS_NUM; i++) {
                if (i < MARKS_NUM && isHappened[i] && realDrawnNum < MAX_DRAW_NUM) {
                    markViewList[i].setVisibility(View.VISIBLE);
                    realDrawnNum++;
                    if (markViewList[i] == kolMark) {
                        kolMark.setData(user.kols, 0);
                    } else if (markViewList[i] == ivActLevelMark) {
                        ivActLevelMark.setImageResource(getActivityLevelIcon(user.activitylevel));
                    } else if (markViewList[i] == ivFansLevelMark) {
                        ivFansLevelMark.setImageResource(getFansLevelIcon(user.fanslevel));
                    } else if (markViewList[i] == ivLevelMark) {
                        ivLevelMark.setImageLevel(Utility.getUserLevelImageLevel(user.userlevel));
                    }
                } else {
                    markViewList[i].setVisibility(View.GONE);
                }
            }
            // Skipped when no badge is shown, so no margin is changed for a user with no badges.
            if (realDrawnNum != 0) {
                // 让从左到右第一个view露出来padding
                for (int i = 0; i < MARKS_NUM; i++) {
                    if (rightToLeftViewList[i].getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightToLeftViewList[i].getLayoutParams();
                        params.setMargins(YWCommonUtil.dpToPx(PADDING_SIZE), params.topMargin, params.rightMargin, params.bottomMargin);
                        rightToLeftViewList[i].setLayoutParams(params);
                        break;
                    }
                }
            }
            ivAuthorMark.setVisibility(View.GONE);
        }

        // The pk mark is hidden in both branches.
        ivPkMark.setVisibility(View.GONE);
    }
}
