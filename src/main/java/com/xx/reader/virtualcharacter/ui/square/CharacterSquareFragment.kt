/*
 * Shows a paged list of characters with a filter bar of tags and sort orders, a floating button
 * that leads to character creation, and an agreement dialog. A full load (loadData(0)) runs at
 * launch, on refresh and from the empty view, and onDataInit binds the filter bar and any
 * agreement from its response. Picking a tag or sort calls loadData(2) with a key bundle; a result
 * whose load info carries such a key drops the old character items in onDataAddMore. A scroll
 * listener moves the single filter bar between a placeholder list item and a pinned layout above
 * the list. onResume compares the saved login id and state to decide between a full refresh and a
 * chat-list refresh.
 */
package com.xx.reader.virtualcharacter.ui.square

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.theme.ISkinnableActivityProcessor
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.xx.reader.inter.ITabViewApi
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.api.ICommonCallback
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi
import com.xx.reader.virtualcharacter.bean.IslandAgreementBean
import com.xx.reader.virtualcharacter.ui.VCMainViewModel
import com.xx.reader.virtualcharacter.ui.create.activity.CharacterCreateActivity
import com.xx.reader.virtualcharacter.ui.data.CharacterSquareResponse
import com.xx.reader.virtualcharacter.ui.data.CharacterTag
import com.xx.reader.virtualcharacter.ui.data.CreateCharacterLimitBean
import com.xx.reader.virtualcharacter.ui.items.CharacterItemView
import com.xx.reader.virtualcharacter.ui.items.SnapBarViewGroup
import com.xx.reader.virtualcharacter.ui.items.VCPlaceHolderItemView
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.zebra.loader.ObserverEntity

class CharacterSquareFragment : BasePageFrameFragment<CharacterSquareViewDelegate, CharacterSquareViewModel>() {
    private val TAG = "CharacterSquareFragment"
    companion object{
        /**
         * Passed to CharacterCreateActivity.startActivity as the origin of the create flow.
         */
        const val OPEN_CREATE_FROM = "open_from_character_square"
    }

    /**
     * Resolved on first use, which is the userId read at the end of onLaunchSuccess.
     */
    private val loginApi: ILoginClientApi by lazy {
        YWRouter.getProvider(ILoginClientApi::class.java)
    }

    /**
     * Login id captured in onLaunchSuccess and onResume; a change seen in onResume triggers a full
     * refresh.
     */
    private var currentLoginId:String? = null
    /**
     * Created in initFilterGroup during onLaunchSuccess; until then every ?. call on it does
     * nothing.
     */
    private var filterGroupView:SnapBarViewGroup? = null
    /**
     * Set when an agreement arrives while the parent is hidden or the dialog reports an error;
     * cleared only by the dialog's onSuccess.
     */
    private var showIslandAgreementWhenResume = false
    //是否正在展示约定对话框
    private var isIslandAgreementShowing = false
    /**
     * Latest agreement dialog; dismissed before a new one is made and when the signed-agreement
     * event arrives.
     */
    private var mAgreeDialog: Dialog? = null
    /**
     * Kept so checkShowAgreementDialogWhenResume can show the agreement again without reloading.
     */
    private var mAgreementBean: IslandAgreementBean ?= null
    /**
     * Starts false and is only updated in onResume, so with a logged-in user the first onResume
     * sees a mismatch and refreshes.
     */
    private var isLogin = false

    /**
     * Turns on pull-to-refresh and load-more, starts with empty page info, and returns true to
     * accept the entry.
     */
    override fun initEnterData(bundle: Bundle?): Boolean {
        mLaunchParams = LaunchParams.Builder().setPullRefreshEnable(true).setLoadMoreEnable(true).build()
        mPageInfo = Bundle()
        return true
    }

