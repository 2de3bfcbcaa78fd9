package com.qq.reader.module.sns.question.loader;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;

import java.io.File;

/**
 * Loads an author answer's recording for playing: the copy in the audio cache when there is one,
 * else the answer's download address. The handler hears 11000006 (obj = the audio) when it can be
 * played, 11000000 when it can't (no address: an answer the user may not hear yet, or a load
 * error).
 */
public class RecordHandleManager extends RecordDataCache {
    public static final int MSG_LOAD_FAILED = 11000000;
    public static final int MSG_LOAD_READY = 11000006;

    private static volatile RecordHandleManager instance;

    private RecordHandleManager() {
    }

    public static RecordHandleManager getInstance() {
        if (instance == null) {
            synchronized (RecordHandleManager.class) {
                if (instance == null) {
                    instance = new RecordHandleManager();
                }
            }
        }
        return instance;
    }

    public void loadAudio(final AudioData audioData, final Handler handler) {
        String source = findSource(audioData);
        if (source == null) {
            send(handler, MSG_LOAD_FAILED, audioData);
            return;
        }
        AudioMediaManager.getInstance().prepare(audioData, source, new Runnable() {
            @Override
            public void run() {
                send(handler, MSG_LOAD_READY, audioData);
            }
        }, new Runnable() {
            @Override
            public void run() {
                send(handler, MSG_LOAD_FAILED, audioData);
            }
        });
    }

    private String findSource(AudioData audioData) {
        if (audioData == null || audioData.getAnswerData() == null) {
            return null;
        }
        String[] urls = audioData.getAnswerData().getDownloadUrl();
        if (urls == null || urls.length == 0 || urls[0] == null || urls[0].length() == 0) {
            return null;
        }
        try {
            File cached = getCachedFile(urls[0]);
            if (cached != null && cached.exists() && cached.length() > 0) {
                return cached.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls[0];
    }

    private static void send(Handler handler, int what, AudioData audioData) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.obj = audioData;
            msg.sendToTarget();
        }
    }
}
