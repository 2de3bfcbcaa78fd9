/*
 * Handles the book-info network response. It parses the JSON, copies monthlyEndTime into the saved
 * bookmark if one exists, builds an OnlineTag from the response plus the bookId, chapterId and
 * readPoint fields, saves it, and reports it to listener. Those fields and listener must be set
 * before the task delivers data. Connection errors and any exception while parsing or saving go to
 * onBuildError instead.
 */
package com.qq.reader.common.utils;

import com.qq.reader.common.login.UnityLogin;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.common.bean.HardCoverChecker;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONObject;

final class OnlineTagBookInfoListener implements ReaderJSONNetTaskListener {

	String bookId;
	int chapterId;
	long readPoint;
	OnlineTagBuildUtil.IOnlineBuildFinishListener listener;

	@Override
	public void onConnectionError(ReaderProtocolTask task, Exception exception) {
		if (listener != null) {
			listener.onBuildError(exception);
		}
	}

	@Override
	public void onConnectionRecieveData(ReaderProtocolTask task, String data,
			long length) {
		try {
			// Non-JSON data throws here and ends in onBuildError. Keys missing from the response
			// fall back to "" or 0 through optString and optInt.
			JSONObject jsonObject = new JSONObject(data);
			UnityLogin.handleLoginExpired(jsonObject);
			String downloadinfo = jsonObject.optString("downloadinfo");
			int lastupdatechapterid = jsonObject.optInt("lastupdatechapterid");
			int drm = jsonObject.optInt("drm");
			int isfinished = jsonObject.optInt("isfinished");
			String title = jsonObject.optString("title");
			String author = jsonObject.optString("author");
			String fileformat = jsonObject.optString("fileformat");
			String downloadUrl = jsonObject.optString("downloadUrl");
			jsonObject.optInt("form");
			String authorSign = jsonObject.optString("authoSign");
			String createTime = jsonObject.optString("createTime");
			String monthlyEndTime = jsonObject.optString("monthlyEndTime");
			int bsex = jsonObject.optInt("bsex",0);
			// The bookmark is rewritten only when one already exists for bookId; otherwise this
			// step is skipped.
			Mark mark = BookmarkHandle.getInstance().getMark(bookId);
			if(mark !=null){
				mark.setVipEndTime(monthlyEndTime);
				BookmarkHandle.getInstance().updateMarks(new Mark[]{mark});
			}
			HardCoverChecker hardCoverChecker = new HardCoverChecker();
			hardCoverChecker.parseData(downloadinfo);
			// The two branches build the same tag. The hard-cover branch also sets resource type 4
			// and reports forceHardCover as true; the other reports false.
			if (hardCoverChecker.isChapterHardCover()) {
				// Long.parseLong(bookId) in the chain throws for a non-numeric id, which the catch
				// below turns into onBuildError before anything is saved.
				OnlineTag tag = new OnlineTag(bookId, "", 0l);
				tag.setBookName(title)
					.setBookSex(bsex)
					.setBookAuthor(author)
				   .setAllUrl(downloadUrl)
				   .setCurChapterId(chapterId)
				   .setLastReadPoint(readPoint)
				   .setChapterName("")
				   .setTotalChapterCount(lastupdatechapterid)
				   .setIconUrl(UniteCover.getCoverUrl(Long.parseLong(bookId)))
				   .setBookFormat(fileformat)
				   .setDrmflag(drm)
				   .setCompleteState(isfinished)
				   .setAuthorSign(authorSign)
				   .setSignTime(createTime)
				   .setResourceType(4);
				// The tag is saved before the listener is called, so the listener can read it back
				// from storage.
				tag.setNeedResetPoint(false);
				OnlineTagHandle.getInstance().saveTag(tag);
				if (listener != null) {
					listener.onBuildFinished(tag, true);
				}
			} else {
				if (downloadinfo != null) {
					downloadinfo.indexOf("txt");
				}
				OnlineTag tag = new OnlineTag(bookId, "", 0l);
				tag.setBookName(title)
					.setBookAuthor(author)
					.setBookSex(bsex)
				   .setAllUrl(downloadUrl)
				   .setCurChapterId(chapterId)
				   .setLastReadPoint(readPoint)
				   .setChapterName("")
				   .setTotalChapterCount(lastupdatechapterid)
				   .setIconUrl(UniteCover.getCoverUrl(Long.parseLong(bookId)))
				   .setBookFormat(fileformat)
				   .setDrmflag(drm)
				   .setCompleteState(isfinished)
				   .setAuthorSign(authorSign)
				   .setSignTime(createTime);
				tag.setNeedResetPoint(false);
				OnlineTagHandle.getInstance().saveTag(tag);
				if (listener != null) {
					listener.onBuildFinished(tag, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onBuildError(e);
			}
		}
	
	}

}