    override fun createThemeChangeCallBack() = object : ISkinnableActivityProcessor.Callback{
        override fun onPreThemeChanged() {

        }

        // Reapplies the edit icon and rebinds list items so they pick up the new skin;
        // notifyDataSetChanged is posted to run after the current layout pass.
        override fun onPostThemeChanged() {
            mPageFrameView?.apply {
                getFloatButton()?.apply {
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, R.drawable.vc_ic_edit,0,0,0)
                }
                recyclerView?.post {
                    mAdapter.notifyDataSetChanged()
                }
            }
            filterGroupView?.refreshTagViews()
        }

    }

    override fun onCreatePageFrameViewDelegate(context: Context): CharacterSquareViewDelegate {
        return CharacterSquareViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<CharacterSquareViewModel> {
        return CharacterSquareViewModel::class.java
    }

    override fun onDataAddMore(entity: ObserverEntity<*>) {
        // These keys are present only in loads started from the filter bar, whose bundles carry a
        // tag or sort value.
        val tagType = entity.zebra.loadInfo?.getString(CharacterSquareViewModel.getTagTypeKey())
        val sortType = entity.zebra.loadInfo?.getString(CharacterSquareViewModel.getSortTypeKey())
        Logger.i(TAG, "[onDataAddMore] tagType = $tagType sortType = $sortType", true)
        // Plain paging appends to the list, while a filter result first removes every character
        // item and keeps other rows such as the placeholder.
        if(tagType.isNullOrEmpty() && sortType.isNullOrEmpty()){

        }else{
            mAdapter.data.removeAll { it is CharacterItemView }
            mAdapter.notifyDataSetChanged()
        }
        if (entity.isSuccess) {
            // An empty page ends paging; a non-empty one appends and allows the next page.
            if (entity.zebra.viewBindItems.isNullOrEmpty()) {
                mAdapter.loadMoreEnd()
            } else {
                mAdapter.addData(entity.zebra.viewBindItems!!)
                mAdapter.loadMoreComplete()
            }
        } else {
            mAdapter.loadMoreFail()
        }
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        super.onDataInit(entity)

        // A null response leaves every value below null, so the filter bar is hidden and no
        // agreement is handled.
        val data = entity.zebra.data as CharacterSquareResponse?
        val tagInfo = data?.data?.tagInfo
        val characterSort = data?.data?.characterSort
        val currentTag = data?.data?.ext?.currentTagName
        // Sort defaults to 0 when the response gives none.
        val currentSort = data?.data?.ext?.currentSort ?: 0
        // With no tags the bar is hidden, and handleFilterGroupView returns early while it is not
        // visible.
        if (tagInfo.isNullOrEmpty() ) {
            filterGroupView?.visibility = View.GONE
        } else {
            filterGroupView?.visibility = View.VISIBLE
            filterGroupView?.bindData(tagInfo, characterSort,currentTag,currentSort)
        }

        val agreementBean = data?.data?.agreementDialog
        if (agreementBean != null) {
            //赋给全局变量，用于恢复时的展示
            mAgreementBean = agreementBean
            // The dialog is shown or deferred only under a ReaderBaseFragment parent; under any
            // other parent the bean is stored but nothing else happens.
            val parentFragment = this.parentFragment
            if (parentFragment is ReaderBaseFragment) {
                if (parentFragment.isHidden) {
                    showIslandAgreementWhenResume = true
                } else {
                    checkShowAgreementDialog(agreementBean)
                }
            }
        }
    }

    /**
     * Returns early for a null bean, a bean not marked to show, empty content, or a dialog already
     * showing, in that order.
     */
    private fun checkShowAgreementDialog(agreementBean: IslandAgreementBean?) {
        if (agreementBean == null) {
            return
        }
        if (!agreementBean.show) {
            return
        }
        val bubbleContent = agreementBean.content
        if (TextUtils.isEmpty(bubbleContent)) {
            return
        }
        if (isIslandAgreementShowing){
            return
        }
        //先尝试dismiss
        mAgreeDialog?.dismiss()
        // The flag is raised before the dialog is made so a second call while it is open returns
        // early.
        isIslandAgreementShowing = true
        mAgreeDialog = YWRouter.getProvider(IVirtualCharacterApi::class.java)
            .createIslandAgreementDialog(activity, agreementBean, object : ICommonCallback{
            // On error the flag is lowered, a retry is armed for the next resume, and a tab host
            // activity goes back to its previous tab.
            override fun onError(errorCode: Int, errorMessage: String?) {
                isIslandAgreementShowing = false
                showIslandAgreementWhenResume = true
                val currentActivity = baseActivity
                if (currentActivity is ITabViewApi) {
                    currentActivity.backPreviousTab()
                }
            }

            override fun onSuccess() {
                isIslandAgreementShowing = false
                showIslandAgreementWhenResume = false
            }

        })
    }

    /**
     * Shows the stored agreement only when the view exists, a retry is armed, a bean is stored and
     * the user is logged in.
     */
    fun checkShowAgreementDialogWhenResume(){
        if (view != null && showIslandAgreementWhenResume && mAgreementBean != null
            && LoginManager.isLogin()) {
            checkShowAgreementDialog(mAgreementBean!!)
        }
    }


    /**
     * Starts the first full load, then builds the filter bar, wires the empty view and floating
     * button, binds statistics, saves the login id and starts watching scrolls.
     */
    override fun onLaunchSuccess(container: View, pageinfo: Bundle, enterbundle: Bundle?) {
        loadData(0)

        initFilterGroup()

        mPageFrameView.emptyView.apply {
            (this as? CommonEmptyView)?.setButton {
                // Retry shows the error view while the full load is repeated.
                mPageFrameView.showView(mPageFrameView.errorView)
                loadData(0)
            }
        }

        mPageFrameView.getFloatButton()?.setOnClickListener {
            // A logged-out user is sent to login first, and creation follows only when the login
            // result status is 1.
            if (!YWRouter.getProvider(ILoginClientApi::class.java).isLogin) {
                (activity as? ReaderBaseActivity)?.apply {
                    setLoginNextTask { status ->
                        if (status == 1) {
                          createCharacter()
                        }
                    }
                    startLogin()
                }
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            createCharacter()
            EventTrackAgent.onClick(it)
        }

        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("ai_discover_page"))
        StatisticsBinder.bindStatistical(mPageFrameView.getFloatButton(), AppStaticButtonStat("create_character"))
        currentLoginId = loginApi.userId

        observeListScroll()
    }


    /**
     * Needs a parent fragment, because VCMainViewModel is scoped to it and so shared with other
     * children of that parent.
     */
    private fun createCharacter() {
        if (parentFragment == null) {
            return
        }
        //进行限制检查
        val mainViewModel = ViewModelProvider(requireParentFragment()).get(VCMainViewModel::class.java)
        mainViewModel.checkCharacterLimit().observe(this) {
            // Code 0 opens the creation screen with the returned agreement dialog; any other code
            // shows the server message as a toast.
            if (it.code == 0) {
                val bubbleContent = (it.data as CreateCharacterLimitBean?)?.agreementDialog
                CharacterCreateActivity.startActivity(requireActivity(), OPEN_CREATE_FROM, bubbleContent)
            } else {
                ReaderToast.makeTextWithMessage(context, it.msg, 0).show()
            }
        }
    }

    override fun onRefresh() {
        loadData(0)
    }

    override fun showProgress(@StringRes resid: Int) {
        ProgressDialogHelper.show(this, resid)
    }


    /**
     * A changed user id or login state triggers a full reload and saves the new state; otherwise
     * only the chat list is refreshed.
     */
    override fun onResume() {
        super.onResume()
        if (!TextUtils.equals(currentLoginId, loginApi.userId) || isLogin != loginApi.isLogin){
            Logger.i(TAG, "[onResume] login state changed. refresh.", true)
            onRefresh()
            currentLoginId = loginApi.userId
            isLogin = loginApi.isLogin
        }else{
            mViewModel.refreshChatList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closes any open agreement dialog when the signed-agreement event is posted; errors from
        // dismiss are ignored.
        LiveDataBus.getInstance().with("virtual_character:vc_signed_island_agreement", Boolean::class.java)
            .observe(viewLifecycleOwner) {
            try {
                mAgreeDialog?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Does nothing while a refresh is running or the error view is visible; otherwise shows the
     * spinner, scrolls to the top and reloads.
     */
    override fun onSameTabClick() {
        val mPageFrameView = this.mPageFrameView ?: return
        if (mPageFrameView.isRefreshing) {
            return
        }
        val errorView = mPageFrameView.errorView
        if (errorView != null && errorView.visibility == View.VISIBLE) {
            return
        }
        mPageFrameView.swipeRefreshLayout?.isRefreshing = true
        mPageFrameView.recyclerView?.smoothScrollToPosition(0)
        onRefresh()
    }

    private fun focusFirstCharacter(){
        // indexOfFirst gives -1 when no character item exists; takeIf turns that into null so no
        // scroll happens.
        val firstCharacterPosition = (mAdapter.data).indexOfFirst{
            //取第一个角色的下标
            it is CharacterItemView
        }.takeIf { it >= 0 }

        firstCharacterPosition?.let {
            Logger.i(TAG, "[focusFirstCharacter] firstCharacterPosition = $it", true)
            mPageFrameView.recyclerView.scrollToPosition(it)
        }
    }

    private fun initFilterGroup() {
        val context = requireContext()
        filterGroupView = SnapBarViewGroup(context)
        // Both callbacks jump to the first character before reloading; only the sort choice is
        // saved to local config.
        filterGroupView?.optionChangedListener = (object :
            SnapBarViewGroup.OnOptionChangedListener {
            override fun onSortChanged(sortType: CharacterSquareResponse.CharacterSort) {
                Logger.i(TAG, "[onSortTypeChanged] sortType = ${sortType.sortValue}", true)
                focusFirstCharacter()
                val bundle = Bundle()
                bundle.putString(CharacterSquareViewModel.getSortTypeKey(), sortType.sortValue.toString())

                loadData(2, bundle)
                VCLocalConfig.setSquareSortType(sortType.sortValue.toString())
            }

            override fun onTagChanged(tag: CharacterTag) {
                Logger.i(TAG, "[onTagChanged] tag = ${tag.tagName}", true)
                focusFirstCharacter()
                val bundle = Bundle().apply {
                    putString(CharacterSquareViewModel.getTagTypeKey(),tag.tagName)
                }
                loadData(2, bundle)
            }

        })
    }

    private fun observeListScroll(){
        // Runs on every scroll event so the filter bar position follows the list.
        mPageFrameView.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                handleFilterGroupView()
            }
        })
    }

    /**
     * With positions 0 to 5 visible, where 1 is the placeholder and 0 is a header, the bar goes
     * into the placeholder with no padding. Once a character item is first visible, the bar moves
     * to the pinned layout and the list gains 36dp top padding so its rows start below the bar.
     */
    private fun handleFilterGroupView(){
        if(filterGroupView?.visibility != View.VISIBLE){
            return
        }
        val lm = mPageFrameView.recyclerView?.layoutManager
        val startIndex = (lm as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        val endIndex = (lm as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: 0

        var vcPlaceHolderItemView: VCPlaceHolderItemView? = null
        // The last placeholder item among the visible positions wins.
        for (i in startIndex..endIndex) {
            val item = mAdapter.getItem(i)
            if(item is VCPlaceHolderItemView){
                vcPlaceHolderItemView = item
            }
        }
        filterGroupView?.let {
            // A view can have only one parent, so the bar is detached before it is added again.
            val parent = it.parent as? ViewGroup
            parent?.removeView(filterGroupView)
        }


        if( mAdapter.getItem(startIndex) is CharacterItemView){
            mPageFrameView.getPlaceHolderLayout()?.removeAllViews()
            mPageFrameView.getPlaceHolderLayout()?.addView(filterGroupView)
            mPageFrameView.recyclerView?.setPadding(0,
                YWCommonUtil.dpToPx(36F),0,0)
        }else{
            // If the first item is not a character and no placeholder is visible, the bar stays
            // detached until a later scroll.
            vcPlaceHolderItemView?.container?.removeAllViews()
            vcPlaceHolderItemView?.container?.addView(filterGroupView)
            mPageFrameView.recyclerView?.setPadding(0,
                0,0,0)
        }
    }
}
