/*
 * Requests the channel direct URL through ChannelDirectQurlHandler, and through runAfterOaid waits
 * for an OAID only on API 29 (Android 10) and later.
 */
package com.qq.reader.msa;

import android.os.Build;

import com.qq.reader.cservice.usergrowth.channel.ChannelDirectQurlHandler;

public class FirstOpenAppAfterOaid extends DoSomeThingAfterOaid {

    private FirstOpenAppAfterOaid() {
    }

    @Override
    public boolean needsOaid() {
        return Build.VERSION.SDK_INT > 28;
    }

    @Override
    public void execute() {
        ChannelDirectQurlHandler.getInstance().requestChannelDirectUrl();
    }
}
