/*
 * A wrap-content overlay row inflated from issue_float_view that shows an issue count and a
 * time-stamped tag. Every constructor inflates it and starts it at count zero with an empty tag.
 */
package com.qq.reader.apm.issue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.apm.R;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IssueFloatView extends HookLinearLayout {

    /**
     * Used only from setIssueInfo, to stamp the tag line.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    private TextView countView;
    private TextView tagView;

    public IssueFloatView(Context context) {
        super(context);
        initView(context);
    }

    public IssueFloatView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public IssueFloatView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater.from(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.issue_float_view, this, true);

        countView = (TextView) findViewById(R.id.issue_count);
        tagView = (TextView) findViewById(R.id.issue_cur_tag);

        setIssueInfo(0, null);
    }

    /**
     * The time shown is when this runs, not when the issue arose: count 3 and tag fps at 14:05:09
     * give "14:05:09 -> fps". A null tag leaves the part after the arrow empty.
     */
    public void setIssueInfo(int count, String curTag) {
        countView.setText(String.format("Issue : 共 %d 个", count));
        tagView.setText(String.format("%s -> %s", timeFormat.format(new Date()), curTag != null ? curTag : ""));
    }

}
