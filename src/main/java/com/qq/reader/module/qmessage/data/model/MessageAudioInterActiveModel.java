package com.qq.reader.module.qmessage.data.model;

import org.json.JSONObject;

/**
 * An interaction message that carries a recorded answer: beside the interaction's fields, the
 * length of the recording in seconds ("audioDuration" in "data"); -1 when it has none.
 */
public class MessageAudioInterActiveModel extends MessageInterActiveModel {
    private int audioDuration = -1;

    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);
        JSONObject data = obj == null ? null : obj.optJSONObject("data");
        if (data != null) {
            audioDuration = data.optInt("audioDuration", -1);
        }
    }

    public int getAudioDuration() {
        return audioDuration;
    }
}
