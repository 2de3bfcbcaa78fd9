/*
 * JSON protocol task whose URL is the audio chapter auth endpoint followed by adid, acids and a
 * trailing "&1", with both values joined in as given and not URL-encoded.
 */
package com.qq.reader.module.audio.loader;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class AudioAuthChaptersTask extends ReaderProtocolJSONTask {
    public AudioAuthChaptersTask(String adId, String acIds) {
        this.mUrl = OldServerUrl.AUDIO_AUTH_CHAPTERS + "adid=" + adId + "&acids="
                + acIds + "&1";

    }
}
