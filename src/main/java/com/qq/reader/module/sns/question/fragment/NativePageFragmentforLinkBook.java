/*
 * Page fragment that always allows pull-to-load-more and forwards a position from function calls
 * of type 4 to a held NativeServerPageOfQuestionLinkBook. When the activity finishes, it returns
 * the held page's intent as the activity result.
 */
package com.qq.reader.module.sns.question.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.page.NativeServerPageOfQuestionLinkBook;

public class NativePageFragmentforLinkBook extends NativePageFragmentforOther {

    @Override
    protected Boolean configCanPullLoadMore() {
        return Boolean.valueOf(true);
    }

    @Override
    public void doFunction(Bundle bundle) {
        super.doFunction(bundle);
        if (bundle != null) {
            // Bundle.getInt gives 0 for a missing key, so a bundle without these keys never
            // matches type 4 and selects nothing.
            int type = bundle.getInt("function_type");
            int position = bundle.getInt("KEY_PAGE_POSTION");
            if (4 == type && (this.mHoldPage instanceof NativeServerPageOfQuestionLinkBook)) {
                ((NativeServerPageOfQuestionLinkBook) this.mHoldPage).selectPosition(position);
            }
        }
    }

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        NativeBasePage mHoldPage = this.mHoldPage;
        if (mHoldPage != null) {
            Intent intent = mHoldPage.getIntent();
            if (intent != null) {
                // -1 is Activity.RESULT_OK; nothing is set when the held page or its intent is
                // null.
                getFromActivity().setResult(-1, intent);
            }
        }
    }
}
