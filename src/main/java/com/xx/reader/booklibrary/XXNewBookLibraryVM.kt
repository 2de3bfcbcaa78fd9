/*
 * Supplies a two-pane book library screen. loadLeftCategories fetches the left category list.
 * loadRightLabels fetches the tags for one left category and derives both the top label row and
 * the right label groups from a single response. Results go out through LiveData, with loadState
 * covering the left request and loadState2 the right. The select methods change checked or
 * selected flags in place and reassign the same list to notify observers, so they act only after
 * the matching load has published.
 */
package com.xx.reader.booklibrary

import android.text.TextUtils
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import com.qq.reader.component.logger.Logger
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.booklibrary.model.XXBookLibRightTagResp
import com.xx.reader.booklibrary.model.XXLeftBookLibCategoryResp
import com.xx.reader.mvvm.BaseViewModel
import com.xx.reader.mvvm.LoadState
import com.xx.reader.net.NetReq
import com.xx.reader.net.NetResponse
import kotlinx.coroutines.launch

class XXNewBookLibraryVM : BaseViewModel() {
    // Left: first screen categories
    val leftCategories = MutableLiveData<List<XXLeftBookLibCategoryResp.Category>>()

    // Second screen LoadState listener
    val loadState2 = MutableLiveData<LoadState>()

    // Right: top labels for current left category
    val topLabels = MutableLiveData<List<XXBookLibRightTagResp.TopLabelClass>>()

    // Right: label list for current left category
    val rightLabels = MutableLiveData<List<XXBookLibRightTagResp.LabelClass>>()

    private val rightCategory: MutableLiveData<XXBookLibRightTagResp.Category>
            = MutableLiveData<XXBookLibRightTagResp.Category>()

    /**
     * Marks the first category as checked so a default is selected; a null or empty list reports
     * Fail and publishes nothing.
     */
    fun loadLeftCategories(lifecycleScope: LifecycleCoroutineScope) {
        lifecycleScope.launch {
            loadState.value = LoadState.Loading()
            val categoryUrl = ServerUrl.NewBookLibrary.categoryUrl
            val resp: NetResponse<XXLeftBookLibCategoryResp> =
                NetReq(XXLeftBookLibCategoryResp::class.java)
                    .setUrl(categoryUrl)
                    .loadSuspend()
            val categories = resp.data?.categoryList
            categories?.firstOrNull()?.checked = true
            if (categories.isNullOrEmpty()) {
                loadState.value = LoadState.Fail()
            } else {
                loadState.value = LoadState.Success()
                leftCategories.value = categories
            }
        }
    }

    fun loadRightLabels(
        lifecycleScope: LifecycleCoroutineScope,
        leftCategory: XXLeftBookLibCategoryResp.Category
    ) {
        lifecycleScope.launch {
            loadState2.value = LoadState.Loading()
            // The endpoint path is built from the category name, not its id.
            val labelUrl =
                ServerUrl.apiBaseUrl + "book/stack/" + leftCategory.name + "/labels"
            val resp: NetResponse<XXBookLibRightTagResp> =
                NetReq(XXBookLibRightTagResp::class.java).setUrl(labelUrl).loadSuspend()
            val labels: List<XXBookLibRightTagResp.LabelClass>? = resp.data?.labelClassList
            val category: XXBookLibRightTagResp.Category? = resp.data?.category

            // Stamps each tag with the left category name and its label class name; category
            // entries take the category's own name as tagName.
            labels?.forEach { labelClass ->
                labelClass.tagInfoList?.forEach { tagInfo ->
                    tagInfo.classifyName = leftCategory.name
                    tagInfo.tagName = labelClass.name
                }
            }

            category?.categoryList?.forEach {
                it.classifyName = leftCategory.name
                it.tagName = category?.name
            }

            // An empty label list fails the whole load even when the response carries a category.
            if (labels.isNullOrEmpty()) {
                topLabels.value = null
                loadState2.value = LoadState.Fail()
            } else {
                loadState2.value = LoadState.Success()

                val topLabels = mutableListOf<XXBookLibRightTagResp.TopLabelClass>()
                // Top row order is the category entry first when it has a name, then one entry per
                // label class, including classes without tags; the 标签 suffix is stripped and
                // entries named 全部 are flagged, e.g. category "分类标签" with labels "全部标签", "题材标签"
                // gives 分类, 全部, 题材 with 分类 preselected.
                if (!TextUtils.isEmpty(category?.name)) {
                    val shortName = category?.name?.replace("标签", "")
                    Logger.i("XXNewBookLibraryVM", "shortName = $shortName")
                    val isPartTag = "全部" == shortName
                    topLabels.add(XXBookLibRightTagResp.TopLabelClass(shortName, false, isPartTag))
                }
                labels.forEach { labelClass ->
                    val shortName = labelClass.name?.replace("标签", "")
                    Logger.i("XXNewBookLibraryVM", "shortName = $shortName")
                    val isPartTag = "全部" == shortName
                    topLabels.add(XXBookLibRightTagResp.TopLabelClass(shortName, false, isPartTag))
                }
                topLabels.firstOrNull { "全部" != it.name }?.selected = true
                // The local list shadows the property, hence the qualified name.
                this@XXNewBookLibraryVM.topLabels.value = topLabels



                // Add special second label group for category list (if exists)
                val allLabels = mutableListOf<XXBookLibRightTagResp.LabelClass>()
                // A group wrapping the category comes first only if its categoryList is non-empty,
                // and label classes without tags are dropped, so indexes here can differ from the
                // top row.
                val categoryList = category?.categoryList
                val hasCategory = categoryList?.isNotEmpty() == true
                if (hasCategory) {
                    allLabels.add(
                        XXBookLibRightTagResp.LabelClass(
                            null, null, category, null, null, null
                        )
                    )
                }
                labels.forEach { labelClass ->
                    if (!labelClass.tagInfoList.isNullOrEmpty()) {
                        allLabels.add(labelClass)
                    }
                }
                rightLabels.value = allLabels
            }
        }
    }

    /**
     * Clears every flag, then checks the entry with the same id; if none matches, nothing stays
     * checked.
     */
    fun selectLeftCategory(selected: XXLeftBookLibCategoryResp.Category) {
        val current = leftCategories.value
        current?.forEach { it.checked = false }
        current?.firstOrNull { it.id == selected.id }?.checked = true
        leftCategories.value = current
    }

    /**
     * With no category group and a label already selected, the index shifts by one, e.g. position
     * 2 selects index 3; a target outside the list leaves every label unselected.
     */
    fun selectTopLabel(position: Int, hasCategory: Boolean) {
        val current = topLabels.value ?: return
        if (current.isEmpty()) return
        // Shift by one when a label is currently selected and no category group is shown
        val offset = if (!hasCategory && current.firstOrNull { it.selected } != null) 1 else 0
        val target = position + offset
        current.forEach { it.selected = false }
        if (target in current.indices) {
            current[target].selected = true
        }
        topLabels.value = current
    }

    companion object
}
