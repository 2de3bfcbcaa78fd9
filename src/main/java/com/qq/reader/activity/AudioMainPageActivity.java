/*
 * Shows an audio feed page by hosting a FeedTabAudioFragment inside this activity. onCreate
 * inflates and sets the layout first, then initView builds the fragment, hands it page
 * identifiers, and places it in the layout's container, so the container exists before the
 * transaction runs.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import com.qq.reader.module.feed.subtab.audio.FeedTabAudioFragment;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;

import java.util.HashMap;

public class AudioMainPageActivity extends ReaderBaseActivity {
    private View rootView;
    private FeedTabAudioFragment audioFragment;

    private void initView() {
        audioFragment = new FeedTabAudioFragment();
        // 创建 Bundle 对象并包含 pageName
        Bundle bundle = new Bundle();
        bundle.putString("KEY_JUMP_PAGENAME", "pn_featured_audio");
        bundle.putString("KEY_JUMP_PAGEDID", "pn_featured_audio");
        // 更新 Fragment 的参数
        HashMap<String, Object> arguments = new HashMap<>();
        // The Bundle reaches the fragment through setHashArguments under "key_data", not through
        // the standard fragment arguments.
        arguments.put("key_data", bundle);
        audioFragment.setHashArguments(arguments);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_cl, audioFragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reused activity_comic layout must contain fragment_container_cl for the replace in
        // initView to find its container.
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_comic, null);
        setContentView(rootView);
        initView();
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the default handling on each user interaction.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        // Progress is shown through ProgressDialogHelper with this activity and the given string
        // resource.
        ProgressDialogHelper.show(this,resId);
    }
}
