/*
 * Shows one paragraph comment as a card in a list. parseData builds a single XXParagraphComment
 * from JSON, seeded with the book, chapter, note and offset read from the page arguments.
 * attachView binds that model to the layout's avatar, name, time, text, picture, first reply, and
 * reply and praise buttons. Clicks open the reply screen through ActivityNavigator, and long
 * presses open a QuickMenu whose actions go to the page's event listener through sendMenuAction.
 * Praise toggles change the model and button at once, send ParaCommentPraiseTask, then on the main
 * thread rebind on success or roll back on failure. attachView must run before any handler fires,
 * because it sets the context and the model the handlers read.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.config.theme.NightMode;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DrawableTint;
import com.qq.reader.common.utils.ThemeHelper;
import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.NativeCard;
import com.qq.reader.module.bookstore.qnative.listener.ViewClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.readpage.business.paragraphcomment.model.XXParagraphComment;
import com.qq.reader.module.sns.reply.helper.ReplyTextHelper;
import com.xx.reader.ugc.PicInfo;
import com.qq.reader.readengine.model.NoteData;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.param.StatTextParam;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.ExposureStatistics;
import com.qq.reader.view.CollapseExpandTextView;
import com.qq.reader.view.LoadStateImageView;
import com.qq.reader.view.StatisticsCollector;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.PraiseAnimator;
import com.qq.reader.view.popup.QuickMenu;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.ActivityNavigator;
import com.xx.reader.paracomment.reply.model.ReplyInfo;
import com.xx.reader.paracomment.task.ParaCommentPraiseTask;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.util.ResourceUtil;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.ImageLoader;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphCommentCard extends NativeCard {
    private static final String TAG = "ParagraphCommentCard";
    /**
     * The comment this card shows. It is set from item 0 in attachView or setNote, and changed in
     * place by praise toggles, the expand state and setNote. The click and menu handlers read it
     * when they fire.
     */
    protected XXParagraphComment paragraphComment;
    private String sourceKey;
    private boolean selectable = false;
    private PraiseAnimator praisePopup;
    /**
     * The event listener's activity when there is one, otherwise the application. It is set in
     * attachView and used for resources, tinting and emotion parsing, so those helpers need
     * attachView to have run first.
     */
    private Context context;
    private String bookId;
    private StatisticsCollector statisticsCollector;
    /**
     * When true, applyTopPadding uses a larger top padding (40dp in landscape, topPadding dp in
     * portrait). When false, the top padding is 6dp.
     */
    protected boolean topSpacingEnabled = false;
    private boolean enableFlag;
    private Animation animation = null;
    private boolean paragraphImport = false;
    protected int topPadding = 0;
    /**
     * Read once from the page arguments in the constructor. noteCcid and endOffset feed the reply
     * screen, and noteCcid must be positive for a praise request. All three are copied onto the
     * model in parseData.
     */
    private long noteCcid;
    private int chapterCid;
    private int endOffset;
    /**
     * Captured once at construction, so a later rotation does not change the padding that
     * applyTopPadding picks.
     */
    protected boolean landscape = false;
    private boolean visibleFlag = false;
    private boolean pendingRefresh = false;

    /**
     * All location values come from the bound page's arguments Bundle, so the page must fill it
     * before cards are built. A missing bookrealid becomes the string of 0 because getLong
     * defaults to 0, and a missing end_offset, cid or note_ccid reads as 0.
     */
    public ParagraphCommentCard(NativePage nativePage, String str) {
        super(nativePage, str);
        paragraphImport = this.getBindPage().getArguments().getBoolean("paragraph_key_import", false);
        landscape = isLandscape();
        bookId=String.valueOf(getBindPage().getArguments().getLong("bookrealid", 0L));
        endOffset = getBindPage().getArguments().getInt("end_offset");
        chapterCid = getBindPage().getArguments().getInt("cid");
        noteCcid = getBindPage().getArguments().getLong("note_ccid");
    }

    public void setVisibleFlag(boolean isVisible) {
        visibleFlag = isVisible;
    }
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        XXParagraphComment paraComment = new XXParagraphComment();
        paraComment.cBid = bookId;
        paraComment.ccid = noteCcid;
        paraComment.paragraphOffset = endOffset;
        paraComment.cid = chapterCid;
        paraComment.parseData(jSONObject);
        addItem(paraComment);
        return true;
    }

    /**
     * With no model bound, the view gets placeholder text. Otherwise the comment text is passed
     * through EmotionParser at the view's current text size, together with the fixed arguments
     * 1.0f and 3.
     */
    protected void bindCommentText(CollapseExpandTextView collapseExpandTv) {
        if (paragraphComment == null) {
            collapseExpandTv.setContentText("段评内容");
            Logger.e(TAG, "setCommentText mParagraphComment is null");
            return;
        }
        String commentText = paragraphComment.commentContent;
        float textSize = collapseExpandTv.getContentTextSize();
        collapseExpandTv.setContentText(EmotionParser.parse(context, commentText, textSize, 1.0f, 3));
    }

    @Override
    public void attachView() {
        if (getEvnetListener() != null) {
            context = getEvnetListener().getFromActivity();
        }
        if (context == null) {
            context = ReaderApplication.getApplicationImp();
        }
        paragraphComment = (XXParagraphComment) getItemList().get(0);
        // Without a model, nothing below runs: no text, no listeners and no layout adjustments.
        if (paragraphComment == null) return;
        applyThemeColors();
        // The card id is the comment id, so two cards built from the same comment share an id.
        setCardId(paragraphComment.id);
        bindUserAvatar();
        bindUserName();
        bindPublishTime();
        CollapseExpandTextView collapseExpandTv = (CollapseExpandTextView) ViewFinder.find(getCardRootView(), R.id.tv_section_comment);
        initStatisticsCollector();
        collapseExpandTv.setParagraphComment(paragraphComment);
        collapseExpandTv.setStatisticsCollector(statisticsCollector);
        bindCommentText(collapseExpandTv);
        bindContentClicks(collapseExpandTv);
        bindReplyButton();
        bindPraiseButton();
        bindReplyView();
        bindReplyClicks(collapseExpandTv);
        // A tap on the card background outside the inner containers asks the event listener to run
        // the function numbered 3 through the _key field.
        getCardRootView().setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("_key", 3);
                ParagraphCommentCard.this.getEvnetListener().doFunction(bundle);
            }
        });
        final CollapseExpandTextView paraCommentTv = collapseExpandTv;
        // 将点赞按钮垂直对齐到段评内容的中间
        getCardRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Deferred by 50ms so the container, text and praise icon have positions and
                // heights to read. Both positions are in window coordinates, so their difference
                // is the text's offset inside the container.
                View paraCommentLayout = ViewFinder.find(getCardRootView(), R.id.ll_paragraph_comment_container);
                int[] relativeParaCommentLocation = new int[2];
                paraCommentLayout.getLocationInWindow(relativeParaCommentLocation);
                int paraCommentCardY = relativeParaCommentLocation[1];
                paraCommentTv.getLocationInWindow(relativeParaCommentLocation);
                int paraCommentY = relativeParaCommentLocation[1];
                int paraCommentHeight = paraCommentTv.getHeight();
                View praiseBtnView = ViewFinder.find(getCardRootView(), R.id.iv_praise);
                int praiseBtnHeight = praiseBtnView.getHeight();
                // Centres the praise icon on the text. For example, with the container at y 100,
                // the text at y 140 and 60 high, and the icon 20 high, this gives 140 - 100 + 30 -
                // 10 = 60, then subtracts 1dp.
                int mTop = paraCommentY - paraCommentCardY + paraCommentHeight / 2 - praiseBtnHeight / 2;
                mTop = mTop - YWCommonUtil.dpToPx(1.0f);

                View loadingView = ViewFinder.find(getCardRootView(), R.id.paragraph_loading_pic);
                if (loadingView != null) {
                    int loadingViewHeight = loadingView.getHeight();
                    // A shown picture below the text moves the icon down by half the picture's
                    // height plus 2dp. For an 80px picture that is 40px plus 2dp.
                    if (loadingViewHeight != 0) {
                        int offsetPx = YWCommonUtil.dpToPx(2.0f);
                        mTop += (loadingViewHeight / 2 + offsetPx);
                    }
                }

                View praiseLayout = ViewFinder.find(getCardRootView(), R.id.ll_praise);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) praiseLayout.getLayoutParams();
                // The margin is only rewritten when it changes, so a repeat attachView with the
                // same result causes no extra layout pass.
                if (layoutParams.topMargin != mTop) {
                    layoutParams.setMargins(layoutParams.leftMargin, mTop, layoutParams.rightMargin, layoutParams.bottomMargin);
                    praiseLayout.setLayoutParams(layoutParams);
                    Logger.i(TAG, "relayout praise top");
                }
            }
        }, 50);

        //将底部边框容器的高度设为段评容器的高度
        View borderContainerView = ViewFinder.find(getCardRootView(), R.id.ll_paragraph_comment_container);
        // Deferred with postDelayed so the container has been measured before its height is
        // copied. Copying its height to border_container_rl and requesting layout keeps the bottom
        // border as tall as the comment container.
        borderContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View bottomBorderRl = ViewFinder.find(getCardRootView(), R.id.border_container_rl);
                int paraCommentLayoutHeight = ViewFinder.find(getCardRootView(), R.id.ll_paragraph_comment_container).getHeight();
                ViewGroup.LayoutParams params = bottomBorderRl.getLayoutParams();
                params.height = paraCommentLayoutHeight;
                bottomBorderRl.requestLayout();
            }
        }, 1);

        //段评loading图片
        List<PicInfo> pics = paragraphComment.getPics();
        LoadStateImageView paragraphPicLoadingIv = (LoadStateImageView) ViewFinder.find(getCardRootView(), R.id.paragraph_loading_pic);
        // Only the first picture is shown. Its URL, state text and activity are set before
        // startLoad. With no pictures the view is hidden.
        if (pics != null && pics.size() > 0) {
            PicInfo item = pics.get(0);
            paragraphPicLoadingIv.setImageUrl(item.url);
            paragraphPicLoadingIv.setActivity(getEvnetListener().getFromActivity());
            paragraphPicLoadingIv.setTipsRT(item.getStateTxt());
            paragraphPicLoadingIv.startLoad(getEvnetListener().getFromActivity());
            paragraphPicLoadingIv.setVisibility(View.VISIBLE);
        } else {
            paragraphPicLoadingIv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookstore_section_comment_item;
    }

    /**
     * Builds the collector shared by the comment text view and the first reply's exposure binding.
     * Each collect call tags the data as author_comment when the commenter is an author. It uses
     * user_comment otherwise, including when the model or user is missing. It also adds a JSON
     * param with top_comment set to 0.
     */
    private void initStatisticsCollector() {
        statisticsCollector = new StatisticsCollector() {
            @Override
            public void collect(DataSet source) {
                source.put("pdid", "other_idea");
                source.put("dt", "comment_type");
                if (paragraphComment == null || paragraphComment.commentUser == null) {
                    //异常情况
                    source.put("did", "user_comment");
                } else if (paragraphComment.commentUser.isAuthor) {
                    source.put("did", "author_comment");
                } else {
                    source.put("did", "user_comment");
                }
                JSONObject param = new JSONObject();
                try {
                    param.put("top_comment", 0);
                    source.put("param", param.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shows at most one reply preview, the first in the list, and only when replayCount is
     * positive. If the count is positive but the list is empty, the reply text is hidden and the
     * container keeps its previous visibility.
     */
    private void bindReplyView() {
        LinearLayout llReplyRl = (LinearLayout) ViewFinder.find(getCardRootView(), R.id.ll_repley_content);
        if (paragraphComment == null) {
            Logger.e(TAG, "setReplyView mParagraphComment is null");
            llReplyRl.setVisibility(View.GONE);
            return;
        }
        int replyCount = paragraphComment.replayCount;
        if (replyCount > 0) {
            final List<XXParagraphComment.CommentReply> replyList = paragraphComment.getReplyList();
            TextView tvReplyContent = (TextView) ViewFinder.find(getCardRootView(), R.id.tv_reply_1);
            if (replyList != null && replyList.size() > 0) {
                final XXParagraphComment.CommentReply commentReply = replyList.get(0);
                ExposureStatistics.bindCollector(tvReplyContent, statisticsCollector, false);
                tvReplyContent.setVisibility(View.VISIBLE);
                tvReplyContent.setOnTouchListener(ReplyTextHelper.getTouchListener());
                llReplyRl.setVisibility(View.VISIBLE);
                // attachView calls bindReplyClicks after this method, and the click listener set
                // there on this same row is the one that remains. The long-press listener set here
                // stays and opens the menu as type 3 with the reply's ugcId.
                llReplyRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ParagraphCommentCard.this.openReplyTo(commentReply);
                        EventTrackAgent.onClick(v);
                    }
                });
                llReplyRl.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showQuickMenu(v, 3, commentReply.ugcId, true, false);
                        return true;
                    }
                });

                // For a reply with pictures, ReplyTextHelper.appendPics is applied to the built
                // text at the same text size.
                if ((commentReply.pics != null) && commentReply.pics.size() > 0) {
                    CharSequence originalContent = buildReplyText(commentReply, tvReplyContent.getTextSize());
                    tvReplyContent.setText(ReplyTextHelper.appendPics(originalContent, tvReplyContent.getTextSize()));
                } else {
                    tvReplyContent.setText(buildReplyText(commentReply, tvReplyContent.getTextSize()));
                }

            } else {
                tvReplyContent.setVisibility(View.GONE);
            }
        } else {
            llReplyRl.setVisibility(View.GONE);
        }
    }

    /**
     * Combines the reply author's name, guid and author flag with the reply text through
     * ReplyTextHelper, at the given font size, using the event listener's activity.
     */
    private CharSequence buildReplyText(XXParagraphComment.CommentReply commentReply, float fontSize) {
        ReplyTextHelper.ReplyUser commentReplyUser = new ReplyTextHelper.ReplyUser(commentReply.commentUser.name, commentReply.commentUser.guid, commentReply.commentUser.isAuthor);
        CharSequence replyText = ReplyTextHelper.buildText(getEvnetListener().getFromActivity(), commentReply.originalContent, commentReplyUser, fontSize);
        return replyText;
    }

    public XXParagraphComment getParagraphComment() {
        return paragraphComment;
    }

    /**
     * 长按弹出菜单
     *
     * @param ownerFlag  是否自己的评论内容
     */
    private void showQuickMenu(final View v, final int type, final String commentId, boolean shareFlag, boolean ownerFlag) {
        final QuickMenu quickMenu = new QuickMenu(ReaderApplication.getApplicationImp(), true);
        final View contentView = LayoutInflater.from(getEvnetListener().getFromActivity()).inflate(R.layout.popup_quick_menu_paragraph_comment, null, false);

        LinearLayout llShare = (LinearLayout) contentView.findViewById(R.id.ll_share);
        LinearLayout llReport = (LinearLayout) contentView.findViewById(R.id.ll_report);
        LinearLayout llDel = (LinearLayout) contentView.findViewById(R.id.ll_delete);

        if (ownerFlag) {
            //是自己的评论内容，只显示删除
            llDel.setVisibility(View.VISIBLE);
            llReport.setVisibility(View.GONE);
            ExposureStatistics.bindText(llDel, new StatTextParam("text", "删除"));
            llDel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    quickMenu.dismiss();
                    Bundle bundleValue = new Bundle();
                    bundleValue.putInt("share_item_type", type);
                    bundleValue.putString("para_comment_id", commentId);
                    sendMenuAction(5, bundleValue);
                    EventTrackAgent.onClick(view);
                }
            });
        } else {
            //非自己的评论内容，显示举报
            llDel.setVisibility(View.GONE);
            llReport.setVisibility(View.VISIBLE);
            ExposureStatistics.bindText(llReport, new StatTextParam("text", "举报"));
            llReport.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    quickMenu.dismiss();
                    Bundle bundleParagraph = new Bundle();
                    bundleParagraph.putInt("share_item_type", type);
                    bundleParagraph.putString("para_comment_id", commentId);
                    sendMenuAction(60, bundleParagraph);
                    EventTrackAgent.onClick(view);
                }
            });
        }

        if (paragraphComment.ugcStatus > 200) {
            //评论状态大于200时不显示分享
            llShare.setVisibility(View.GONE);
        } else {
            llShare.setVisibility(View.VISIBLE);
            llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quickMenu.dismiss();
                    Bundle bundleParagraph = new Bundle();
                    bundleParagraph.putInt("share_item_type", type);
                    bundleParagraph.putString("para_comment_id", commentId);
                    sendMenuAction(59, bundleParagraph);
                    EventTrackAgent.onClick(view);
                }
            });
            ExposureStatistics.bindText(llShare, new StatTextParam("text", "分享"));
        }

        quickMenu.setContentView(contentView);
        quickMenu.setFocusable(false);
        quickMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss, the anchor view's background is set to R.color.mq.
                v.setBackgroundResource(R.color.mq);
            }
        });
        // The menu is shown only while the hosting activity exists and is not finishing. It is
        // anchored to the pressed view with offsets 44 and 0.
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null && !getEvnetListener().getFromActivity().isFinishing()) {
            int widthGravity = 44;
            int heightGravity = 0;
            quickMenu.showAt(v, widthGravity, heightGravity);
        }
    }

    /**
     * The bottom padding is always 6dp. For example, with top spacing on in portrait and
     * topPadding 20, the card gets 20dp above and 6dp below. The same card in landscape gets 40dp
     * above, whatever topPadding is. It is only called from bindUserAvatar once a user is found.
     */
    protected void applyTopPadding() {
        if (topSpacingEnabled) {
            if (landscape) {
                getCardRootView().setPadding(0, YWCommonUtil.dpToPx(40), 0, YWCommonUtil.dpToPx(6));
            } else {
                getCardRootView().setPadding(0, YWCommonUtil.dpToPx(topPadding), 0, YWCommonUtil.dpToPx(6));
            }
        } else {
            getCardRootView().setPadding(0, YWCommonUtil.dpToPx(6), 0, YWCommonUtil.dpToPx(6));
        }
    }

    /**
     * The author and hot badges are independent, so either, both or neither may show. Each badge
     * is themed through ThemeHelper after its image is set. The author badge gets a 4dp left
     * margin and keeps its other margins.
     */
    private void bindUserMark() {
        if (paragraphComment == null || paragraphComment.commentUser == null) {
            Logger.e(TAG, "customUserMark commentUser is null", true);
            return;
        }
        boolean isAuthor = paragraphComment.commentUser.isAuthor;
        boolean isHot = paragraphComment.isHot;
        RelativeLayout userMarkRl = (RelativeLayout) ViewFinder.find(getCardRootView(), R.id.ll_user_mark);
        ImageView authorMarkImg = (ImageView) ViewFinder.find(userMarkRl, R.id.iv_author_mark);
        ImageView hotMarkImg = (ImageView) ViewFinder.find(userMarkRl, R.id.iv_hot_mark);
        if (isAuthor) {
            authorMarkImg.setVisibility(View.VISIBLE);
            authorMarkImg.setImageResource(R.drawable.b6y);
            ThemeHelper.apply(authorMarkImg);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) authorMarkImg.getLayoutParams();
            lp.setMargins(YWCommonUtil.dpToPx(4), lp.topMargin, lp.rightMargin, lp.bottomMargin);
            authorMarkImg.setLayoutParams(lp);
        } else {
            authorMarkImg.setVisibility(View.GONE);
        }
        if (isHot) {
            hotMarkImg.setVisibility(View.VISIBLE);
            hotMarkImg.setImageResource(R.drawable.b6x);
            ThemeHelper.apply(hotMarkImg);
        } else {
            hotMarkImg.setVisibility(View.GONE);
        }
    }


    /**
     * Only night mode changes anything here: the comment text, publish time and avatar border take
     * gray400. In day mode these views keep whatever colors they already have.
     */
    private void applyThemeColors() {
        if (NightMode.enabled) {
            CollapseExpandTextView tvSectionComment = (CollapseExpandTextView) ViewFinder.find(getCardRootView(), R.id.tv_section_comment);
            tvSectionComment.setContentTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray400));

            TextView timeTv = (TextView) ViewFinder.find(getCardRootView(), R.id.tv_publish_time);
            timeTv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray400));

            UserCircleImageView userCircleImageView = (UserCircleImageView) ViewFinder.find(getCardRootView(), R.id.iv_author_avatar);
            userCircleImageView.setBorderColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray400));
            ThemeHelper.apply(userCircleImageView);
        }
    }

    /**
     * Puts the action fields into the Bundle returned by the page's getArguments and passes that
     * same Bundle to the listener. With a null bundle, any extra_info already in it is left in
     * place.
     */
    private void sendMenuAction(int menuId, Bundle bundle) {
        Bundle funArg = getBindPage().getArguments();
        funArg.putInt("_key", 4);
        funArg.putInt("menu_id", menuId);
        funArg.putBoolean("paragraph_key_private", true);
        funArg.putSerializable("paragraph_key", paragraphComment);
        if (bundle != null) {
            funArg.putBundle("extra_info", bundle);
        }
        getEvnetListener().doFunction(funArg);
    }

    /**
     * Needs both the view and a user on the model, otherwise no listeners are attached. ownerFlag
     * is computed once at bind time from the commenter's guid, so the menu reflects who was signed
     * in at that moment. The expand state is written back into the model, so a later attachView,
     * such as after a successful praise, restores it through setIsExpand.
     */
    private void bindContentClicks(CollapseExpandTextView tvParagraphComment) {
        if (tvParagraphComment == null) {
            Logger.e(TAG, "setParagraphCommentClickListener tvParagraphComment is null");
            return;
        }
        if (paragraphComment == null || paragraphComment.commentUser == null) {
            Logger.e(TAG, "setParagraphCommentClickListener mParagraphComment is null");
            return;
        }
        //如果是自己评论内容，可以删除
        final boolean ownerFlag = ReplyTextHelper.isSelf(paragraphComment.commentUser.guid);
        //段评内容长按事件
        tvParagraphComment.setOnContentTextLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showQuickMenu(view, paragraphComment.mNote == null ? 2 : 1, paragraphComment.id, true, ownerFlag);
                return true;
            }
        });
        //段评内容点击事件，打开段评回复页面
        tvParagraphComment.setOnContentTextClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                openReply();
            }
        });
        //段评文本展开收起事件监听，用于记录展开收起状态
        tvParagraphComment.setOnCollapseExpandStateChangeListener(new CollapseExpandTextView.OnCollapseExpandStateChangeListener() {
            @Override
            public void onCollapse() {
                paragraphComment.isExpand = false;
            }

            @Override
            public void onExpand() {
                paragraphComment.isExpand = true;
            }
        });
        //设置展开收起状态
        tvParagraphComment.setIsExpand(paragraphComment.isExpand);
    }

    /**
     * The two click listeners are set before the null check, so they exist even without a user.
     * The long press, the root click and the exposure binding need a user. Because this runs after
     * bindReplyView, its reply-row click opens the general reply page.
     */
    private void bindReplyClicks(final CollapseExpandTextView collapseExpandTv) {
        LinearLayout llReplyRl = (LinearLayout) ViewFinder.find(getCardRootView(), R.id.ll_repley_content);
        RelativeLayout paragraphCommentContainerRl = (RelativeLayout) ViewFinder.find(getCardRootView(), R.id.paragraph_comment_container_rl);
        llReplyRl.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                ParagraphCommentCard.this.openReply();
            }
        });
        paragraphCommentContainerRl.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                ParagraphCommentCard.this.openReply();
            }
        });
        if (paragraphComment == null || paragraphComment.commentUser == null) {
            Logger.e(TAG, "setParagraphCommentClickListener mParagraphComment is null");
            return;
        }
        final boolean ownerFlag = ReplyTextHelper.isSelf(paragraphComment.commentUser.guid);

        paragraphCommentContainerRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The menu is anchored to the comment text rather than the pressed container, so
                // its position and its dismiss background change apply to the text.
                showQuickMenu(collapseExpandTv, paragraphComment.mNote == null ? 2 : 1, paragraphComment.id, true, ownerFlag);
                return true;
            }
        });

        RelativeLayout llRoot = (RelativeLayout) ViewFinder.find(getCardRootView(), R.id.rl_root);
        llRoot.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                openReply();
            }
        });
        //统计打点
        ExposureStatistics.bindCollector(llRoot, paragraphComment, false);
    }

    /**
     * The border width is cleared before the user check, so it applies even without a user. Author
     * avatars load with the avatar options and other avatars with the default options. The badges
     * and top padding are bound from here, so both are skipped when the user is missing.
     */
    private void bindUserAvatar() {
        UserCircleImageView authorAvatarRiv = (UserCircleImageView) ViewFinder.find(getCardRootView(), R.id.iv_author_avatar);
        authorAvatarRiv.setBorderWidth(0);
        XXParagraphComment.CommentUser commentUser = paragraphComment.commentUser;
        if (commentUser == null) {
            Logger.e(TAG, "setUserPic user is null", true);
            return;
        }
        RequestOptionsConfig.RequestConfig requestConfig = commentUser.isAuthor
                ? ImageOptions.getInstance().getAvatarOptions()
                : ImageOptions.getInstance().getDefaultOptions();
        ImageLoader.display(authorAvatarRiv, commentUser.icon, requestConfig);
        bindUserMark();
        applyTopPadding();
    }

    /**
     * Names longer than 14 characters are cut to their first 14 and followed by "...", so a
     * 20-character name shows 14 characters plus the dots. A missing user or an empty name shows
     * the placeholder.
     */
    private void bindUserName() {
        TextView authorNameTv = (TextView) ViewFinder.find(getCardRootView(), R.id.tv_author_name);
        XXParagraphComment.CommentUser commentUser = paragraphComment.commentUser;
        if (commentUser == null) {
            authorNameTv.setText("用户名");
            Logger.e(TAG, "setUserName commentUser is null", true);
            return;
        }
        String userName = commentUser.name;
        if (TextUtils.isEmpty(userName)) {
            authorNameTv.setText("用户名");
            Logger.e(TAG, "setUserName userName is empty", true);
        } else {
            int limit = 14;
            if (userName.length() > limit) {
                authorNameTv.setText(userName.substring(0, limit) + "...");
            } else {
                authorNameTv.setText(userName);
            }
        }
    }

    /**
     * A createTime of zero or below counts as missing and shows the placeholder. Positive values
     * are formatted by CountFormatter.formatTime.
     */
    private void bindPublishTime() {
        TextView publishTimeTv = (TextView) ViewFinder.find(getCardRootView(), R.id.tv_publish_time);
        if (paragraphComment == null) {
            publishTimeTv.setText("发表时间");
            Logger.e(TAG, "setPublishTime mParagraphComment is null", true);
            return;
        }
        long createTime = paragraphComment.createTime;
        if (createTime <= 0) {
            publishTimeTv.setText("发表时间");
            Logger.e(TAG, "setPublishTime createTime < 0", true);
        } else {
            publishTimeTv.setText(CountFormatter.formatTime(createTime));
        }
    }

    /**
     * With replies, the button opens the reply page and asks for the keyboard. Without replies it
     * sends the add-note action. The listener reads replayCount at click time, while the label and
     * the gray400 icon reflect the count at bind time.
     */
    private void bindReplyButton() {
        TextView tvReplyBtn = (TextView) ViewFinder.find(getCardRootView(), R.id.reply_btn);
        tvReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //有回复时打开回复页面
                if (paragraphComment.replayCount > 0) {
                    openReplyPage(true);
                } else {
                    sendAddNoteAction();
                }
                EventTrackAgent.onClick(view);
            }
        });
        tvReplyBtn.setText(paragraphComment.replayCount > 0 ? String.valueOf(paragraphComment.replayCount) : "回复");
        int grayColor = ResourceUtil.getColor(R.color.common_color_gray400, context);
        Drawable replyDrawable = DrawableTint.tint(ResourceUtil.getDrawable(R.drawable.b83, context), grayColor);
        if (replyDrawable != null) {
            tvReplyBtn.setCompoundDrawablesWithIntrinsicBounds(replyDrawable, null, null, null);
        }
    }

    //绑定点赞事件及显示状态
    private void bindPraiseButton() {
        final TextView tvPraiseBtn = (TextView) ViewFinder.find(getCardRootView(), R.id.praise_btn);
        final View cardContainerRl = ViewFinder.find(getCardRootView(), R.id.ll_paragraph_comment_container);
        if (paragraphComment == null) {
            Logger.e(TAG, "refreshPraiseBtn mParagraphComment is null");
            tvPraiseBtn.setText("点赞");
            return;
        }
        // A count of zero or below shows the placeholder word instead of a number.
        if (paragraphComment.agreeCount <= 0) {
            tvPraiseBtn.setText("点赞");
        } else {
            tvPraiseBtn.setText(CountFormatter.formatCount(paragraphComment.agreeCount));
        }
        if (!paragraphComment.isAgreed) {
            setUnpraisedStyle(tvPraiseBtn);
        } else {
            setPraisedStyle(tvPraiseBtn);
        }

        // One listener serves both the praise container and the text. A signed-in user toggles at
        // once. Others are sent to login, and after result code 1 the toggle runs 50ms later on
        // the main looper. The event listener's activity must be a ReaderBaseActivity for this
        // cast.
        ViewClickListener listener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                final ReaderBaseActivity activity = (ReaderBaseActivity) ParagraphCommentCard.this.getEvnetListener().getFromActivity();
                if (LoginManager.isLogin()) {
                    togglePraise(cardContainerRl, tvPraiseBtn);
                } else {
                    activity.startLogin();
                    activity.setLoginNextTask(new LoginCallback() {
                        @Override
                        public void onLoginResult(int resultCode) {
                            if (resultCode == 1) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        togglePraise(cardContainerRl, tvPraiseBtn);
                                    }
                                }, 50);
                            }
                        }
                    });
                }
            }
        };
        ViewFinder.find(getCardRootView(), R.id.ll_praise).setOnClickListener(listener);
        tvPraiseBtn.setOnClickListener(listener);
    }

    /**
     * Tints the icon and the text red500. The icon is only replaced when tinting returns a
     * drawable. setUnpraisedStyle does the same with gray400 and the other icon.
     */
    private void setPraisedStyle(TextView tvPraiseBtn) {
        int color = ResourceUtil.getColor(R.color.common_color_red500, context);
        Drawable mDrawableLike = ResourceUtil.getDrawable(R.drawable.b9c, context);
        mDrawableLike = DrawableTint.tint(mDrawableLike, color);
        if (mDrawableLike != null) {
            tvPraiseBtn.setCompoundDrawablesWithIntrinsicBounds(mDrawableLike, null, null, null);
        }
        int textColor = ResourcesCompat.getColor(context.getResources(), R.color.common_color_red500, null);
        tvPraiseBtn.setTextColor(textColor);
    }

    private void setUnpraisedStyle(TextView tvPraiseBtn) {
        int color = ResourceUtil.getColor(R.color.common_color_gray400, context);
        Drawable mDrawable = ResourceUtil.getDrawable(R.drawable.b9b, context);
        mDrawable = DrawableTint.tint(mDrawable, color);
        if (mDrawable != null) {
            tvPraiseBtn.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
        }
        int textColor = ResourcesCompat.getColor(context.getResources(), R.color.common_color_gray400, null);
        tvPraiseBtn.setTextColor(textColor);
    }

    /**
     * Changes the model and button before the server answers, then sends the request, and
     * submitPraise rolls back if the request fails. For example, agreeCount 5 and not agreed
     * becomes 6 and agreed, with the red style. Unpraising from 1 reaches 0 and shows the
     * placeholder.
     */
    private void togglePraise(View cardContainerRl, TextView tvPraiseBtn) {
        if (paragraphComment.isAgreed) {
            paragraphComment.isAgreed = false;
            paragraphComment.agreeCount -= 1;
            tvPraiseBtn.setText(paragraphComment.agreeCount == 0 ? "点赞" : CountFormatter.formatCount(paragraphComment.agreeCount));
            setUnpraisedStyle(tvPraiseBtn);

            submitPraise(tvPraiseBtn, false);
        } else {
            paragraphComment.isAgreed = true;
            paragraphComment.agreeCount += 1;
            tvPraiseBtn.setText(CountFormatter.formatCount(paragraphComment.agreeCount));
            setPraisedStyle(tvPraiseBtn);

            submitPraise(tvPraiseBtn, true);
            ViewFinder.find(getCardRootView(), R.id.ll_paragraph_comment_container);
            // Only the praise direction creates the animation popup. It is kept in praisePopup so
            // dismissPraisePopup can close it.
            praisePopup = PraiseAnimator.create(getEvnetListener().getFromActivity(), tvPraiseBtn, cardContainerRl);
        }
    }

    /**
     * Reverses an optimistic change after a failed request; pressed is the direction that was
     * attempted. A failed praise that raised 5 to 6 goes back to 5, unpraised. A failed unpraise
     * that lowered 3 to 2 goes back to 3, praised. On the praise side a count of 1 or less becomes
     * 0 with the placeholder.
     */
    protected void updatePraiseState(TextView tvPraiseBtn, boolean pressed) {
        if (pressed) {
            if (paragraphComment.agreeCount > 1) {
                tvPraiseBtn.setText(CountFormatter.formatCount(paragraphComment.agreeCount -= 1));
            } else {
                tvPraiseBtn.setText("点赞");
                paragraphComment.agreeCount = 0;
            }
            setUnpraisedStyle(tvPraiseBtn);
        } else {
            tvPraiseBtn.setText(CountFormatter.formatCount(paragraphComment.agreeCount += 1));
            setPraisedStyle(tvPraiseBtn);
        }
        paragraphComment.isAgreed = !pressed;
    }

    /**
     * 请求后台点赞接口
     */
    protected void submitPraise(final TextView tvPraiseBtn, final boolean isPraise) {
        // Each check returns before a task is created, so no callback runs and the button keeps
        // the state togglePraise gave it.
        if (paragraphComment == null) {
            Logger.e(TAG, "tuSubmitPraise mParagraphComment is null");
            return;
        }
        if (paragraphComment.commentUser == null) {
            Logger.e(TAG, "tuSubmitPraise mParagraphComment.commentUser is null");
            return;
        }
        if (noteCcid <= 0) {
            Logger.e(TAG, "tuSubmitPraise ccid <= 0");
            return;
        }
        if (TextUtils.isEmpty(paragraphComment.id)) {
            Logger.e(TAG, "tuSubmitPraise mParagraphComment.id is empty");
            return;
        }
        //type: 3点赞 4取消点赞
        ParaCommentPraiseTask.PraiseRequest request = new ParaCommentPraiseTask.PraiseRequest(bookId, paragraphComment.id, isPraise ? 3 : 4);
        ParaCommentPraiseTask task = new ParaCommentPraiseTask(request, new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long recordId) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final int code = jsonObject.optInt("code");
                    final String msg = jsonObject.optString("msg");
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                paragraphComment.isAgreed = isPraise;
                                attachView();
                            } else {
                                updatePraiseState(tvPraiseBtn, isPraise);
                                if (code < -1000 && !(TextUtils.isEmpty(msg))) {
                                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), isPraise ? "点赞失败" : "撤销点赞失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A reply that is not JSON reverts the optimistic change and shows the
                    // generic message for the action.
                    e.printStackTrace();
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updatePraiseState(tvPraiseBtn, isPraise);
                            ReaderToast.makeText(ReaderApplication.getApplicationImp(), isPraise ? "点赞失败" : "撤销点赞失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                // A network error rolls back the optimistic change without showing a toast.
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updatePraiseState(tvPraiseBtn, isPraise);
                    }
                });
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void openReply() {
        openReplyPage(false);
    }

    private void openReplyTo(XXParagraphComment.CommentReply commentReply) {
        startReplyActivity(commentReply, false);
    }

    private void openReplyPage(boolean keyboard) {
        startReplyActivity(null, keyboard);
    }

    /**
     * Every reply entry point ends here. It returns without navigating when the model, user or
     * guid is missing, the book id is empty, noteCcid is not positive, or endOffset is negative;
     * an offset of 0 is accepted. A targeted reply passes that reply's ccid and ugcId, and the
     * general form passes 0 and null. Only the reply button asks for the keyboard.
     */
    private void startReplyActivity(XXParagraphComment.CommentReply commentReply, boolean needOpenKeyboard) {
        if (paragraphComment == null) {
            Logger.e(TAG, "toReplyActivity mParagraphComment is null");
            return;
        }
        if (paragraphComment.commentUser == null || paragraphComment.commentUser.guid == null) {
            Logger.e(TAG, "toReplyActivity mParagraphComment is null");
            return;
        }
        if (TextUtils.isEmpty(bookId)) {
            Logger.e(TAG, "toReplyActivity bid is empty");
            return;
        }
        if (noteCcid <= 0) {
            Logger.e(TAG, "toReplyActivity ccid <= 0");
            return;
        }
        if (endOffset < 0) {
            Logger.e(TAG, "toReplyActivity paragraphOffset <= 0");
            return;
        }
        ReplyInfo replyInfo = new ReplyInfo(bookId, String.valueOf(noteCcid), String.valueOf(endOffset), paragraphComment.id, 0L, null, needOpenKeyboard, 0, 600015);
        if (commentReply != null) {
            Logger.e(TAG, "toReplyActivity replyInfo is null");
            replyInfo = new ReplyInfo(bookId, String.valueOf(noteCcid), String.valueOf(endOffset), paragraphComment.id, commentReply.ccid, commentReply.ugcId, needOpenKeyboard, 0, 600015);
        }
        ActivityNavigator.openReplyActivity(getEvnetListener().getFromActivity(), replyInfo);
    }

    /**
     * Acts only on a comment with no replies, which is also the only case where bindReplyButton
     * calls it. It sends menu action 62 with the same type rule as the comment's long-press menu:
     * 1 with a note, 2 without.
     */
    private void sendAddNoteAction() {
        //已有回复时不处理
        if (paragraphComment.replayCount > 0) {
            return;
        } else {
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("share_item_type", paragraphComment.mNote == null ? 2 : 1);
            extraInfo.putString("para_comment_id", paragraphComment.id);
            sendMenuAction(62, extraInfo);
        }
    }

    /**
     * Returns a new empty model instead of null when the card has no item, so callers can read its
     * fields without a null check. Changes made to that empty model are not kept by the card.
     */
    public XXParagraphComment getFirstComment() {
        if (getItemList().size() > 0 && getItemList().get(0) != null) {
            return (XXParagraphComment) getItemList().get(0);
        } else {
            return new XXParagraphComment();
        }

    }

    public void setEnableFlag(boolean enableFlg) {
        this.enableFlag = enableFlg;
    }

    /**
     * Also makes item 0 the bound model, so it works before attachView. The note it attaches
     * decides the menu type: 1 with a note, 2 without.
     */
    public void setNote(NoteData note) {
        if (getItemList().size() > 0 && getItemList().get(0) != null) {
            paragraphComment = (XXParagraphComment) getItemList().get(0);

            if (paragraphComment != null) {
                paragraphComment.mNote = note;
            }
        }
    }

    /**
     * Closes the animation from the last praise if it is still showing.
     */
    public void dismissPraisePopup() {
        if (praisePopup != null && praisePopup.isShowing()) {
            praisePopup.dismiss();
        }
    }

    public boolean isTopSpacingEnabled() {
        return topSpacingEnabled;
    }

    public void setTopSpacingEnabled(boolean topSpacingEnabled) {
        this.topSpacingEnabled = topSpacingEnabled;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    /**
     * Compares the application's current display width and height, so a square display counts as
     * portrait.
     */
    public boolean isLandscape() {
        DisplayMetrics metrics = ReaderApplication.getApplicationImp().getResources().getDisplayMetrics();
        return metrics.widthPixels > metrics.heightPixels;
    }
}
