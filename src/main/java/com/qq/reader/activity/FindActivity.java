/*
 * Hosts a NativeBookStoreConfigFindPageFragment inside the activity_comic layout and passes
 * activity results on to it. onCreate sets the content view before adding the fragment, so its
 * container exists, and the fragment field is assigned before any result can arrive.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreConfigFindPageFragment;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;

public class FindActivity extends ReaderBaseActivity{
    private View rootView;
    private NativeBookStoreConfigFindPageFragment findPageFragment;

    private void initView() {
        // replace drops any fragment already in the container, and each call to onCreate creates a
        // new instance.
        findPageFragment = new NativeBookStoreConfigFindPageFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_cl,
                findPageFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Forwarded after super so the fragment also receives results for requests the activity
        // itself started.
        findPageFragment.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_comic, null);
        setContentView(rootView);
        initView();
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int stringId) {
        ProgressDialogHelper.show(this, stringId);
    }
}
