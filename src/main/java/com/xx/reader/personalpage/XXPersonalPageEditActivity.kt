/*
 * Shows the signed-in user's profile-edit page, with avatar, nickname, intro and an
 * avatar-decoration entry, filled from one server request. onCreate finds the views, wires the
 * click handlers and then loads the page data in the activity's lifecycle coroutine scope. The
 * nickname and intro editors are started with REQUEST_CODE, and a RESULT_OK from either makes
 * initData fetch and redraw the whole page. Avatar and nickname edits first pass a phone-binding
 * check, which can open a binding flow and carries on only when that flow reports success. Avatar
 * picking, with its permission and activity results, is handed to a ModifyAvatarHelper.
 */
package com.xx.reader.personalpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.QRToastUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.decorate.XXDecorateSpaceTabsActivity
import com.xx.reader.main.usercenter.modifyinfo.ModifyAvatarHelper
import com.xx.reader.main.usercenter.modifyinfo.XXModifyNickNameActivity
import com.xx.reader.net.NetReq
import com.xx.reader.personalpage.bean.PersonalEditInfo
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.login.server.api.ILoginServerApi
import com.ixlefen.reader.login.server.api.IPhoneBindCallback
import kotlinx.coroutines.launch

class XXPersonalPageEditActivity : ReaderBaseActivity() {

