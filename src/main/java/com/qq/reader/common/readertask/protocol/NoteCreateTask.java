/*
 * Posts a new paragraph comment as a JSON body to the create-topic UGC URL. getRequestContent maps
 * fields of the stored Note into the request and builds a contextUnitList. That list always holds
 * a text unit, plus an image unit when the note has content and a first picture. Success and final
 * failure are both logged to RDM under one event name.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.ugc.Note;
import com.xx.reader.ugc.PicInfo;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteCreateTask extends ReaderProtocolJSONTask {

	/**
	 * Held from construction until getRequestContent runs; a null note throws inside that method's
	 * try, so the body becomes "{}".
	 */
	private Note mNote;

	public NoteCreateTask(final Note note, final ReaderJSONNetTaskListener listener) {
		super(listener);

		mNote = note;

		mUrl = ServerUrl.ParamComment.createTopicUgcUrl;

		setFailedType(1, 1);
	}

	@Override
	protected String getRequestContent() {
		JSONObject jsonObj = new JSONObject();
		JSONArray contextUnitList = new JSONArray();

		try {
			JSONObject content2, content3;
			content2 = new JSONObject();
			content3 = new JSONObject();

			// The note's fields fill the request keys in this mapping: note id as cbid, create
			// time as ccid, status as paragraphOffset and source as quoteMsg.
			jsonObj.put("cbid", mNote.getNoteId());
			jsonObj.put("ccid", mNote.getCreateTime());
			jsonObj.put("paragraphOffset", mNote.getStatus());
			jsonObj.put("quoteMsg", mNote.getSource());

			/** 增加分段评论 */
			if(!TextUtils.isEmpty(mNote.getContent())){
				JSONObject content;
				content = new JSONObject();
				// The image unit is added only when the content is non-empty and the picture list
				// has a non-null first element; later pictures are ignored.
				List<PicInfo> picList = mNote.getPicList();
				if (picList != null && picList.size() > 0) {
					PicInfo picInfo = picList.get(0);
					if (picInfo != null) {
						content.put("imgurl", picInfo.url);
						content.put("width", picInfo.width);
						content.put("height", picInfo.height);

						// The image unit reuses the title as its context text, just as the text
						// unit does.
						content2.put("image", content);
						content2.put("context", mNote.getTitle());
						content2.put("type", "2");
						content2.put("order", 2);  //段评图片内容order为2
						content2.put("skipAudit", "false");
						// The image unit is put first, so the array holds image then text, while
						// the order fields are 1 for text and 2 for image.
						contextUnitList.put(content2);
					}
				}
			}



			// The text unit is always added, so contextUnitList holds one element without a
			// picture and two with one.
			content3.put("context", mNote.getTitle());
			content3.put("type", "1");
			content3.put("order", 1); //段评文本内容order为1
			content3.put("skipAudit", "false");
			contextUnitList.put(content3);

			jsonObj.put("contextUnitList", contextUnitList);
		}catch (Exception e){
			// An exception is only printed, and any keys put before it are still sent.
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	@Override
	public String getRequestMethod() {
		return "POST";
	}

	@Override
	protected void reportFinallyErrorToRDM(boolean isNetError, Exception e) {
		super.reportFinallyErrorToRDM(isNetError, e);
		RDM.stat("event_para_comment_create", false, getTaskExecTime(), 0L, null, true, false, ReaderApplication.getApplicationImp());
	}

	@Override
	protected void reportSuccessToRDM(boolean firstSuccess) {
		super.reportSuccessToRDM(firstSuccess);
		RDM.stat("event_para_comment_create", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
	}
}
