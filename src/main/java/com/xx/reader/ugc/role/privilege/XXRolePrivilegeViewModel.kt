/*
 * Supplies the privilege page's data stream by pairing a request URL with
 * XXRolePrivilegeItemBuilder through Zebra. The URL is built from the page launch parameters
 * carried in the Bundle. The load signal in the same Bundle is passed to load.
 */
package com.xx.reader.ugc.role.privilege

import android.os.Bundle
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.ugc.role.privilege.bean.XXRolePrivilegeBean
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXRolePrivilegeViewModel : BasePageFrameViewModel() {

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        return Zebra.with<XXRolePrivilegeBean>(XXRolePrivilegeBean::class.java)
            .url(buildRoleUrl(params))
            .itemBuilder(XXRolePrivilegeItemBuilder())
            .cache(0, null)
            .load(LoadSignal.getSignal(params))
    }

    companion object

    /**
     * For example, roleId "r1" and cbid 42 give privilegePageUrl followed by "?roleId=r1&cbid=42".
     */
    private fun buildRoleUrl(bundle: Bundle): String {
        val launchParams = LaunchParams.parse(LoadSignal.getPageInfo(bundle))
        val stringBuilder = StringBuilder(ServerUrl.Role.privilegePageUrl)
        val roldId = launchParams.getExtras().getString("roleId","")
        // Bundle.getLong returns 0 when the key is absent, so a missing cbid is sent as cbid=0.
        val cbid = launchParams.getExtras().getLong("cbid")
        stringBuilder.append("?roleId=$roldId")
        stringBuilder.append("&cbid=$cbid")
        return stringBuilder.toString()
    }
}
