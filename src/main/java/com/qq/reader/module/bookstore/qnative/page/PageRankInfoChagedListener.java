/*
 * Callback that receives a fragment together with its changed PageRankInfo.
 */
package com.qq.reader.module.bookstore.qnative.page;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

public interface PageRankInfoChagedListener {
    void onRankInfoChanged(BaseFragment fragment, PageRankInfo rankPageInfo);
}
