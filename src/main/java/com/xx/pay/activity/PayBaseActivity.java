/*
 * Base screen for pay lists. onCreate inflates the subclass layout, reads extras, binds the shared
 * header and loading views, then shows the loading state. Pay results come back through the
 * callback from createPayCallback, which turns success and error into handler messages.
 * handleMessageImp hides the loading state and passes each message to the onPayDataLoaded or
 * onPayDataFailed hook. Tapping the failed layout or pulling to refresh calls readExtras again.
 */
package com.xx.pay.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.utils.ResourceFrom7ZUtil;
import com.qq.reader.common.utils.LottieViewHelper;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;
import com.qq.reader.widget.titler.GrayBgEnableImageView;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xx.pay.PayManager;
import com.xx.pay.R;
import com.ixlefen.pay.core.PayInfoCallBack;
import com.ixlefen.pay.core.entity.PayInfoRespItem;

public class PayBaseActivity<T> extends ReaderBaseActivity {


    protected Bundle extras;
    protected PayManager payManager;
    protected View loadingLayout = null;
    protected View loadingFailedLayout = null;
    protected LottieAnimationView loadingAnimation;
    protected GrayBgEnableImageView backButton;
    protected RecyclerView recyclerView;
    protected CustomTypeFaceTextView titleView;
    protected SwipeRefreshLayout refreshLayout;
    protected PayInfoCallBack payCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initViews looks up views. showLoading comes last
        // because it uses the bound loading views.
        setContentView(getLayoutId());
        readExtras();
        initViews();
        showLoading();
    }

    protected void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // loadingFailedLayout is used here and in hideLoading without a null check, so each
        // subclass layout needs a loading_failed_layout view.
        loadingFailedLayout.setVisibility(View.GONE);
        LottieViewHelper.prepare(this, loadingAnimation);
        if (loadingAnimation != null)
            loadingAnimation.playAnimation();
    }

    protected void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        loadingFailedLayout.setVisibility(View.GONE);
        if (null != loadingAnimation) {
            loadingAnimation.clearAnimation();
        }
    }


    protected void readExtras() {
        // PayVipActivity overrides this to also request pay data, which is why the retry listeners
        // below call it.
        extras = getIntent().getExtras();
    }

    protected void initViews() {
        bindViews();
    }

    protected void bindViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        loadingFailedLayout = findViewById(R.id.loading_failed_layout);
        loadingAnimation = (LottieAnimationView) findViewById(R.id.default_progress);
        backButton = (GrayBgEnableImageView) findViewById(R.id.profile_header_left_back);
        titleView = (CustomTypeFaceTextView) findViewById(R.id.profile_header_title);

        if (loadingAnimation != null) {
            // Loads the progress animation from the given asset path and sets it to loop.
            ResourceFrom7ZUtil.Companion.loadAnimation(loadingAnimation, "lottie/progressbar/blue/data.json");
            loadingAnimation.loop(true);
        }

        if (loadingFailedLayout != null) {
            loadingFailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readExtras();
                    EventTrackAgent.onClick(v);
                }
            });
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.RefreshListener() {
                @Override
                public void onRefresh() {
                    readExtras();
                }
            });
        }

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    EventTrackAgent.onClick(view);
                }
            });
        }
    }

    /**
     * 创建回调接口.
     *
     * @return 回调接口.
     */
    protected PayInfoCallBack createPayCallback() {
        return new PayInfoCallBack() {
            @Override
            public void onSuccess(int code, PayInfoRespItem respItem) {
                // A null item is turned into an error with a fixed message, so onPayDataLoaded
                // never gets a null object from this callback.
                if (respItem == null) {
                    onError(code, "respItem is null!");
                    return;
                }
                Message message = new Message();
                message.what = 1;
                message.arg1 = code;
                message.obj = respItem;
                // what 1 marks success with the item in obj, and what 2 below marks failure with
                // the message in obj. Both carry the code in arg1 and go through the handler, so
                // the views are changed only in handleMessageImp.
                getHandler().sendMessage(message);
            }

            @Override
            public void onError(int code, String errorMessage) {
                Message message = new Message();
                message.what = 2;
                message.arg1 = code;
                message.obj = errorMessage;
                getHandler().sendMessage(message);
            }
        };
    }


    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 1:
                hideLoading();
                onPayDataLoaded(msg);
                break;
            case 2:
                hideLoading();
                onPayDataFailed(msg);
                // Only String payloads show the toast and the retry layout. An error sent with a
                // null message skips both, leaving just the hidden loading state.
                if (msg.obj instanceof String) {
                    String error = (String) msg.obj;
                    ReaderToast.makeText(getContext(), error, 1500).show();
                    loadingFailedLayout.setVisibility(View.VISIBLE);

                }
                break;
            default:
                break;
        }
        // Every message, handled here or not, is also passed to the parent, whose answer is
        // returned.
        return super.handleMessageImp(msg);
    }

    /**
     * Empty hooks for subclasses; they run right after hideLoading.
     */
    protected void onPayDataLoaded(Message message) {
    }

    protected void onPayDataFailed(Message message) {
    }

    protected int getLayoutId() {
        // Subclasses return their layout resource here; onCreate feeds it to setContentView.
        return 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this, hasFocus);
    }
}
