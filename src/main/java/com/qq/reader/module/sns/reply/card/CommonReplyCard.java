/*
 * Renders one reply from a comment thread as a card and handles its taps and the agree (like)
 * action. parseData turns a JSON object into a single CommentAndReplyItem, kept as the first entry
 * of the item list. attachView reads that item back to bind the avatar, user marks, quoted text,
 * nested replied-to text, time line and agree row. The string cardType3, fixed at construction,
 * decides which marks, rows, statistics events and bundle keys apply. Taps on the card or the
 * comment row fill a Bundle that a NativeAction hands to the page's event listener. The agree
 * action changes the view first, then sends a network task whose result is handled on the main
 * thread through mainHandler.
 */
package com.qq.reader.module.sns.reply.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.core.content.ContextCompat;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.reply.listener.IAgreeChanged;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.utils.UinUtil;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.widget.UserCircleImageView;
import com.qq.reader.widget.kol.KOLLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.qq.reader.view.CollapseExpandTextView;
import com.xx.reader.paracomment.task.ParaCommentPraiseTask;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card for a single reply; the item list is cleared and refilled with one entry per parseData
 * call, so index 0 is the only item read anywhere.
 */
public class CommonReplyCard extends BaseCommentCard implements IAgreeChanged {
    /**
     * Uid of the owner of the comment the replies belong to, set from outside; it is passed on as
     * PARA_TYPE_COMMENT_UID and decoded in getReplyStatus to compare against the logged-in user.
     */
    public String commentUid;
    /**
     * Card type string such as "CHAPTER_REPLY" or "BOOK_PK_REPLY"; nearly every branch in the
     * class compares against it, and an unknown value simply matches none of them.
     */
    String cardType3;
    /**
     * Main-thread handler used to move results of the agree network callbacks back to the UI
     * thread before views are touched.
     */
    Handler mainHandler;
    /**
     * Kept for bindUserMarks, where "BOOK_LIST_REPLY" cards only change their marks when this is
     * 10.
     */
    private int listType;
    private View.OnTouchListener contentTouchListener;
    private Animation agreeScaleOutAnim;// 点赞缩小取消的动画
    private Animation hasAgreeShakeAnim;// 点赞被点中被晃动动画
    /**
     * topReply and hotReply only take effect in parseData, where they add a suffix to the card id,
     * so they must be set before parsing.
     */
    private boolean topReply;
    private boolean hotReply;


