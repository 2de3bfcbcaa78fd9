/*
 * Adds a help button to the right side of a two-level store page's title bar, and shows a popup
 * with help text when it is tapped. The help text comes from the current fragment's page the first
 * time it is found. It is then cached in helpTipText. A string resource is used when no text is
 * available.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.booklist.editbooklist.view.BookListPopupWindow;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForADVStack;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfADVStack;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

/**
 * 二级页面，标题栏右侧带帮助说明按钮
 */
public class NativeBookStoreADVBookStackActivity extends NativeBookStoreTwoLevelActivity implements
    View.OnClickListener {
    /**
     * Reuses the image button on the right of the title bar; it is wired up in initTabList.
     */
    private ImageButton helpButton;
    /**
     * Cached help text. It is refetched on each call to gethelpTipIntro while it is still null or
     * empty.
     */
    private String helpTipText;

    /**
     * 利用二级页面的title中的按钮
     */
    @Override
    protected void initTabList(Bundle bundle) {
        super.initTabList(bundle);
        // The parent's tab setup runs first; after that this right-side title image is taken over.
        helpButton = findViewById(com.xx.pay.R.id.profile_header_right_image);
        // The icon is picked from the night-mode flag once, at setup. A later mode switch does not
        // change it here.
        if (NightModeConfig.isNightMode) {
            helpButton.setImageResource(R.drawable.right_qiestion_imm);
        } else {
            helpButton.setImageResource(R.drawable.right_qiestion_imm_black);
        }
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setBackgroundDrawable(null);
        helpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the help button opens the popup, but every click is still reported to
        // EventTrackAgent.
        if (view == helpButton) {
            showHelpPopup(view);
        }
        EventTrackAgent.onClick(view);
    }

    /**
     * 帮助说明窗口
     */
    private void showHelpPopup(View view) {
        BookListPopupWindow popupWindow = new BookListPopupWindow(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View menuContainer = inflater.inflate(R.layout.booklist_edit_popupview_layout, null);
        // 调整箭头的位置
        ImageView arrowIcon = menuContainer.findViewById(R.id.booklist_arrow);
        // A 12dp right margin moves the arrow toward the popup's right edge, so it sits under the
        // button.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrowIcon.getLayoutParams();
        params.setMargins(0, 0, YWCommonUtil.dpToPx(12.0f), 0);
        arrowIcon.setLayoutParams(params);
        TextView helpTip = menuContainer.findViewById(R.id.help_tip_intro);
        // The first call may fetch and cache the text; the second call returns that cached value.
        if (!TextUtils.isEmpty(gethelpTipIntro())) {
            helpTip.setText(gethelpTipIntro());
        } else {
            helpTip.setText(ReaderApplication.getApplicationImp().getString(R.string.book_adv_stack_help_tip));
        }
        popupWindow.setOverlayView(new HookView(this));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showOverlay(view.getWindowToken());
        popupWindow.setContentView(menuContainer);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background, together with outside-touchable, lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int left = YWCommonUtil.dpToPx(185f);
        // The x offset is minus half the button width minus 185dp. For example, a 48px button at
        // density 3 gives -24 - 555 = -579px, which opens the popup to the left of the anchor.
        popupWindow.showAsDropDown(view, -view.getWidth() / 2 - left, 0);
    }

    @Override public void showProgress(@StringRes int i) {
        ProgressDialogHelper.show(this, i);
    }

    public String gethelpTipIntro() {
        if (TextUtils.isEmpty(helpTipText)) {
            NativeServerPageOfADVStack nativePage = null;
            // The current fragment is cast to the ADV-stack fragment type before its held page is
            // checked.
            NativePageFragmentForADVStack curFragement = (NativePageFragmentForADVStack) getCurFragment();
            if (curFragement != null) {
                NativeBasePage nativeBasePage = curFragement.mHoldPage;
                if (nativeBasePage instanceof NativeServerPageOfADVStack) {
                    nativePage = (NativeServerPageOfADVStack) nativeBasePage;
                }
            }
            // If no matching page is found, the field stays unchanged and the caller falls back to
            // the string resource.
            if (nativePage != null) {
                helpTipText = nativePage.getHelpTipIntro();
            }
        }
        return helpTipText;
    }

    @Override public void onUserInteraction() {
        // The monitor is notified before the normal interaction handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
