/*
 * Builds a group chat from the partner of the current single chat plus characters picked from a
 * recent-chat list or from a search screen, then asks the view model to create it. The single-chat
 * info arrives as an intent extra. It seeds the member container and is left out of both the
 * recent list and the search. The container and the recent adapter are kept in step both ways, and
 * each change refreshes the create button. A create result either opens the returned qurl and
 * finishes, or shows a same-room dialog whose confirm resends the request with origin 0 instead of
 * 1.
 */
package com.xx.reader.virtualcharacter.ui.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.virtualcharacter.databinding.VcActivityGroupChatCreateBinding
import com.xx.reader.virtualcharacter.ui.data.Character
import com.xx.reader.virtualcharacter.ui.data.ChatItem
import com.xx.reader.virtualcharacter.ui.data.GroupCreateReq
import com.xx.reader.virtualcharacter.ui.data.GroupMember
import com.xx.reader.virtualcharacter.ui.data.SingleChatInfo
import com.xx.reader.virtualcharacter.ui.group.view.AddMemberCallback
import com.xx.reader.virtualcharacter.ui.search.SearchActivity
import com.ixlefen.baseutil.YWSoftInputUtils
import com.ixlefen.baseutil.ext.getTrimmedText
import com.ixlefen.baseutil.toDimensionInt

class GroupChatCreateActivity : ReaderBaseActivity(), View.OnClickListener {

    companion object {
        /**
         * The search screen returns the chosen Character under this key, and onActivityResult
         * reads it back with getSerializableExtra.
         */
        const val EXTRA_SELECT_CHARACTER = "extra_select_character"

        @JvmStatic
        fun startActivity(activity: Activity, singleChatInfo: SingleChatInfo) {
            val intent = Intent(activity, GroupChatCreateActivity::class.java)
            intent.putExtra("extra_single_chat_info", singleChatInfo)
            activity.startActivity(intent)
        }
    }

    private lateinit var binding: VcActivityGroupChatCreateBinding
    /**
     * Null when the extra is missing or is not a SingleChatInfo. In that case the container gets
     * no seeded members, no recent item is filtered out and search gets no disabled ids.
     */
    private var singleChatInfo: SingleChatInfo? = null

    /**
     * Lazy, so the view model is first built in initView, once onCreate has run super.onCreate and
     * inflated the layout.
     */
    private val viewModelLazy = lazy { ViewModelProvider(this).get(GroupChatCreateViewModel::class.java) }
    private val viewModel by viewModelLazy

