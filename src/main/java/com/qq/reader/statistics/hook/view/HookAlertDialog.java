/*
 * After showing, both this dialog and dialogs from its Builder get their window's decor view
 * marked with TagBinder.markPageRoot.
 */
package com.qq.reader.statistics.hook.view;

import android.app.AlertDialog;
import android.content.Context;

import com.qq.reader.statistics.TagBinder;

/** Framework alert dialog whose content is marked as a statistics page when shown. */
public class HookAlertDialog extends AlertDialog {
    protected HookAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Marking follows super.show, and a null window skips the mark.
        super.show();
        if (getWindow() != null) {
            TagBinder.markPageRoot(getWindow().getDecorView());
        }
    }

    /**
     * Its show returns the framework AlertDialog that super.show built, not a HookAlertDialog, so
     * the mark is applied here.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog show() {
            AlertDialog dialog = super.show();
            if (dialog.getWindow() != null) {
                TagBinder.markPageRoot(dialog.getWindow().getDecorView());
            }
            return dialog;
        }
    }
}
