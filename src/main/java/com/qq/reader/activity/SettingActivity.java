/*
 * Shows a settings screen with a back button and a notification on/off switch, run full screen.
 * initView reads the stored switch state into notificationEnabled and paints it. Each tap on the
 * switch flips that field, repaints the two labels and writes the new value back to
 * Config.UserConfig, so the field and the stored value stay in step.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.appconfig.Config;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.R;

public class SettingActivity extends ReaderBaseActivity implements View.OnClickListener {
    // 返回按钮
    private Button backButton;

    // 通知栏开关
    private LinearLayout notificationSwitch;
    // 通知开关显示
    private boolean notificationEnabled;
    /**
     * Exactly one of these two labels is selected at a time; updateSwitchState always sets them to
     * opposite states.
     */
    private TextView notificationOpenView;
    private TextView notificationCloseView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settinglayout);

        initView();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initView() {
        backButton = (Button) findViewById(R.id.gobackbutton);
        notificationSwitch = (LinearLayout) findViewById(R.id.notification_switch);
        notificationCloseView = (TextView) findViewById(R.id.notification_switch_close);
        notificationOpenView = (TextView) findViewById(R.id.notification_switch_open);

        backButton.setOnClickListener(this);
        notificationSwitch.setOnClickListener(this);

        // The field must be read before the first paint, or the labels would show the default
        // false instead of the stored value.
        notificationEnabled = Config.UserConfig.isNotificationSwitchOn(this);
        updateSwitchState(notificationEnabled);
        notificationSwitch.setBackgroundResource(com.xx.pay.R.drawable.reader_dialog_setting_radiogroup_bg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gobackbutton) {
            finish();
        } else if (id == R.id.notification_switch) {
            // Flip, repaint, then persist, so the stored value ends equal to what the labels show.
            notificationEnabled = !notificationEnabled;
            updateSwitchState(notificationEnabled);
            Config.UserConfig.setNotificationSwitchOn(this, notificationEnabled);
        }
        // Reached for every click, the back button included.
        EventTrackAgent.onClick(view);
    }

    private void updateSwitchState(boolean enabled) {
        notificationOpenView.setSelected(enabled);
        notificationCloseView.setSelected(!enabled);
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

}
