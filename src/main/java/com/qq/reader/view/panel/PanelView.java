package com.qq.reader.view.panel;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.dialog.ReaderDialogManager;

/**
 * A floating panel of the read page, shown at the bottom over the page. It tells its
 * {@link ReaderDialogManager.Callback} before it shows and after it was dismissed, with its panel
 * type, so the page can bring its menus along.
 */
public abstract class PanelView extends BaseDialog {

    private final int type;
    protected final FrameLayout content;
    private ReaderDialogManager.Callback listener;

    protected PanelView(Activity activity, int type) {
        this.type = type;
        content = new FrameLayout(activity);
        initDialog(activity, content, 0, 1, true, false, false);
    }

    public int getType() {
        return type;
    }

    public void setListener(ReaderDialogManager.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        if (listener != null) {
            listener.onPreShow(type);
        }
        super.show();
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onPostDismiss(type);
        }
    }
}
