/*
 * Binds a fans club header item into an already inflated RelativeLayout header and routes taps on
 * its parts to rank, book, fans list, author, help and support pages. The constructor finds the
 * views, wires one shared click listener and loads a typeface on an IO task, handing it back
 * through a WeakReferenceHandler whose messages handleMessage processes on this object. bindData
 * fills the views and resets the rank/level-up toggle driven by messages 0 and 1. release clears
 * the handler so no more queued messages arrive.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.sns.fansclub.item.FansclubHeaderItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.IReturnYoungerModeCallback;
import com.qq.reader.utils.YoungerModeUtil;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

public class FansclubHeaderWrapper implements Handler.Callback {
    private String tag = getClass().getSimpleName();
    /**
     * Milliseconds each side of the rank/level-up toggle stays shown; 0 or less falls back to 2000
     * ms in handleMessage.
     */
    long delay;
    private TextView authorNameView;
    private TextView bgText0View;
    private TextView bgText1View;
    private TextView bgText2View;
    private TextView bookNameView;
    private TextView commentCountView;
    private ImageView coverView;
    private TextView fansCountView;
    /**
     * Delivers messages to handleMessage; release sets it to null, after which bindData skips
     * resetting the toggle.
     */
    WeakReferenceHandler handler;
    private FansclubHeaderItem item;
    private ImageView levelTagView;
    private ImageView levelUpView;
    private TextView rankIncrView;
    private RelativeLayout rootView;
    private View.OnClickListener clickListener;
    private TextView supportButton;
    private final int stateIdle;
    private final int stateLoading;
    private final int stateError;
    private final int stateDone;
    /**
     * Value 9 selects a different rank page and cover source, skips stat events, and disables
     * author and cover navigation.
     */
    private int pageType;

    public FansclubHeaderWrapper(final ViewGroup parent, final int pageType) {
        stateIdle = 0;
        stateLoading = 1;
        stateError = 2;
        stateDone = 3;
        handler = new WeakReferenceHandler(this);

        this.pageType = 0;
        this.pageType = pageType;
        // The parent must be a RelativeLayout holding all the header ids below, or this cast or a
        // later setOnClickListener throws.
        rootView = ((RelativeLayout) parent);
        bookNameView = ((TextView) rootView.findViewById(R.id.scroll_header_bookname));
        authorNameView = ((TextView) rootView.findViewById(R.id.scroll_header_authorname));
        commentCountView = ((TextView) rootView.findViewById(R.id.scroll_header_commentcount));
        fansCountView = ((TextView) rootView.findViewById(R.id.scroll_header_fanscount));
        rankIncrView = ((TextView) rootView.findViewById(R.id.scroll_header_rankincr));
        levelUpView = ((ImageView) rootView.findViewById(R.id.fansclub_scroll_header_levelup));
        coverView = ((ImageView) rootView.findViewById(R.id.fansclub_scroll_header_cover));
        levelTagView = ((ImageView) rootView.findViewById(R.id.fansclub_scroll_header_leveltag));
        bgText0View = ((TextView) rootView.findViewById(R.id.scroll_header_bg_text0));
        bgText1View = ((TextView) rootView.findViewById(R.id.scroll_header_bg_text1));
        bgText2View = ((TextView) rootView.findViewById(R.id.scroll_header_bg_text2));
        supportButton = ((TextView) rootView.findViewById(R.id.support_button));

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The parent's context must be an Activity; a failed cast, like a null item in
                    // the other cases, is caught below and only logged.
                    Activity activity = (Activity) parent.getContext();
                    switch (view.getId()) {
                        default:
                            break;
                        case R.id.scroll_header_rank_layout:
                            // Page type 9 opens rank list type 4 without a stat event; every other
                            // type opens type 0 and logs one.
                            if (pageType != 9) {
                                RDM.stat("event_Z253", null, ReaderApplication.getApplicationImp());
                                JumpActivityUtil.goFansRank(activity, 0, 0, null);
                            } else {
                                JumpActivityUtil.goFansRank(activity, 4, 0, null);
                            }
                            break;
                        case R.id.scroll_header_bookname:
                            RDM.stat("event_Z250", null, ReaderApplication.getApplicationImp());
                            JumpActivityUtil.goBookDetail(activity, String.valueOf(item.getBookId()), null, null, null);
                            break;
                        case R.id.scroll_header_fanscount_layout:
                            JumpActivityUtil.goFansList(activity, "0", String.valueOf(item.getBookId()), pageType, null);
                            if (pageType != 9) {
                                RDM.stat("event_Z252", null, ReaderApplication.getApplicationImp());
                            }
                            break;
                        case R.id.scroll_header_author_icon:
                        case R.id.scroll_header_authorname:
                            if (pageType != 9) {
                                RDM.stat("event_Z251", null, ReaderApplication.getApplicationImp());
                                JumpActivityUtil.goAuthorPage(activity, String.valueOf(item.getAuthorId()), item.getAuthor(), null, null);
                            }
                            break;
                        case R.id.fansclub_scroll_header_leveltag:
                            RDM.stat("event_Z254", null, ReaderApplication.getApplicationImp());
                            URLCenter.excuteURL(activity, item.getActiveHelpUrl(), null);
                            break;
                        case R.id.fansclub_scroll_header_cover:
                            if (pageType != 9) {
                                String origin = item.getOrigin();
                                RDM.stat("event_Z249", null, ReaderApplication.getApplicationImp());
                                JumpActivityUtil.goBookDetail(activity, String.valueOf(item.getBookId()), origin, null, null);
                            }
                            break;
                        case R.id.support_button:
                            // Only this case checks item; the other cases rely on bindData having
                            // run and otherwise end in the catch block.
                            if (item == null) {
                                break;
                            }

                            // Login is required only when the crowd fund state is 0; any other
                            // state opens the URL directly.
                            boolean needLogin = item.getCrowdFundState() == 0;
                            if (!LoginManager.isLogin() && needLogin) {
                                // If the activity is not a ReaderBaseActivity, the tap does
                                // nothing for a logged-out user.
                                if (activity instanceof ReaderBaseActivity) {
                                    ReaderBaseActivity activity1 = (ReaderBaseActivity) activity;
                                    ILoginNextTask nextTask = new ILoginNextTask() {
                                        @Override
                                        public void onNextStep(int result) {
                                            // Only result 1 continues to the support page once the
                                            // login flow reports back.
                                            if (result == 1) {
                                                openItemUrl(activity, item);
                                            }
                                        }
                                    };
                                    activity1.setLoginNextTask(nextTask);
                                    activity1.startLogin();
                                }

                            } else {
                                openItemUrl(activity, item);
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.e(tag, e.getMessage());
                }
                // Runs after the try block, so the tap is tracked even when navigation threw.
                EventTrackAgent.onClick(view);
            }
        };

        coverView.setOnClickListener(clickListener);
        bookNameView.setOnClickListener(clickListener);
        supportButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.scroll_header_author_icon).setOnClickListener(clickListener);
        authorNameView.setOnClickListener(clickListener);
        levelTagView.setOnClickListener(clickListener);
        rootView.findViewById(R.id.scroll_header_fanscount_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.scroll_header_rank_layout).setOnClickListener(clickListener);

        // Loads the typeface off the main thread and posts it as message 3, so the author name
        // view is changed on the handler's thread.
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                try {
                    Typeface typeface = Utility.loadTypeface("88", false);
                    Message message = handler.obtainMessage(3);
                    message.obj = typeface;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Logger.e(tag, e.getMessage());
                }
            }
        };

        ReaderTaskHandler.getInstance().addTask(task);

    }

    /**
     * Opens the item's crowd fund URL. When younger mode is on, it first asks to close that mode
     * and opens the URL only when the callback reports 0; exceptions are printed, not rethrown.
     */
    private void openItemUrl(final Activity activity, final FansclubHeaderItem item) {
        if (!YoungerModeUtil.isYoungerModeOn()) {
            try {
                URLCenter.excuteURL(activity, item.getCrowdFundUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            IReturnYoungerModeCallback callback = new IReturnYoungerModeCallback() {
                @Override
                public void onResult(int result) {
                    if (result == 0) {
                        try {
                            String pageUrl = item.getCrowdFundUrl();
                            URLCenter.excuteURL(activity, pageUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            YoungerModeUtil.closeYoungerMode(activity, callback);
        }
    }

    public FansclubHeaderItem getItem() {
        return this.item;
    }


    /**
     * Message 3 applies a typeface to the author name and 2 to the three background texts.
     * Messages 1 and 0 each show one view, hide the other and schedule the opposite message, so
     * once started the toggle repeats until those messages are removed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Object typeface;
        switch (msg.what) {
            default:
                break;
            case 3:
                typeface = msg.obj;
                if (typeface != null && typeface instanceof Typeface) {
                    Typeface typeface1 = (Typeface) typeface;
                    this.authorNameView.setTypeface(typeface1);
                }
                break;
            case 2:
                typeface = msg.obj;
                if (typeface != null && typeface instanceof Typeface) {
                    Typeface typeface2 = (Typeface) typeface;
                    this.bgText0View.setTypeface(typeface2);
                    this.bgText1View.setTypeface(typeface2);
                    this.bgText2View.setTypeface(typeface2);
                }
                break;
            // messages 0 and 1 alternate between the level-up image and the rank text
            case 1:
                this.rankIncrView.setVisibility(View.VISIBLE);
                this.levelUpView.setVisibility(View.GONE);
                // With delay 600 ms each view shows for 600 ms; with delay 0 each shows for 2000
                // ms.
                handler.sendEmptyMessageDelayed(0, this.delay > 0L ? this.delay : 2000L);
                break;
            case 0:
                this.rankIncrView.setVisibility(View.GONE);
                this.levelUpView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(1, this.delay > 0L ? this.delay : 2000L);
                break;
        }
        return false;
    }

    /**
     * Drops every pending toggle and typeface message; after this no queued message from this
     * handler reaches handleMessage.
     */
    public void release() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    /**
     * Stores the item for the click listener, stops any running toggle so it restarts only on a
     * new message 1, then fills the text, cover, button and rank views.
     */
    public void bindData(FansclubHeaderItem item2) {
        this.item = item2;
        if (this.handler != null) {
            this.handler.removeMessages(1);
            this.handler.removeMessages(0);
            this.rankIncrView.setVisibility(View.VISIBLE);
            this.levelUpView.setVisibility(View.GONE);
        }

        this.bookNameView.setText(item2.getTitle());
        this.authorNameView.setText(item2.getAuthor());
        this.bgText0View.setText(item2.getAuthorInitial());
        this.bgText1View.setText(item2.getAuthorInitial());
        this.bgText2View.setText(item2.getAuthorInitial());
        this.levelTagView.setImageResource(getLevelTagRes(this.item.getActiveLevel()));
        this.commentCountView.setText(StringFormatUtil.formatCount(item2.getCommentCount()));
        this.fansCountView.setText(StringFormatUtil.formatCount(item2.getFansCount()));

        // Page type 9 first tries the cover URL from Utility and falls back to UniteCover when
        // that is empty; other pages always use UniteCover.
        String coverUrl = null;
        if (this.pageType == 9) {
            coverUrl = Utility.getBookCoverUrl(item2.getBookId());
        }

        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = UniteCover.getCoverUrl(item2.getBookId());
        }

        YWImageLoader.loadImage(this.coverView, coverUrl, YWImageOptionUtil.getInstance().defaultConfig());

        // A disabled button receives no clicks, so the support path runs only when reward is
        // supported.
        if (this.item.isSupportedReward()) {
            supportButton.setEnabled(true);
        } else {
            supportButton.setEnabled(false);
        }

        if (item2.isSigned()) {
            // Ranks 1 to 199 show as the number, 0 as 1万+, and negatives or 200 and up as 200+;
            // for example 57 gives 57 and 250 gives 200+.
            if (item2.getScoreRank() < 200 && item2.getScoreRank() >= 0) {
                if (item2.getScoreRank() == 0) {
                    this.rankIncrView.setText("1万+");
                } else {
                    this.rankIncrView.setText(String.valueOf(item2.getScoreRank()));
                }
            } else {
                this.rankIncrView.setText("200+");
            }

            // Unit 0 is pixels, so the dimension value is used as is.
            this.rankIncrView.setTextSize(0, ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.fansclub_header_comment_textsize));
            LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) this.rankIncrView.getLayoutParams();
            lay.setMargins(0, 0, 0, 0);
            this.rankIncrView.setLayoutParams(lay);
            this.rankIncrView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray900));
        } else {
            this.rankIncrView.setText("未签约");
            LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) this.rankIncrView.getLayoutParams();
            // Unsigned books push the label down 8 dp with a smaller, lighter style; the signed
            // branch resets margins to 0 so a rebound view does not keep this offset.
            lay.setMargins(0, YWCommonUtil.dpToPx(8.0F), 0, 0);
            this.rankIncrView.setLayoutParams(lay);
            this.rankIncrView.setTextSize(0, ReaderApplication.getApplicationImp().getResources().getDimension(com.xx.pay.R.dimen.text_size_class_3));
            this.rankIncrView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
        }

    }

    private int getLevelTagRes(int level) {
        return 0;
    }
}
