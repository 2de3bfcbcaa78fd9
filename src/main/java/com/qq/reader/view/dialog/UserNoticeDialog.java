/*
 * Shows a modal notice asking the user to accept the privacy and service agreements, rendered from
 * HTML into a TextView whose links are restyled and clickable. On agreement, onChoice compares the
 * dialog's notice version with the version stored in AppConfigTimestamp and saves it. On a first
 * acceptance it also starts a once-per-day ad request whose controlParams.versionNo can raise the
 * stored version. Declining dismisses the dialog and passes control to a PrivacyDialog or a
 * FallbackDialog, both given the same ActionCallback. show registers the dialog with
 * OfflineManager under getOfflineKey, and dismiss and cancel unregister it. loadRichText writes to
 * richTextView, which initViews assigns, so it must run after setupViews.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.appconfig.AppConfigUrls;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.offline.OfflineManager;
import com.qq.reader.common.privacy.PrivacyState;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.protocol.GetAdvTask;
import com.qq.reader.common.stat.event.ClickStatEvent;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.module.rookie.presenter.RookiePresenter;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.ExposureStatistics;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.param.StatisticsParam;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.baseutil.YWCommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNoticeDialog extends BaseDialog2 {

    /**
     * Invoked once the user has accepted, either here or through a follow-up privacy or fallback
     * dialog.
     */
    public interface ActionCallback {
        void onAction();
    }

    protected View contentLayout;
    protected TextView richTextView;
    protected TextView richTextTitle;
    protected TextView agreeButton;
    protected TextView disagreeButton;
    protected ActionCallback callback;
    /**
     * Default notice HTML with links built from the privacy and user-agreement URLs; the
     * three-argument constructor replaces it, and loadRichText turns any "$$break$$" marker into a
     * line break.
     */
    protected String noticeHtml = "<p style=\"font-family:&quot;font-size:14px;\"><span style=\"font-family:NSimSun;font-size:14px;color:#333333;line-height:2;\">我们将通过</span><b><span style=\"font-family:NSimSun;font-size:14px;color:#333333;line-height:2;\"><a href=\"" + AppConfigUrls.Agreement.privacyUrl + "\">《蓝枫书城用户个人信息保护及隐私政策协议》</a></span></b><span style=\"font-family:NSimSun;font-size:14px;color:#333333;line-height:2;\">和</span><b><span style=\"font-family:NSimSun;font-size:14px;color:#333333;line-height:2;\"><a href=\"" + AppConfigUrls.Agreement.userAgreementUrl + "\">《蓝枫书城软件许可及服务协议》</a></span></b><span style=\"font-family:NSimSun;font-size:14px;color:#333333;line-height:2;\">帮助你了解我们收集、使用、存储和共享个人信息的情况，特别是我们所采集的个人信息类型及其用途。同时，你还可以了解到你所享有的相关权利和实现途径以及我们为了保护好你的个人信息安全所采用的相关策略。如你同意，可以点击“同意”开始接受我们的服务。</span></p>";
    /**
     * Version of the notice being shown; -1 means none was supplied, as with the one-argument
     * constructor, and onChoice then does not overwrite the stored version with it.
     */
    protected int noticeVersion = -1;

    public UserNoticeDialog(Activity activity) {
        super(activity, Window.FEATURE_NO_TITLE, Gravity.CENTER);
    }

    public UserNoticeDialog(Activity activity, String noticeHtml, int version) {
        super(activity, Window.FEATURE_NO_TITLE, Gravity.CENTER);
        this.noticeHtml = noticeHtml;
        this.noticeVersion = version;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_notice_dialog;
    }

    @Override
    protected void setupViews(int gravity, int width) {

        // Must come first, because the listeners below are attached to buttons that initViews
        // looks up.
        initViews();

        // The stored version is read once, here, and captured by the agree listener, so onChoice
        // receives the value as it was at setup time, not at click time.
        final int noticeVersion = AppConfigTimestamp.UserNotice.getNoticeVersion();

        agreeButton.setOnClickListener(view -> onChoiceClicked(noticeVersion, view));
        disagreeButton.setOnClickListener(this::onDisagreeClicked);

        new StatisticsParam(String.valueOf(this.noticeVersion));
        ExposureStatistics.bind(agreeButton, new ClickStatEvent("agree"));
        ExposureStatistics.bind(disagreeButton, new ClickStatEvent("disagree"));

        // Together with the key listener below, this leaves the two buttons as the only way to
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // Swallow the back key so the dialog cannot be dismissed with it
        dialog.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    private void initViews() {
        contentLayout = (View) findViewById(R.id.content_lyt);
        richTextView = (TextView) findViewById(R.id.rich_text_view);
        richTextTitle = (TextView) findViewById(R.id.rich_text_title);
        richTextView.setTextColor(getContext().getResources().getColor(R.color.common_color_gray900));
        // Unit 0 is pixels, so the dimension offset is applied as-is, without scaling.
        richTextView.setTextSize(0, getContext().getResources().getDimensionPixelOffset(R.dimen.un));
        richTextView.setLineSpacing(YWCommonUtil.dpToPx(6f), 1f);

        agreeButton = (TextView) findViewById(R.id.agree);
        disagreeButton = (TextView) findViewById(R.id.dont_agree);
    }

    /**
     * Swaps the argument order for onChoice, whose second parameter is the stored version and not
     * the noticeVersion field.
     */
    final void onChoiceClicked(int noticeVersion, View view) {
        onChoice(view, noticeVersion);
    }

    /**
     * Example: with field 3 and stored 2, the stored value becomes 3. With field -1 and stored -1,
     * it becomes 0 and checkAdVersion runs. With field 3 and stored 3, neither branch runs and
     * nothing is saved. The callback fires after dismiss in every case.
     */
    protected void onChoice(View view, int version) {
        if (noticeVersion >= 0 && version != noticeVersion) {
            AppConfigTimestamp.UserNotice.setNoticeVersion(noticeVersion);
        } else if (version < 0) {
            AppConfigTimestamp.UserNotice.setNoticeVersion(0);
            checkAdVersion();
        }
        dismiss();
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * Dismisses this dialog before opening the follow-up one, so the two are never shown together.
     */
    protected void onDisagreeClicked(View view) {
        dismiss();
        // 进入隐私政策流程
        checkPrivacyFlow();
    }

    private void checkPrivacyFlow() {
        if (activity == null) return;

        // This flag selects which follow-up dialog handles a refusal.
        if (AppConstants.usePrivacyDialog) {
            showPrivacyDialog();
        } else {
            showFallbackDialog();
        }
    }

    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog(activity, new PrivacyDialog.PrivacyDialogCallback() {
            @Override
            public void onAgree() {
                if (callback != null) {
                    callback.onAction();
                }
            }

            @Override
            public void onRestrictedMode() {
                // The restricted flag is set before the callback, so code run by onAction already
                // sees restricted mode.
                PrivacyState.setRestricted(true);
                if (callback != null) {
                    callback.onAction();
                }
            }

            @Override
            public void onExit() {
                // Leaving the privacy flow closes the hosting activity; agreeing and restricted
                // mode both continue through the callback instead.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        privacyDialog.show();
    }

    private void showFallbackDialog() {
        FallbackDialog fallbackDialog = new FallbackDialog(activity);
        // The fallback dialog gets the same callback, so accepting there continues the app just
        // like accepting here.
        fallbackDialog.setCallback(callback);
        fallbackDialog.loadRichText(new BaseDialog2.OnDialogActionListener() {
            @Override
            public void onLoaded() {
                // The fallback dialog is shown only after its text has loaded; on a failed load
                // nothing is shown.
                fallbackDialog.showLoaded();
            }

            @Override
            public void onLoadFailed() {

            }
        }, handler);
    }

    /**
     * Runs at most once per calendar day. The yyyyMMdd date is compared with the saved one and
     * saved before the request is sent, so a failed or empty response is not retried until the
     * next day.
     */
    public static void checkAdVersion() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String s = format.format(new Date());
        if (s.equals(AppConfigTimestamp.UserNotice.getAdvCheckDate())) return;

        AppConfigTimestamp.UserNotice.setAdvCheckDate(s);

        final String adId = "204259";
        GetAdvTask getAdvTask = new GetAdvTask(new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String json, long uniExtraData) {
                try {
                    JSONObject response = new JSONObject(json);
                    // Only a response with code 0 is used. A missing ads array makes getJSONArray
                    // throw, and the catch below handles it.
                    if (response.optInt("code") != 0) return;

                    JSONArray data = response.optJSONArray("data");
                    if (data == null || data.length() == 0) return;

                    JSONObject pos = data.optJSONObject(0);
                    JSONArray ads = pos.getJSONArray("ads");
                    if (ads == null || ads.length() == 0) return;

                    JSONObject ad = ads.optJSONObject(0);
                    if (ad == null) return;

                    JSONObject controlParams = ad.optJSONObject("controlParams");
                    if (controlParams == null) return;

                    int versionNo = controlParams.optInt("versionNo");
                    // Zero or a missing versionNo leaves the stored notice version unchanged.
                    if (versionNo > 0) {
                        AppConfigTimestamp.UserNotice.setNoticeVersion(versionNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exception) {
            }
        }, adId);

        ReaderTaskHandler.getInstance().addTask(getAdvTask);
    }

    /**
     * Returns false after registering with OfflineManager and dismissing offline. It returns true
     * when the activity is null or finishing, or when that path throws.
     */
    public boolean tryDismissOffline() {
        try {
            if (activity != null && !activity.isFinishing()) {
                OfflineManager.getInstance(activity).register(handler, getOfflineKey());
                this.dialog.dismissOffline();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void show() {
        // Stops before any registration when AdvManager says the dialog may not appear, or when
        // the activity is gone or finishing.
        if (!AdvManager.canShow()) return;
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            OfflineManager.getInstance(activity).register(handler, getOfflineKey());
            // The offline registration is already done at this point, and the dialog is not shown
            // while the rookie presenter is showing.
            if (RookiePresenter.getInstance().isShowing()) {
                return;
            }
            this.prepareShow();
            try {
                this.dialog.show();
                ExposureManager.getInstance().onShow(2);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed show is reported to onCancelListener, so callers treat it like a
                // cancellation and do not wait for a choice.
                this.handleShowError();
                if (this.onCancelListener != null) {
                    this.onCancelListener.onCancel(this.dialog);
                }
            }
        } catch (Exception e2) {
            Logger.e("UserUpgradeDialog", e2.getMessage());
        }
    }

    @Override
    public final void dismiss() {
        try {
            // Unregisters whenever an activity exists, but only dismisses the window while the
            // activity is not finishing. Exceptions are logged so that closing never propagates a
            // failure.
            if (activity != null) {
                OfflineManager.getInstance(activity).unregister(getOfflineKey());
                if (!activity.isFinishing()) {
                    super.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.e("UserUpgradeDialog", e.getMessage());
        }
    }

    @Override
    public final void cancel() {
        // Same guard as dismiss, but exceptions thrown here reach the caller.
        if (activity != null) {
            OfflineManager.getInstance(activity).unregister(getOfflineKey());
            if (!activity.isFinishing()) {
                super.cancel();
            }
        }
    }

    @Override
    public void collect(DataSet data) {
        // Statistics fields attached to this dialog's events.
        data.put("pdid", "welcome_to_xx_window");
        data.put("x2", "1");
    }

    @Override
    public void loadRichText(OnDialogActionListener listener, Handler handler) {
        Spanned spanned;
        // API 24 added the flags overload; FROM_HTML_MODE_LEGACY keeps the older parser's block
        // spacing on newer devices.
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(noticeHtml.replace("$$break$$", "<br />"), Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(noticeHtml.replace("$$break$$", "<br />"));
        }

        richTextView.setText(spanned);
        CharSequence text = richTextView.getText();
        // Start and end positions are read from the parsed text sp, while the changes go into the
        // copy style, so removing spans never shifts the ranges still being read.
        if (text instanceof Spanned) {
            int end = text.length();
            Spanned sp = (Spanned) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Each plain URLSpan is replaced over the same range by MyClickSpan, which draws links
            // without an underline and opens them through JumpActivityUtil.
            for (URLSpan url : urls) {
                MyClickSpan myClickSpan = new MyClickSpan(url.getURL());
                style.setSpan(myClickSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.removeSpan(url);
            }
            RelativeSizeSpan[] relativeSizeSpans = sp.getSpans(0, end, RelativeSizeSpan.class);
            // Html.fromHtml produces RelativeSizeSpan for tags such as big, small and headings;
            // each one becomes gray, bold text at a fixed pixel size.
            for (RelativeSizeSpan relativeSizeSpan : relativeSizeSpans) {
                style.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray900)), sp.getSpanStart(relativeSizeSpan),
                        sp.getSpanEnd(relativeSizeSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.up), false), sp.getSpanStart(relativeSizeSpan),
                        sp.getSpanEnd(relativeSizeSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new StyleSpan(Typeface.BOLD), sp.getSpanStart(relativeSizeSpan),
                        sp.getSpanEnd(relativeSizeSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.removeSpan(relativeSizeSpan);
            }
            richTextView.setText(style);
        }
        // Without LinkMovementMethod the click spans would not get touch events; the transparent
        // highlight hides the background shown on press.
        richTextView.setMovementMethod(LinkMovementMethod.getInstance());
        richTextView.setHighlightColor(Color.TRANSPARENT);
        // Called synchronously, since the text is parsed locally.
        listener.onLoaded();
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    private class MyClickSpan extends URLSpan {
        public MyClickSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The superclass call sets the underline and link color first, so both must be
            // overridden after it.
            ds.setUnderlineText(false);
            ds.setColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_blue500));
        }

        @Override
        public void onClick(View widget) {
            try {
                // Failures while opening the link are swallowed, so the click is tracked below
                // either way.
                JumpActivityUtil.jumpToUrl(getActivity(), getURL(), new JumpActivityParameter().setRequestCode(60012));
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventTrackAgent.onClick(widget);
        }
    }
}