    /**
     * Read from the "placeholder" JSON flag; when true, parseData reports the card as not valid by
     * returning false.
     */
    private boolean placeholder;
    /**
     * Card tap: the login prompt comes first; after a successful login the next-task callback
     * performs a click on the root view, which runs this listener again with the user now logged
     * in.
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These statistics events fire on every tap of a chapter or paragraph reply, before
            // the login check, so they also count taps that end at the login screen.
            if ("CHAPTER_REPLY".equals(cardType3) || "PARA_REPLY".equals(cardType3)) {
                RDM.stat("event_B363", null, ReaderApplication.getApplicationImp());
            }
            // The NativeAction starts with an empty extras bundle, which fillReplyBundle fills in
            // place before execute hands it to the event listener.
            NativeAction nativeAction = new NativeAction(null);
            Bundle bundle = nativeAction.getExtras();
            if (!isLogin()) {
                // Without an event listener or a hosting activity there is nothing to show the
                // login from, so the tap is silently dropped apart from the click tracking below.
                if (getEvnetListener() != null) {
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener()
                            .getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new ILoginNextTask() {

                            @Override
                            public void onNextStep(int in) {
                                // Only a result of 1 replays the click; any other login outcome
                                // leaves the card as it was.
                                if (in == 1) {
                                    getCardRootView().performClick();
                                }
                            }
                        });
                        activity.startLogin(12);
                    }
                }
            } else {
                // A reply that is still being sent (or a card with no item at all) has no usable
                // server id, so the user gets a toast and no navigation; the tracking call is
                // repeated here because the early return skips the one at the end.
                if(isFakeItem()){
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT)
                            .show();
                    EventTrackAgent.onClick(v);
                    return;
                }
                fillReplyBundle(bundle);
                nativeAction.execute(getEvnetListener());
            }
            EventTrackAgent.onClick(v);
        }
    };
    /**
     * Avatar and username tap: only users with a positive isManito and an author id open the
     * author main page, built as a native-page URL carrying authorId, username and icon.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentAndReplyItem commentAndReplyItem = getCommentItem();
            if (commentAndReplyItem != null && commentAndReplyItem.user != null) {
                // The two branches are exclusive on isManito: above zero opens the author page,
                // exactly zero only records a statistics event, and a negative value does nothing.
                if (commentAndReplyItem.user.isManito > 0
                        && !TextUtils.isEmpty(commentAndReplyItem.user.authorId)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("origin", "6");
                    RDM.stat("event_D139", params, ReaderApplication.getApplicationImp());
                    String url = String
                            .format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                                    commentAndReplyItem.user.authorId, commentAndReplyItem.user.username,
                                    commentAndReplyItem.user.usericon);
                    // URL dispatch errors are caught and printed so a bad link cannot crash the
                    // click handler.
                    try {
                        URLCenter
                                .excuteURL(getEvnetListener().getFromActivity(), url, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (commentAndReplyItem.user.isManito == 0
                        && !TextUtils.isEmpty(commentAndReplyItem.user.uid)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("origin", "3");
                    RDM.stat("event_C286", params, ReaderApplication.getApplicationImp());
                }
            }
            EventTrackAgent.onClick(v);
        }
    };
    /**
     * Agree tap: when logged out, the login's next task calls onAgreeClick once login returns 1;
     * when logged in, onAgreeClick runs straight away.
     */
    private View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    final ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener()
                            .getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new ILoginNextTask() {

                            @Override
                            public void onNextStep(int in) {
                                if (in == 1) {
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
            // Type-specific statistics are recorded on every tap, whether or not the user was
            // logged in and whether the agree went through.
            if ("BOOK_COMMENT_REPLY".equals(cardType3)) {
                RDM.stat("event_Z444", null, ReaderApplication.getApplicationImp());
            } else if ("BOOK_PK_REPLY".equals(cardType3)) {
                RDM.stat("event_Z449", null, ReaderApplication.getApplicationImp());
            } else if ("CHAPTER_REPLY".equals(cardType3) || "PARA_REPLY".equals(cardType3)) {
                RDM.stat("event_B367", null, ReaderApplication.getApplicationImp());
            }

            EventTrackAgent.onClick(v);
        }
    };
    /**
     * Comment-row tap: same login gate as the card tap, but the next task is empty, so after
     * logging in the user has to tap again.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("CHAPTER_REPLY".equals(cardType3) || "PARA_REPLY".equals(cardType3)) {
                RDM.stat("event_B365", null, ReaderApplication.getApplicationImp());
            }
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    final ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener()
                            .getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new ILoginNextTask() {

                            @Override
                            public void onNextStep(int in) {
                            }
                        });
                        activity.startLogin(12);
                    }
                }
            } else {
                NativeAction nativeAction = new NativeAction(null);
                Bundle bundle = nativeAction.getExtras();
                if(isFakeItem()){
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT)
                            .show();
                    EventTrackAgent.onClick(v);
                    return;
                }
                // fillReplyBundle sets function_type first (5 or 4 depending on type); putting 10
                // afterwards overrides it, which is what tells this path apart from a plain card
                // tap.
                fillReplyBundle(bundle);
                bundle.putInt("function_type", 10);
                nativeAction.execute(getEvnetListener());
            }
            EventTrackAgent.onClick(v);
        }
    };

    /**
     * Builds the card for a page; type is kept as cardType3 and listType for mark rules, and the
     * handler, touch listener and animations are created once here and reused for every bind.
     */
    public CommonReplyCard(NativeBasePage page, String type, int listType) {
        super(page, type, listType);
        this.cardType3 = type;
        this.listType = listType;
        mainHandler = new Handler(Looper.getMainLooper());
        contentTouchListener = ReplyUtil.createTouchListener();
        loadAnimations();
    }

    /**
     * Returns the single reply item, or null when nothing has been parsed yet; callers check for
     * null before reading it.
     */
    public CommentAndReplyItem getCommentItem() {
        if (getItemList() != null && !getItemList().isEmpty()) {
            return (CommentAndReplyItem) getItemList().get(0);
        }
        return null;
    }

    /**
     * Gives -1 when no item exists, otherwise the item's union type.
     */
    public int getUnionType() {
        CommentAndReplyItem item = getCommentItem();
        if (item == null) {
            return -1;
        }
        return item.unionType;
    }

    public boolean isItemTop() {
        CommentAndReplyItem item = getCommentItem();
        return item != null && item.isTop();
    }

    /**
     * True both for a missing item and for a replyId containing "client_fake"; an empty or null
     * replyId on a present item counts as not fake. Click and agree handlers rely on this to block
     * actions on unsent replies.
     */
    public boolean isFakeItem() {
        CommentAndReplyItem item = getCommentItem();
        return item == null || (!TextUtils.isEmpty(item.replyId) && item.replyId.contains("client_fake"));
    }

    public boolean isHotReply() {
        return hotReply;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public boolean isTopReply() {
        return topReply;
    }


    /**
     * Binds every part of the card from the current item; with no item it returns before touching
     * any view, leaving whatever was shown before. Listeners are attached on each bind because
     * views are looked up from the cached root.
     */
    @Override
    public void attachView() {
        CommentAndReplyItem item = getCommentItem();
        if (item == null) {
            return;
        }
        View root = getCardRootView();
        root.setOnClickListener(cardClickListener);
        ImageView avatar_img_cover = (ImageView) ViewHolder.findCachedView(root, R.id.avatar_img_mask);
        avatar_img_cover.setOnClickListener(avatarClickListener);
        UserCircleImageView avatar_img = (UserCircleImageView) ViewHolder.findCachedView(root, R.id.avatar_img);
        // The avatar gets the user's icon and author id; the mask view above it is what receives
        // the tap.
        setAvatarImage(avatar_img, item.user.usericon, item.user.authorId, null);
        bindTitle(item);
        bindUserMarks((LinearLayout) ViewHolder.findCachedView(root, R.id.reply_comment_usermedal_container), item);
        bindReplyText(item);
        bindReplyContent(item);
        bindBottom(item);
        bindAgreeView(item);
    }

    /**
     * Sets the user name and makes it a second tap target that opens the same author page as the
     * avatar.
     */
    private void bindTitle(CommentAndReplyItem item) {
        TextView reply_comment_username = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_username);
        reply_comment_username.setText(item.user.username);
        reply_comment_username.setOnClickListener(avatarClickListener);
    }

    /**
     * Chooses which badge views show next to the user name; the badge layout is inflated into the
     * container only the first time, when it has no children, so later binds reuse the same views.
     */
    private void bindUserMarks(LinearLayout usermarks, CommentAndReplyItem item) {
        if (usermarks.getChildCount() == 0) {
            LayoutInflater.from(usermarks.getContext()).inflate(R.layout.layout_common_reply_card_user_mark, usermarks, true);
        }
        // The marks are derived from the user fields; note that any fanslevel of zero or more
        // turns on the fan mark, and monthVipLevel 2 and 1 select the year and month marks
        // respectively.
        boolean mIsTopUser = item.user.istopuser > 0;
        boolean mIsOperate = !TextUtils.isEmpty(item.user.kols);
        boolean mIsYearMonthlyVip = item.user.monthVipLevel == 2;
        boolean mIsActivity = item.user.activitylevel > 0;
        boolean mIsFan = item.user.fanslevel >= 0;
        boolean mIsLevel = item.user.userlevel > 0;
        boolean mIsMonthlyVip = item.user.monthVipLevel == 1;
        boolean mIsAuthor = item.user.isauthor != 0;

        // mVisibilitys is aligned index by index with views below: top user drives the admin mark,
        // operate drives the KOL layout, then year VIP, activity, fan, month VIP and user level.
        boolean[] mVisibilitys = new boolean[]{mIsTopUser, mIsOperate, mIsYearMonthlyVip, mIsActivity, mIsFan, mIsMonthlyVip, mIsLevel};

        ImageView iv_author_mark = (ImageView) ViewHolder.findCachedView(usermarks, R.id.iv_author_mark);
        ImageView iv_admin_mark = (ImageView) ViewHolder.findCachedView(usermarks, R.id.iv_admin_mark);
        KOLLayout kol_layout = (KOLLayout) ViewHolder.findCachedView(usermarks, R.id.layout_kol_mark);
        ImageView iv_year_monthly_mark = (ImageView) ViewHolder.findCachedView(usermarks, R.id.iv_year_vip_mark);
        ImageView iv_activity_mark = (ImageView) ViewHolder.findCachedView(usermarks, R.id.iv_act_level_mark);
        ImageView iv_fan_mark = (ImageView) ViewHolder.findCachedView(usermarks, R.id.iv_fans_level_mark);
        ImageView iv_monthly_mark = (ImageView) ViewHolder.findCachedView(usermarks, R.id.iv_month_vip_mark);
        ImageView iv_level = (ImageView) ViewHolder.findCachedView(usermarks, R.id.iv_user_level_mark);
        ImageView iv_pk_mark = (ImageView) ViewHolder.findCachedView(usermarks, R.id.iv_pk_mark);

        // views is the priority order used to pick badges; views1 is a different order used only
        // to find which visible badge gets the 6dp left margin.
        View[] views = new View[]{iv_admin_mark, kol_layout, iv_year_monthly_mark, iv_activity_mark, iv_fan_mark, iv_monthly_mark, iv_level};
        View[] views1 = new View[]{iv_activity_mark, iv_fan_mark, iv_level, iv_monthly_mark, iv_year_monthly_mark, iv_admin_mark, kol_layout};
        // Comment, chapter and paragraph replies: an author shows only the author mark; anyone
        // else gets up to four of the seven badges.
        if ("BOOK_COMMENT_REPLY".equals(cardType3) || "CHAPTER_REPLY".equals(cardType3) || "PARA_REPLY".equals(cardType3)) {
            if (mIsAuthor) {
                iv_author_mark.setVisibility(View.VISIBLE);
                iv_author_mark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
                for (View image_view : views) {
                    image_view.setVisibility(View.GONE);
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iv_author_mark.getLayoutParams();
                // Only the left margin changes to 6dp; the other three margins are copied back
                // from the current layout params.
                marginLayoutParams.setMargins(YWCommonUtil.dpToPx(6.0F), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                iv_author_mark.setLayoutParams(marginLayoutParams);
            } else {
                // i counts shown badges; once four are visible every later candidate is hidden.
                // Example: a user with top-user, KOL, activity, fan and level flags shows admin,
                // KOL, activity and fan, and level is hidden.
                int i = 0;
                int size = Math.min(views.length, 7);
                for (int m = 0; m < size; m++) {
                    if (mVisibilitys[m] && i < 4) {
                        views[m].setVisibility(View.VISIBLE);

                        // Badges that need data are filled only when shown: the KOL layout gets
                        // the activity and kols string, and activity, fan and user level map their
                        // numbers to icons.
                        if (views[m] == kol_layout) {
                            kol_layout.setFromActivity(getEvnetListener().getFromActivity());
                            kol_layout.setData(item.user.kols, 0);
                        } else if (views[m] == iv_activity_mark) {
                            iv_activity_mark.setImageResource(getActivityLevelIconId(item.user.activitylevel));
                        } else if (views[m] == iv_fan_mark) {
                            iv_fan_mark.setImageResource(getFanLevelIconId(item.user.fanslevel));
                        } else if (views[m] == iv_level) {
                            iv_level.setImageLevel(Utility.getUserRankLevel(item.user.userlevel));
                        }
                        i++;
                    } else {
                        views[m].setVisibility(View.GONE);
                    }
                }
                // The first visible view in views1 order gets the left margin. Example: with only
                // the fan and level marks shown, views1 reaches the fan mark first, so the fan
                // mark gets the 6dp margin.
                if (i > 0) {
                    for (View v : views1) {
                        if (v.getVisibility() == View.VISIBLE) {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                            marginLayoutParams.setMargins(YWCommonUtil.dpToPx(6.0F), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                            v.setLayoutParams(marginLayoutParams);
                            break;
                        }
                    }
                }
                iv_author_mark.setVisibility(View.GONE);
            }
            iv_pk_mark.setVisibility(View.GONE);
        } else if ("BOOK_PK_REPLY".equals(cardType3)) {
            iv_author_mark.setVisibility(View.GONE);
            for (View image_view : views) {
                image_view.setVisibility(View.GONE);
            }
            iv_pk_mark.setVisibility(View.VISIBLE);
            if (item.pkSide != 1 && item.pkSide != 2) {
                iv_pk_mark.setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iv_pk_mark.getLayoutParams();
            marginLayoutParams.setMargins(YWCommonUtil.dpToPx(6.0F), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            iv_pk_mark.setLayoutParams(marginLayoutParams);
        } else if ("BOOK_LIST_REPLY".equals(cardType3)) {
            if (listType == 10) {
                if (mIsAuthor) {
                    iv_author_mark.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iv_author_mark.getLayoutParams();
                    marginLayoutParams.setMargins(YWCommonUtil.dpToPx(6.0F), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                    iv_author_mark.setLayoutParams(marginLayoutParams);
                } else {
                    iv_author_mark.setVisibility(View.GONE);
                }
                for (View v : views) {
                    v.setVisibility(View.GONE);
                }
                iv_pk_mark.setVisibility(View.GONE);
            }
        } else if ("BIG_GOD_REPLY".equals(cardType3)) {
            if (mIsAuthor) {
                iv_author_mark.setVisibility(View.VISIBLE);
                iv_author_mark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iv_author_mark.getLayoutParams();
                marginLayoutParams.setMargins(YWCommonUtil.dpToPx(6.0F), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                iv_author_mark.setLayoutParams(marginLayoutParams);
            } else {
                iv_author_mark.setVisibility(View.GONE);
                for (View image_view : views) {
                    image_view.setVisibility(View.GONE);
                }
                iv_pk_mark.setVisibility(View.GONE);
            }
        } else if ("TOPICS_REPLY".equals(cardType3)) {
            iv_author_mark.setVisibility(View.GONE);
            for (View image_view : views) {
                image_view.setVisibility(View.GONE);
            }
            iv_pk_mark.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the main reply text with hot and top tags and, for a level-1 reply to a named user,
     * an "@" target whose id is the author id when that user is an author and the uid otherwise.
     */
    private void bindReplyText(CommentAndReplyItem item) {
        TextView reply_content = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reply_content);
        ReplyUtil.UserNode replyUser = null;
        if (item.replyLevel == 1 && !TextUtils.isEmpty(item.repliedNick)) {
            replyUser = new ReplyUtil.UserNode(item.repliedNick, item.repliedIsAuthor ? item.repliedAuthorId : item.repliedUid, item.repliedIsAuthor);
        }
        // The text view's size is passed so ReplyUtil can build its spans to match the text; the
        // shared touch listener is set on the view below.
        CharSequence replyString = ReplyUtil.buildReplyQuote(getEvnetListener().getFromActivity(), item.isHot(), item.isTop(), item.content, replyUser, reply_content.getTextSize());
        reply_content.setText(replyString);
        reply_content.setOnTouchListener(contentTouchListener);
    }

    /**
     * Shows the text of the reply being replied to, under the main text. Chapter and paragraph
     * cards, and any level-1 reply, show this row; other cases hide it and stop.
     */
    private void bindReplyContent(CommentAndReplyItem item) {
        CollapseExpandTextView replayContentTv = (CollapseExpandTextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reply_reply_content);
        boolean isChapterOrPara = "CHAPTER_REPLY".equals(cardType3) || "PARA_REPLY".equals(cardType3);
        if (isChapterOrPara || item.replyLevel == 1) {
            replayContentTv.setVisibility(View.VISIBLE);
        } else {
            replayContentTv.setVisibility(View.GONE);
            return;
        }
        // When the replied-to reply is missing, chapter and paragraph cards hide the row, while
        // other types keep it visible with a "comment lost" string.
        if (item.repliedReply == null) {
            if (isChapterOrPara) {
                replayContentTv.setVisibility(View.GONE);
            } else {
                replayContentTv.setContentText(R.string.comment_lost_text);
            }
            return;
        }
        // Two optional user nodes feed the nested text: the user this reply answered, and the user
        // that replied-to reply itself answered.
        ReplyUtil.UserNode nestAtUser = null;
        if (!TextUtils.isEmpty(item.repliedNick)) {
            nestAtUser = new ReplyUtil.UserNode(item.repliedNick, item.repliedIsAuthor ? item.repliedAuthorId : item.repliedUid, item.repliedIsAuthor);
        }
        ReplyUtil.UserNode nestRepliedUser = null;
        if (item.repliedReply != null && !TextUtils.isEmpty(item.repliedReply.getRepliedNickName())) {
            nestRepliedUser = new ReplyUtil.UserNode(item.repliedReply.getRepliedNickName(), item.repliedReply.isReplyAuthor()?item.repliedReply.getReplyAuthorId():item.repliedReply.getReplyUid(), item.repliedReply.isReplyAuthor());
        }

        // Statistics binding is attached before the text is set, so the nested text view is
        // tracked as a default item.
        StatisticsBinder.bindStatistical(replayContentTv, new DefaultItemStat());

        replayContentTv.setContentText(ReplyUtil.buildReplyTextFull(getEvnetListener().getFromActivity(), item.repliedReply.getContent(), nestAtUser, nestRepliedUser, replayContentTv.getContentTextSize(), true));
        replayContentTv.setOnContentTextTouchListener(contentTouchListener);
        // The expand state is stored on the item rather than the view, so a recycled view restores
        // the right state; the listener is set before setIsExpand so that call's own change is
        // recorded too.
        replayContentTv.setOnCollapseExpandStateChangeListener(new CollapseExpandTextView.OnCollapseExpandStateChangeListener() {
            @Override
            public void onCollapse() {
                item.expanded = false;
            }

            @Override
            public void onExpand() {
                item.expanded = true;
            }
        });
        replayContentTv.setIsExpand(item.expanded);
    }

    /**
     * Bottom line: comment replies get their index text plus a space in front, then every type
     * shows timeText, or the formatted createTime when timeText is empty.
     */
    private void bindBottom(CommentAndReplyItem item) {
        TextView reply_index_and_time = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reply_index_and_time);
        StringBuilder text = new StringBuilder();
        if (this.cardType3.equals("BOOK_COMMENT_REPLY")) {
            if (!Utility.isNullOrEmpty(item.getIndexText())) {
                text.append(item.getIndexText());
                text.append(" ");
            }
        }
        if (!Utility.isNullOrEmpty(item.timeText)) {
            text.append(item.timeText);
        } else {
            text.append(DateTimeUtil
                    .formatTime(item.createTime));
        }
        reply_index_and_time.setText(text.toString());
    }


    /**
     * Writes the level on the item; does nothing when the card has no item.
     */
    public void setItemLevel(int level) {
        CommentAndReplyItem item = getCommentItem();
        if (item != null) {
            item.level = level;
        }
    }

    public void setHotReply(boolean hotReply) {
        this.hotReply = hotReply;
    }

    public void setTopReply(boolean topReply) {
        this.topReply = topReply;
    }

    /**
     * Binds the comment and agree row. The comment button is always shown; big-god and topic cards
     * hide the agree part and stop there.
     */
    private void bindAgreeView(CommentAndReplyItem item) {
        View root = getCardRootView();
        LinearLayout ll_comment = (LinearLayout) ViewHolder.findCachedView(root, R.id.ll_comment_layout);
        ll_comment.setVisibility(View.VISIBLE);
        ll_comment.setOnClickListener(commentClickListener);
        LinearLayout ll_agree = (LinearLayout) ViewHolder.findCachedView(root, R.id.ll_agree_layout);
        ImageView iv_agree = (ImageView) ViewHolder.findCachedView(root, R.id.iv_agree);
        TextView tv_agree_count = (TextView) ViewHolder.findCachedView(root, R.id.tv_agree_count);
        if ("BIG_GOD_REPLY".equals(cardType3) || "TOPICS_REPLY".equals(cardType3)) {
            ll_agree.setVisibility(View.GONE);
            return;
        }
        ll_agree.setVisibility(View.VISIBLE);

        // A count of zero or less shows an empty label instead of "0"; positive counts go through
        // StringFormatUtil.formatCount.
        int tempAgreeCount = item.agreeCount;

        // 赞
        if (tempAgreeCount <= 0) {
            tv_agree_count.setText("");
        } else {
            tv_agree_count.setText(StringFormatUtil.formatCount(
                    tempAgreeCount));
        }
        ll_agree.setOnClickListener(agreeClickListener);
        iv_agree.setOnClickListener(agreeClickListener);
        // 评论状态（已点赞、未点赞）
        if (item.agreeStatus == 0) {
            iv_agree.setImageResource(R.drawable.praise_on_icon);

            tv_agree_count.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(),
                    R.color.bookclub_textorange));
        } else {
            iv_agree.setImageResource(R.drawable.praise_off_icon);
            tv_agree_count.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(),
                    com.xx.pay.R.color.common_color_gray400));
        }
        // This statistics event fires on every bind of a comment reply, including rebinds from
        // refresh.
        if ("BOOK_COMMENT_REPLY".equals(cardType3)) {
            RDM.stat("event_Z443", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * For the four listed types the item's UI level is used unless the card's own mUILevel is
     * negative, which is returned as-is; other types always use mUILevel.
     */
    @Override
    public float getUILevel() {
        if ("BIG_GOD_REPLY".equals(cardType3) || "TOPICS_REPLY".equals(cardType3) || "BOOK_LIST_REPLY".equals(cardType3) || "BOOK_COMMENT_REPLY".equals(cardType3)) {
            float level = this.mUILevel;
            if (level < 0) return level;
            if (getItemList() == null || getItemList().isEmpty()) {
                return this.mUILevel;
            }
            return ((CommentAndReplyItem) getItemList().get(0)).getUILevel();
        }
        return this.mUILevel;
    }

    /**
     * Undoes an optimistic agree after a failed request; runs on the main thread via mainHandler
     * and takes the class-wide lock shared with onAgreeClick.
     */
    final void rollbackAgree(CommentAndReplyItem item) {
        synchronized (CommonReplyCard.class) {
            // The failure toast shows first, even when the card has no reply id and nothing else
            // is undone.
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT)
                    .show();

            if (TextUtils.isEmpty(item.replyId)) {
                return;
            }

            View root = getCardRootView();
            ImageView iv_agree = (ImageView) ViewHolder
                    .findCachedView(root, R.id.iv_agree);
            TextView tv_agree_count = (TextView) ViewHolder
                    .findCachedView(root, R.id.tv_agree_count);
            if (iv_agree == null || tv_agree_count == null) {
                return;
            }
            //  需要判断点赞标识和赞数是否一致
            if (item.agreeStatus == 0 && item.agreeCount >= 1) {
                int tempAgreeCount = item.agreeCount - 1;
                item.agreeCount = tempAgreeCount;

                if (tempAgreeCount <= 0) {
                    tv_agree_count.setText("");
                } else {
                    tv_agree_count.setText(
                            StringFormatUtil.formatCount(tempAgreeCount));
                }
            }

            iv_agree.setImageResource(R.drawable.praise_off_icon);
            tv_agree_count.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(),
                    com.xx.pay.R.color.common_color_gray400));
            // -1 marks the item as not agreed; the listener is then told so it can receive the
            // corrected count and status.
            item.agreeStatus = -1;
            notifyAgreeRefresh();
        }
    }

    /**
     * Fills the bundle for opening the reply flow; returns with the bundle untouched when there is
     * no item. Types outside the two lists get no function_type here.
     */
    private void fillReplyBundle(Bundle bundle) {
        CommentAndReplyItem commentItem = getCommentItem();
        if (commentItem == null) return;
        if ("BOOK_PK_REPLY".equals(cardType3) || "CHAPTER_REPLY".equals(cardType3) || "PARA_REPLY".equals(cardType3)) {
            bundle.putInt("function_type", 5);
        } else if ("BOOK_COMMENT_REPLY".equals(cardType3) || "BOOK_LIST_REPLY".equals(cardType3) || "BIG_GOD_REPLY".equals(cardType3) || "TOPICS_REPLY".equals(cardType3)) {
            bundle.putInt("function_type", 4);
            // Comment, book-list, big-god and topic replies also ask for the keyboard to open.
            bundle.putBoolean("SHOWKEYBOARD", true);
        }
        bundle.putInt("UNION_TYPE", commentItem.unionType);
        bundle.putString("REPLY_ID", commentItem.replyId);
        bundle.putString("REPLY_USER_NAME", commentItem.user.username);
        bundle.putString("REPLY_UID", commentItem.user.uid);
        bundle.putInt("REPLY_USER_BLACK", commentItem.user.black);
        bundle.putString("BID", String.valueOf(commentItem.bid));
        bundle.putString("COMMENT_ID", commentItem.commentId);
        bundle.putString("PARA_TYPE_COMMENT_UID", commentUid);
        bundle.putBoolean("is_reply", true);
        // Only paragraph replies set a recomment type: 190 normally, and 1190 when the reply is
        // itself a level-1 reply to another reply. Other types keep -1, which means the key is not
        // written.
        int replyFrom = -1;
        if("PARA_REPLY".equals(cardType3)){
            replyFrom = 190;
            if(commentItem.replyLevel == 1){
                replyFrom = 1190;
            }
        } else if("CHAPTER_REPLY".equals(cardType3)){
            if(commentItem.replyLevel == 1){
            }
        }
        if(replyFrom != -1) {
            bundle.putInt("key_recomment_type", replyFrom);
        }
        // The position sent is the card's bottom edge in window coordinates: top y plus height.
        // Example: a card whose top is at 400 px with height 180 px gives 580.
        int[] viewLocationInWindow = new int[2];
        if (getCardRootView() != null) {
            getCardRootView().getLocationInWindow(viewLocationInWindow);
            bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", viewLocationInWindow[1] + getCardRootView().getHeight());
        }
        bundle.putInt("CTYPE", this.getCardType());
        // The reply status depends on who is logged in, who owns the comment and who wrote the
        // reply; see getReplyStatus.
        int replyStatus = getReplyStatus(commentItem);
        bundle.putInt("REPLY_STATUS", replyStatus);
        if ("BIG_GOD_REPLY".equals(cardType3) || "TOPICS_REPLY".equals(cardType3) || "BOOK_LIST_REPLY".equals(cardType3)
                || "BOOK_COMMENT_REPLY".equals(cardType3)) {
            bundle.putBoolean("IS_TOPREPLY", commentItem.isTop());
        }
        if ("BOOK_PK_REPLY".equals(cardType3) || "CHAPTER_REPLY".equals(cardType3) || "PARA_REPLY".equals(cardType3)) {
            bundle.putInt("REPLY_TYPE", 1);
        }
        if ("BOOK_LIST_REPLY".equals(cardType3)) {
            bundle.putInt("REPLY_FROM", 1001);
        }
        // Chapter and paragraph replies also pass the original reply as a ReplyItem parsed from a
        // small JSON object with the replied nick, content and user uid and nickname. A parse
        // error is only logged, and the possibly partly filled item is still put in the bundle.
        if ("CHAPTER_REPLY".equals(cardType3) || "PARA_REPLY".equals(cardType3)) {
            ReplyItem originReply = new ReplyItem();
            try {
                JSONObject dataObj = new JSONObject();
                dataObj.put("repliednick", commentItem.repliedNick);
                dataObj.put("content", commentItem.content);
                JSONObject userObj = new JSONObject();
                userObj.put("uid", commentItem.user.uid);
                userObj.put("nickname", commentItem.user.username);
                dataObj.put("user", userObj);
                originReply.parseData(dataObj);
            } catch (Exception e) {
                Logger.e(cardName, e.getMessage());
            }
            bundle.putParcelable("REPLY_ORIGIN_REPLY", originReply);
        }
    }

    /**
     * 回复状态：0 未登录；1 回复他人；2 本人回复他人的评论；3 评论和回复都属本人；7 评论属本人、回复属他人
     */
    private int getReplyStatus(CommentAndReplyItem commentAndReplyItem) {
        // The logged-in uid is compared case-insensitively with the decoded comment-owner uid and
        // decoded reply-author uid. Example: when the user owns the comment but someone else wrote
        // the reply, the result is 7.
        LoginUser curLoginUser = getLoginUser();
        String loginUserUid = null;
        if (curLoginUser != null) {
            loginUserUid = curLoginUser.getUid();
        }
        if (loginUserUid == null) {
            return 0;
        }
        String cardBelongUserUid = UinUtil.decode(this.commentUid);
        String replyUserUid = UinUtil.decode(commentAndReplyItem.user.uid);
        if (loginUserUid.equalsIgnoreCase(cardBelongUserUid)) {//当前用户和评论的归属人相同
            if (loginUserUid.equalsIgnoreCase(replyUserUid)) {//同样也和回复用户相同
                return 3;//卡片归属人和回复人都是自己
            } else {//卡片归属人和回复人不是同一个人
                return 7;//登录人拥有卡片
            }
        } else {//当前用户和评论归属人不同
            if (loginUserUid.equalsIgnoreCase(replyUserUid)) {
                return 2;//评论归属人不是本人，本人也回复过
            } else {
                return 1;//用户回复他人的
            }
        }
    }

    /**
     * Loads both agree animations once from the application context so every click reuses the same
     * Animation objects.
     */
    private void loadAnimations() {
        agreeScaleOutAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),
                R.anim.agreescale_out);
        hasAgreeShakeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),
                R.anim.hasagree_shake);
    }

