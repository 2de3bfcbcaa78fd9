/*
 * Shows a centered pop-up for one medal taken from the shared MedalPopupDataManager. With medal
 * type 0 it uses the first pending medal; with any other type it uses the fans-task medal.
 * initView looks up the views and wires the go-to-hall, share and close buttons. show then fills
 * those views, opens the dialog, plays a delayed bounce animation on the icon, and reports the
 * shown medal ids before removing them from the data manager. The medal and animatorSet fields are
 * shared between show and the click handlers, so the buttons act on the medal the last show call
 * loaded. Views are used without null checks, so initView must have run before show.
 */
package com.qq.reader.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupController;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.medal.MedalUtils;
import com.qq.reader.share.request.OnShareWayClickListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

public class MedalHomepageDialog extends Base4TabDialog
{
    /**
     * Kept apart from getActivity(); it is only checked before loading the medal icon, so no image
     * load starts for a finishing activity.
     */
    private Activity hostActivity;
    // 勋章dialog相关控件
    private ImageView medalIcon;
    private TextView medalName;
    private LinearLayout rankLayout;
    private TextView rankText;
    private TextView introText;
    private TextView medalText;
    private TextView goHallButton;
    private TextView shareButton;
    private ImageView closeButton;
    private Medal medal;
    // 类型(0：获得勋章 1:粉丝任务)
    private int medalType;
    /**
     * Entrance animation of the icon, held so that a later run of the delayed task or the close
     * button can cancel it while it is still running.
     */
    private AnimatorSet animatorSet;

    /**
     * Centered gravity is fixed; medalType decides which medal show reads and how it reports it.
     */
    public MedalHomepageDialog(Activity activity, int styleRes, int medalType)
    {
        super(activity, styleRes, Gravity.CENTER);
        this.hostActivity = activity;
        this.medalType = medalType;
    }

