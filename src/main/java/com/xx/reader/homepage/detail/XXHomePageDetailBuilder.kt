/*
 * Turns a detail response into the items a RecyclerView shows, in a fixed order: recommendation,
 * then intro, then chapter fragments. Returns null when data is null.
 */
package com.xx.reader.homepage.detail

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.homepage.detail.viewbinditems.XXHomePageDetailChapterItem
import com.xx.reader.homepage.detail.viewbinditems.XXHomePageDetailIntroItem
import com.xx.reader.homepage.detail.viewbinditems.XXHomePageDetailRecommendItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXHomePageDetailBuilder :
    IViewBindItemBuilder<XXHomePageDetailBean> {
    override fun buildViewBindItem(detail: XXHomePageDetailBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? =

        detail.data?.let { detailData ->
            mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {
                add(XXHomePageDetailRecommendItem(detailData))
                // 详情
                if (detailData.intro != null && detailData.roles != null) {
                    add(XXHomePageDetailIntroItem(detailData))
                }
                // 章节细描
                if (!detailData.fragment.isNullOrEmpty()) {
                    add(XXHomePageDetailChapterItem(detailData))
                }
            }
        }

}