    /**
     * Sends a "refresh" sub-action (function_type 1001) with the item's agree count, status, this
     * card's hash code and reply id to the event listener; without an item or listener nothing is
     * sent.
     */
    private void notifyAgreeRefresh() {
        CommentAndReplyItem item = getCommentItem();
        if (item == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 1001);
        bundle.putString("key_sub_action", "refresh");
        bundle.putInt("key_agree", item.agreeCount);
        bundle.putInt("key_agree_status", item.agreeStatus);
        bundle.putInt("key_card_hashcode", this.hashCode());
        bundle.putString("key_replyid", item.replyId);

        if (getEvnetListener() != null) {
            getEvnetListener().doFunction(bundle);
        }
    }

    /**
     * Like notifyAgreeRefresh but with the "resave" sub-action and no agree values, telling the
     * listener the data was saved again after a successful agree.
     */
    final void notifyResave() {
        CommentAndReplyItem item = getCommentItem();
        if (item == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 1001);
        bundle.putString("key_sub_action", "resave");
        bundle.putInt("key_card_hashcode", this.hashCode());
        bundle.putString("key_replyid", item.replyId);

        if (getEvnetListener() != null) {
            getEvnetListener().doFunction(bundle);
        }
    }

    /**
     * Optimistic agree. When not yet agreed, the status, count and icon change at once and the
     * request is sent afterwards. Connection errors, empty or unparsable data and any code other
     * than 0 or 1 are posted to the main thread to undo it with rollbackAgree. When agreeStatus is
     * already 0, only the shake animation plays and no request is sent.
     */
    public void onAgreeClick() {
        // The statistics event fires before any check, so it counts fake and repeated agree
        // attempts too.
        RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());
        CommentAndReplyItem item = getCommentItem();
        if (item == null) return;
        // The fake-item check comes before the lock, so unsent replies never change the agree
        // state.
        if(isFakeItem()){
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The class-wide lock is shared by every card instance and also taken by rollbackAgree.
        synchronized (CommonReplyCard.class) {
            View root = getCardRootView();
            final ImageView iv_agree = (ImageView) ViewHolder
                    .findCachedView(root, R.id.iv_agree);
            TextView tv_agree_count = (TextView) ViewHolder
                    .findCachedView(root, R.id.tv_agree_count);
            View view = ViewHolder.findCachedView(root, R.id.ll_agree_layout);
            // Already agreed: only the shake plays, and the icon is made unclickable for its
            // duration by the animation listener.
            if (item.agreeStatus == 0) {
                //已经点过赞
                if (iv_agree != null) {
                    iv_agree.startAnimation(hasAgreeShakeAnim);
                    hasAgreeShakeAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            iv_agree.setClickable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iv_agree.setClickable(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            } else {
                // The status is set before the request so the UI is agreed at once; the count is
                // only increased when the count view exists, so the item count and the label stay
                // in step.
                item.agreeStatus = 0;
                if (tv_agree_count != null) {
                    int tempAgreeCount = item.agreeCount + 1;
                    item.agreeCount = tempAgreeCount;

                    if (tempAgreeCount <= 0) {
                        tv_agree_count.setText("");
                    } else {
                        tv_agree_count.setText(
                                StringFormatUtil.formatCount(tempAgreeCount));
                    }
                }
                if (iv_agree != null) {
                    iv_agree.setImageResource(R.drawable.praise_on_icon);
                    // 点赞特效弹层
                    AgreePopupWindow.show(getEvnetListener().getFromActivity(), view, getCardRootView());
                }
                // The listener may run off the main thread, so every rollback and resave notice is
                // posted to mainHandler before views are touched.
                ReaderJSONNetTaskListener netListener = new ReaderJSONNetTaskListener() {
                    @Override
                    public void onConnectionError(ReaderProtocolTask t, Exception e) {

                        Logger.d(cardName, "onConnectionError " + e);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                rollbackAgree(item);
                            }
                        });
                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask t, String data, long filesize) {
                        if (TextUtils.isEmpty(data)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rollbackAgree(item);
                                }
                            });
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(data);
                            final int code = object.optInt("code");
                            // Codes 0 and 1 both count as success. Chapter, book-list and
                            // paragraph replies stop here; the other types run doReSave on the
                            // callback thread and then post notifyResave.
                            if (code == 0 || code == 1) {
                                if ("CHAPTER_REPLY".equals(cardType3) || "BOOK_LIST_REPLY".equals(cardType3) || "PARA_REPLY".equals(cardType3)) return;
                                doReSave();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyResave();
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rollbackAgree(item);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rollbackAgree(item);
                                }
                            });
                        }
                    }
                };
                // Paragraph replies use the paragraph-comment praise task with only the reply id;
                // every other type uses the chapter-end praise task with the book id, reply id and
                // card type.
                if("PARA_REPLY".equals(cardType3)){
                    ReaderTaskHandler.getInstance().addTask(new ParaCommentPraiseTask(item.replyId, netListener));
                }else {
                    ReaderTaskHandler.getInstance().addTask(new ChapterEndParaiseTask(netListener,item.bid, item.replyId, this.getCardType()));
                }
            }

            // The count turns orange in both branches, since either way the item ends up agreed.
            if (tv_agree_count != null) {
                tv_agree_count.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(),
                        R.color.bookclub_textorange));
            }
        }
    }

    /**
     * Called when the agree state changes elsewhere; stores the new count and status on the item
     * and rebinds only the agree row.
     */
    @Override
    public void onAgreeStateChanged(int agreeCount, int agreeType) {
        CommentAndReplyItem item = getCommentItem();
        if (item == null) return;
        item.agreeCount = agreeCount;
        item.agreeStatus = agreeType;
        refresh();
    }

    /**
     * Saves the card data again; any exception is printed and dropped so the caller is not
     * interrupted.
     */
    @Override
    public void onAgreeRefresh() {
        try {
            doReSave();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds only the agree row, and only when the card has a root view and an item.
     */
    @Override
    public void refresh() {
        if (getCardRootView() != null) {
            CommentAndReplyItem item = getCommentItem();
            if (item == null) return;
            bindAgreeView(item);
        }
    }

    /**
     * Each parse replaces the list with one new item. The card id is the reply id, with a hot or
     * top suffix so the same reply can sit in the hot, top and normal sections under distinct ids;
     * hot wins when both flags are set.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        getItemList().clear();
        placeholder = jSONObject.optBoolean("placeholder");
        CommentAndReplyItem commentAndReplyItem = new CommentAndReplyItem();
        commentAndReplyItem.parseData(jSONObject);
        addItem(commentAndReplyItem);
        String replyid = jSONObject.optString("replyid");
        if (hotReply) {
            setCardId(replyid + "IS_HOT_REPLY");
        } else if (topReply) {
            setCardId(replyid + "IS_TOP_REPLY");
        } else {
            setCardId(replyid);
        }
        // The reply id is also stored as the right text, and KOL data is parsed from the same
        // object after the item.
        setRightText(replyid);
        parseKols(jSONObject);
        return !placeholder;
    }

    /**
     * Layout type follows the item's UI level, or 0 when no item has been parsed.
     */
    @Override
    public int getLayoutType() {
        CommentAndReplyItem item = getCommentItem();
        if (item == null) return 0;
        return item.getUILevel();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_common_reply;
    }

    /**
     * Key used to match agree changes to this card: the reply id, or an empty string when there is
     * no item.
     */
    @Override
    public String getAgreeKey() {
        CommentAndReplyItem item = getCommentItem();
        return item == null ? "" : item.replyId;
    }
}
