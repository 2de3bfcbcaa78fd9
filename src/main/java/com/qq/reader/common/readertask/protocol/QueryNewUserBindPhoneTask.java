/*
 * Sends a bind-phone check for a new user to a fixed URL. The constructor stores the login type,
 * guid and key, and getBasicHeader later turns them into credential headers. The headers therefore
 * reflect the values given at construction.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class QueryNewUserBindPhoneTask extends ReaderProtocolJSONTask
{
    String loginKey;
    String ywGuid;
    int loginType;
    /**
     * Stores the values only; nothing is put into headers until getBasicHeader is called.
     */
    public QueryNewUserBindPhoneTask(int loginType, String ywGuid, String loginKey,
            ReaderJSONNetTaskListener readerJSONNetTaskListener)
    {
        super(readerJSONNetTaskListener);
        mUrl = OldServerUrl.NEW_USER_BIND_PHONE_URL;
        this.loginType = loginType;
        this.ywGuid = ywGuid;
        this.loginKey = loginKey;

    }

    /**
     * Fills the base headers first, then adds a normalized "loginType" and per-type credentials.
     * Type 1 sends the guid as qqnum and ywguid, and the key as ywkey, a cookie and a masked ckey.
     * Type 2 sends the same set plus usid from LoginConfig. Types 10, 50 and 51 send the key as
     * usid and the guid as uid and qqnum. Any other type adds only loginType.
     */
    @Override
    public HashMap<String, String> getBasicHeader()
    {
        super.getBasicHeader();
        mHeaders.put("loginType", LoginManager.normalizeType(loginType));
        switch (loginType)
        {
        case 1:
            mHeaders.put("qqnum", ywGuid); //$NON-NLS-1$
            mHeaders.put("ywguid", ywGuid); //$NON-NLS-1$
            mHeaders.put("ywkey", loginKey); //$NON-NLS-1$
            mHeaders.put("cookie", "ywkey="+loginKey); //$NON-NLS-1$
            mHeaders.put("ckey", CommonConfig.toCaseMask(loginKey)); //$NON-NLS-1$
            break;
        case 2:
            mHeaders.put("qqnum", ywGuid); //$NON-NLS-1$
            mHeaders.put("ywguid", ywGuid); //$NON-NLS-1$
            mHeaders.put("ywkey", loginKey); //$NON-NLS-1$
            mHeaders.put("cookie", "ywkey="+loginKey); //$NON-NLS-1$
            mHeaders.put("ckey", CommonConfig.toCaseMask(loginKey)); //$NON-NLS-1$
            mHeaders.put("usid", LoginConfig.getUsid()); //$NON-NLS-1$
            break;
        // These cases fall through into default, which only breaks, so nothing further is added.
        case 10:
        case 50:
        case 51:
            mHeaders.put("usid", loginKey); //$NON-NLS-1$
            mHeaders.put("uid", ywGuid); //$NON-NLS-1$
            mHeaders.put("qqnum", ywGuid); //$NON-NLS-1$
        default:
            break;
        }
        return mHeaders;
    }

}
