/*
 * Wraps ShareServerRuntime setup. Builder adds chainable setters that return the subclass type,
 * and init records the context, supplies a DefaultRdm when none was set, then hands the builder to
 * ShareServerRuntime.init.
 */
package com.qq.reader.share;

import android.content.Context;

import com.qq.reader.share.server.api.IRDM;
import com.qq.reader.share.server.api.ShareServerRuntime;

public class ShareClientRuntime {
    private static Context appContext;

    public static class Builder extends ShareServerRuntime.Builder{
        public Builder setContext2(Context context){
            super.setContext(context);
            return this;
        }
        public Builder setServerUrl(String serverUrl){
            super.setAppKey(serverUrl);
            return this;
        }
        public Builder setRdm2(IRDM rdm){
            super.setRdm(rdm);
            return this;
        }
        public Builder setAppName2(String mAppName){
            super.setAppName(mAppName);
            return this;
        }
    }

    public static IRDM getRdm() {
        return ShareServerRuntime.getRdm();
    }

    /**
     * The default reporter is filled in before ShareServerRuntime.init, so the server runtime
     * receives a non-null IRDM. The context is read before that call and kept separately in
     * appContext.
     */
    public static void init(Builder builder){
        appContext = builder.context;
        if(builder.rdm == null){
            builder.setRdm2(new DefaultRdm());
        }
        ShareServerRuntime.init(builder);
    }
}
