/*
 * Rank-list page fragment. onCreate reads rank flag, action, tag and category ids from the
 * "key_data" bundle in the hash arguments. onViewCreated registers page statistics, which report
 * fixed x2 and pdid values and log an error when the action id is empty. Subclasses inherit both
 * steps and the stored ids.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.util.BookStackLogger;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

public class BookStackRightListFragment extends NativePageFragmentforOther {
    protected String mRankFlag;
    protected String mActionId;
    protected String mTagId;
    protected String mCateId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When "key_data" is absent, all four ids stay null.
        Bundle extra = (Bundle) getHashArguments().get("key_data");
        if(extra != null) {
            mRankFlag = extra.getString("KEY_RDM_RANK_FLAG");
            mActionId = extra.getString("KEY_RDM_ACTION_ID");
            mTagId = extra.getString("KEY_BOOK_TAG_ID");
            mCateId = extra.getString("cateId");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsBinder.bindPageStatistical(view, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("x2", "2");
                dataSet.put("pdid", "ranking_list_page");
                if(TextUtils.isEmpty(mActionId)) {
                    BookStackLogger.logError("collectX", "mActionId is empty!");
                }
            }
        });
    }
}
