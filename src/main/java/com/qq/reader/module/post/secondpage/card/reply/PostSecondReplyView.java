/*
 * Binds one reply card to the views under a root view and sends the card's taps to a presenter.
 * The root is given through setRootView, and findView resolves ids against it, so setRootView must
 * run before any bind or show method. The presenter and activity must be set before taps arrive,
 * before the quote or at-reply text is built, and before the success popup is shown. The bind
 * methods fill the avatar, name, badges, reply and quote text, timestamp and agree state. The show
 * methods then change the agree state in place after the presenter reports a result, and showTip
 * and resetContent switch the card between a tip block and the reply body.
 */
package com.qq.reader.module.post.secondpage.card.reply;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.post.secondpage.PostUser;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.qq.reader.view.CollapseExpandTextView;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.lang.ref.WeakReference;

public class PostSecondReplyView implements PostSecondReplyContract.IPostView<PostSecondReplyContract.IPostPresenter>{

    /**
     * Held weakly so this view object does not keep the card's view tree alive; updateFooter
     * checks for a cleared reference before using it.
     */
    private WeakReference<View> viewRef;

    private Activity activity;

    private PostSecondReplyContract.IPostPresenter presenter;

    /**
     * Both animations are loaded once per instance from the application context and reused on
     * every call.
     */
    private Animation agreeScaleOutAnimation;
    private Animation agreeShakeAnimation;
    public PostSecondReplyView(){
        agreeScaleOutAnimation = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),
                R.anim.agreescale_out);
        agreeShakeAnimation = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),
                R.anim.hasagree_shake);
    }

    /**
     * T is inferred from the caller's assignment, so an id paired with the wrong view type only
     * fails at that assignment with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private <T extends View> T findView(int id){
        return ViewHolder.findCachedView(viewRef.get(), id);
    }

    @Override
    public void showAlreadyAgreed()
    {
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "已赞过",Toast.LENGTH_SHORT).show();
        final ImageView agreeIcon = findView( R.id.iv_agree);
        if (agreeIcon != null) {
            // The listener set next disables taps on the icon while the shake runs and re-enables
            // them at the end, so repeated taps cannot restart it mid-shake; it is replaced on
            // every call and bound to the icon found this time.
            agreeIcon.startAnimation(agreeShakeAnimation);
            agreeShakeAnimation.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    agreeIcon.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation){
                }

                @Override
                public void onAnimationStart(Animation animation){
                    agreeIcon.setClickable(false);
                }
            });
        }
    }

    @Override
    public void showAgreeFailed(int newReplyCount)
    {
        ImageView agreeIcon = findView( R.id.iv_agree);
        TextView agreeCountText = findView(R.id.tv_agree_count);
        // 点赞请求失败后，UI恢复为未赞状态
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
        // 更新赞数
        if (agreeCountText != null) {
            // A count of zero or less clears the text, e.g. 0 gives "", while 12 gives the
            // formatted count.
            agreeCountText.setText(newReplyCount > 0 ? ""
                    + StringFormatUtil.formatCount(newReplyCount) : "");
        }
        if (agreeIcon != null) {
            agreeIcon.setImageResource(R.drawable.praise_off_icon);
        }
        if (agreeCountText != null) {
            agreeCountText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textlightgray));
        }
    }

    /**
     * Unlike the show methods it does no null checks, so the root layout must contain the icon,
     * count and agree-layout ids. It also reinstalls the agree click listener on every bind.
     */
    @Override
    public void bindAgree(final int agreeCount, boolean isAgree)
    {
        ImageView agreeIcon = findView( R.id.iv_agree);
        TextView agreeCountText = findView(R.id.tv_agree_count);

        // Agreed uses the on icon with orange count text, and not agreed uses the off icon with
        // light grey text, the same pair that showAgreeSuccess and showAgreeFailed switch to.
        int agreeVal = isAgree ? R.drawable.praise_on_icon : R.drawable.praise_off_icon;
        agreeIcon.setImageResource(agreeVal);
        agreeCountText.setText(agreeCount > 0 ? "" + StringFormatUtil.formatCount(agreeCount) : "");
        if (isAgree) {
            agreeCountText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        } else {
            agreeCountText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textlightgray));
        }

        findView(R.id.ll_agree_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides the outcome and calls back showAgreeSuccess,
                // showAgreeFailed or showAlreadyAgreed; it must be set before the first tap.
                presenter.onAgreeClick();
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Switches the icon and count to the agreed look; the popup is anchored on the agree layout
     * over the root view and needs setActivity to have run.
     */
    @Override
    public void showAgreeSuccess(int newReplyCount)
    {
        ImageView agreeIcon = findView(R.id.iv_agree);
        TextView agreeCountText = findView(R.id.tv_agree_count);
        View agreeLayout = findView(R.id.ll_agree_layout);
        // 点赞成功后，UI的表现
        if (agreeIcon != null) {
            agreeIcon.setImageResource(R.drawable.praise_on_icon);
            // The popup is shown only when the icon was found, while the count text below is
            // updated without a check.
            AgreePopupWindow.show(activity, agreeLayout, viewRef.get());
        }
        // 更新赞数
        agreeCountText.setText(newReplyCount > 0 ? "" + StringFormatUtil.formatCount(newReplyCount) : "");
        agreeCountText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
    }

    @Override
    public void setRootView(View view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * The nickname text view receives the avatar click listener at the end, so it must exist in
     * the layout.
     */
    @Override
    public void bindUser(PostUser user) {
        // 显示头像  avatar_img
        YWImageLoader.displayImageWithConfig((ImageView) findView(R.id.avatar_img),
                user.getIcon(),
                YWImageOptionUtil.getInstance().userCenterConfig());
        // 显示name  reply_comment_username
        TextView textView = findView(R.id.reply_comment_username);
        textView.setText(user.getNickname());
        // 显示各自的标识
        LinearLayout layout = findView(R.id.reply_comment_usermedal_container);
        if(layout == null){
            return;
        }
        // The badge row is inflated only on the first bind; later binds reuse the same children,
        // which is why every branch below sets the visibility of each badge.
        if (layout.getChildCount() == 0) {
            LayoutInflater.from(layout.getContext()).inflate(
                    R.layout.layout_common_reply_card_user_mark, layout, true);
        }

		/*
		 * 活跃等级（大于0时显示）
         * 粉丝等级（小于0不显示）
         * 是作者时只显示作者标识，其他标识不显示
		 */
        final int activeLevel = user.getActivelevel();
        // Active level shows only when above 0, and fans level already shows at 0, e.g.
        // activelevel 0 and fanslevel 0 show the fans badge only.
        boolean actLevelVisible = (activeLevel > 0);
        final int fansLevel = user.getFanslevel();
        boolean fansLevelVisible = (fansLevel >= 0);
        boolean adminVisible = user.isAdmin();
        boolean authorVisible = user.isAuthor();

        // Indexes match subIcons: 0 admin, 1 active level, 2 fans level.
        boolean[] visible = new boolean[]{adminVisible, actLevelVisible,
                fansLevelVisible};

        ImageView ivAuthorMark = ViewHolder.findCachedView(layout, R.id.iv_author_mark);
        ImageView ivAdminMark = ViewHolder.findCachedView(layout, R.id.iv_admin_mark);
        ImageView ivActLevel = ViewHolder.findCachedView(layout, R.id.iv_act_level_mark);
        ImageView ivFansLevel = ViewHolder.findCachedView(layout, R.id.iv_fans_level_mark);

        View[] subIcons = new View[] { ivAdminMark, ivActLevel, ivFansLevel };
        // A different order from subIcons: the first visible badge in active, fans, admin order
        // gets the 6dp left margin. For example, with only admin and fans visible, fans gets it.
        View[] paddingViews = new View[] { ivActLevel, ivFansLevel, ivAdminMark };

        int dataValidCount = 0;

        // An author shows only the author badge and hides the other three even if their flags are
        // set.
        if (authorVisible) {//作者标识
            ivAuthorMark.setVisibility(View.VISIBLE);
            ivAuthorMark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            for (int i = 0; i < 3; i++) {
                subIcons[i].setVisibility(View.GONE);
            }
            //左边距6dp
            ViewGroup.MarginLayoutParams marginLayoutParams  = (ViewGroup.MarginLayoutParams) ivAuthorMark.getLayoutParams();
            marginLayoutParams.setMargins(YWCommonUtil.dpToPx(6.0F), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            ivAuthorMark.setLayoutParams(marginLayoutParams);
        } else {
            for (int i = 0; i < 3; i++) {
                // With three slots, only visible[i] decides, since the index and count limits
                // always hold.
                if (i < 3 && visible[i] && dataValidCount < 4) {
                    subIcons[i].setVisibility(View.VISIBLE);
                    // Identity comparison selects which badge needs a level-specific image; the
                    // admin badge keeps the image from its layout.
                    if (subIcons[i] == ivActLevel) {
                        ivActLevel.setImageResource(Utility.getActiveLevelIcon(user.getActivelevel()));
                    } else if (subIcons[i] == ivFansLevel) {
                        ivFansLevel.setImageResource(Utility.getFansLevelIcon(user.getFanslevel()));
                    }
                    dataValidCount++;
                } else {
                    subIcons[i].setVisibility(View.GONE);
                }
            }

            if (dataValidCount > 0) {
                for (int i = 0; i < 3; i++) {
                    if (paddingViews[i].getVisibility() == View.VISIBLE) {
                        //第一个可见标识左边距6dp
                        ViewGroup.MarginLayoutParams marginLayoutParams  = (ViewGroup.MarginLayoutParams) paddingViews[i].getLayoutParams();
                        marginLayoutParams.setMargins(YWCommonUtil.dpToPx(6.0F), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                        paddingViews[i].setLayoutParams(marginLayoutParams);
                        break;
                    }
                }
            }
            // The author badge is hidden here because the badge row is reused across binds.
            ivAuthorMark.setVisibility(View.GONE);
        }
        //头像点击
        View.OnClickListener onAavatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAvatarClick();
                EventTrackAgent.onClick(v);
            }
        };
        // The avatar mask and the nickname share one listener, so both open the same user action.
        findView(R.id.avatar_img_mask).setOnClickListener(onAavatarClickListener);
        textView.setOnClickListener(onAavatarClickListener);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hides the quote view when content is null or empty; otherwise it builds user nodes for the
     * quoted post's author and the optional user it replied to.
     */
    @Override
    public void bindQuote(PostUser postUser, @Nullable PostUser replyUser, @Nullable String content) {
        CollapseExpandTextView mReplyText = findView( R.id.tv_reply_reply_content);
        if(TextUtils.isEmpty(content)){
            mReplyText.setVisibility(View.GONE);
        } else {
            mReplyText.setVisibility(View.VISIBLE);
            ReplyUtil.UserNode originalUserNode = new ReplyUtil.UserNode();
            originalUserNode.username = postUser.getNickname();
            // The assignment both stores isAuthor and picks the id: authors are identified by
            // their author id, other users by uid.
            if(originalUserNode.isAuthor = postUser.isAuthor()){
                originalUserNode.uid = postUser.getAuthorId();
            } else {
                originalUserNode.uid = String.valueOf(postUser.getUid());
            }

            ReplyUtil.UserNode replyUserNode = null;
            if (replyUser != null) {
                replyUserNode = new ReplyUtil.UserNode();
                replyUserNode.username = replyUser.getNickname();
                if(replyUserNode.isAuthor = replyUser.isAuthor()){
                    replyUserNode.uid = replyUser.getAuthorId();
                } else {
                    replyUserNode.uid = String.valueOf(replyUser.getUid());
                }
            }
            // The main reply text size is passed so the quoted spans are sized like the reply
            // body.
            TextView mComment = (TextView) findView(R.id.tv_reply_content);
            CharSequence replySpanned = ReplyUtil.buildReplyTextNoSource(activity, content,
                    originalUserNode, replyUserNode, mComment.getTextSize());
            mReplyText.setContentText(replySpanned);
        }
        // Set on every call, even when the quote view is hidden.
        mReplyText.setOnContentTextTouchListener(ReplyUtil.createTouchListener());
    }

    /**
     * Undoes showTip by hiding the tip block and showing the reply body again.
     */
    @Override
    public void resetContent() {
        final View tips = findView(R.id.rl_check_early_reply);
        if (tips != null) {
            tips.setVisibility(View.GONE);
        }

        final View body = findView(R.id.ll_para_comment_reply);
        if (body != null) {
            body.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a quote user the content is only parsed for emoticons; with one it is built as an
     * at-reply to that user.
     */
    @Override
    public void bindReplyContent(PostUser postUser, @Nullable PostUser quoteUser, String content) {
        TextView replyComment = findView(R.id.tv_reply_content);
        if (quoteUser == null) {
            CharSequence emoSpanned = EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(),
                    content,
                    replyComment.getTextSize());
            replyComment.setText(emoSpanned);
        } else { // @某人
            // 被回复人的信息
            ReplyUtil.UserNode replyUserNode = new ReplyUtil.UserNode();
            replyUserNode.username = quoteUser.getNickname();
            if(replyUserNode.isAuthor = quoteUser.isAuthor()){
                replyUserNode.uid = quoteUser.getAuthorId();
            } else {
                replyUserNode.uid = String.valueOf(quoteUser.getUid());
            }

            //本内容段
            CharSequence replyText = ReplyUtil.buildAtReplyText(activity,
                    false,
                    content, replyUserNode, replyComment.getTextSize());
            replyComment.setText(replyText);
        }

        // Reinstalled on each bind so the touch handling from ReplyUtil applies to the spans set
        // above.
        replyComment.setOnTouchListener(ReplyUtil.createTouchListener());
    }

    /**
     * Replaces any quote text from bindQuote with a fixed message and forces the quote view
     * visible.
     */
    @Override
    public void showQuoteDeleted() {
        CollapseExpandTextView mReplyText = findView( R.id.tv_reply_reply_content);
        mReplyText.setVisibility(View.VISIBLE);
        mReplyText.setContentText( "很抱歉，内容不存在或已删除");
    }

    @Override
    public void setTimestamp(long createTime) {
        TextView mComment = findView( R.id.tv_reply_index_and_time);
        mComment.setText(Utility.formatTimestamp(createTime));
    }

    /**
     * A tap on the card root goes to onCommentClick, and a tap on the comment layout goes to
     * onReplyClick; because the child handles its own click, it does not also trigger the root's
     * listener.
     */
    @Override
    public void updateFooter() {
        View root = viewRef.get();
        if (root != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onCommentClick();
                    EventTrackAgent.onClick(v);
                }
            });
        }

        findView(R.id.ll_comment_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                presenter.onReplyClick();
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * The reverse of resetContent, with the tip view's text set to the given string.
     */
    @Override
    public void showTip(String text) {
        final View tips = findView(R.id.rl_check_early_reply);
        if (tips != null) {
            tips.setVisibility(View.VISIBLE);
        }

        final View body = findView(R.id.ll_para_comment_reply);
        if (body != null) {
            body.setVisibility(View.GONE);
        }

        TextView tipView = findView(R.id.tv_check_early_reply);
        if (tipView != null) {
            tipView.setText(text);
        }
    }

    @Override
    public void setPresenter(PostSecondReplyContract.IPostPresenter t) {
        presenter = t;
    }

    /**
     * The inflated layout must contain every id this class looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.qr_card_common_reply;
    }
}
