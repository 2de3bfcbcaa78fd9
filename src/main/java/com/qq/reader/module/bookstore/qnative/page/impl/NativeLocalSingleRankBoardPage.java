/*
 * General local page that differs only by reporting itself as a single-rank board; construction is
 * delegated to NativeLocalGeneralPage.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

/**
 * 单卡片排行榜
 */
public class NativeLocalSingleRankBoardPage extends NativeLocalGeneralPage {

    public NativeLocalSingleRankBoardPage(Bundle mBundle, String cId) {
        super(mBundle, cId);
    }

    /**
     * 是否单排行榜
     */
    @Override
    public boolean isSingleRank() {
        return true;
    }
}
