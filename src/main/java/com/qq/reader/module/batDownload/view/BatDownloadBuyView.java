package com.qq.reader.module.batDownload.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.charge.voucher.model.PayReward;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;
import com.qq.reader.module.batDownload.controller.BatDownloadTotalController;
import com.qq.reader.module.batDownload.imp.IBatDownloadBuyViewCallback;
import com.qq.reader.module.batDownload.imp.ISupportKapaiCallback;
import com.qq.reader.module.batDownload.manager.BatDownloadManager;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.ReaderToast;
import com.tencent.util.WeakReferenceHandler;

/**
 * Layout for the batch-buy UI; purchase messages arrive through its own handler.
 */
public class BatDownloadBuyView extends HookLinearLayout implements Handler.Callback, ISupportKapaiCallback,
        IBatDownloadBuyViewCallback {

    private boolean pendingBuy = false;
    private WeakReferenceHandler handler;
    private BatViewUIComponentProvider provider;
    private BaseBatViewCreater creater;
    /** What the view shows now: a chapter batch or whole book model, and its config. */
    private BatDownloadView boundView;
    private BuyViewConfig config;
    /** The vouchers the purchase offers, as last loaded or chosen. */
    private PayReward voucher;

    private void initViews(Context context) {
        // The handler calls back into handleMessage on this view.
        handler = new WeakReferenceHandler(this);
        // Inflates the panel; it hands its views to the creater that bindConfig makes.
        provider = new BatViewUIComponentProvider(this, context, handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Success always hides the view. When a buy is pending and the message carries a
            // result, a missing creater ends handling before the log.
            case 999999: // 购买成功
                setVisibility(GONE);
                if (pendingBuy && (msg.obj instanceof ChapterPayResult)) {
                    ChapterPayResult result = (ChapterPayResult) msg.obj;
                    if (creater == null) {
                        Logger.e("BatDownloadBuyView", "handleMessage MSG_BUY_SUCCESS mBatDownloadCreater is null");
                        return true;
                    }
                }
                BatViewLogger.logInfo("BatDownloadBuyView", "MSG_BUY_SUCCESS");
                break;
            case 999998: // 购买确认
                // Confirm hides the view. A message without a result, or with empty result text,
                // stops before logging.
                setVisibility(GONE);
                if (!(msg.obj instanceof ChapterPayResult)) {
                    return true;
                }
                ChapterPayResult result = (ChapterPayResult) msg.obj;
                String text2 = result.getResultStr();
                if (TextUtils.isEmpty(text2)) {
                    return true;
                }
                BatViewLogger.logDebug("BatDownloadBuyView", "MSG_BUY_CONFIRM - text: " + text2 + "result: " + result.getCode());
                break;
        }
        // Every message, known or not, is reported as handled.
        return true;
    }

    public void setBatBuyViewPaySource(String paySource) {
        // Without a creater the pay source is dropped with an error log.
        if (creater == null) {
            Logger.e("BatDownloadBuyView", "setBatBuyViewPaySource mBatDownloadCreater is null!");
            return;
        }
        creater.setPaySource(paySource);
    }

    /** Shows the model (a chapter batch or the whole book) the page built. */
    public void bind(BatDownloadView view) {
        boundView = view;
        setVisibility(view != null ? VISIBLE : GONE);
    }

    /**
     * Applies how the view shows for a download from the reading page: the chapter batch panel of
     * the download's book is made (a {@link NormalBatViewCreater} over a
     * {@link BatDownloadTotalController}) and shows once the user's balance came.
     */
    public void bindConfig(BuyViewConfig config) {
        this.config = config;
        if (config == null) {
            return;
        }
        if (config.getActivity() instanceof ReaderBaseActivity && config.getDownloadManager() != null) {
            BatDownloadTotalController controller = new BatDownloadTotalController(
                    (ReaderBaseActivity) config.getActivity(), config.getDownloadManager(), this);
            NormalBatViewCreater normalCreater = new NormalBatViewCreater();
            provider.provide(normalCreater);
            normalCreater.createParam = new BatDownloadCreateParam(config.getActivity(), controller);
            creater = normalCreater;
            controller.refreshBuyInfo(true, null, false, false, true);
        }
        if (creater != null) {
            setBatBuyViewPaySource(String.valueOf(config.getSource()));
        }
        setVisibility(config.isEnabled() ? VISIBLE : GONE);
    }

    @Override
    public void onBalanceLoaded(UserBalance userBalance) {
        if (creater != null) {
            creater.createView();
        }
    }

    @Override
    public void showMessage(String message, boolean cancel) {
        if (!TextUtils.isEmpty(message)) {
            ReaderToast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        if (cancel) {
            hide();
        }
    }

    /** Shows the purchase's vouchers: the panel's card line is drawn anew. */
    public void setVoucher(PayReward voucher) {
        this.voucher = voucher;
        if (creater != null && creater.totalController != null && creater.buyView != null) {
            creater.updateCardView();
        }
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Back on screen: the chapter data of the bound download is loaded again, since a purchase
     * may have changed it meanwhile.
     */
    public void refresh() {
        BatDownloadManager manager = null;
        if (boundView != null) {
            manager = boundView.getManager();
        }
        if (manager == null && config != null) {
            manager = config.getDownloadManager();
        }
        if (manager != null && manager.getOnlineTag() != null) {
            manager.init(manager.getOnlineTag(), manager.getMark());
        }
    }

    /**
     * All three constructors call initViews, so the handler exists however the view is created.
     */
    public BatDownloadBuyView(Context context) {
        super(context);
        initViews(context);
    }

    public BatDownloadBuyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public BatDownloadBuyView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initViews(context);
    }
}
