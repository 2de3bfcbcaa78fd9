/*
 * Loads the book detail page and its club comments through Zebra and exposes the results as live
 * data. loadLiveData reads cbid and alias from the "PAGE_INFO" sub-bundle, builds the detail URL
 * and lets BookDetailItemBuilder turn the response into the ordered list of screen items.
 * loadClubComments starts an uncached comment load. The first call stores its live data in
 * zebraLiveData, and each later call forwards its results into that stored one. getZebraLiveData
 * therefore returns null until loadClubComments has run once. Loading, empty and error flags are
 * plain MutableLiveData handed out by getters.
 */
package com.xx.reader.bookstore.detail

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.bookstore.detail.bean.BookDetailClubBean
import com.xx.reader.bookstore.detail.data.BookDetailResponse
import com.xx.reader.bookstore.detail.items.AuthorInfoContentViewItem
import com.xx.reader.bookstore.detail.items.BaseInfoViewItem
import com.xx.reader.bookstore.detail.items.BookCopyrightViewItem
import com.xx.reader.bookstore.detail.items.BookDirectoryViewItem
import com.xx.reader.bookstore.detail.items.CouponTipsViewItem
import com.xx.reader.bookstore.detail.items.FirstChapterContentViewItem
import com.xx.reader.bookstore.detail.items.HonorAndBriefInfoViewItem
import com.xx.reader.bookstore.detail.items.RollingAdvViewItem
import com.xx.reader.bookstore.detail.items.SimilarBookViewItem
import com.xx.reader.bookstore.detail.vm.ClubLoadInfo
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder
import com.ixlefen.reader.zebra.loader.ObserverEntity

class BookDetailViewModel : BasePageFrameViewModel() {

    private var zebraLiveData: ZebraLiveData? =null

    private var loadingState = MutableLiveData<Boolean>()

    private var emptyState = MutableLiveData<Boolean>()

    private var errorState = MutableLiveData<Boolean>()

    override fun loadLiveData(bundle: Bundle): ZebraLiveData {
        val signal = LoadSignal.getSignal(bundle)
        val pageInfo = bundle.getBundle("PAGE_INFO")
        // The keys come from BookDetailActivity, so they match the extras launch put in the
        // Intent.
        val cbid = pageInfo?.getString(BookDetailActivity.getCbid())
        val bookAlias = pageInfo?.getString(BookDetailActivity.getBookAlias())
        // A null cbid is templated as the text "null", e.g. "...?cbid=null"; the value is appended
        // without encoding.
        val url = ServerUrl.BookDetail.detailUrl+"?cbid=$cbid"
        return Zebra.with(BookDetailResponse::class.java)
            .url(url)
            .itemBuilder(BookDetailItemBuilder(bookAlias, this))
            .cache(1) {
                // The cache callback gets the parsed response and returns ignoreResponse's result,
                // which is always 0.
                return@cache ignoreResponse(it)
            }
            .load(signal)
    }

    fun getZebraLiveData(): ZebraLiveData?{
        return zebraLiveData
    }


    /**
     * 加载圈子评论
     */
    fun loadClubComments(
        lifecycleOwner: LifecycleOwner,
        bundle: Bundle
    ): ZebraLiveData {

        // The page to fetch comes from the load info in the bundle; ClubLoadInfo builds the full
        // URL from it.
        val loader = ClubLoadInfo.fromBundle(LoadSignal.getLoadInfo(bundle))
        val url = loader.buildUrl()
        Logger.d("XXBookDetailViewModel", "url: $url")
        val loadSignal = LoadSignal.getSignal(bundle)
        val clubLiveData =
            Zebra.with(BookDetailClubBean.RootBean::class.java)
                .itemBuilder(BookDetailCommentItemBuilder())
                .url(url)
                .disableCache()
                .load(loadSignal)

        // forward results into the first live data once it exists
        zebraLiveData?.let {
            // The observer is tied to lifecycleOwner, so forwarding stops when that owner is
            // destroyed; each emission of this load is pushed into the first comment live data.
            clubLiveData.observe(lifecycleOwner) { entity ->
                forwardEntity(it, entity)
            }
        }?: run {
            // The first call keeps its own live data, so later calls have a target to forward
            // into.
            zebraLiveData = clubLiveData
        }

        return clubLiveData
    }

    private fun forwardEntity(targetEntity :ZebraLiveData, sourceEntity:ObserverEntity<*>){
        // The source entity is set as the target's value unchanged, replacing whatever it held.
        targetEntity.setValue(sourceEntity)
    }

    fun getEmptyState(): MutableLiveData<Boolean>{
        return emptyState
    }

    fun getErrorState(): MutableLiveData<Boolean> {
        return errorState
    }

    fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingState
    }

    private fun ignoreResponse(response: BookDetailResponse) :Long{
        // The response is not read; the result is always 0.
        return 0L
    }


    class BookDetailItemBuilder(
        private val bookAlias:String?,
        private val viewModel: BookDetailViewModel) : IViewBindItemBuilder<BookDetailResponse> {
        override fun buildViewBindItem(data: BookDetailResponse): List<BaseViewBindItem<*,out RecyclerView.ViewHolder >> {
            val items = arrayListOf<BaseViewBindItem<*,out RecyclerView.ViewHolder >>()
            // Without data it returns an empty list, unlike the comment builder, which returns
            // null; the !! calls below rely on this check.
            data.data ?: return items
            items.add(BaseInfoViewItem(data.data!!,bookAlias))
            // Coupon tips are shown only when couponUseCountDesc has text.
            if(!data.data?.couponUseCountDesc.isNullOrEmpty()){
                items.add(CouponTipsViewItem(data.data!!,viewModel))
            }
            items.add(HonorAndBriefInfoViewItem(data.data!!))
            items.run {
                RollingAdvViewItem(data.data!!).apply {
                    // Rolling ads and the first chapter are added only when the item reports
                    // itself enabled; every other item is always added.
                    if(isEnabled()){
                        add(this)
                    }
                }
            }
            items.add(BookDirectoryViewItem(data.data!!,viewModel))
            items.run {
                FirstChapterContentViewItem(data.data!!,viewModel).apply {
                    if(isEnabled()){
                        add(this)
                    }
                }
            }
            items.add(AuthorInfoContentViewItem(data.data!!))
            items.add(SimilarBookViewItem(data.data!!,viewModel))
            items.add(BookCopyrightViewItem(data.data!!))
            return items
        }
    }

}
