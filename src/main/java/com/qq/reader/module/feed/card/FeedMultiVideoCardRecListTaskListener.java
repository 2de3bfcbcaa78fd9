/*
 * Receives the video list response for the multi-video card and keeps it for the list page jumps.
 * The response is stored in the card's recListJson only when its code field is "0"; other codes
 * leave the previous value. Unparseable text is logged, and connection errors are ignored.
 */
package com.qq.reader.module.feed.card;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

class FeedMultiVideoCardRecListTaskListener implements ReaderJSONNetTaskListener {

    FeedMultiVideoCard card;

    FeedMultiVideoCardRecListTaskListener(FeedMultiVideoCard feedMultiVideoCard) {
        this.card = feedMultiVideoCard;
    }

    @Override // com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
    public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String outputString, long costTime) {
        try {
            if (new JSONObject(outputString).optString("code").equals("0")) {
                this.card.recListJson = outputString;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override // com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
    public void onConnectionError(ReaderProtocolTask protocolTask, Exception exception) {
    }
}
