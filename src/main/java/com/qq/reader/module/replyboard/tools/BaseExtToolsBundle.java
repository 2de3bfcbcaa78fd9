/*
 * Provides the shared base for reply-board tool entries: each subclass supplies icons, texts and a
 * tips flag, and the base inflates one tools-item row and binds it from those values and the
 * current mode. The row is built lazily by refreshView, and only once a board ability has been set
 * and the application instance exists; until then getItemView hands back a blank HookView. The
 * mode setters store flags, and setPrivateMode also rebinds a row that has already been built.
 * Permission results, image removal and limit checks have empty or default versions that
 * subclasses override.
 */
package com.qq.reader.module.replyboard.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.module.replyboard.IReplyBoardAbility;
import com.qq.reader.module.replyboard.IReplyToolsProvider;
import com.qq.reader.statistics.hook.view.HookView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import java.lang.ref.WeakReference;

public abstract class BaseExtToolsBundle implements IReplyToolsProvider {

    /**
     * Held weakly so a bundle does not keep its Context alive; subclasses must handle get()
     * returning null, including when the constructor was given null.
     */
    @NonNull
    protected final WeakReference<Context> contextRef;
    protected boolean selected;
    protected IReplyBoardAbility boardAbility;
    private boolean privateMode;
    /** Set by the reply board when it opens in night mode. */
    protected boolean nightMode;
    private Object extraData;
    /**
     * Read by subclasses for statistics; nothing in this class assigns it.
     */
    protected ToolsInfo toolsInfo;
    /**
     * Built once by refreshView and reused afterwards; stays null until a board ability is set.
     */
    protected ItemHolder itemHolder;

    public BaseExtToolsBundle(Context context, boolean privateMode) {
        contextRef = new WeakReference<>(context);
        this.privateMode = privateMode;
    }

    /**
     * Refreshes first so an existing row shows the current state; when no row could be built, a
     * new empty HookView is returned on each call rather than cached.
     */
    public View getItemView() {
        refreshView();
        if (itemHolder == null) {
            return new HookView(contextRef.get());
        } else {
            return itemHolder.itemView;
        }
    }

    /**
     * Default offsets are a 16dp left margin converted to pixels and 0 for the second value.
     */
    public int[] getOffsets() {
        int leftMargin = YWCommonUtil.dpToPx(16.0F);
        return new int[] {leftMargin, 0};
    }

    public Object getExtraData() {
        return extraData;
    }

    /**
     * Inflates against the application context, not contextRef, so it works after the weak
     * reference is cleared; any exception during inflating or binding is printed and swallowed,
     * leaving itemHolder as it was.
     */
    public void refreshView() {
        try {
            if (boardAbility != null && ReaderApplication.getApplicationImp() != null) {
                if (itemHolder == null) {
                    View view = View.inflate(ReaderApplication.getApplicationImp(), R.layout.remark_dialog_tools_item, null);
                    itemHolder = new ItemHolder(view);
                }
                itemHolder.bindState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    public void requestRefresh() {
        refreshView();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBoardAbility(IReplyBoardAbility replyBoardAbility) {
        this.boardAbility = replyBoardAbility;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }


    /**
     * Rebinds only if the row exists; otherwise the new mode appears at the next refreshView.
     * Returns false here, and subclasses may return true to report that they acted.
     */
    public boolean setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
        if (itemHolder != null) {
            itemHolder.bindState();
        }
        return false;
    }

    /**
     * Base entries always report the default state, so bindState takes the disabled branch only
     * when a subclass overrides this.
     */
    public boolean isDefaultState() {
        return true;
    }

    public boolean isLimitReached() {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    public void onItemRemoved(ImageItem item) {
    }

    protected abstract Drawable getDisabledIcon();

    protected abstract Drawable getPrivateIcon();

    protected abstract String getDisabledText();

    protected abstract String getPublicText();

    protected abstract String getPrivateText();

    protected abstract boolean showsTips();

    /**
     * Caches the three child views of one inflated tools row so rebinding needs no further
     * lookups.
     */
    protected class ItemHolder {

        public ImageView iconView;
        public ImageView tipsView;
        public TextView textView;

        public View itemView;

        ItemHolder(View itemView) {
            iconView = itemView.findViewById(R.id.tools_icon);
            tipsView = itemView.findViewById(R.id.tools_tips);
            textView = itemView.findViewById(R.id.tools_msg);
            this.itemView = itemView;
        }

        /**
         * A non-default state wins over private mode, and private mode wins over public. Text is
         * hidden whenever the chosen string is null or empty. The public branch sets no icon, so
         * the row keeps whatever icon it had, for example the private icon after private mode is
         * turned off.
         */
        private void bindState() {
            if (!isDefaultState()) {
                iconView.setImageDrawable(getDisabledIcon());
                if (TextUtils.isEmpty(getDisabledText())) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getDisabledText());
                }
            } else if (privateMode) {
                iconView.setImageDrawable(getPrivateIcon());
                if (TextUtils.isEmpty(getPrivateText())) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getPrivateText());
                }
            } else {
                if (TextUtils.isEmpty(getPublicText())) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getPublicText());
                }
            }
            // Tips visibility is set independently of the three branches above.
            if (showsTips()) {
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }
    }
}
