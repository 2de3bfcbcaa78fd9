/*
 * Renders one fan task row with icon, texts, reward value, an optional progress bar and an action
 * button, and runs the task when the row or button is tapped. parseData fills the task fields and,
 * through parseExtInfo, the canFinish flag and the sign-in mode held by FansSignInHelper.
 * attachView works out whether the task is done and calls setActionEnabled, which wires the
 * clicks. executeTask stops a few finished cases and hands the rest to FansTaskManager.handleTask,
 * whose callback updates the button text, the counters and the page. setActionEnabled does nothing
 * until attachView has assigned actionView.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInHelper;
import com.qq.reader.module.sns.fansclub.manager.FansTaskManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.MedalHomepageDialog;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

/**
 * 任务item
 */
public class FansTaskItemCard extends BaseCard implements View.OnClickListener {

    private int taskType;
    private long taskId;
    /**
     * Defaults to 1 and is reset to 1 when extInfo lacks the key; 0 marks the task as not doable,
     * read differently per action type in attachView and executeTask.
     */
    private int canFinish = 1;
    private int finishCount;
    /**
     * A positive value is the target count, -1 means a single completion is enough, and 0 or any
     * other negative value never counts as finished.
     */
    private int totalCount;
    private int fansNumber;
    private String imageUrl;
    private String taskName;
    private String taskIntro;
    private String buttonName;
    private String actionType;
    private String qurl;
    /**
     * Assigned on each attachView; setActionEnabled and the task callback read it later.
     */
    TextView actionView;
    public FansTaskItemCard(NativeBasePage page, String type, int taskType) {
        super(page, type);
        this.taskType = taskType;
    }

    /**
     * Switches the button's listener and enabled state together. The row itself stays clickable
     * except for a full-attendance task with canFinish 0 and no completions, so on other tasks a
     * tap on the row can still reach executeTask after the button is disabled.
     */
    private void setActionEnabled(boolean enable) {
        View itemView = getCardRootView();
        if (itemView != null && actionView != null) {
            if (enable) {
                actionView.setOnClickListener(this);
                actionView.setEnabled(true);
            } else {
                actionView.setOnClickListener(null);
                actionView.setEnabled(false);
            }
            if (("fullattendence".equals(actionType)) && canFinish == 0 && finishCount == 0) {
                itemView.setEnabled(false);
                itemView.setOnClickListener(null);
            } else {
                itemView.setEnabled(true);
                itemView.setOnClickListener(this);
            }
        }
    }

