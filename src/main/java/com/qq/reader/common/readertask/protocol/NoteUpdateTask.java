/*
 * Posts an update to an existing paragraph comment to the update URL. The constructor stores the
 * comment id, new content, publish state and offset, and getRequestContent turns them into a JSON
 * body. Success and final failure are logged to RDM as event_para_comment_update.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class NoteUpdateTask extends ReaderProtocolJSONTask {

    private String mUUID;
    private String mContent;
    private int mPubState;
    /**
     * The constructor always overwrites this -1 default, so paragraphOffset is left out of the
     * body only when the caller passes a negative offset.
     */
    private int mParagraphOffset = -1;

	public NoteUpdateTask(String uuid, String content, int pubState, int offset, ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = OldServerUrl.ParaCommentUrl.updateUrl;

        mUUID = uuid;
        mContent = content;
        mPubState = pubState;
		mParagraphOffset = offset;
	}

	@Override
	protected String getRequestContent() {

		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("paraCmtId", mUUID);
			jsonObj.put("content", mContent);
			jsonObj.put("pub", mPubState);
			// An offset of 0 is sent and -1 omits the key; offset 12 adds "paragraphOffset":12.
			if(mParagraphOffset >= 0){
				jsonObj.put("paragraphOffset", mParagraphOffset);
			}

		} catch (Exception e) {
			// A failure is only printed, and the body still carries whatever keys were set before
			// the error.
			e.printStackTrace();
		}

		return jsonObj.toString();
	}

	@Override
	protected void reportFinallyErrorToRDM(boolean isNetError, Exception e) {
		super.reportFinallyErrorToRDM(isNetError, e);
		RDM.stat("event_para_comment_update", false, getTaskExecTime(), 0L, null, true,false, ReaderApplication.getApplicationImp());
	}

	@Override
	protected void reportSuccessToRDM(boolean firstSuccess) {
		super.reportSuccessToRDM(firstSuccess);
		RDM.stat("event_para_comment_update", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
	}

	@Override
	public String getRequestMethod() {
		return "POST";
	}
}
