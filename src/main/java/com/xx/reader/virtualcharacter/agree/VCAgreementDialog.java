/*
 * Shows a modal agreement dialog whose title, link-bearing content, button texts and click
 * handlers come from a Builder. Builder.build creates the dialog and hands it the builder itself,
 * not a copy; onCreate then inflates the layout and initViews copies the builder's values into the
 * views, so builder changes made before the dialog is first shown still take effect. Taps on links
 * in the content open the url in the current foreground activity. Back presses and outside touches
 * do not dismiss it, which leaves dismissal to the supplied button listeners.
 */
package com.xx.reader.virtualcharacter.agree;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.view.HookDialog;
import com.qq.reader.view.BubbleDrawable;
import com.xx.reader.common.agree.CommonAgreementUtil;
import com.xx.reader.common.app.XXActivityMonitor;
import com.xx.reader.virtualcharacter.R;
import com.ixlefen.baseutil.YWCommonUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VCAgreementDialog extends HookDialog {

    private TextView richTextView;
    private TextView agreeView;
    private TextView disagreeView;
    private ViewGroup contentLayout;

    private Builder builder = null;
    private TextView titleView;

    public VCAgreementDialog(Context context) {
        super(context);
    }

    private void initViews() {
        contentLayout = findViewById(R.id.vc_content_lyt);
        richTextView = findViewById(R.id.vc_rich_text_view);
        titleView = findViewById(R.id.vc_rich_text_title);
        // The dimension is already in pixels, hence COMPLEX_UNIT_PX; the default unit would scale
        // that value again as sp.
        richTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(R.dimen.text_size_class_3));
        richTextView.setLineSpacing(YWCommonUtil.dpToPx(6f), 1);
        agreeView = findViewById(R.id.vc_tv_agree);
        disagreeView = findViewById(R.id.vc_tv_dont_agree);
        // Without LinkMovementMethod the clickable spans in the agreement text would not react to
        // taps; the transparent highlight hides the pressed-link tint.
        richTextView.setMovementMethod(LinkMovementMethod.getInstance());
        richTextView.setHighlightColor(Color.TRANSPARENT);
        // With no builder the views keep their layout defaults and get no listeners.
        if (builder != null) {
            titleView.setText(builder.title);
            String content = builder.content;
            richTextView.setText(CommonAgreementUtil.INSTANCE.buildAgreementText(getContext(), content, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String url) {
                    // Errors from looking up the activity or running the url are printed and
                    // swallowed, so a bad link leaves the dialog open instead of crashing it.
                    try {
                        Activity activity = XXActivityMonitor.Companion.getInstance().getCurrentActivity();
                        URLCenter.excuteURL(activity, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }));
            agreeView.setText(builder.agreeText);
            // A null or empty disagree text hides the second button, giving a single-button
            // dialog.
            if (TextUtils.isEmpty(builder.disagreeText)) {
                disagreeView.setVisibility(View.GONE);
            } else {
                disagreeView.setText(builder.disagreeText);
                disagreeView.setVisibility(View.VISIBLE);
            }

            agreeView.setOnClickListener(builder.agreeListener);
            disagreeView.setOnClickListener(builder.disagreeListener);
            // Statistics are bound only to buttons that have a stat id; a null id leaves that
            // button unreported.
            if (builder.agreeStatId != null) {
                StatisticsBinder.bindStatistical(agreeView, new AppStaticButtonStat(builder.agreeStatId));
            }
            if (builder.disagreeStatId != null) {
                StatisticsBinder.bindStatistical(disagreeView, new AppStaticButtonStat(builder.disagreeStatId));
            }
            // A null color keeps the layout's own background; otherwise a bubble drawable with
            // 16dp corners replaces it.
            if (builder.backgroundColor != null) {
                contentLayout.setBackground(new BubbleDrawable(builder.backgroundColor, YWCommonUtil.dpToPx(16f)));
            }
        }
    }

    @Override
    public void collect(DataSet dataSet) {
        // Without a builder nothing is added, so the event carries no pdid.
        if (builder != null) {
            dataSet.put("pdid", this.builder.pdId);
            dataSet.put("x2", "1");
        }
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets only the layout's own background show around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.vc_user_notice_dialog);
        initViews();
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key's ACTION_DOWN stops the dialog from being cancelled;
                // every other key event is left to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
                        == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Holds the dialog's settings in package-private fields that initViews reads directly; the
     * setters return this for chaining.
     */
    public static class Builder {

        Context context;
        String title;
        String content;
        String agreeText;
        String disagreeText;
        View.OnClickListener agreeListener;
        View.OnClickListener disagreeListener;
        String agreeStatId;
        String disagreeStatId;
        Integer backgroundColor;
        String pdId;

        public Builder(Context context) {
            this.context = context;
        }

        public VCAgreementDialog build() {
            VCAgreementDialog dialog = new VCAgreementDialog(context);
            dialog.setBuilder(this);
            return dialog;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Passing an empty text here hides the disagree button entirely.
         */
        public Builder setDisagree(String text, View.OnClickListener listener) {
            disagreeText = text;
            disagreeListener = listener;
            return this;
        }

        public Builder setAgree(String text, View.OnClickListener listener) {
            agreeText = text;
            agreeListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

    }
}
