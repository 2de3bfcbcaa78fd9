/*
 * Rejects content that is empty once all whitespace is removed, and warns with the comment_empty
 * string in a toast.
 */
package com.qq.reader.utils.comment;

import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

public class EmptyContentChecker extends BaseChecker {
    @Override
    protected boolean validate(String content) {
        String newContent = content.replaceAll("\\s+", "");
        return newContent.length() != 0;
    }

    @Override
    public void showWarning() {
        showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.comment_empty));
    }
}
