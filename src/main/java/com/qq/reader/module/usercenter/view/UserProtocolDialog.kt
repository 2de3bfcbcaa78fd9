/*
 * Web dialog showing the subscription notice. setupWindow inflates the layout and dims what lies
 * behind it. setupViews clears the background, fills the title, sends every link through the
 * JavaScript bridge or the app URL router, and loads an offline or online page depending on
 * connectivity. show turns off window animations.
 */
package com.qq.reader.module.usercenter.view

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.component.offlinewebview.web.YRendererTrackingWebViewClient
import com.qq.reader.view.web.BaseWebDialog
import com.tencent.smtt.sdk.WebView
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.baseutil.YWNetUtil


class UserProtocolDialog(activity: Activity) : BaseWebDialog(activity) {
    private var protocolTitle: TextView? = null

    override fun setupWindow() {
        initDialog(
            activity, null, R.layout.user_protocol_dialog, 0, false
        )
        mAlertDilog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun setupViews() {
        super.setupViews()
        // Colour 0 is fully transparent, so the dialog layout shows through the page.
        mWebView!!.setBackgroundColor(0)
        protocolTitle = findViewById(R.id.protocal_title) as TextView?
        if (protocolTitle != null) {
            protocolTitle!!.setVisibility(View.VISIBLE)
        }
        mWebView!!.setWebViewClient(object : YRendererTrackingWebViewClient() {
            // Every branch returns true, so the web view never loads a clicked URL itself: the
            // link is handled as a bridge call, run by the URL router if it matches the router's
            // scheme, or dropped.
            override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
                try {
                    if (mWebBrowserJsEx!!.dispatchJs(mWebView!!, s)) {
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //打开URL
                if (URLCenter.isMatchQURL(s)) {
                    try {
                        URLCenter.excuteURL(activity, s)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return true
            }
        })
        if (protocolTitle != null) {
            protocolTitle!!.setText("订阅须知")
        }
        val url: String
        // Without a network, the bundled asset copy is shown instead of the remote page.
        if (!YWNetUtil.isNetworkAvailable(activity)) {
            url = "file:///android_asset/terms/order.html"
        } else {
            url = ServerUrl.H5.thirdPartyAgreementUrl
        }
        loadUrl(url)
    }

    override fun show() {
        window.setWindowAnimations(0)
        super.show()
    }
}
