/*
 * Receives the video list response for the single-video card. When the code field is "0" and the
 * card's player has a controller, the raw text is kept in recListJson and passed to that
 * controller with setListStr. If the player or controller is missing, the response is dropped and
 * recListJson stays as it was. Unparseable text is logged, and connection errors are ignored.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.view.videoplayer.controller.CommonVideoController;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

class FeedOptVideoCardRecListTaskListener implements ReaderJSONNetTaskListener {

    FeedOptVideoCard card;

    FeedOptVideoCardRecListTaskListener(FeedOptVideoCard feedOptVideoCard) {
        this.card = feedOptVideoCard;
    }

    @Override // com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
    public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String outputString, long costTime) {
        try {
            if (new JSONObject(outputString).optString("code").equals("0")) {
                // Checked before storing, so the card's copy and the controller's copy are only
                // set together.
                if (this.card.videoPlayer == null || this.card.videoPlayer.getController() == null) {
                    return;
                }
                this.card.recListJson = outputString;
                ((CommonVideoController) this.card.videoPlayer.getController()).setListStr(outputString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override // com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
    public void onConnectionError(ReaderProtocolTask protocolTask, Exception exception) {
    }
}
