package com.qq.reader.common.conn.socket;

import org.json.JSONObject;

/**
 * A message of the older socket push: the text the push service was given, a JSON object whose
 * "msgType" says what it asks for (1000: sync, see QRPushReceiver). Text that is no JSON object has
 * type 0.
 */
public class QRPushMessage {
    private final String content;
    private int msgType;

    public QRPushMessage(String content) {
        this.content = content;
        try {
            msgType = new JSONObject(content).optInt("msgType");
        } catch (Exception e) {
            msgType = 0;
        }
    }

    public int getMsgType() {
        return msgType;
    }

    @Override
    public String toString() {
        return String.valueOf(content);
    }
}
