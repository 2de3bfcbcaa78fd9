/*
 * Hosts the conversation list fragment under a styled title bar and ends the IM login when the
 * screen closes. onCreate styles the status bar and title, wires the back button to finish(), then
 * passes the chat room bean from the launching intent to a new TUIConversationFragment. Page
 * statistics are bound only when that bean reports a virtual character chat. finish() first closes
 * the activity, then starts an IM logout whose outcome is only logged.
 */
package com.tencent.qcloud.tuikit.tuiconversation.classicui.page;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.virtualcharacter.bean.XxChatRoomBean;

 public class TUIVirtualRoleChatListActivity extends BaseLightActivity {
    private static final String TAG = "TUIVirtualRoleChatListA";
    private TitleBarLayout chatTitleBar;
     private TUIConversationFragment fragment;

    /**
     * Registers a collector that writes fixed page identifiers into the statistics data set; a
     * null set is skipped. onCreate calls this only for virtual character chats, so other chat
     * rooms report no page data.
     */
    private void bindPageUbt() {
        StatisticsBinder.bindActivityPage(this, new IStatistical() {
            @Override
            public void collect(DataSet ubt) {
                if (ubt != null) {
                    ubt.put("pdid", "ai_chat_list_page");
                    ubt.put("dt", "page");
                    ubt.put("x2", "0");
                }
            }
        });
    }

    @Override
    public void finish() {
        // The screen closes before logout starts, so closing never waits for the SDK. Every route
        // through finish(), including the back button, logs out. A failure is logged and not
        // retried.
        super.finish();
        TUILogin.logout(new TUICallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "腾讯IM  登出 腾讯IM SDK成功");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "腾讯IM  登出 腾讯IM SDK失败");
            }
        });
    }

     @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_virtual_role_chat_list_activity);
        chatTitleBar = findViewById(R.id.chat_title_bar);
        boolean isDarkMode = NightModeUtil.isDarkMode();
        // Dark status bar text is used only in light mode, so the text stays readable on either
        // background.
        boolean isLight = !isDarkMode;

        ImmersionBar.with(this)
                .statusBarDarkFont(isLight)
                .keyboardEnable(true)
                .titleBar(chatTitleBar)
                .init();
        TextView title = chatTitleBar.getMiddleTitle();
        // The title colour is set after ImmersionBar has initialised the title bar.
        int color = getResources().getColor(R.color.neutral_content);
        title.setTextColor(color);

        chatTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going through finish() rather than only popping the screen makes the back button
                // also trigger the IM logout.
                TUIVirtualRoleChatListActivity.this.finish();
                EventTrackAgent.onClick(view);
            }
        });

        Bundle fragmentParams = new Bundle();

        if (getIntent() != null) {
            XxChatRoomBean chatRoomBean = (XxChatRoomBean) getIntent().getSerializableExtra("xx_chat_room_bean");
            // The bean is stored even when it is null or missing, so the fragment always gets this
            // key.
            fragmentParams.putSerializable("xx_chat_room_bean", chatRoomBean);

            if (chatRoomBean != null && chatRoomBean.virtualCharacterChat()) {
                bindPageUbt();
            }
        }
        fragment = new TUIConversationFragment ();
        fragment.setArguments(fragmentParams);
        // commitAllowingStateLoss commits even if the activity state was already saved, at the
        // cost of possibly losing this transaction on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, fragment).commitAllowingStateLoss();
    }

     @Override
     public void onUserInteraction() {
         // The monitor is notified before the default handling runs.
         SilentCallMonitor.onUserInteraction();
         super.onUserInteraction();
     }
 }