    companion object {
        /**
         * Shared by the nickname and intro editors, so onActivityResult cannot tell which one
         * returned and reloads the whole page for either.
         */
        const val REQUEST_CODE = 666

        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context, XXPersonalPageEditActivity::class.java)
            context?.startActivity(intent)
        }
    }

    private var avatarLine: ConstraintLayout? = null
    private var nameLine: ConstraintLayout? = null
    private var introLine: ConstraintLayout? = null
    private var avatarDressLine: ConstraintLayout? = null

    private var realNameText: TextView? = null
    private var introText: TextView? = null

    /**
     * Holds the raw intro from the server, which may be null or empty, not the placeholder shown
     * in introText, so the intro editor opens with the user's real text.
     */
    private var introContent: String? = null      //简介内容，用来向修改简介页面传递数据

    private var backButton: ImageView? = null

    private var avatarImage: ImageView? = null   //头像
    private var avatarShadowImage: ImageView? = null   //头像的审核盖章
    private var reviewText: TextView? = null    //审核中文字

    //四个箭头icon
    private var avatarArrow: ImageView? = null
    private var nameArrow: ImageView? = null
    private var introArrow: ImageView? = null
    private var avatarDressArrow: ImageView? = null

    /**
     * Created in initView; onActivityResult dereferences it with !!, so it must be set before any
     * activity result is delivered.
     */
    private var avatarHelper: ModifyAvatarHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xx_personal_edit_page)
        initView()
        // Runs after initView so the views that the coroutine writes to have already been looked
        // up.
        initData(lifecycleScope)
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("edit_profile"))
    }

    private fun initView() {
        avatarLine = findViewById(R.id.person_page_avator_line)
        nameLine = findViewById(R.id.person_page_name_line)
        introLine = findViewById(R.id.person_page_intro_line)
        avatarDressLine = findViewById(R.id.person_page_avatar_dress_line)

        realNameText = findViewById(R.id.person_page_real_name)
        introText = findViewById(R.id.person_page_intro_real)

        backButton = findViewById(R.id.person_edit_back)
        avatarImage = findViewById(R.id.person_page_avator_img)
        avatarShadowImage = findViewById(R.id.person_page_avator_shadow_img)
        reviewText = findViewById(R.id.person_page_review_text)

        avatarArrow = findViewById(R.id.person_page_avator_arrow)
        nameArrow = findViewById(R.id.person_page_name_arrow)
        introArrow = findViewById(R.id.person_page_intro_arrow)
        avatarDressArrow = findViewById(R.id.person_page_avatar_dress_arrow)

        updateArrowTints()
        avatarHelper = ModifyAvatarHelper(this)

        // Only the avatar and nickname entries go through the phone-binding check; the intro and
        // decoration entries open at once. The click is tracked right away, whether or not the
        // gated action later runs.
        avatarLine?.setOnClickListener {
            checkPhoneBind2("修改头像需绑定手机号~") {
                avatarHelper?.showPickerDialog()
            }
            EventTrackAgent.onClick(it)
        }
        nameLine?.setOnClickListener {
            checkPhoneBind2("修改昵称需绑定手机号~") {
                val intent = Intent(this, XXModifyNickNameActivity::class.java)
                // Passes the nickname currently on screen so the editor can prefill it.
                intent.putExtra("originNickname", realNameText?.text)
                startActivityForResult(intent, REQUEST_CODE)
            }
            EventTrackAgent.onClick(it)
        }
        introLine?.setOnClickListener {
            val intent = Intent(this, XXPersonalIntroEditActivity::class.java)
            intent.putExtra("etInputIntro", introContent)
            startActivityForResult(intent, REQUEST_CODE)
            EventTrackAgent.onClick(it)
        }
        avatarDressLine?.setOnClickListener {
            XXDecorateSpaceTabsActivity.jumpToDecorateSpace(this,"装扮空间",0,0)
            EventTrackAgent.onClick(it)
        }
        backButton?.setOnClickListener {
            this.finish()
            EventTrackAgent.onClick(it)
        }

        // Every entry gets the same page id and its own element id for click statistics.
        avatarLine?.let { bindItem(it, "edit_profile", "portrait") }
        nameLine?.let { bindItem(it, "edit_profile", "nick") }
        introLine?.let { bindItem(it, "edit_profile", "motto") }
        avatarDressLine?.let { bindItem(it, "edit_profile", "head_widget") }
    }

    /**
     * Runs success at once when checkPhoneBind reports a bound phone, and otherwise hands it to
     * the binding flow. If the login client provider is missing, it only logs and success never
     * runs.
     */
    private fun checkPhoneBind2(bindTips: String, success: () -> Unit) {
        val loginClientApi = YWRouter.getProvider(ILoginClientApi::class.java)
        if (loginClientApi == null) {
            Logger.e("XXPersonalPageEditActivity", "checkPhoneBind() loginClientApi error")
            return
        }
        loginClientApi.checkPhoneBind {
            if (!it) {
                openBindPhonePage2(bindTips, success)
            } else {
                success.invoke()
            }
        }
    }

    /**
     * Needs both the server login provider and a logged-in user; if either is missing it logs and
     * returns, and the pending action is dropped. The tip toast is shown before the bind flow
     * starts with the user's id and nickname.
     */
    private fun openBindPhonePage2(bindTips: String, success: () -> Unit) {
        val loginServerApi = YWRouter.getProvider(ILoginServerApi::class.java)
        if (loginServerApi == null) {
            Logger.e("XXPersonalPageEditActivity", "checkPhoneBind() serverApi error")
            return
        }
        val user = LoginManager.getLoginUser()
        if (user == null) {
            Logger.e("XXPersonalPageEditActivity", "checkPhoneBind() user error")
            return
        }
        val qiDianId = user.userId
        val nickname = user.nickname

        QRToastUtil.showToast(bindTips)
        loginServerApi.bindPhone(this, qiDianId, nickname, object : IPhoneBindCallback {

            // Cancel and error only log, so the action waiting in success is not run.
            override fun onCancel(code: Int, msg: String) {
                Logger.e("XXPersonalPageEditActivity", "openBindPhonePage() cancel code:$code msg:$msg")
            }

            // success is posted with runOnUiThread because it starts an activity or opens the
            // picker dialog, which must happen on the UI thread.
            override fun onSuccess() {
                Logger.e("XXPersonalPageEditActivity", "onPhoneBindSuccess() success")
                runOnUiThread {
                    success.invoke()
                }
            }

            override fun onError(code: Int, msg: String) {
                Logger.e("XXPersonalPageEditActivity", "openBindPhonePage() error code:$code msg:$msg")
            }
        })
    }

    /**
     * Gives each of the four arrows a freshly tinted arrow drawable. It runs once from initView
     * and again from onPostThemeChanged, so the tint is applied again after a theme switch.
     */
    private fun updateArrowTints() {
        if(NightModeUtil.isDarkMode()){
            avatarArrow?.run {
                initDrawableColor(this)
            }
            introArrow?.run {
                initDrawableColor(this)
            }
            avatarDressArrow?.run {
                initDrawableColor(this)
            }
            nameArrow?.run {
                initDrawableColor(this)
            }
        }else{
            avatarArrow?.run {
                initDrawableColor(this)
            }
            introArrow?.run {
                initDrawableColor(this)
            }
            avatarDressArrow?.run {
                initDrawableColor(this)
            }
            nameArrow?.run {
                initDrawableColor(this)
            }
        }
    }

    /**
     * Attaches click-statistics data to the view; dt and x2 are the same for every entry, while
     * pid and did come from the caller.
     */
    fun bindItem(view: View, pid: String, did: String) {
        StatisticsBinder.bindStatistical(view){ dataSet ->
            dataSet.setData("pdid", pid)
            dataSet.setData("dt", "button")
            dataSet.setData("did", did)
            dataSet.setData("x2", "3")
        }
    }


    /**
     * 请求编辑页信息
     */
    fun initData(scope: LifecycleCoroutineScope){
        // The coroutine is tied to the activity's lifecycle, so it is cancelled on destroy. It
        // resumes on the main thread after the suspending load, which is why the views are updated
        // directly.
        scope.launch {
            val url = ServerUrl.PersonalPage.editPageUrl
            val netResult = NetReq(PersonalEditInfo::class.java)
                    .setUrl(url)
                    .loadSuspend()
            //审核状态
            val reviewStatus  = netResult.data?.userInfo?.reviewStatus ?: 1   //1是default状态

            //头像图片设置
            if(reviewStatus == "2"){   //待审核
                // A reviewStatus of "2" means a new avatar is waiting for review: the submitted
                // reviewIcon is shown, and the stamp and "in review" text are made visible. Any
                // other value, including the fallback 1 used when the response has no status,
                // takes the else branch. For example, "0" shows avatarUrl and hides both.
                val reviewUrl = netResult.data?.userInfo?.reviewIcon
                YWImageLoader.displayImageWithConfig(avatarImage,reviewUrl,
                        YWImageOptionUtil.getInstance().bigAvatarNoDiskCacheConfig()   )
                this@XXPersonalPageEditActivity.avatarShadowImage?.visibility = View.VISIBLE
                this@XXPersonalPageEditActivity.reviewText?.visibility = View.VISIBLE
            }else{
                // Both branches load with the same no-disk-cache avatar config; only the URL and
                // the visibility of the overlays differ.
                val avatarUrl = netResult.data?.userInfo?.avatarUrl
                YWImageLoader.displayImageWithConfig(avatarImage,avatarUrl,
                        YWImageOptionUtil.getInstance().bigAvatarNoDiskCacheConfig()   )
                this@XXPersonalPageEditActivity.avatarShadowImage?.visibility = View.GONE
                this@XXPersonalPageEditActivity.reviewText?.visibility = View.GONE
            }

            //名字设置
            val name = netResult.data?.userInfo?.name
            // A null name from the response clears the field.
            realNameText?.text = name

            val intro = netResult.data?.userInfo?.intro
            // A null or empty intro shows the prompt text in the view only. introContent below
            // still gets the raw value, so the editor does not receive the prompt as if the user
            // had written it.
            if(TextUtils.isEmpty(intro)){
                introText?.text = "写个惊艳的介绍"
            }else{
                introText?.text = netResult.data?.userInfo?.intro
            }

            //intro文本输入框
            introContent = intro
        }
    }

    /**
     * Builds a new vector drawable on each call and tints it with the neutral_content color taken
     * from the current resources.
     */
    fun initDrawableColor(view:ImageView){
        val drawable = VectorDrawableCompat.create(resources,R.drawable.ic_person_edit_right_arrow,null)
        drawable?.setTint(resources.getColor(R.color.neutral_content))
        view.setImageDrawable(drawable)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the avatar helper first, whatever its code. The page reload
        // below runs only for REQUEST_CODE with RESULT_OK.
        avatarHelper!!.onActivityResult(requestCode, resultCode, data)
        //重新刷新界面数据
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE){
            // Data is fetched again from the server instead of taking the returned intent's data.
            // For example, after a nickname save returns RESULT_OK, the avatar, name and intro are
            // all reloaded.
            initData(lifecycleScope)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded so the avatar helper can continue its picking flow.
        avatarHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun showProgress(@StringRes res: Int) {
        // Shows the shared progress dialog with the given string resource.
        ProgressDialogHelper.show(this, res)
    }

    override fun onUserInteraction() {
        // The monitor is told about the interaction before the base class handles it.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun onPostThemeChanged() {
        super.onPostThemeChanged()
        // Applies the arrow tints again, because the arrow drawables were tinted under the
        // previous theme.
        updateArrowTints()
    }
}
