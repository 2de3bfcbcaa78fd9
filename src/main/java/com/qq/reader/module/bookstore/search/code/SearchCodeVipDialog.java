/*
 * Shows the dialog for a search code that grants VIP. When the SearchCodeVip data is available, it
 * shows a become-VIP layout with a title, subtitle, vipId, three covers and a reward text, and its
 * button opens the VIP purchase page. Otherwise it shows a login layout whose button starts login
 * and, when login reports action 1, runs the server-supplied URL. SearchCodeVip parses the extra
 * JSON into VipData and builds the dialog, throwing SearchCodeAlreadyObtainedException with its
 * toast when the code is a repeat. Every button dismisses the dialog and reports the click to
 * EventTrackAgent.
 */
package com.qq.reader.module.bookstore.search.code;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchCodeVipDialog extends BaseDialog {

    private final ViewGroup rootView;
    /**
     * Held weakly, so the dialog does not keep the caller's handler alive.
     */
    private WeakReference<Handler> handlerRef;

    public SearchCodeVipDialog(final Activity activity, final SearchCodeVip vip, final String searchKey, final Handler handler) {
        this.handlerRef = new WeakReference<>(handler);
        // The layout must be inflated here, before rootView is looked up, and the same isAvailable
        // test picks the bind method so each layout's view ids exist.
        initDialog(activity, null,
                vip.isAvailable() ? R.layout.dialog_become_vip : R.layout.dialog_search_code_vip_unlogin, 0, false);
        rootView = this.dialog.findViewById(R.id.root);
        if (vip.isAvailable()) {
            bindBecomeVip(vip);
        } else {
            bindUnloginView(vip);
        }
        setCanceledOnTouchOutside(true);

        // Each statistics report carries "pdid" as "login" or "nolog", taken from
        // SearchCodeVip.loginState.
        setStatistical(new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", vip.loginState());
            }
        });
    }

    private void bindBecomeVip(final SearchCodeVip vip) {
        TextView titleView = ViewHolder.findCachedView(rootView, R.id.tv_title);
        titleView.setText(vip.title);
        TextView contentView = ViewHolder.findCachedView(rootView, R.id.tv_vip_end_time);
        contentView.setText(vip.vipData.subTitle);
        TextView cardBottomView = ViewHolder.findCachedView(rootView, R.id.tv_card_bottom);
        cardBottomView.setText(vip.vipData.vipId);

        ImageView left = ViewHolder.findCachedView(rootView, R.id.iv_left_book_cover);
        ImageView center = ViewHolder.findCachedView(rootView, R.id.iv_center_book_cover);
        ImageView right = ViewHolder.findCachedView(rootView, R.id.iv_right_book_cover);

        // covers always has three slots from parseExtra, but a slot is null when the server sent
        // fewer than three covers.
        YWImageLoader.displayImageWithConfig(left, vip.vipData.covers[0],
                YWImageOptionUtil.getInstance().roundedGrayConfig());
        YWImageLoader.displayImageWithConfig(center, vip.vipData.covers[1],
                YWImageOptionUtil.getInstance().roundedGrayConfig());
        YWImageLoader.displayImageWithConfig(right, vip.vipData.covers[2],
                YWImageOptionUtil.getInstance().roundedGrayConfig());
        TextView descView = ViewHolder.findCachedView(rootView, R.id.tv_vip_desc);
        descView.setText(vip.vipData.rewardIntroduction);
        TextView nextBtn = ViewHolder.findCachedView(rootView, R.id.tv_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure to open the VIP page is only printed, and the dialog is still
                // dismissed afterwards.
                try {
                    JumpActivityUtil.goOpenVip(getActivity(), null, false, "100005", Config.UserConfig.getVipType(getActivity()) - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                safeDismiss();
            EventTrackAgent.onClick(v);
            }
        });
        ImageView closeBtn = ViewHolder.findCachedView(rootView, R.id.iv_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                safeDismiss();
            EventTrackAgent.onClick(v);
            }
        });
    }


    private void bindUnloginView(final SearchCodeVip vip) {
        TextView titleView = ViewHolder.findCachedView(rootView, R.id.tv_title);
        titleView.setText(vip.title);
        TextView contentView = ViewHolder.findCachedView(rootView, R.id.tv_subtitle);
        contentView.setText(vip.vipData.subTitle);
        TextView nextBtn = ViewHolder.findCachedView(rootView, R.id.tv_next_btn);
        nextBtn.setText(vip.buttonText);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ILoginNextTask loginNextTask = new ILoginNextTask() {
                    @Override
                    public void onNextStep(int currentAction) {
                        // Only action 1 runs vip.url; any other action finishes the login flow
                        // without opening anything.
                        if (currentAction == 1) {
                            try {
                                URLCenter.excuteURL(getActivity(), vip.url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Requires the host activity to be a ReaderBaseActivity, otherwise the cast throws
                // ClassCastException; the next task is stored on the activity, so dismissing the
                // dialog right after does not drop it.
                startLoginTask((ReaderBaseActivity) getActivity(), loginNextTask);
                safeDismiss();
            EventTrackAgent.onClick(v);
            }
        });
        ImageView closeBtn = ViewHolder.findCachedView(rootView, R.id.iv_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                safeDismiss();
            EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * The task is set before login starts, so the activity already holds it when login reports
     * back; subclasses may override this.
     */
    protected void startLoginTask(ReaderBaseActivity readerBaseActivity, ILoginNextTask loginNextTask) {
        readerBaseActivity.setLoginNextTask(loginNextTask);
        readerBaseActivity.startLogin();
    }

    public static final class SearchCodeVip extends BaseSearchCodeData {

        private VipData vipData;
        private String buttonText;

        @Override
        public BaseDialog createDialog(@NonNull Activity activity, @NonNull String word, @NonNull Handler handler) throws Exception {
            // A code the user has already redeemed never produces a dialog; the thrown exception
            // carries the toast text to show instead.
            if (isRepeat()) {
                throw new SearchCodeAlreadyObtainedException(this.toast);
            }
            return new SearchCodeVipDialog(activity, this, word, handler);
        }

        @Override
        protected void parseExtra(JSONObject extra) throws Exception {
            vipData = new VipData();
            // org.json optString returns an empty string for a missing key, so absent fields
            // become "" rather than null.
            vipData.subTitle = extra.optString("subTitle");
            vipData.vipId = extra.optString("vipId");
            // Keeps at most three covers. For example, ["a","b","c","d"] gives [a,b,c], and ["a"]
            // gives [a,null,null].
            vipData.covers = new String[3];
            JSONArray coverArray = extra.optJSONArray("covers");
            if (coverArray != null) {
                int length = coverArray.length();
                for (int i = 0; i < length && i < 3; i++) {
                    vipData.covers[i] = coverArray.optString(i);
                }
            }
            vipData.rewardIntroduction = extra.optString("rewardIntroduction");
            buttonText = extra.optString("btn");
        }

        /**
         * Maps isAvailable to the "pdid" statistics value.
         */
        protected String loginState() {
            return isAvailable() ? "login" : "nolog";
        }

        private static final class VipData {
            private String subTitle;
            private String[] covers;
            private String vipId;
            private String rewardIntroduction;
        }
    }
}
