/*
 * Hosts one BaseFragment inside fragment_content. On first creation it builds that fragment from
 * the page PageManager makes out of the intent extras and adds it under the tag fragment;
 * otherwise it reuses the fragment already registered under that tag. Activity results and Back
 * presses are forwarded to the fragment, and any exception while building it closes the activity.
 */
package com.qq.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;

import java.util.HashMap;

public class NativeBookStoreFragmentActivity extends ReaderBaseActivity
{

    private BaseFragment currentFragment;

    /**
     * Instantiates the page's fragment class by reflection, so the class needs an accessible
     * no-argument constructor. It passes the page and a copy of the extras through
     * setHashArguments, and puts the copy under key_data in the fragment's Bundle arguments too.
     * Exceptions propagate to onCreate, which finishes the activity.
     */
    private BaseFragment createFragment(Bundle savedInstanceState) throws Exception
    {
        NativeBasePage nativeBasePage = PageManager.getInstance().createPage(savedInstanceState, null);
        Class<?> fragmentClass = nativeBasePage.getFragmentClass();
        BaseFragment fragment = (BaseFragment) (fragmentClass.newInstance());
        HashMap<String, Object> args = new HashMap<String, Object>();
        Bundle data = new Bundle(savedInstanceState);
        args.put("LOCAL_STORE_HOLD_PAGE", nativeBasePage);
        args.put("key_data", data);
        fragment.setHashArguments(args);
        Bundle fragmentargs;
        fragmentargs = fragment.getArguments();
        // If setArguments throws, the error is printed and key_data still goes into the local
        // Bundle.
        if (fragmentargs == null)
        {
            try
            {
                fragmentargs = new Bundle();
                fragment.setArguments(fragmentargs);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        fragmentargs.putBundle("key_data", data);
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Back reaches the default handling only when there is no fragment or its onBackPress
        // returns false.
        if(currentFragment == null || !currentFragment.onBackPress())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_fragment_layout);
        try
        {
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null)
            {
                FragmentTransaction tx = manager.beginTransaction();
                // Looking up the tag first keeps a second fragment from being added when the
                // manager already holds one.
                currentFragment = (BaseFragment) manager.findFragmentByTag("fragment");
                if (currentFragment == null)
                {
                    currentFragment = createFragment(getIntent().getExtras());
                    tx.add(R.id.fragment_content, currentFragment, "fragment");
                    // commitAllowingStateLoss avoids the IllegalStateException a plain commit
                    // throws once state has been saved.
                    tx.commitAllowingStateLoss();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * With no super call and nothing written, outState receives no view or fragment state; the
     * lint warning for the missing super call is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
    }


    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int i) {
        ProgressDialogHelper.show(this, i);
    }
}
