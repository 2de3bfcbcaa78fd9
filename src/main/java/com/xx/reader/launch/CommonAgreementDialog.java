/*
 * Shows a modal agreement dialog whose title, rich text, optional web page, buttons, button
 * statistics and bubble background come from a Builder. Builder.build creates the dialog and
 * attaches itself through setBuilder. onCreate inflates the layout and calls initViews, which
 * reads the builder once, so the builder must be set before the dialog is shown. The dialog cannot
 * be dismissed by touching outside it or by the back key, so only the button listeners decide what
 * happens next. Links in the embedded web view that match in-app URLs, or that point at about
 * pages or bundled assets, are taken away from the web view and handled in the app.
 */
package com.xx.reader.launch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.view.HookDialog;
import com.qq.reader.view.BubbleDrawable;
import com.qq.reader.view.FixedWebView;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.R;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.baseutil.YWResUtil;

public class CommonAgreementDialog extends HookDialog {

    private TextView agreeView;
    private TextView dontAgreeView;
    private TextView richTextView;
    private TextView titleView;
    private FixedWebView bodyWebView;
    private ViewGroup contentLayout;
    /**
     * Configuration read in initViews and collect; when it is null, views keep their layout
     * defaults and no page statistics are added.
     */
    private Builder builder;

    public CommonAgreementDialog(Context context) {
        super(context);
    }

    /**
     * Unwraps nested ContextWrapper base contexts until an Activity is found; returns null when
     * the chain ends without one.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }

    /**
     * Must run after setContentView, since every view is looked up in the inflated layout.
     */
    private void initViews() {
        contentLayout = findViewById(R.id.content_lyt);
        richTextView = findViewById(R.id.rich_text_view);
        bodyWebView = findViewById(R.id.body_webview);
        titleView = findViewById(R.id.rich_text_title);
        // Runs before any URL is loaded below, so the custom client and settings are active for
        // the first page.
        initWebView();
        richTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(R.dimen.text_size_class_3));
        richTextView.setLineSpacing(YWCommonUtil.dpToPx(6.0F), 1);
        agreeView = findViewById(R.id.agree);
        dontAgreeView = findViewById(R.id.dont_agree);
        richTextView.setMovementMethod(LinkMovementMethod.getInstance());
        richTextView.setHighlightColor(Color.TRANSPARENT);

        if (builder != null) {
            titleView.setText(builder.title);
            // Empty or null content hides the rich text view instead of showing a blank block.
            if (TextUtils.isEmpty(builder.content)) {
                richTextView.setVisibility(View.GONE);
            } else {
                richTextView.setVisibility(View.VISIBLE);
                richTextView.setText(AgreementUtil.INSTANCE.parseRichText(getContext(), builder.content));
            }

            if (TextUtils.isEmpty(builder.webUrl)) {
                bodyWebView.setVisibility(View.GONE);
            } else {
                bodyWebView.setBackgroundColor(YWResUtil.getColor(getContext(), R.color.transparent));
                bodyWebView.setVisibility(View.VISIBLE);
                bodyWebView.loadUrlAsync(builder.webUrl);
            }

            // The agree text is set even when null, unlike the optional disagree button below,
            // which is hidden when its text is empty.
            agreeView.setText(builder.agreeText);

            if (TextUtils.isEmpty(builder.dontAgreeText)) {
                dontAgreeView.setVisibility(View.GONE);
            } else {
                dontAgreeView.setText(builder.dontAgreeText);
                dontAgreeView.setVisibility(View.VISIBLE);
            }

            agreeView.setOnClickListener(builder.agreeListener);
            dontAgreeView.setOnClickListener(builder.dontAgreeListener);
            // Statistics are bound only for buttons that were given an id through setStatistics.
            if (builder.agreeStatId != null) {
                StatisticsBinder.bindStatistical(agreeView, new AppStaticButtonStat(builder.agreeStatId));
            }
            if (builder.dontAgreeStatId != null) {
                StatisticsBinder.bindStatistical(dontAgreeView, new AppStaticButtonStat(builder.dontAgreeStatId));
            }

            // Without a bubble color, the layout's own background is kept.
            if (builder.bubbleColor != null){
                contentLayout.setBackground(new BubbleDrawable(builder.bubbleColor, YWCommonUtil.dpToPx(16.0F)));
            }
        }
    }

    /**
     * Enables JavaScript and sets the user agent only when settings exist, then installs a client
     * that routes some URLs out of the web view.
     */
    private void initWebView() {
        FixedWebView webView = bodyWebView;
        if (webView == null) {
            return;
        }

        if (webView.getSettings() != null) {
            bodyWebView.getSettings().setJavaScriptEnabled(true);
            bodyWebView.setUA("V1_AND_SQ_5.0.1 XXReader ");
        }

        webView.setWebViewClient(new YRendererTrackingWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // In-app URLs are run only when an Activity can be found; errors are printed and
                // the URL still counts as handled, so the web view never loads it.
                if (URLCenter.isMatchQURL(url) && findActivity(getContext()) != null) {
                    try {
                        URLCenter.excuteURL(findActivity(getContext()), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // About pages and bundled assets open in a separate web page; offline, a fallback url is used
                if (url != null && (url.contains("h5/about") || url.contains("file:///android_asset"))) {
                    if (!YWNetUtil.isNetworkAvailable(getContext())) {
                        // Without a network the URL is swapped for the form ServerUrl gives before
                        // the web page opens.
                        url = ServerUrl.H5.toLocalTermsUrl(url);
                    }
                    JumpActivityUtil.openWebPage(findActivity(getContext()), url, new JumpActivityParameter());
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

        });
    }

    @Override
    public void collect(@NonNull DataSet ds) {
        if (builder != null) {
            ds.put("pdid", builder.pdid);
            ds.put("x2", "1");
        }
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the layout, or the bubble drawable, set the
        // visible shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.user_notice_dialog);
        initViews();
        setCanceledOnTouchOutside(false);
        // Consume the back key so the dialog cannot be dismissed with it
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    /**
     * Collects dialog settings in package-private fields that the dialog reads directly; every
     * setter returns this for chaining.
     */
    public static class Builder {

        String content;
        String webUrl;
        String agreeText;
        String dontAgreeText;
        String pdid;
        String agreeStatId;
        String dontAgreeStatId;
        String title;
        Integer bubbleColor;

        Context context;
        View.OnClickListener agreeListener;
        View.OnClickListener dontAgreeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Creates the dialog with the builder's context and attaches this builder, but does not
         * show it.
         */
        public CommonAgreementDialog build() {
            CommonAgreementDialog dialog = new CommonAgreementDialog(context);
            dialog.setBuilder(this);
            return dialog;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        /**
         * An empty text hides the disagree button when the dialog is created.
         */
        public Builder setDontAgree(String dontAgreeText, View.OnClickListener dontAgreeListener) {
            this.dontAgreeText = dontAgreeText;
            this.dontAgreeListener = dontAgreeListener;
            return this;
        }

        public Builder setAgree(String agreeText, View.OnClickListener agreeListener) {
            this.agreeText = agreeText;
            this.agreeListener = agreeListener;
            return this;
        }

        public Builder setStatistics(String pdid, String agreeStatId, String dontAgreeStatId) {
            this.agreeStatId = agreeStatId;
            this.pdid = pdid;
            this.dontAgreeStatId = dontAgreeStatId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