    @Override
    public void show()
    {
        // Nothing happens for a missing or finishing activity, so no medal is consumed from the
        // data manager in that case.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        // Any value other than 0 reads the fans-task medal, but only 0 and 1 get a report branch
        // further down.
        if (medalType == 0)
        {
            medal = MedalPopupDataManager.getInstance().getFirstMedal();
        }
        else
        {
            medal = MedalPopupDataManager.getInstance().getFansTaskMedal();
        }
        // With no medal the dialog is never shown and nothing is reported or cleared.
        if(medal!=null)
        {
            medalName.setText(medal.getMedalName());
            String medalIconUrl = medal.getMedalIcon();
            if (!TextUtils.isEmpty(medalIconUrl) && hostActivity != null && !hostActivity.isFinishing())
            {
                YWImageLoader.loadImage(medalIcon, medalIconUrl, YWImageOptionUtil.getInstance().defaultConfig());
            }
            // A rank of 0 or less hides the rank row; for rank 3 the text reads 第3位获得该勋章.
            int rank = medal.getRank();
            if (rank > 0)
            {
                rankLayout.setVisibility(View.VISIBLE);
                rankText.setText("第" + rank + "位获得该勋章");
            }
            else
            {
                rankLayout.setVisibility(View.GONE);
            }
            introText.setText(medal.getMedalIntro());
            medalText.setText(medal.getMedalText());
            // Outside touches dismiss the dialog; the show statistic is sent only when the dialog
            // is actually shown, with one event per medal type.
            if (dialog != null)
            {
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                if(medalType == 0){
                    RDM.stat("event_z335", null, ReaderApplication.getApplicationImp());
                }else{
                    RDM.stat("event_z342", null, ReaderApplication.getApplicationImp());
                }
            }

            // Hidden first so the icon does not appear at full size before the delayed bounce
            // makes it visible again in onAnimationStart.
            medalIcon.setVisibility(View.INVISIBLE);
            medalIcon.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Stops an earlier entrance animation that is still running before a new one
                    // replaces it in animatorSet.
                    if (animatorSet != null && animatorSet.isRunning())
                    {
                        animatorSet.cancel();
                        animatorSet = null;
                        medalIcon.clearAnimation();
                    }
                    // Both axes overshoot and settle through 0.8, 1.1, 0.9, 1.05 and 0.95 to 1;
                    // the listener sits only on the X animator because both animators start
                    // together.
                    ObjectAnimator sax = ObjectAnimator.ofFloat(medalIcon, "scaleX", 0.8f, 1.1f, 0.9f, 1.05f, 0.95f, 1f);
                    ObjectAnimator say = ObjectAnimator.ofFloat(medalIcon, "scaleY", 0.8f, 1.1f, 0.9f, 1.05f, 0.95f, 1f);
                    sax.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animator)
                        {
                            medalIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                        }

                        @Override
                        public void onAnimationCancel(Animator animator)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator)
                        {
                        }
                    });
                    animatorSet = new AnimatorSet();
                    animatorSet.play(sax).with(say);
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                    // The decelerated bounce lasts 2000 ms and starts 500 ms after show, per the
                    // postDelayed below.
                    animatorSet.setDuration(2000);
                    animatorSet.start();
                }
            }, 500);
            String medalId = medal.getMedalId();
            // Records state 2 with Dialog4TabManager; this and the report and clearing steps below
            // run whether or not the dialog was shown above.
            Dialog4TabManager.getInstance().setState(2);
            if (medalType == 0)
            {
                // Every pending medal id is reported in one call as a comma-joined string, e.g.
                // ids 101 and 205 become "101,205"; a null or empty list sends no report, yet the
                // medals are still cleared.
                ArrayList<String> reportMedalList = MedalPopupDataManager.getInstance().getReportMedalList();
                if (reportMedalList != null && reportMedalList.size() > 0)
                {
                    StringBuilder medalIds = new StringBuilder();
                    for (int i = 0; i < reportMedalList.size(); i++)
                    {
                        String id = reportMedalList.get(i);
                        if (i == 0)
                        {
                            medalIds.append(id);
                        }
                        else
                        {
                            medalIds.append(",").append(id);
                        }
                    }
                    MedalPopupController.reportPopupMedal(medalIds.toString(), medalType);
                }
                MedalPopupDataManager.getInstance().clearMedals();
            }
            else if (medalType == 1)
            {
                // A fans-task medal reports only its own id and is then removed so it is not shown
                // again.
                MedalPopupController.reportPopupMedal(medalId, medalType);
                MedalPopupDataManager.getInstance().setFansTaskMedal(null);
            }
        }
    }

    @Override
    protected void initView(int width, int height)
    {
        // All views and listeners depend on dialog; with a null dialog every view field stays
        // unset.
        if (dialog != null)
        {
            medalIcon = dialog.findViewById(R.id.iv_metal_homepage_pop_window_icon);
            medalName = dialog.findViewById(R.id.tv_metal_homepage_pop_window_name);
            rankLayout = dialog.findViewById(R.id.ll_metal_homepage_pop_window_rank);
            rankText = dialog.findViewById(R.id.tv_metal_homepage_pop_window_rank);
            introText = dialog.findViewById(R.id.tv_metal_homepage_pop_window_info);
            medalText = dialog.findViewById(R.id.tv_metal_homepage_pop_window_text);
            goHallButton = dialog.findViewById(R.id.tv_metal_homepage_pop_window_go_hall);
            shareButton = dialog.findViewById(R.id.tv_metal_homepage_pop_window_share);
            closeButton = dialog.findViewById(R.id.iv_metal_homepage_pop_window_close);
            goHallButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // If the host is gone only the click is tracked; the medals stay pending and
                    // the dialog is not dismissed.
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing())
                    {
                        EventTrackAgent.onClick(v);
                        return;
                    }
                    if(medalType == 0){
                        RDM.stat("event_z336", null,ReaderApplication.getApplicationImp());
                    }
                    // Pending medals are cleared and the dialog dismissed before navigating,
                    // whatever the medal type.
                    MedalPopupDataManager.getInstance().clearMedals();
                    dialog.dismiss();
                    try
                    {
                        if(medal!=null)
                        {
                            medal.getMedalSubType();
                            String medalPageUrl=medal.getMedalQurl();
                            // Without a medal URL the medal page of the logged-in user is opened,
                            // otherwise the URL is handed to URLCenter; any exception is only
                            // logged and the click is still tracked.
                            if(TextUtils.isEmpty(medalPageUrl)){
                                String userID = LoginManager.getLoginUser().getUserId();
                                JumpActivityUtil.goUserMedalPage(getActivity(), "", userID);
                            }
                            else {
                                URLCenter.excuteURL(activity,medalPageUrl,null);
                            }
                        }
                    } catch (Exception e) {
                        QRLogger.info("goRnPage*"+e.getMessage());
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Activity activity = getActivity();

                    if (medal != null && activity != null && !activity.isFinishing())
                    {
                        if(medalType == 0){
                            RDM.stat("event_z337", null, ReaderApplication.getApplicationImp());
                        }
                        // Clearing and dismissal wait for onShareWayClick, so the dialog stays
                        // open until a share way is chosen.
                        MedalUtils.createMedalSharePic(activity, medal, new OnShareWayClickListener()
                        {

                            @Override
                            public void onShareWayClick(String way)
                            {
                                // The activity is checked again because the callback comes later,
                                // when the activity may already be finishing.
                                Activity activity = getActivity();
                                if (activity != null && !activity.isFinishing())
                                {
                                    if (dialog != null)
                                    {
                                        MedalPopupDataManager.getInstance().clearMedals();
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
                    }
                    EventTrackAgent.onClick(v);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (dialog != null)
                    {
                        // Cancels a still-running icon animation before dismissing; unlike the
                        // other two buttons, closing leaves the pending medals in the data
                        // manager.
                        if (animatorSet != null && animatorSet.isRunning())
                        {
                            animatorSet.cancel();
                            animatorSet = null;
                            medalIcon.clearAnimation();
                        }
                        if (dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.metal_homepage_pop_window;
    }

    /**
     * Nothing has to be loaded in advance, so the listener is told success at once; the medal is
     * read later in show.
     */
    @Override
    public void loadAdImage(onDataFinishListener onDataFinishListener, @NonNull Handler handler)
    {
        onDataFinishListener.onSuccess();
    }
}
