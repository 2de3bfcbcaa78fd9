/*
 * Renders the main post card: the poster's avatar, name and badge marks, the comment text with its
 * quote, and the like button with its count and color. Every view is found through findView from a
 * root held only weakly, so bindRootView has to run before any bind, show or update call.
 * bindActivity has to run before setAgreeCount, which anchors a popup to that activity. Taps on
 * the like area, avatar mask, nickname and quote go to the presenter given by setPresenter and are
 * then reported to EventTrackAgent. Both animations are loaded once per instance and reused by
 * every call.
 */
package com.qq.reader.module.post.secondpage.card.main;

import android.app.Activity;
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

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.post.secondpage.PostUser;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.lang.ref.WeakReference;

/**
 * 负责所有与UI的交互
 */
public class PostSecondMainView implements PostSecondMainContract.IPostView<PostSecondMainContract.IPostPresenter> {

    private PostSecondMainContract.IPostPresenter presenter;
    /**
     * Weak, so this view does not keep the card's view tree alive; it stays null until
     * bindRootView runs.
     */
    private WeakReference<View> rootViewRef;
    private Activity activity;
    private Animation agreeOutAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
    /**
     * One shake animation is shared across calls; showAlreadyAgreed replaces its listener each
     * time it runs.
     */
    private Animation agreeShakeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);

    @Nullable
    private <T extends View> T findView(int viewId) {
        // Lookups go through ViewHolder's cache on the current root; the Nullable mark means an id
        // may be absent from the tree.
        return ViewHolder.findCachedView(rootViewRef.get(), viewId);
    }

    @Override
    public void showAlreadyAgreed() {
        // The toast text is fixed, and the icon shakes to show the like already exists.
        ReaderToast.makeText(ReaderApplication.getApplicationImp(), "已赞过", Toast.LENGTH_SHORT).show();
        final ImageView praiseView = findView(R.id.iv_agree);
        if (praiseView != null) {
            praiseView.startAnimation(agreeShakeAnim);
            // The listener makes the icon unclickable while the shake runs, so repeated taps
            // cannot restart it; each call replaces the listener set by the previous call.
            agreeShakeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    praiseView.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    praiseView.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void restoreAgreeCount(int agreeCount) {
        ImageView agreeBtn = findView(R.id.iv_agree);
        TextView agreeCountView = findView(R.id.tv_agree_count);

        // Undoes the optimistic like after a failed request: off icon, gray text, and empty text
        // for a count of zero or less, so 0 shows nothing rather than "0".
        ReaderToast.makeText(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
        if (agreeCountView != null) {
            agreeCountView.setText(agreeCount > 0 ? "" + StringFormatUtil.formatNumber(agreeCount) : "");
        }
        if (agreeBtn != null) {
            agreeBtn.setImageResource(R.drawable.praise_off_icon);
        }
        if (agreeCountView != null) {
            agreeCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textlightgray));
        }
    }

    @Override
    public void updateAgreeState(int likeCount, boolean isAgreed) {
        View agreeLayout;
        ImageView agreeBtn;
        TextView agreeCount;

        agreeLayout = findView(R.id.ll_agree_layout);
        agreeBtn = findView(R.id.iv_agree);
        agreeCount = findView(R.id.tv_agree_count);
        // Icon and text color both follow isAgreed: on icon with orange text, or off icon with
        // gray text.
        agreeBtn.setImageResource(isAgreed ? R.drawable.praise_on_icon : R.drawable.praise_off_icon);
        // Counts of zero or less render as empty text; positive counts go through
        // StringFormatUtil.formatNumber.
        agreeCount.setText(likeCount > 0 ? "" + StringFormatUtil.formatNumber(likeCount) : "");

        if (isAgreed) {
            agreeCount.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        } else {
            agreeCount.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textlightgray));
        }
        // The listener covers the whole like layout and is replaced on every call; the presenter
        // decides whether a tap sends a like or only shows the already-liked state.
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAgreeClick();
                EventTrackAgent.onClick(view);
            }
        });
    }

    @Override
    public void setAgreeCount(int agreeCount) {
        ImageView agreeView;
        TextView agreeCountView;
        View agreeLayout;

        agreeView = findView(R.id.iv_agree);
        agreeCountView = findView(R.id.tv_agree_count);
        agreeLayout = findView(R.id.ll_agree_layout);
        // Success path after a like: the popup is shown only when the icon view exists, anchored
        // to the like layout inside the root and using the activity from bindActivity.
        if (agreeView != null) {
            agreeView.setImageResource(R.drawable.praise_on_icon);
            AgreePopupWindow.show(activity, agreeLayout, rootViewRef.get());
        }
        agreeCountView.setText(agreeCount > 0 ? "" + StringFormatUtil.formatNumber(agreeCount) : "");
        // Orange matches the liked color that updateAgreeState uses.
        agreeCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
    }

    @Override
    public void bindRootView(View rootView) {
        this.rootViewRef = new WeakReference<View>(rootView);
    }

    @Override
    public void bindUser(final PostUser user) {
        LinearLayout userTagsContainer;
        ImageView avatarView, iconAuthor, iconAdmin, levelAct, levelRead;
        TextView nameView;

        avatarView = findView(R.id.avatar_img);
        YWImageLoader.displayImageWithConfig(avatarView, user.getIcon(), YWImageOptionUtil.getInstance().userCenterConfig());
        nameView = findView(R.id.reply_comment_username);
        nameView.setText(user.getNickname());

        //用户信息栏
        userTagsContainer = findView(R.id.reply_comment_usermedal_container);
        // Without the badge container the avatar and name are bound, but no click listeners are
        // set, because the method returns here.
        if (userTagsContainer == null) {
            return;
        }
        // The badge layout is inflated into the container only the first time; later calls reuse
        // the children already there.
        if (userTagsContainer.getChildCount() == 0) {
            LayoutInflater.from(userTagsContainer.getContext()).inflate(R.layout.layout_common_reply_card_user_mark, userTagsContainer, true);
        }

        // The fans mark also shows for level zero (>= 0), while the active mark needs a level
        // above zero.
        boolean hasActiveLevel = user.getActivelevel() > 0, hasReadLevel = user.getFanslevel() >= 0;
        boolean isAdmin = user.isAdmin(), isAuthor = user.isAuthor();
        // These flags line up by index with outMarks: admin, active level, then fans level.
        boolean isAdminAuthorTagsIn[] = new boolean[]{
                isAdmin,
                hasActiveLevel, hasReadLevel
        };
        iconAuthor = ViewHolder.findCachedView(userTagsContainer, R.id.iv_author_mark);
        iconAdmin = ViewHolder.findCachedView(userTagsContainer, R.id.iv_admin_mark);
        levelAct = ViewHolder.findCachedView(userTagsContainer, R.id.iv_act_level_mark);
        levelRead = ViewHolder.findCachedView(userTagsContainer, R.id.iv_fans_level_mark);
        final View[] outMarks = new View[]{
                iconAdmin,
                levelAct,
                levelRead
        };
        // The same three marks, ordered for choosing which one gets the left margin: active level
        // first, then fans level, then admin.
        final View[] readerOnlyMarks = new View[]{
                levelAct,
                levelRead,
                iconAdmin
        };

        // An author shows only the author mark, with a 6dp left margin, and the other three marks
        // are hidden.
        if (isAuthor) {
            iconAuthor.setVisibility(View.VISIBLE);
            iconAuthor.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            for (int i = 0; i < 3; i++) {
                outMarks[i].setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconAuthor.getLayoutParams();
            layoutParams.setMargins(YWCommonUtil.dpToPx(6f), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            iconAuthor.setLayoutParams(layoutParams);
        } else {
            int inShowCount = 0;
            // Each flag turns its mark on or off, and the two level marks also get the icon for
            // the user's level, so at most three marks are visible here.
            for (int i = 0; i < isAdminAuthorTagsIn.length && i < 3; i++) {
                if (isAdminAuthorTagsIn[i] && inShowCount < 4) {
                    outMarks[i].setVisibility(View.VISIBLE);
                    if (outMarks[i] == levelAct) {
                        levelAct.setImageResource(Utility.getActiveLevelIcon(user.getActivelevel()));
                    } else if (outMarks[i] == levelRead) {
                        levelRead.setImageResource(Utility.getFansLevelIcon(user.getFanslevel()));
                    }
                    inShowCount++;
                } else {
                    outMarks[i].setVisibility(View.GONE);
                }
            }

            // 按此顺序第一个可见的标记加左边距
            if (inShowCount > 0) {
                boolean marginSet = false;
                // Only the first visible mark in readerOnlyMarks order gets 6dp; the rest are set
                // to zero so margins from an earlier bind do not remain. Example: an admin with
                // active level 3 and fans level 0 shows all three, and the active mark gets 6dp
                // while the fans and admin marks get 0.
                for (int i = 0; i < readerOnlyMarks.length; i++) {
                    boolean isFirst = !marginSet && readerOnlyMarks[i].getVisibility() == View.VISIBLE;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) readerOnlyMarks[i].getLayoutParams();
                    layoutParams.setMargins(isFirst ? YWCommonUtil.dpToPx(6f) : 0, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    readerOnlyMarks[i].setLayoutParams(layoutParams);
                    marginSet |= isFirst;
                }
            }

            iconAuthor.setVisibility(View.GONE);
        }

        // The avatar mask and the nickname share one listener, so both lead to the same presenter
        // action.
        View.OnClickListener onAvatarNicknameClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAvatarClick();
                EventTrackAgent.onClick(view);
            }
        };
        findView(R.id.avatar_img_mask).setOnClickListener(onAvatarNicknameClickListener);
        nameView.setOnClickListener(onAvatarNicknameClickListener);
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void bindContent(PostUser user, @Nullable PostUser replyUser, String originalCommentContent, PostUser originalContentAuthor, String quoteContent) {
        TextView contentView = findView(R.id.tv_comment_content);
        // The comment text fills the content view, and the quote text fills the quote line, whose
        // tap goes to presenter.onUrlClick.
        contentView.setText(originalCommentContent);

        TextView userLayout = findView(R.id.tv_comment_original_content);
        userLayout.setText(quoteContent);
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onUrlClick();
                EventTrackAgent.onClick(view);
            }
        });
    }

    @Override
    public void setPresenter(PostSecondMainContract.IPostPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        // Layout resource the card inflates for this view.
        return R.layout.post_crowdfunding_main_layout;
    }

}
