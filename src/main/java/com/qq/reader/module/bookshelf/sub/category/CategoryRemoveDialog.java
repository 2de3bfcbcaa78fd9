/*
 * Dialog holding the OnCategoryRemoveListener that CategoryRemoveConfirmClickListener calls with
 * the chosen MetroItem before it cancels the dialog.
 */
package com.qq.reader.module.bookshelf.sub.category;

import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.metro.MetroItem;

public class CategoryRemoveDialog extends BaseDialog {

    OnCategoryRemoveListener removeListener;

    public interface OnCategoryRemoveListener {
        void onCategoryRemove(MetroItem item);
    }
}
