package com.qq.reader.module.usercenter.presenter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.usercenter.model.PrivilegeInfo;
import com.qq.reader.module.usercenter.model.PrivilegeItem;
import com.qq.reader.module.usercenter.model.UserGradeInfo;
import com.qq.reader.module.usercenter.protocol.UserGradeInfoTask;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.ReaderApplication;
import com.xx.reader.main.usercenter.decorate.XXDecorateSpaceTabsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's grade (UserGradeInfoTask, answered through UserGradeInfoListener as message
 * 60000001 or 60000002) and hands the grow-level page its header, tier privileges and bottom bar;
 * it also opens the pages the page's entries lead to.
 */
public class UserLevelPresenter implements UserLevelContract.IPresenter , Handler.Callback {
    private static final String TAG = "UserLevelPresenter";
    private static final String[] LEVEL_TITLES = {"一", "二", "三", "四", "五", "六"};

    private UserLevelContract.IView view;
    private UserGradeInfo gradeInfo;
    private ObjectAnimator giftAnimator;

    WeakReferenceHandler handler;

    public UserLevelPresenter(UserLevelContract.IView view) {
        this.view = view;
        this.handler = new WeakReferenceHandler(this);
    }

    /**
     * 60000001 carries the parsed grade info and 60000002 signals failure. Any other code is
     * ignored but still reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case 60000001 : {//获取gradeinfo成功
                Object grade = msg.obj;
                handleGradeInfo(grade);
                break;
            }
            case 60000002 : {// 获取gradeinfo失败

                if (view != null) {
                    view.onLoadFinished();
                    view.showFailedPage();
                }
                break;
            }
        }
        return true;
    }

    public void handleGradeInfo(Object gradeInfoObject) {
        // With no view attached nothing is shown. A null payload shows the error state.
        if (gradeInfoObject == null || view == null) {
            if (view != null) {
                view.showFailedPage();
            }
            return ;
        } else {

            view.onLoadFinished();

            // A payload of any other type is dropped after the loading state has been shown.
            if (gradeInfoObject instanceof UserGradeInfo) {
                gradeInfo = (UserGradeInfo) gradeInfoObject;
                view.setreBindData(gradeInfo);
                if (gradeInfo.getLevel() != null) {
                    view.setHeaderViewData(gradeInfo.getLevel());
                }
                view.setContentViewData(gradeInfo.getPowerList());
                view.setBottomViewData(gradeInfo.getVipStatus());
                view.showContentView();
            }

        }
    }

    /** Loads the page again: the failed page without a network, else the loading page and the data. */
    public void refresh() {
        if (view == null) {
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
            view.showFailedPage();
            return;
        }
        view.onPreLoad();
        view.showLoadingPage();
        view.setRootViewData();
    }

    /** Prepares the page's root: the monthly gift image sways while the page is shown. */
    public void loadRoot(Activity activity) {
        if (view == null || activity == null || giftAnimator != null) {
            return;
        }
        giftAnimator = view.getImageAnimator(PropertyValuesHolder.ofFloat("rotation", 0f, -8f, 8f, -8f, 0f));
        if (giftAnimator != null) {
            giftAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            giftAnimator.start();
        }
    }

    /** Asks the server for the user's grade. */
    public void loadData() {
        if (view != null) {
            view.onLoading();
        }
        UserGradeInfoListener listener = new UserGradeInfoListener();
        listener.presenter = this;
        ReaderTaskHandler.getInstance().addTask(new UserGradeInfoTask(0, listener));
    }

    /** The bottom bar's red tip: shown while the answer asks for the gift's tip. */
    public void loadBottomData() {
        if (view != null) {
            boolean showTip = gradeInfo != null && gradeInfo.getShowGift() == 1;
            view.setBottomRedTipVisible(showTip ? View.VISIBLE : View.GONE);
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (giftAnimator != null) {
            giftAnimator.cancel();
            giftAnimator = null;
        }
        view = null;
    }

    /** The tier's name as the page writes it: "一" to "六". */
    public String getLevelTitle(int level) {
        if (level >= 1 && level <= LEVEL_TITLES.length) {
            return LEVEL_TITLES[level - 1];
        }
        return String.valueOf(level);
    }

    /** The header's line of the user's grade, e.g. "三阶2星". */
    public String getLevelDetail(int level, int stars) {
        return getLevelTitle(level) + "阶" + stars + "星";
    }

    /**
     * The privileges of each tier from the answer's powerList, a JSON array of tiers ("level" and
     * its "list" of privileges, each "title" and "icon"), at most maxLevel tiers, in tier order.
     */
    public List<PrivilegeInfo> parsePrivileges(String msg, int maxLevel) {
        List<PrivilegeInfo> infos = new ArrayList<>();
        if (TextUtils.isEmpty(msg)) {
            return infos;
        }
        try {
            JSONArray tiers = new JSONArray(msg);
            for (int i = 0; i < tiers.length() && infos.size() < maxLevel; i++) {
                JSONObject tier = tiers.optJSONObject(i);
                if (tier == null) {
                    continue;
                }
                PrivilegeInfo info = new PrivilegeInfo();
                info.level = tier.optInt("level", i + 1);
                JSONArray list = tier.optJSONArray("list");
                for (int j = 0; list != null && j < list.length(); j++) {
                    PrivilegeItem item = new PrivilegeItem();
                    item.parseJson(list.optJSONObject(j));
                    info.items.add(item);
                }
                infos.add(info);
            }
        } catch (Exception e) {
            Logger.w(TAG, "privileges " + e);
        }
        return infos;
    }

    /**
     * The width of one tier title, so that three titles (the one shown and its two neighbours)
     * fill the screen between the dot and margin at each side.
     */
    public int calculateTitleWidth(Activity activity, int dotWidth, int leftMarginWidth) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int side = YWCommonUtil.dpToPx(dotWidth + leftMarginWidth);
        return Math.max(0, (metrics.widthPixels - 2 * side) / 3);
    }

    /** Opens a page of the grow level (rule, gift, story) in the app's browser and counts the tap. */
    public void openUrl(Activity activity, String url, String event) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, com.qq.reader.activity.WebBrowserForContents.class);
        intent.putExtra("com.xx.reader.WebContent", url);
        activity.startActivity(intent);
        if (!TextUtils.isEmpty(event)) {
            RDM.stat(event, null, ReaderApplication.getApplicationImp());
        }
    }

    /** The decoration gifts of the levels: the decorate space. */
    public void openGift(Activity activity) {
        if (activity == null) {
            return;
        }
        XXDecorateSpaceTabsActivity.jumpToDecorateSpace(activity, "装扮空间", 0, -1);
        RDM.stat("event_Z130", null, ReaderApplication.getApplicationImp());
    }

    /** Opening or renewing the membership: the VIP page. */
    public void openMonthly(Activity activity) {
        if (activity == null) {
            return;
        }
        JumpActivityUtil.goOpenVip(activity, "grow_level");
        RDM.stat("event_Z131", null, ReaderApplication.getApplicationImp());
    }
}
