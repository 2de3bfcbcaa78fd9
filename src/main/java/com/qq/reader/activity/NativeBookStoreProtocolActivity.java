/*
 * Base for native store pages backed by a NativeCommonServerPage. onCreate sets the subclass
 * layout, reads the intent extras and finds the title, loading and failed views, then calls
 * setupContent and initPage, which builds serverPage from the extras and loads it through
 * PageDataLoader with mHandler. Results come back as messages: 500000 and 500001 go to
 * handlePageResult, whose answer picks the success or failed layout; 500004 shows failure; 500005
 * requests another page into dataPage. onUpdateEnd runs after each handled result.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.ad.R;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;

/**
 * 书城协议页的父类，需要上报pageindex的协议页可以继承这个类
 */

public abstract class NativeBookStoreProtocolActivity extends ReaderBaseActivity
        implements IEventListener 
{
    /**
     * Simple name of the concrete subclass, used as the log tag when handling a result throws.
     */
    protected final String pageName = getClass().getSimpleName();

    protected Bundle intentArgs;

    /**
     * 当前请求数据的页面
     */
    protected NativeCommonServerPage dataPage = null;

    /**
     * Page built from the intent extras; every loadPageData call loads this page.
     */
    protected NativeCommonServerPage serverPage;

    /**
     * 加载数据的布局
     */
    protected View loadingLayout = null;

    /**
     * 加载失败布局
     * 
     */
    protected View failedLayout = null;

    protected LottieAnimationView loadingAnimation;

    protected View titleBar;

    protected ImageView backButton;

    protected TextView titleView;

    protected View titleBarLine;

    /**
     * 是否已加载过数据
     */
    protected boolean dataLoaded;

    protected abstract void setupContent();

    protected abstract boolean handlePageResult(NativeCommonServerPage serverPage, boolean success);

    /**
     * 写入请求下一页所需的参数。
     * 
     * @param newBundle
     *            新的bundle。
     */
    protected void putPageParams(Bundle newBundle)
    {
        // Uses serverPage's version as the page index and marks the request as nextpage;
        // subclasses can override this to add their own keys.
        newBundle.putLong("KEY_PAGEINDEX", serverPage.getVersion());
        newBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }

    private void requestPageData()
    {
        // Copying serverPage's arguments keeps the next-page keys out of serverPage itself; the
        // resulting dataPage is loaded without forcing a reload when message 500005 calls
        // retryLoad.
        Bundle bundle = new Bundle(serverPage.getArguments());
        putPageParams(bundle);
        dataPage = (NativeCommonServerPage) PageManager.getInstance().createPage(bundle, this);
        PageDataLoader.getInstance().loadPage(getApplicationContext(), dataPage, mHandler, false);
    }

    protected void readIntentArgs()
    {
        // finish does not stop onCreate: with null extras the later steps still run, and any
        // exception from them is caught there and shown as the failed layout.
        intentArgs = getIntent().getExtras();
        if (intentArgs == null)
        {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "初始化错误", 0).show();
            finish();
        }
    }

    protected void initViews()
    {
        backButton = (ImageView) findViewById(R.id.profile_header_left_back);

        if (backButton != null)
        {
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackClicked();
                    EventTrackAgent.onClick(v);
                }
            });
        }
        titleBar = findViewById(com.xx.reader.R.id.common_titler);
        titleView = (TextView) findViewById(com.xx.reader.R.id.profile_header_title);

        // The layout must contain loading_layout, since its animation child is looked up without a
        // null check; the back button and failed layout are optional.
        loadingLayout = findViewById(com.xx.reader.R.id.loading_layout);
        loadingAnimation = loadingLayout.findViewById(com.xx.reader.R.id.default_progress);
        failedLayout = findViewById(com.xx.reader.R.id.loading_failed_layout);
        if (failedLayout != null)
        {
            failedLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Tapping the failed layout reloads serverPage through reLoadData.
                    reLoadData();
                    EventTrackAgent.onClick(v);
                }
            });
        }
        titleBarLine = findViewById(com.xx.pay.R.id.title_bar_line);
    }

    protected void startLoad()
    {
        // forceReload is true and isUpdate false, so loadPage's result decides between the loading
        // and success layouts.
        loadPageData(true, false);
    }

    @Override
    protected boolean handleMessageImp(Message msg)
    {
        switch (msg.what)
        {
            case 500000:
            {
                handleLoadResult(true, (NativeCommonServerPage) msg.obj);
                // dataLoaded is set only for 500000, after the result is handled; failure messages
                // leave it unchanged.
                dataLoaded = true;
                break;
            }
            case 500001:
            {
                handleLoadResult(false, (NativeCommonServerPage) msg.obj);
                break;
            }
            case 500004:
            {
                onLoadFailed((NativeCommonServerPage) msg.obj);
                break;
            }
            case 500005:
            {
                retryLoad();
                break;
            }
            default:
                // Codes not listed go to the base class; the ones handled here return true.
                return super.handleMessageImp(msg);
        }
        return true;
    }

    protected void initPage()
    {
        serverPage = (NativeCommonServerPage) PageManager.getInstance()
                .createPage(intentArgs, this);
        startLoad();
    }

    private void handleLoadResult(boolean success, NativeCommonServerPage result)
    {
        try
        {
            // The subclass judges the page content, so even message 500000 ends in the failed
            // layout when handlePageResult returns false.
            if (handlePageResult(result, success))
            {
                showSuccessPage();
            }
            else
            {
                showFailedPage(result);
            }
        }
        catch (Exception e)
        {
            // A throwing subclass handler is logged under pageName and treated as a failure;
            // onUpdateEnd still runs afterwards.
            Logger.e(pageName, e.getMessage());
            showFailedPage(result);
        }
        onUpdateEnd();
    }

    protected void onLoadFailed(NativeCommonServerPage result)
    {
        showFailedPage(result);
        onUpdateEnd();
    }

    protected void retryLoad()
    {
        requestPageData();
    }

    protected boolean onBackClicked()
    {
        finish();
        return true;
    }

    protected void showFailedLayout()
    {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);
        if (failedLayout != null)
        {
            failedLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadingLayout()
    {
        if (loadingLayout != null)
        {
            loadingLayout.setVisibility(View.VISIBLE);
            // The animation is applied each time the loading layout is shown, and again in
            // onResume.
            LottieUtil.applyLoadingAnimation(this, loadingAnimation);
        }
        if (failedLayout != null)
            failedLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(getLayoutId());
        readIntentArgs();
        initViews();

        try
        {
            setupContent();
            initPage();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            showFailedPage(null);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LottieUtil.applyLoadingAnimation(this, loadingAnimation);
    }

    public void onUpdate()
    {
        // isUpdate true leaves the layouts untouched, so a refresh doesn't cover content already
        // on screen with the loading view.
        loadPageData(false, true);
    }

    protected void hideStateLayouts()
    {
        if (loadingLayout != null)
        {
            loadingLayout.setVisibility(View.GONE);
        }
        if (failedLayout != null)
        {
            failedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads serverPage through PageDataLoader with mHandler. A true return hides both state
     * layouts and a false one shows the loading layout; when isUpdate is true the return value is
     * ignored.
     */
    protected void loadPageData(boolean forceReload, final boolean isUpdate)
    {
        final NativeCommonServerPage pageRef = serverPage;
        boolean loadedFromCache = PageDataLoader.getInstance().loadPage(getApplicationContext(),
                pageRef, mHandler, forceReload);
        if (!isUpdate)
        {
            if (loadedFromCache)
            {
                showSuccessPage();
            }
            else
            {
                showLoadingPage();
            }
        }

    }

    public void reLoadData()
    {
        if (serverPage != null)
        {
            // Called from the failed layout's click: sets the page limit to 1001 on serverPage,
            // then loads without forcing and updates the layouts.
            serverPage.setPageLimit(1001);
        }
        loadPageData(false, false);
    }

    public void showFailedPage(@Nullable NativeCommonServerPage result)
    {
        // The failed layout appears only when there is no page or the page isn't ready, so a page
        // that already has data keeps showing it after a failed load.
        if (result == null || !result.isReady())
        {
            showFailedLayout();
        }
    }

    public void showLoadingPage()
    {
        showLoadingLayout();
    }

    public void showSuccessPage()
    {
        hideStateLayouts();
    }

    public void onUpdateEnd()
    {
    }

    protected abstract int getLayoutId();

    /**
     * Returns this activity to IEventListener callers.
     */
    @Override
    public Activity getFromActivity()
    {
        return this;
    }

    @Override
    public void doFunction(Bundle message)
    {
    }


    @Override
    public void showProgress(@StringRes int i) {
        ProgressDialogHelper.show(this, i);
    }
}
