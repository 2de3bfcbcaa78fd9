/*
 * Shows the detail screen for one medal. onCreate reads the medal id and user id from the intent
 * extras and enables sharing only when the user id matches the logged-in user. It then shows the
 * loading state and queues a network request. A response is parsed into the shared medal field and
 * bound to the views, while a connection error shows the failure layout. Both callbacks switch to
 * the UI thread before touching views. Exactly one of the loading, failure and content layouts is
 * visible at a time, and obtained medals also play two Lottie animations.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.ResourceFrom7ZUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalUtils;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.titler.GrayBgEnableImageButton;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MedalDetailActivity extends ReaderBaseActivity {
    LottieAnimationView progressAnimView;
    LottieAnimationView lightAnimView;
    LottieAnimationView ovalAnimView;
    private View loadingLayout;
    private View failLayout;
    private View contentLayout;
    private ImageView medalIcon;
    private TextView nameText;
    private TextView desText;
    private TextView sloganText;
    private TextView gotDateText;
    private TextView obtainText;
    private GrayBgEnableImageButton shareButton;

    /**
     * Read in onCreate from the extra keyed "LOCAL_STORE_IN_TAB_INDEX" and placed as-is into the
     * request query.
     */
    private String medalId;
    private String userId;
    /**
     * Starts as an empty Medal and is filled in place by parseMedalInfo. The share listener set in
     * onCreate reads this same instance, so it sees whatever has been parsed by the time of the
     * click.
     */
    private Medal medal = new Medal();
    /**
     * Becomes true only when the viewer matches the user and KEY_ACTION is "show_share_dialog".
     * bindMedalInfo acts on it only for obtained medals, opening the share picture without a tap.
     */
    private boolean showShareDialog = false;

    /**
     * Treats 0 as absent and returns an empty string. For example, a missing endTime defaults to 0
     * here, becomes "", and makes bindMedalInfo hide the limited-time line.
     */
    private String formatTime(long time) {
        if (time == 0) {
            return "";
        }
        return DateTimeUtil.format(DateTimeUtil.PATTERN_DATE, time);
    }

    /**
     * Any parse failure is printed and swallowed, so the medal keeps its earlier values. If
     * "medalInfo" is absent, only the book link is set.
     */
    private void parseMedalInfo(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject medalObj = json.optJSONObject("medalInfo");
            if (medalObj != null) {
                medal.setMedalIcon(medalObj.optString("icon"));
                medal.setMedalName(medalObj.optString("name"));
                medal.setMedalIntro(medalObj.optString("intro"));
                medal.setMedalText(medalObj.optString("text"));
                medal.setCreateTime(medalObj.optLong("createTime"));
                medal.setRank(medalObj.optInt("rank"));
                // Only an isHas value of exactly 1 counts as obtained; a missing key reads as 0
                // and means not obtained.
                medal.setObtain(medalObj.optInt("isHas") == 1);
                medal.setStartTime(formatTime(medalObj.optLong("startTime", 0)));
                medal.setEndTime(formatTime(medalObj.optLong("endTime", 0)));
                medal.setMedalQurl(medalObj.optString("qurl"));
            }
            // Read from the top level rather than from medalInfo; it is the target of the
            // book-title span in the intro.
            medal.setBookDetailQurl(json.optString("bookQurl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run on the UI thread after parseMedalInfo, since every value shown here comes from the
     * parsed medal.
     */
    private void bindMedalInfo() {
        nameText.setText(medal.getMedalName());
        if (medal != null && !TextUtils.isEmpty(medal.getMedalIntro())) {
            desText.setText(ReplyUtil.buildBookTitleSpan(medal.getMedalIntro(), ReplyUtil.getLinkState(), new ReplyUtil.OnBookSpanClickListener() {
                @Override
                public void onBookClick(String url) {
                    try {
                        // The url passed to the callback is not used; navigation always goes to
                        // the top-level bookQurl.
                        URLCenter.excuteURL(MedalDetailActivity.this, medal.getBookDetailQurl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        }
        // Installed even when the intro is empty, so touches on the description go through
        // ReplyUtil's listener either way.
        desText.setOnTouchListener(ReplyUtil.createTouchListener());
        sloganText.setText(medal.getMedalText());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        if (medal.isObtain()) {
            // createTime is taken as epoch milliseconds and formatted in the device's default time
            // zone.
            String date = dateFormat.format(new Date(medal.getCreateTime()));
            if (!TextUtils.isEmpty(date)) {
                gotDateText.setText(date + "获得该勋章");
            }
            playMedalAnimation();
            // Visibility here depends only on the obtained flag and is applied after onCreate's
            // user check.
            shareButton.setVisibility(View.VISIBLE);
            if (showShareDialog) {
                MedalUtils.createMedalSharePic(this, medal);
            }

        } else {
            // The claim window is shown only when both the start and end times are non-empty; if
            // either was 0 in the JSON, the line is hidden.
            if (TextUtils.isEmpty(medal.getStartTime()) || TextUtils.isEmpty(medal.getEndTime())) {
                gotDateText.setVisibility(View.GONE);
            } else {
                gotDateText.setText("限时领取：" + medal.getStartTime() + "-" + medal.getEndTime());
            }
            shareButton.setVisibility(View.GONE);
        }
        // The "obtain" link appears only when the medal carries its own qurl.
        if (!TextUtils.isEmpty(medal.getMedalQurl())) {
            obtainText.setVisibility(View.VISIBLE);
            obtainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        URLCenter.excuteURL(MedalDetailActivity.this, medal.getMedalQurl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        } else {
            obtainText.setVisibility(View.GONE);
        }
    }

    /**
     * Both animations load from the same images folder. Each is set to play once over its full
     * range, and the oval starts just before the light. Only obtained medals reach this method.
     */
    private void playMedalAnimation() {
        ResourceFrom7ZUtil.Companion companion = ResourceFrom7ZUtil.Companion;
        companion.loadAnimationFromPaths(lightAnimView, "lottie/medalDetail/images", "lottie/medalDetail/linght.json");
        lightAnimView.loop(false);
        lightAnimView.setMinAndMaxProgress(0f, 1f);

        companion.loadAnimationFromPaths(ovalAnimView, "lottie/medalDetail/images", "lottie/medalDetail/oval.json");
        ovalAnimView.loop(false);
        ovalAnimView.setMinAndMaxProgress(0f, 1f);

        ovalAnimView.playAnimation();
        lightAnimView.playAnimation();
    }

    private void showLoadingFailed() {
        loadingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both callbacks post to the UI thread because they change views.
     */
    private void loadData() {
        ReaderNetTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingFailed();
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String jsonStr, long obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing must come before binding, and the content must be shown so the
                        // bound views are visible.
                        parseMedalInfo(jsonStr);
                        showContent();
                        bindMedalInfo();
                    }
                });
            }
        });
        // The query is built by plain concatenation, so a null id or user id is sent as the text
        // "null".
        task.setUrl(OldServerUrl.MEDAL.url + "medalId=" + medalId + "&userId=" + userId);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        LottieUtil.applyLoadingAnimation(this, progressAnimView);
        failLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medal_detail_page);
        lightAnimView = findViewById(R.id.medal_detail_lottie_light_view);
        ovalAnimView = findViewById(R.id.medal_detail_lottie_oval_view);
        loadingLayout = findViewById(R.id.loading_layout);
        progressAnimView = loadingLayout.findViewById(R.id.default_progress);
        findViewById(com.xx.pay.R.id.title_bar_line).setVisibility(View.GONE);
        findViewById(com.qq.reader.ad.R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });
        failLayout = findViewById(R.id.loading_fail);
        contentLayout = findViewById(R.id.detail_content);
        medalIcon = findViewById(R.id.medal_icon);
        nameText = findViewById(R.id.medal_name);
        desText = findViewById(R.id.medal_des);
        sloganText = findViewById(R.id.medal_solgan);
        gotDateText = findViewById(R.id.medal_got_date);
        obtainText = findViewById(R.id.medal_obtain);
        // Without extras the screen closes before the share button is looked up and before any
        // request is made.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        medalId = extras.getString("LOCAL_STORE_IN_TAB_INDEX");
        userId = extras.getString("userId");
        shareButton = findViewById(com.xx.pay.R.id.profile_header_right_collect);
        // Sharing is offered only when the passed user id equals the login user's getLoginApi()
        // value. In every other case the button stays hidden until bindMedalInfo runs.
        if (!TextUtils.isEmpty(userId) && userId.equals(LoginManager.getLoginUser().getLoginApi())) {
            shareButton.setBackgroundResource(R.drawable.titlebar_icon_share_selector);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MedalUtils.createMedalSharePic(MedalDetailActivity.this, medal);
                    EventTrackAgent.onClick(v);
                }
            });
            shareButton.setVisibility(View.VISIBLE);
            if ("show_share_dialog".equals(extras.getString("KEY_ACTION"))) {
                showShareDialog = true;
            }
        } else {
            shareButton.setVisibility(View.GONE);
        }
        showLoading();
        loadData();
    }

    @Override
    public void showProgress(@StringRes int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }
}
