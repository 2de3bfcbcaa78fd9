/*
 * Holds the state shared by player implementations: the last utterance id, path and mode recorded
 * by startPlay, plus voice id, speed, volume and context. Subclasses override startPlay and call
 * this version first so that playId, playPath and playMode are current. getVoiceLatency estimates
 * a per-character duration from the voice lists.
 */
package com.qq.reader.wxtts.play;

import android.content.Context;

import androidx.annotation.CallSuper;

import com.qq.reader.wxtts.sdk.OfflineExtraVoiceType;
import com.qq.reader.wxtts.sdk.YWVoiceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class BasePlayerImpl implements IPlay {
    /**
     * Until setVoiceId is called, getVoiceLatency looks up voice type -100.
     */
    protected int voiceId = -100;
    protected int playId;
    protected String playPath;
    protected int playMode;
    protected float speed = 1.0f;
    protected float volume = 1.0f;
    protected Context context;

    @Override
    public void setVoiceId(int voiceId) {
        this.voiceId = voiceId;
    }

    @Override
    public void play(int utteranceId, String playPath, int playMode) {
        startPlay(utteranceId, playPath, 0, playMode);
    }

    @Override
    public int getVoiceLatency() {
        try {
            // Copied into a new list so the addAll calls below do not change the static list.
            List<YWVoiceType> voices = new ArrayList<>(YWVoiceType.voiceTypeList);
            Map<String, List<OfflineExtraVoiceType>> offlineExtraVoiceTypesMap = YWVoiceType.offlineExtraVoiceTypes;
            if (offlineExtraVoiceTypesMap.size() > 0) {
                Collection<List<OfflineExtraVoiceType>> values = offlineExtraVoiceTypesMap.values();
                for (List<OfflineExtraVoiceType> offlineExtraVoiceTypes : values) {
                    if (offlineExtraVoiceTypes != null) {
                        voices.addAll(offlineExtraVoiceTypes);
                    }
                }
            }
            Map<String, List<YWVoiceType>> voiceCaches = YWVoiceType.voiceTypeCache;
            if (voiceCaches.size() > 0) {
                Collection<List<YWVoiceType>> values = voiceCaches.values();
                for (List<YWVoiceType> voiceTypes : values) {
                    if (voiceTypes != null) {
                        voices.addAll(voiceTypes);
                    }
                }
            }

            for (YWVoiceType ywVoiceType : voices) {
                if (ywVoiceType.type == voiceId) {
                    return (int) (ywVoiceType.charDuration / (speed > 0 ? speed : 1.0f));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Default when no voice matches or the lookup throws: 250.
        return 1000 / 4;
    }

    @Override
    public void startPlay(int utteranceId, String playPath, long seek, int playMode) {
        this.playId = utteranceId;
        this.playPath = playPath;
        this.playMode = playMode;
    }

    @Override
    @CallSuper
    public void init(Context context) {
        this.context = context;
    }
}
