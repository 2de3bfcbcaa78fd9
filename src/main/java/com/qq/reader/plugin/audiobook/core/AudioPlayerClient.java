package com.qq.reader.plugin.audiobook.core;

import android.os.RemoteException;

/**
 * The reading page's connection to the audio book player's service: set while the service is bound,
 * null otherwise.
 */
public class AudioPlayerClient {

    /** What the reading page asks of the bound player service. */
    public interface PlayerService {
        /** Reports the listening time gathered so far (the service runs in its own process). */
        void syncListenTime() throws RemoteException;
    }

    public static volatile PlayerService service;
}
