/*
 * Shows one notice in detail from the title, content and time passed in the intent's "bundle"
 * extra, and closes at once when that extra is missing.
 */
package com.xx.reader.main.usercenter.mymsg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;

/**
 * 站内消息 通知列表->通知详情页
 */
public class SecondNoticeActivity extends ReaderBaseActivity implements View.OnClickListener {

    public static final String TAG = "SecondNoticeActivity";
    private View backView;
    private TextView titleView;
    private TextView itemView;
    private TextView timeView;

    private Bundle noticeBundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_notifaction);
        initView();
    }

    private void initView() {
        backView = findViewById(R.id.second_notice_back);
        titleView = findViewById(R.id.second_notice_title);
        itemView = findViewById(R.id.second_notice_item);
        timeView = findViewById(R.id.second_notice_time);

        // The extra is required; finish plus return leaves the views empty and skips wiring the
        // back listener.
        noticeBundle = getIntent().getBundleExtra("bundle");
        if (noticeBundle==null){
            finish();
            return;
        }
        titleView.setText(noticeBundle.getString("title"));
        itemView.setText(noticeBundle.getString("content"));
        // The time is read untyped and converted with String.valueOf, so a number or a string both
        // display; an absent key shows the text "null".
        timeView.setText(String.valueOf(noticeBundle.get("time")));

        backView.setOnClickListener(this);
    }

    /**
     * Only the back view is wired to this listener, and the click is reported whichever view it
     * came from.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.second_notice_back) {
            finish();
        }
        EventTrackAgent.onClick(v);
    }

    @Override
    public void showProgress(@StringRes int textRes) {
        ProgressDialogHelper.show(this, textRes);
    }

    @Override
    public void onUserInteraction() {
        // The monitor is told of the interaction before the base handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