    private val recentChatAdapterLazy = lazy { RecentChatAdapter() }
    private val recentChatAdapter by recentChatAdapterLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit and every helper called below reads it, so it must be set before
        // them.
        binding = VcActivityGroupChatCreateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initView()
        observeViewModel()
        initListeners()
        bindStatistics()
    }

    private fun initView() {
        // The safe cast yields null instead of throwing when the extra has another type.
        singleChatInfo =
            intent.getParcelableExtra<Parcelable?>("extra_single_chat_info") as? SingleChatInfo

        binding.apply {
            addMemberContainer.setMembers(singleChatInfo?.toMemberList())
            // The screen starts with the name shown as text and the edit field hidden.
            setNameEditVisible(false)
            updateCreateButton()
            nameTv.setOnClickListener(this@GroupChatCreateActivity)
        }

        binding.recentRv.apply {
            layoutManager = LinearLayoutManager(this@GroupChatCreateActivity)
            adapter = recentChatAdapter
            addItemDecoration(
                LinearSpaceItemDeco(
                    12.toDimensionInt(),
                    12.toDimensionInt(),
                    16.toDimensionInt()
                )
            )
        }

        updateCreateButton()
        viewModel.loadRecentChat()
    }

    private fun observeViewModel() {
        viewModel.recentChatResult.observe(this) { result ->
            // Leave out the character of the current single chat
            val chatItems = result.data?.chat?.list
                ?.filterNot { it.characterId == singleChatInfo?.otherId }
                ?.let { ArrayList(it) }
            // A non-zero code or a missing list shows the server message and leaves the list
            // untouched. An empty list after filtering counts as success and shows the empty view.
            // For example, a list holding only the current partner filters down to empty.
            if (result.code != 0 || chatItems == null) {
                ReaderToast.makeTextWithMessage(context, result.msg, Toast.LENGTH_SHORT).show()
                return@observe
            }

            if (chatItems.isNotEmpty()) {
                binding.recentRv.visibility = View.VISIBLE
                binding.emptyView.visibility = View.GONE
                recentChatAdapter.setChatItems(chatItems)
            } else {
                binding.recentRv.visibility = View.GONE
                binding.emptyView.visibility = View.VISIBLE
            }
        }

        viewModel.createGroupResult.observe(this) { result ->
            binding.loadingFl.hide()
            if (result.code != 0) {
                ReaderToast.makeTextWithMessage(context, result.msg, Toast.LENGTH_SHORT).show()
                return@observe
            }

            val sameRoomInfo = result.data?.sameRoomInfo
            // When sameRoomInfo is present there is no navigation; the dialog decides whether to
            // resend.
            if (sameRoomInfo != null) {
                showSameRoomDialog(sameRoomInfo.title, sameRoomInfo.content)
            } else {
                // Finishing after opening the qurl keeps this screen out of the back stack.
                URLCenter.excuteURL(this, result.data?.qurl)
                finish()
            }
        }
    }

    private fun initListeners() {
        binding.toolBarBack.setOnClickListener(this)
        binding.createConfirmTv.setOnClickListener(this)

        recentChatAdapter.setOnRecentChatClickListener(object : OnRecentChatClickListener {
            override fun onSelectionChanged(oldSelect: ChatItem?, newSelect: ChatItem?) {
                // When newSelect is null the container is not changed, but the button is still
                // refreshed. When the selection moves from A to B, switchItem replaces A's member
                // with B.
                newSelect?.let {
                    // Members added from the list or from search use editable = 2. The seeded
                    // members come from toMemberList instead.
                    val member = GroupMember(it.characterId, it.name, it.avatar, editable = 2)
                    binding.addMemberContainer.switchItem(oldSelect?.characterId, member)
                }
                updateCreateButton()
            }
        })

        binding.addMemberContainer.addMemberCallback = object : AddMemberCallback {
            override fun onSearchAddRequested() {
                // The partner's id is passed as disabled so that search cannot offer it again.
                val list = singleChatInfo?.otherId?.let { arrayListOf(it) }
                val intent = SearchActivity.newIntent(
                    this@GroupChatCreateActivity, null, searchType = 1, disableIds = list,
                )
                // Request code 1001 must match the check in onActivityResult.
                startActivityForResult(intent, 1001)
            }

            override fun onMemberDeselected(removeItem: GroupMember) {
                // Removing a member in the container also clears its row in the recent list, so
                // the two stay in step.
                recentChatAdapter.deselectByCharacterId(removeItem.characterId)
                updateCreateButton()
            }
        }

        binding.nameEt.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Clearing the field switches straight back to the text view and hides the
                    // keyboard.
                    if (s.isNullOrEmpty()) {
                        setNameEditVisible(false)
                    }
                }


                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            })

        // Losing focus ends editing in the same way as the Done key.
        binding.nameEt.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                finishNameEditing()
            }
        }

        binding.nameEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                finishNameEditing()
            }
            // Returning false lets the default IME handling run as well.
            return@setOnEditorActionListener false
        }

    }

    private fun bindStatistics() {
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("create_group_chat_page"))
        StatisticsBinder.bindStatistical(binding.nameTv, AppStaticButtonStat("set_group_chat_name"))
        StatisticsBinder.bindStatistical(
            binding.createConfirmTv,
            object : AppStaticButtonStat("confirm_creat_group") {
                // Adds field x5 with is_able "0" when there are too few characters and "1"
                // otherwise. It is checked at click time, so it reflects the members present then.
                override fun collect(eventData: DataSet?) {
                    super.collect(eventData)
                    eventData?.setData(
                        "x5",
                        AppStaticUtils.buildKeyValueJson(
                            "is_able",
                            if (binding.addMemberContainer.hasTooFewCharacters()) "0" else "1"
                        )
                    )
                }
            }
        )
    }

    private fun addCharacterMember(selectCharacter: Character?) {
        // The cast in onActivityResult gives null for a missing or mistyped extra, and that is
        // ignored here.
        if (selectCharacter == null) return
        val member =
            GroupMember(selectCharacter.characterId, selectCharacter.name, selectCharacter.avatar, editable = 2)
        // A null old id adds the member without replacing one. The matching recent row is then
        // selected, if one exists.
        binding.addMemberContainer.switchItem(null, member)
        recentChatAdapter.selectByCharacterId(member.characterId)
        updateCreateButton()
    }

    private fun setNameEditVisible(visible: Boolean) {
        if (visible) {
            binding.nameTv.visibility = View.GONE
            val editText = binding.nameEt
            editText.visibility = View.VISIBLE
            // The focusable flags are set before requestFocus so the field can take focus and
            // receive the keyboard.
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
            YWSoftInputUtils.showSoftInput(editText.context, editText, 0)
        } else {
            binding.nameTv.visibility = View.VISIBLE
            val editText = binding.nameEt
            editText.visibility = View.GONE
            YWSoftInputUtils.hideSoftInput(editText.context, editText)
        }
    }

    /**
     * Text that is empty after trimming (for example only spaces) returns to the text view.
     * Otherwise the field stays visible with its text, and only focus and the keyboard are
     * dropped.
     */
    private fun finishNameEditing() {
        val newText = binding.nameEt.getTrimmedText()
        if (newText.isNullOrEmpty()) {
            setNameEditVisible(false)
            return
        }

        binding.nameEt.clearFocus()
        YWSoftInputUtils.hideSoftInput(context, window?.decorView)
    }

    private fun updateCreateButton() {
        // isSelected only changes the look. The button stays clickable, so createGroup repeats
        // this check.
        if (binding.addMemberContainer.hasTooFewCharacters()) {
            binding.createConfirmTv.text = "请再选一位梦中人"
            binding.createConfirmTv.isSelected = false
        } else {
            binding.createConfirmTv.text = "立即创建"
            binding.createConfirmTv.isSelected = true
        }
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.toolBarBack -> finish()
            binding.nameTv -> setNameEditVisible(true)
            binding.createConfirmTv -> createGroup(1)
        }

        // Click tracking runs after the handling, for every view routed here.
        EventTrackAgent.onClick(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result from the search request that carries data adds a member.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            val selectCharacter = data.getSerializableExtra(EXTRA_SELECT_CHARACTER) as? Character
            addCharacterMember(selectCharacter)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * fromWhere is 1 from the create button and 0 from the same-room dialog's confirm.
     */
    private fun createGroup(fromWhere: Int) {
        val characterIds = binding.addMemberContainer.getCharacterIdList()
        // The ids are read first, but nothing is sent when there are too few characters; a toast
        // asks for one more.
        if (binding.addMemberContainer.hasTooFewCharacters()) {
            ReaderToast.makeTextWithMessage(context, "请再添加1位梦中人", Toast.LENGTH_SHORT).show()
            return
        }
        binding.loadingFl.show()
        // The name comes from the trimmed text of nameEt, whether or not the field is currently
        // shown.
        viewModel.createGroup(GroupCreateReq(characterIds, fromWhere, binding.nameEt.getTrimmedText()))
    }

    private fun showSameRoomDialog(title: String?, content: String?) {
        // If the title or the content is empty, no dialog appears and the create attempt simply
        // ends, because the loading overlay is already hidden.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) return
        CommonDialog.Builder(context).apply {
            setMainTitle(title)
            setContent(content)
            setNegativeButton("取消")
            setPositiveButton("继续创建") { view ->
                createGroup(0)
                EventTrackAgent.onClick(view)
            }
        }.build().show()
    }

    override fun showProgress(@StringRes resId: Int) {
        // Shows the progress dialog through the shared helper, using the given string resource.
        ProgressDialogHelper.show(this, resId)
    }
}
