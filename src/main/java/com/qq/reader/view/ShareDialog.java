package com.qq.reader.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.share.ShareClientImpl;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.share.ShareWayImpl;
import com.qq.reader.share.request.IShareDialog;
import com.qq.reader.share.request.IShareDlgAdapter;
import com.qq.reader.share.request.OnShareWayClickListener;
import com.xx.reader.R;

import java.util.Arrays;
import java.util.List;

/**
 * The share client's panel (ShareClientImpl.createShareDialogWithOptions): a bottom dialog with one item
 * (sharedialog_item) for each share way of the list (ShareWayImpl types: 0 WeChat timeline, 1 WeChat, 2 QQ,
 * 3 Qzone, 4 Weibo, 5 more). A tap tells the way-click listener, runs onBeforeShare, sets the way as the
 * request's display mode and hands the request to the share client, which loads its data and shares it.
 * getLayoutId() may name a caller's own layout; the ids set by setClickableArea and setViewGroupArea name
 * its clickable area and its own view group.
 */
public class ShareDialog extends BaseDialog implements IShareDialog {
    private static final List<Integer> DEFAULT_SHARE_WAYS = Arrays.asList(1, 0, 2, 3, 4);

    protected final ShareRequestAction shareRequestAction;
    /** Set by the image share panel (share UI type 4); the panel looks the same. */
    private final boolean showImage;
    private OnShareWayClickListener shareWayClickListener;
    private IShareDlgAdapter shareDlgAdapter;
    private int clickableAreaId;
    private int viewGroupAreaId;

    public ShareDialog(Activity activity, ShareRequestAction shareRequestAction, List<Integer> shareWays,
                       boolean showImage) {
        this(activity, shareRequestAction, shareWays, null, showImage, null);
    }

    public ShareDialog(Activity activity, ShareRequestAction shareRequestAction, List<Integer> shareWays,
                       View tipsView) {
        this(activity, shareRequestAction, shareWays, tipsView, false, null);
    }

    public ShareDialog(Activity activity, ShareRequestAction shareRequestAction, List<Integer> shareWays,
                       OnShareWayClickListener listener) {
        this(activity, shareRequestAction, shareWays, null, false, listener);
    }

    private ShareDialog(Activity activity, ShareRequestAction shareRequestAction, List<Integer> shareWays,
                        View tipsView, boolean showImage, OnShareWayClickListener listener) {
        this.shareRequestAction = shareRequestAction;
        this.showImage = showImage;
        this.shareWayClickListener = listener;
        initDialog(activity, null, getLayoutId(), 1, true);
        ViewGroup wayLayout = (ViewGroup) getShareWaysView();
        if (wayLayout != null) {
            for (Integer type : shareWays != null ? shareWays : DEFAULT_SHARE_WAYS) {
                addShareWay(activity, wayLayout, new ShareWayImpl(type));
            }
        }
        ViewGroup tipsLayout = (ViewGroup) findViewById(R.id.share_tips_layout);
        if (tipsView != null && tipsLayout != null) {
            tipsLayout.addView(tipsView);
            tipsLayout.setVisibility(View.VISIBLE);
        }
        View cancel = findViewById(R.id.cancel_button);
        if (cancel != null) {
            cancel.setOnClickListener(v -> dismiss());
        }
    }

    protected int getLayoutId() {
        return R.layout.share_dialog;
    }

    private void addShareWay(Activity activity, ViewGroup wayLayout, final ShareWayImpl way) {
        View item = LayoutInflater.from(activity).inflate(R.layout.sharedialog_item, wayLayout, false);
        ((ImageView) item.findViewById(R.id.img)).setImageResource(way.getIcon());
        ((TextView) item.findViewById(R.id.txt)).setText(way.getName());
        item.setOnClickListener(v -> onShareWayClick(activity, way.getType()));
        wayLayout.addView(item);
    }

    private void onShareWayClick(Activity activity, int type) {
        if (shareWayClickListener != null) {
            shareWayClickListener.onShareWayClick(ShareWayImpl.getPlatformKey(type));
        }
        onBeforeShare();
        shareRequestAction.setDisplayMode(type);
        new ShareClientImpl().share(activity, shareRequestAction, null);
        dismiss();
    }

    /** Runs after a share way was tapped and before the request is shared. */
    protected void onBeforeShare() {
    }

    public void setOnShareWayClickListener(OnShareWayClickListener listener) {
        this.shareWayClickListener = listener;
    }

    public void setShareDlgAdapter(IShareDlgAdapter adapter) {
        this.shareDlgAdapter = adapter;
        setStatistical(adapter != null ? adapter::collect : null);
    }

    public void setClickableArea(int id) {
        this.clickableAreaId = id;
    }

    public void setViewGroupArea(int id) {
        this.viewGroupAreaId = id;
    }

    @Override
    public void show() {
        if (shareDlgAdapter != null) {
            shareDlgAdapter.beforeShow();
        }
        super.show();
    }

    @Override
    public void onDismiss() {
        if (shareDlgAdapter != null) {
            shareDlgAdapter.onDismiss();
        }
    }

    @Override
    public View getCustomizeViewGroup() {
        return viewGroupAreaId != 0 ? findViewById(viewGroupAreaId) : null;
    }

    @Override
    public View getShareWaysView() {
        return findViewById(R.id.share_way_layout);
    }

    @Override
    public View getClickableArea() {
        return clickableAreaId != 0 ? findViewById(clickableAreaId) : null;
    }

    @Override
    public int getCurPagePos() {
        return 0;
    }

    @Override
    public Window getDialogWindow() {
        return getWindow();
    }
}
