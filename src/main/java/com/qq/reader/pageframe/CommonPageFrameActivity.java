/*
 * A generic host activity that shows one BaseFragment, found by a router path in its entry bundle.
 * The bundle comes from the intent extras or, after recreation, from saved state, and it is saved
 * again on each state save. Back presses, finish, activity results and permission results are
 * forwarded to the held fragment.
 */
package com.qq.reader.pageframe;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

public class CommonPageFrameActivity extends ReaderBaseActivity {

    private BaseFragment holdFragment;
    private Bundle enterBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.native_fragment_layout);

        try {
            Intent intent = getIntent();
            if (intent == null) throw new NullPointerException("CommonBookStoreActivity intent 不可为空");
            // Extras win, and the saved copy is read only when the intent has none. A null
            // savedInstanceState here also throws, and like every failure in this block it ends in
            // finish.
            enterBundle = intent.getExtras();
            if (enterBundle == null) {
                enterBundle = savedInstanceState.getBundle("enterBundleKey");
            }
            if (enterBundle == null) throw new NullPointerException("CommonBookStoreActivity enterBundle 不可为空");

            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // After recreation the fragment manager already holds the fragment under this tag, so
            // it is reused instead of being added twice.
            holdFragment = (BaseFragment) mFragmentManager.findFragmentByTag("fragment");
            if (holdFragment == null) {
                holdFragment = createFragment(enterBundle);
                if (holdFragment == null) {
                    throw new NullPointerException("CommonBookStoreActivity BOOK_STORE_FRAGMENT_PATH 不可为空");
                }
                transaction.add(R.id.fragment_content, holdFragment, "fragment");
                // Allowing state loss keeps a commit made after the state was saved from throwing.
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private BaseFragment createFragment(Bundle bundle) {
        // Returns null for a missing or empty path. Otherwise ARouter builds the fragment at that
        // path with the whole entry bundle as its arguments, which BasePageFrameFragment reads in
        // initEnterData.
        String nativeFragmentPath = bundle.getString("PAGE_FRAME_FRAGMENT_PATH");
        if (TextUtils.isEmpty(nativeFragmentPath)) {
            return null;
        }
        return (BaseFragment) ARouter.getInstance().build(nativeFragmentPath).with(bundle).navigation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Both save overloads store the entry bundle under the key that onCreate reads back.
        outState.putBundle("enterBundleKey", enterBundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("enterBundleKey", enterBundle);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; the activity does its default back handling only when
        // there is no fragment or the fragment returns false.
        if (holdFragment == null || !holdFragment.onBackPress()){
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fragment is told only after the finish request, so it learns that the page is
        // closing.
        if (holdFragment != null) {
            holdFragment.onActivityFinish();
        }
    }

    public BaseFragment getHoldFragment() {
        return holdFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (holdFragment != null) {
            holdFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (holdFragment != null) {
            holdFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int progressResId) {
        ProgressDialogHelper.show(this, progressResId);
    }
}