    private void executeTask() {
        // A full-attendance task already at its target only gets a toast and never reaches the
        // manager; finishCount 7 with totalCount 7 stops here.
        if ("fullattendence".equals(actionType) && finishCount >= totalCount) {
            Context context = ReaderApplication.getApplicationImp();
            ReaderToast.makeTextWithMessage(context,
                    context.getString(R.string.fans_full_repeat_default),
                    0)
                    .show();
            return;
        }

        // A medal task with canFinish 0 returns silently, with no toast and no request.
        if ("obtainBookMedal".equals(actionType) && canFinish==0) {
            return;
        }
        // The manager reports completion through this callback with a type string; types other
        // than the three handled below change nothing here.
        FansTaskManager.handleTask(mFromBid, taskType, actionType, qurl, taskId, getEvnetListener(), new FansTaskManager.OnTaskListener() {
            @Override
            public void onTaskComplete(String type) {
                if ("signIn".equals(type)) {
                    // Mode 1 keeps the button live and relabels it, mode 0 disables it and marks
                    // the counter complete, and any other mode leaves the button as it was.
                    if (FansSignInHelper.getMode() == 1) {
                        setActionEnabled(true);
                        actionView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_sign_in_now));
                    } else if (FansSignInHelper.getMode() == 0){
                        setActionEnabled(false);
                        // With totalCount positive, this makes a later attachView see the task as
                        // finished.
                        finishCount = totalCount;
                        actionView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_finish));
                    }
                    // Sign-in and full attendance both send function_type 4 to the event listener
                    // after updating the row.
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 4);
                    getEvnetListener().doFunction(bundle);
                } else if ("fullattendence".equals(type)) {
                    setActionEnabled(false);
                    actionView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_full_finish));
                    finishCount = totalCount;
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_type", 4);
                    getEvnetListener().doFunction(bundle);
                } else if ("obtainBookMedal".equals(type)) {
                    RDM.stat("event_z343",null, ReaderApplication.getApplicationImp());
                    if(actionView!=null) {
                        // The update is posted onto actionView's message queue; clearing canFinish
                        // here makes any later tap return early in executeTask.
                        actionView.post(new Runnable() {
                            @Override
                            public void run() {
                                setActionEnabled(false);
                                actionView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_full_finish));
                                canFinish = 0;
                                Activity context = getEvnetListener().getFromActivity();
                                // The medal dialog needs an activity, so it is skipped when none
                                // is available.
                                if (context != null) {
                                    final MedalHomepageDialog dialog = new MedalHomepageDialog(context, 1, 1);
                                    dialog.show();
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Only sign-in tasks read the action key, and parseData sets actionType before calling this. A
     * value that does not parse as an int is printed and leaves the mode unchanged.
     */
    private void parseExtInfo(JSONObject extInfo) {
        if ("signIn".equals(actionType)) {
            String action = extInfo.optString("action");
            if (!TextUtils.isEmpty(action)) {
                try {
                    int mode = Integer.parseInt(action);
                    FansSignInHelper.setMode(mode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        canFinish = extInfo.optInt("canFinish", 1);
    }

    @Override
    public void attachView() {
        View itemView = getCardRootView();
        ImageView iconView = (ImageView) ViewHolder.findCachedView(itemView, R.id.task_icon);
        TextView nameView = (TextView) ViewHolder.findCachedView(itemView, R.id.task_name);
        TextView introView = (TextView) ViewHolder.findCachedView(itemView, R.id.task_intro);
        actionView = (TextView) ViewHolder.findCachedView(itemView, R.id.task_action);
        ProgressBar progressBar = (ProgressBar) ViewHolder.findCachedView(itemView, R.id.task_progress);
        TextView valueView = (TextView) ViewHolder.findCachedView(itemView, R.id.task_value);

        YWImageLoader.displayImageWithConfig(iconView, imageUrl, YWImageOptionUtil.getInstance().defaultConfig());
        if (!TextUtils.isEmpty(taskName)) {
            nameView.setText(taskName);
        }
        if (!TextUtils.isEmpty(taskIntro)) {
            introView.setText(taskIntro);
        }
        if (!TextUtils.isEmpty(buttonName)) {
            actionView.setText(buttonName);
        }
        // Ticket-based actions use their own per-ticket value string; a zero or negative value
        // hides the value view.
        if (fansNumber > 0) {
            valueView.setVisibility(View.VISIBLE);
            if ("recommendTicket".equals(actionType) || "monthTicket".equals(actionType)) {
                valueView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_value_once_ticket, fansNumber));
            } else {
                valueView.setText(ReaderApplication.getApplicationImp().getString(R.string.fans_task_value_once, fansNumber));
            }
        } else {
            valueView.setVisibility(View.GONE);
        }
        if (totalCount > 1) {
            progressBar.setVisibility(View.VISIBLE);
            // Float division then truncation: 2 of 3 gives 66, while 5 of 3 gives 166 and is
            // clamped to 100.
            int progress = (int) (finishCount / (float) totalCount * 100f);
            if (progress <= 100) {
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(100);
            }
            // Posted so it runs after layout, when introView has a width; a zero width leaves the
            // bar's width unchanged.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
                    if (introView.getWidth() > 0) {
                        layoutParams.width = introView.getWidth();
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // With totalCount 3, finishCount 3 is finished and 2 is not; with totalCount -1 one
        // completion is enough; with totalCount 0 the task is never finished.
        boolean finish = false;
        if (totalCount > 0) {
            if (finishCount >= totalCount) {
                finish = true;
            }
        } else if (totalCount == -1) {
            finish = finishCount >= 1;
        }
        boolean enable = false;
        // A medal task ignores progress and depends only on canFinish, while other tasks stop once
        // canFinish is 0 or the count is reached. The flag is true when the button must be
        // disabled, hence the negation below.
        if ("obtainBookMedal".equals(actionType)) {
            enable = (canFinish == 0);
        } else {
            enable = (canFinish == 0 || finish);
        }

        setActionEnabled(!enable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from views with id root_view or task_action run the task, and every click is
        // tracked.
        if (id == R.id.root_view
                || id == R.id.task_action) {
            executeTask();
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        // Missing keys yield 0, which hides the progress bar and leaves the task unfinished.
        taskId = object.optLong("taskId");
        finishCount = object.optInt("finishCount");
        totalCount = object.optInt("totalCount");
        fansNumber = object.optInt("fansNumber");
        JSONObject intro = object.optJSONObject("taskIntro");
        // Without a taskIntro object, the text fields and actionType keep their earlier values,
        // which are null on a new card.
        if (intro != null) {
            imageUrl = intro.optString("imageUrl");
            taskName = intro.optString("taskName");
            taskIntro = intro.optString("taskIntro");
            buttonName = intro.optString("buttonName");
            actionType = intro.optString("actionType");
            qurl = intro.optString("qurl");
        }
        JSONObject extInfo = object.optJSONObject("extInfo");
        if (extInfo != null) {
            parseExtInfo(extInfo);
        }
        // Returns true in every case.
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_task_item_card_layout;
    }
}
