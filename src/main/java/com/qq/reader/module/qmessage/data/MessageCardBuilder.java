package com.qq.reader.module.qmessage.data;

import com.qq.reader.module.qmessage.data.model.MessageAudioInterActiveModel;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.data.model.MessageInterActiveModel;
import com.qq.reader.module.qmessage.data.model.MessageNotificationModel;
import com.qq.reader.module.qmessage.data.model.MessageReplyModel;
import com.qq.reader.module.qmessage.data.model.MessageWriterDynamicModel;

import org.json.JSONObject;

/**
 * Makes the model of one message, from the server's answer or from a stored row. The type is the
 * tab the message belongs to and the union type the group it folds into; which kind of message it
 * is shows in its "data" object, by the fields each model reads: a recording's length makes an
 * audio interaction, a comment or reply id a reply, a target user or pictures a writer's dynamic,
 * a referred text an interaction; anything else (a plain text with a sender) is a notification.
 */
public class MessageCardBuilder {

    /** A message just loaded from the server: new unless it comes marked read. */
    public static MessageBaseModel build(long mid, long time, int read, int type, int subType, long unionType, JSONObject json) {
        MessageBaseModel model = createModel(mid, time, read, type, subType, unionType, json);
        if (model != null) {
            model.setNew(read == 0);
        }
        return model;
    }

    /** A message from its stored columns (read is 1 for a read message); null without JSON. */
    public static MessageBaseModel createModel(long mid, long time, int read, int type, int subType, long unionType, JSONObject json) {
        if (json == null) {
            return null;
        }
        MessageBaseModel model = newModel(json.optJSONObject("data"));
        model.fromJson(json);
        model.setMessageId(mid);
        model.setTime(time);
        model.setRead(read == 1);
        model.setType(type);
        model.setSubType(subType);
        model.setUnionType(unionType);
        return model;
    }

    private static MessageBaseModel newModel(JSONObject data) {
        if (data == null) {
            return new MessageNotificationModel();
        }
        if (data.has("audioDuration")) {
            return new MessageAudioInterActiveModel();
        }
        if (data.has("commentId") || data.has("replyId")) {
            return new MessageReplyModel();
        }
        if (data.has("targetUserId") || data.has("images")) {
            return new MessageWriterDynamicModel();
        }
        if (data.has("referredText")) {
            return new MessageInterActiveModel();
        }
        return new MessageNotificationModel();
    }
}
