/*
 * Builds the content of a fund share card by inflating its layout once at construction and then
 * filling a title, a coin line and a time line from setData. The title depends on a launch mode,
 * the coin line formats a shortened book name with a price, and the time line joins fixed text
 * with a highlighted deadline and a unit.
 */
package com.qq.reader.view.votedialogfragment.support;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

public class FundShareDialogContentView extends HookRelativeLayout {

    private TextView coinView;

    private TextView timeView;

    private TextView titleView;

    private ImageView iconView;

    /**
     * Kept from the constructor so setData can read string resources.
     */
    private Context context;

    public FundShareDialogContentView(Context context) {
        this(context, null);
    }

    public FundShareDialogContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here; the layout is inflated with this view as root and
     * attached, so initViews can then find its children by id.
     */
    public FundShareDialogContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.fund_share_content_view, this, true);
        initViews();
    }

    private void initViews() {
        coinView = (TextView) ViewHolder.findCachedView(this, R.id.fs_share_coin);
        timeView = (TextView) ViewHolder.findCachedView(this, R.id.fs_share_time);
        titleView = (TextView) ViewHolder.findCachedView(this, R.id.fs_share_title);
        iconView = (ImageView) ViewHolder.findCachedView(this, R.id.fs_share_icon);
    }

    public void setData(int launchMode, String bookName, String price, String deadline,
            String unit) {
        String shareTitle = "";
        // Mode 1 picks the launch title and mode 0 the regular one; any other value leaves the
        // title empty.
        if (launchMode == 1) {
            shareTitle = context.getResources().getString(R.string.share_fund_launch_title);
        } else if (launchMode == 0) {
            shareTitle = context.getResources().getString(R.string.share_fund_title);
        } else {
            shareTitle = "";
        }

        if (titleView != null) {
            titleView.setText(shareTitle);
        }

        // Long book names are cut to six characters
        if (null != bookName && bookName.length() > 6) {
            // For example, a ten-character name keeps its first six characters and gets "..."
            // appended, nine characters in all; names of six or fewer stay as they are.
            bookName = bookName.substring(0, 6);
            bookName = bookName + "...";
        }

        String shareCoinNum = String
                .format(context.getResources().getString(R.string.share_fund_coin), bookName,
                        price);

        if (coinView != null) {
            coinView.setText(shareCoinNum);
        }

        SpannableStringBuilder timeText = new SpannableStringBuilder();
        SpannableString time = new SpannableString("应援时间仅剩 ");
        timeText.append(time);
        // When the deadline is null or empty, the prefix runs straight into the unit text.
        if (deadline != null && deadline.length() > 0) {
            SpannableString span = new SpannableString(deadline);
            // Only the deadline characters are recolored and set to 20 dp, because both spans
            // cover exactly its length and the other appended parts carry no spans.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9f1E")), 0,
                    deadline.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(20, true), 0,
                    deadline.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeText.append(span);

        }
        SpannableString fundShareTime = new SpannableString(
                " " + unit + "，快邀请书友来支持，助力应援成功");
        timeText.append(fundShareTime);

        if (timeView != null) {
            timeView.setText(timeText);
        }
    }

}
