/*
 * Shows one chapter comment with its paged reply list, and lets the user reply, like, delete and
 * share on top of the inherited paragraph-comment reply screen. readIntentExtras fills the ids
 * that every request reuses, and requestCommentsPage returns without sending anything while
 * commentId is empty. Each page goes through ChapterCommentDetailTask; a successful response is
 * parsed by parseDetail into noteDetail and replyItems, and the result then reaches the screen as
 * handler messages. Replies, likes and deletes each queue their own network task, report the
 * outcome through handler messages, and on success broadcast the chapter-comment refresh action.
 * The fields commentIndex, headIndex, nextCursor and replyItems are shared between the loaders,
 * the parser and the adapter.
 */
package com.qq.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.readertask.protocol.AddChapterReplyTask;
import com.qq.reader.common.readertask.protocol.ChapterCommentDetailTask;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.readertask.protocol.DelReplyTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.framework.note.note.Note;
import com.qq.reader.module.readpage.business.paragraphcomment.model.CommentDetail;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParaCommentItem;
import com.xx.reader.ugc.PicInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.statistics.data.model.DefaultPageStat;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ShareStyleSelectDialog;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.view.pullupdownlist.XListView;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.paracomment.ParaCommentReplyActivityOld;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterCommentDetailActivityOld extends ParaCommentReplyActivityOld
{

	public static final String KEY_COMMENT_OR_REPLY_SUCCESS_JSON = "key_comment_or_reply_success_json";

	/**
	 * Target reply index read from the "index" extra (default 0). loadComments uses it as the
	 * cursor only when positive, pull-to-refresh sets it to -1, and each successful load sends it
	 * as the obj of message 11.
	 */
	protected int commentIndex;
	/**
	 * getIndex() of the first item in replyItems, recorded by setHeaderBackgrounds. The adapter
	 * uses it as the cursor when fetching the page before the current list.
	 */
	protected int headIndex;

	/**
	 * Filled from intent extras and passed unchanged into every page request; sendReply,
	 * likeComment and showDeleteDialog also parse bookId, chapterId, chapterUuid and commentType
	 * as numbers.
	 */
	protected String chapterId, bookId, commentType, nextParam,
			chapterUuid;

	/**
	 * Passed with each page request. In likeComment, a successful like on a comment whose id
	 * equals rid also broadcasts the refresh action.
	 */
	protected String rid;

	/**
	 * Copied from noteDetail.isManager() after each successful page load.
	 */
	protected boolean hasPendingReply;

	/**
	 * super.initViews() runs first, and only then are the adapter and the two listeners installed
	 * on the inherited list and refresh views.
	 */
	@Override
	protected void initViews()
	{
		super.initViews();
		adapter = new ChapterCommentAdapter();
		replyListView.setAdapter(adapter);
		((TextView) rootLayout.findViewById(R.id.profile_header_title))
				.setText("章评");

		replyListView.setXListViewListener(new XListView.LoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// With an empty list there is no cursor, so nothing is requested.
				if (replyItems.size() > 0)
				{
					// firstIndex is the list size, so the item read below is the last loaded
					// reply.
					int firstIndex = replyItems.size();
					final CommentDetail.ReplyItem firstItem = replyItems
							.get(firstIndex - 1);
					if (firstItem != null)
					{
						// Requests the page after the last reply: order 1, pageSize 1, mode 1 and
						// statusFlag 0, so parseDetail appends it. For example, if the last item's
						// getIndex() is 57, the cursor is "57".
						requestCommentsPage(rid, chapterId, chapterUuid,
								nextParam, commentType, bookId, 1,
								String.valueOf(firstItem.getIndex()), 1,
								1, 0);
					}
				}

			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.RefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Setting -1 makes loadComments send an empty cursor, so the first page is loaded
				// again and replaces the list in mode 0.
				commentIndex = -1;
				replyListView.resetFooter();
				loadComments();
			}
		});
	}

	@Override
	protected void initHeaderView()
	{
		super.initHeaderView();
		originalContentView.setVisibility(View.GONE);
	}

	/**
	 * An index of -1 targets the chapter comment itself through its note id; any other index
	 * targets that reply's paraCmtId. In both cases paraId holds the value of getNoteBid().
	 */
	@Override
	protected void reportTarget(int index)
	{
		long paraId = noteDetail.getNoteBid();
		if(index == -1){
			openBookstoreLink(noteDetail.getNoteId(), paraId, -1);
		}else{
			openBookstoreLink(replyItems.get(index).getParaCmtId(), paraId, -1);
		}
	}

	@Override
	protected void readIntentExtras()
	{
		chapterId = getIntent().getStringExtra("chapter_id");
		commentId = getIntent().getStringExtra("comment_id");
		rid = getIntent().getStringExtra("rid");
		// initialCommentId is overwritten only when the extra is present and non-empty.
		if(!TextUtils.isEmpty(commentId))
		{
			initialCommentId = commentId;
		}
		bookId = getIntent().getStringExtra("bid");
		commentType = getIntent().getStringExtra("ctype");
		nextParam = getIntent().getStringExtra("next");
		chapterUuid = getIntent().getStringExtra("chapter_uuid");
		// A missing "index" extra gives 0, which loadComments treats like no target and sends an
		// empty cursor.
		commentIndex = getIntent().getIntExtra("index", 0);
		fromType = getIntent().getIntExtra("is_from", 0);
		// fromReadPage is true only when "is_from" equals 5.
		fromReadPage = fromType == 5;
	}

	@Override
	protected void bindDetailViews()
	{
		super.bindDetailViews();

		originalContentLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When opened from the read page, tapping the original content finishes with
				// RESULT_OK and an intent carrying the "action_finish_activity" action, leaving
				// the caller to react to it.
				if(fromReadPage)
				{
					Intent intent = new Intent();
					intent.setAction("action_finish_activity");
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					// Logged-out users must log in first. The reader opens from the callback only
					// when the login result reports 1.
					if(!LoginManager.isLogin())
					{
						LoginCallback callback = new LoginCallback()
						{
							@Override
							public void onLoginResult(int from)
							{
								if(from == 1)
								{
									ChapterCommentDetailActivityOld.this.mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											// The chapter id is narrowed to int.
											JumpActivityUtil.openBookReader(
													ChapterCommentDetailActivityOld.this,
													String.valueOf(noteDetail
															.getNoteBid()),
													(int) noteDetail
															.getNoteCid(), -1L, null);
										}
									});
								}
							}
						};
						// The callback is registered before startLogin() so that it is in place
						// when the login result arrives.
						setLoginNextTask(callback);
						startLogin();
					}
					else
					{
						// Already logged in, so the reader is opened directly, still posted
						// through mHandler just like the login path.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								JumpActivityUtil
										.openBookReader(ChapterCommentDetailActivityOld.this,
												String.valueOf(noteDetail
														.getNoteBid()),
												(int) noteDetail.getNoteCid(), -1L,
												null);
							}
						});
					}
				}
				// The click is tracked on every branch, including right after finish().
				StatisticsBinder.trackClick(v);
			}
		});
	}

	/**
	 * Examples: commentIndex 35 gives cursor "35", while 0 or -1 gives an empty cursor. Mode 0 and
	 * statusFlag 0 make parseDetail replace the list.
	 */
	@Override
	protected void loadComments()
	{
		if(commentIndex > 0)
		{
			nextCursor = String.valueOf(commentIndex);
		}
		else
		{
			nextCursor = "";
		}
		requestComments(rid, chapterId, chapterUuid, nextParam, commentType,
				bookId, 1, nextCursor, 0,
				0);
	}

	/**
	 * Same request as requestCommentsPage, with pageSize fixed at 0.
	 */
	protected void requestComments(final String rid, final String chapterId,
								   final String chapterUuid, final String nextParam,
								   String getType, String bookId, int getOrder, String cursor,
								   final int mode, final int statusFlag)
	{
		requestCommentsPage(rid, chapterId, chapterUuid, nextParam, getType,
				bookId, getOrder, cursor, 0, mode, statusFlag);
	}

	protected void requestCommentsPage(final String rid, final String chapterId,
									   final String chapterUuid, final String nextParam,
									   String getType, String bookId, int getOrder, String cursor,
									   int pageSize, final int mode, final int statusFlag)
	{
		// loadMode is stored before the commentId check, so even a request that is skipped
		// overwrites it.
		loadMode = mode;

		if(TextUtils.isEmpty(commentId))
		{
			return;
		}
		// Every argument is passed straight to the task, and the listener below turns the response
		// into handler messages.
		ChapterCommentDetailTask task = new ChapterCommentDetailTask(chapterId,
				chapterUuid, nextParam, getType, bookId, rid, getOrder, cursor,
				pageSize, new ReaderJSONNetTaskListener()
		{
			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task,
												String data, long cost)
			{
				try
				{
					JSONObject object = new JSONObject(data);
					// A response without "code" defaults to 1 and is handled as a generic failure
					// (message 108).
					int code = object.optInt("code", 1);
					if(code == 0)
					{
						// A fresh load resets reply state: once parsed, the default reply target
						// becomes the chapter comment itself.
						replyingToReply = false;
						parseDetail(object, mode, statusFlag);
						if(noteDetail != null)
						{
							hasPendingReply = noteDetail.isManager();
							replyTargetId = noteDetail.getNoteId();
							replyToNickname = noteDetail.getUserNickname();
							replyToAuthor = noteDetail.isUserAuthor();
							// If the commenter is the book's author, replies address their author
							// id; otherwise they address their user uid.
							replyToUserId = String
									.valueOf(replyToAuthor ? noteDetail
											.getUserAuthorId() : noteDetail
											.getUserUid());
						}
						// Message 109 is sent before message 11. Message 11 carries commentIndex
						// as obj and the load mode as arg1.
						ChapterCommentDetailActivityOld.this
								.getHandler()
								.sendEmptyMessage(109);
						Message msg = ChapterCommentDetailActivityOld.this
								.getHandler()
								.obtainMessage(11);
						msg.obj = commentIndex;
						msg.arg1 = mode;
						msg.sendToTarget();

					}
					else if(code == -1)
					{
						// code -1 gets its own message, 107. Any other non-zero code, malformed
						// JSON or a connection error all send 108.
						ChapterCommentDetailActivityOld.this
								.getHandler()
								.sendEmptyMessage(107);
					}
					else
					{
						ChapterCommentDetailActivityOld.this
								.getHandler()
								.sendEmptyMessage(108);
					}

				}
				catch(JSONException e)
				{
					ChapterCommentDetailActivityOld.this
							.getHandler()
							.sendEmptyMessage(108);
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectionError(ReaderProtocolTask task, Exception e)
			{
				ChapterCommentDetailActivityOld.this
						.getHandler()
						.sendEmptyMessage(108);
			}
		});
		ReaderTaskHandler.getInstance().addTask(task);
	}

	/**
	 * The lock only covers building and queuing the task; the response callbacks run later,
	 * outside this block.
	 */
	@Override
	protected void sendReply(String replyContent, final String qid)
	{
		synchronized (lock)
		{
			// The client key is the current time in milliseconds followed by the "client_fake"
			// suffix.
			final String replyKey = Calendar.getInstance().getTimeInMillis()
					+ "client_fake";
			Logger.i(
					ParaCommentReplyActivityOld.class.getSimpleName(),
					"sendReplyOnMainThread: replyTo: id = " + replyTargetId
							+ ", name = " + replyToNickname + ", content = "
							+ replyContent);
			isSending = true;

			// With no explicit target set, the reply goes to the chapter comment's note id.
			if(TextUtils.isEmpty(replyTargetId))
			{
				if(noteDetail != null)
				{
					replyTargetId = noteDetail.getNoteId();
				}
			}
			try
			{
				// The numeric ids are parsed inside the try, so a null or non-numeric chapterId,
				// chapterUuid or commentType throws here; the exception is printed and no task is
				// queued.
				final int replySource = 2;
				AddChapterReplyTask task = new AddChapterReplyTask(bookId,
						1, commentId, replyTargetId,
						replyToUserId, replyContent, replyKey,
						Integer.valueOf(chapterId),
						Long.valueOf(chapterUuid), Integer.valueOf(commentType), replySource);
				task.registerNetTaskListener(new NetTaskListener()
				{
					@Override
					public void onConnectionRecieveData(ReaderProtocolTask task,
														String data, long cost)
					{
						// isSending is cleared as soon as any response arrives, before the
						// response is parsed.
						isSending = false;

						try
						{
							JSONObject object = new JSONObject(data);
							final int code = object.optInt("code");
							final String msg = object.optString("msg");
							if(code == 0)
							{
								hasEdited = true;
								JSONObject replyObj = object
										.optJSONObject("reply");
								if(replyObj != null)
								{
									int noteLevel = replyObj
											.optInt("noteLevel");
									CommentDetail.ReplyItem replyItem = new CommentDetail.ReplyItem();
									// Only levels 1 to 3 are copied; any other noteLevel leaves
									// the item's default.
									switch(noteLevel)
									{
										case 1:
											replyItem.setNoteLevel(1);
											break;
										case 2:
											replyItem
													.setNoteLevel(2);
											break;
										case 3:
											replyItem
													.setNoteLevel(3);
											break;
									}

									replyItem
											.setParaCmtId(replyObj
													.optString("replyid"));
									replyItem.setAgreed(replyObj
											.optInt("agreestatus"));
									replyItem.setAgreeCount(replyObj
											.optInt("agree"));
									replyItem.setIsVisitor(replyObj
											.optInt("isVisiter") == 1);
									replyItem.setAgreeStr(replyObj
											.optString("agreeStr"));
									replyItem.setCreateTime(replyObj
											.optLong("createtime"));
									replyItem.setCreateTimeStr(replyObj
											.optString("shortTime"));
									// The nested "reply" object is the reply being answered. Its
									// content, its user, and the nickname and uid of the person it
									// replied to fill the item's reply-original fields.
									JSONObject parentObj = replyObj
											.optJSONObject("reply");
									if(parentObj != null)
									{
										replyItem
												.setReplyOriginalContent(parentObj
														.optString("content"));
										JSONObject userObj = parentObj
												.optJSONObject("user");
										if(parentObj != null)
										{
											replyItem
													.setReplyOriginalUser(parseUser(userObj));

											CommentDetail.User replyRepliedOriginalUser = new CommentDetail.User();
											replyRepliedOriginalUser
													.setNickname(parentObj
															.optString("repliednick"));
											replyRepliedOriginalUser
													.setUid(parentObj
															.optLong("replyuid"));
											replyItem
													.setReplyRepliedOriginalUser(replyRepliedOriginalUser);
										}
									}

									// Status 0 marks a regular reply row, unlike the placeholder
									// rows that parseDetail creates with status 1.
									replyItem
											.setStatus(0);
									replyItem.setReplyCount(replyObj
											.optInt("replyCount"));
									replyItem.setReplyCountStr(replyObj
											.optString("replyCountStr"));

									replyItem.setOriginalContent(replyObj
											.optString("content"));
									JSONObject originContentUserObj = replyObj
											.optJSONObject("user");
									CommentDetail.User originalUser = parseUser(originContentUserObj);
									if(originalUser != null)
									{
										replyItem.setOriginalUser(originalUser);
									}

									// Counted here on the network callback and then read when
									// handleMessageImp builds resultBundle for message 103.
									newReplyCount++;

									// The new item goes through message 103, and handleMessageImp
									// adds it to the list and shows the success toast.
									Message message = getHandler().obtainMessage();
									message.what = 103;
									message.obj = replyItem;
									getHandler().sendMessage(message);

									Intent intent = new Intent();
									intent.setAction("com.qq.reader.chapterend.chaptercomment.refresh");
									sendBroadcast(intent);
								}
							}
							else
							{
								// A non-zero code sends message 12 with the server's "msg" text as
								// obj.
								Message message = getHandler().obtainMessage();
								message.what = 12;
								message.obj = msg;
								getHandler().sendMessage(message);
							}
						}
						catch(JSONException e)
						{
							// Malformed JSON sends 104, and a connection error below sends 105.
							getHandler().sendEmptyMessage(104);
							e.printStackTrace();
						}

					}

					@Override
					public void onConnectionError(ReaderProtocolTask task,
												  Exception e)
					{
						isSending = false;
						ChapterCommentDetailActivityOld
								.this
								.getHandler()
								.sendEmptyMessage(105);
						e.printStackTrace();
					}
				});
				ReaderTaskHandler.getInstance().addTask(task);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void likeComment(final String paraCmtId, final ParaCommentItem praiseItem,
			final TextView praiseView, final ImageView bg, final View praiseBgView, final View praiseRange)
	{
		// The statistic is recorded before the id check, so it is counted even when the method
		// returns early.
		RDM.stat("event_Z48", null, ReaderApplication.getApplicationImp());
		synchronized (lock)
		{
			if(paraCmtId == null || TextUtils.isEmpty(paraCmtId))
			{
				return;
			}
			// The like is shown optimistically before any request is sent: the item is marked
			// agreed, its count goes up, the count text is blanked when the count is 0 or less,
			// and the icon and text color change. A failed response undoes this later through
			// revertLikeState or onLikeFailed.
			if(praiseView != null)
			{
				praiseItem.setAgreed(1);
				praiseItem.addAgreeCount();
				praiseView
						.setText(
								praiseItem.getAgreeCount() <= 0 ? ""
										: CountFormatter
												.format(praiseItem.getAgreeCount())
						);
			}
			if(bg != null)
			{
				bg.setImageResource(R.drawable.b9c);
				AgreePopupWindow.show(this, praiseRange,
						praiseBgView);
			}

			if(praiseView != null)
			{
				int praiseColor = ReaderApplication.getApplicationImp()
						.getResources().getColor(R.color.ar);
				praiseView.setTextColor(praiseColor);
			}
			ChapterEndParaiseTask task = new ChapterEndParaiseTask(
					new NetTaskListener()
			{

				@Override
				public void onConnectionRecieveData(ReaderProtocolTask task,
													String data, long cost)
				{
					try
					{
						JSONObject object = new JSONObject(data);
						int code = object.optInt("code");
						if(code == 0)
						{
							hasEdited = true;
							// The refresh broadcast is sent only when the liked comment is the one
							// whose id equals rid.
							if(paraCmtId.equals(rid))
							{
								Intent intent = new Intent();
								intent.setAction("com.qq.reader.chapterend.chaptercomment.refresh");
								sendBroadcast(intent);
							}
						}
						else if(code == 1)
						{
							// code 1 reverts the like on the handler thread through
							// revertLikeState, without sending an error message.
							getHandler().post(new Runnable(){
								@Override
								public void run()
								{
									revertLikeState(praiseItem, praiseView);
								}
							});
						}
						else
						{
							// Any other non-zero code sends 104 and then rolls back through
							// onLikeFailed. Malformed JSON and connection errors roll back without
							// sending 104.
							getHandler()
									.sendEmptyMessage(
											104
									);
							getHandler().post(new Runnable()
							{
								@Override
								public void run()
								{
									onLikeFailed(
											praiseItem, praiseView, bg
									);
								}
							});
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
						getHandler().post(new Runnable()
						{
							@Override
							public void run()
							{
								onLikeFailed(praiseItem, praiseView, bg);
							}
						});
					}
				}

				@Override
				public void onConnectionError(ReaderProtocolTask task,
											  Exception e)
				{
					getHandler()
							.post(new Runnable()
							{
								@Override
								public void run()
								{
									onLikeFailed(
											praiseItem, praiseView, bg);
								}
							});
				}
			}, Long.valueOf(bookId), paraCmtId, Integer.valueOf(commentType)
			);
			ReaderTaskHandler.getInstance().addTask(task);
		}

	}

	/**
	 * Only message 103 is handled here; every other message falls through to the parent.
	 */
	@Override
	protected boolean handleMessageImp(Message msg)
	{
		switch(msg.what)
		{
			case 103:
			{
				CommentDetail.ReplyItem item = (CommentDetail.ReplyItem) msg.obj;
				// resultBundle is rebuilt for each successful reply, so it holds the latest item
				// and the running newReplyCount.
				resultBundle = new Bundle();
				resultBundle.putString("operation_top_note_id",
						topNoteId);
				resultBundle.putInt("operation_comment_reply_count",
						newReplyCount);
				resultBundle.putSerializable(
						"operation_comment_reply_item", item);
				ReaderToast.makeText(this, "回复成功", 0)
						.show();
				if(item != null)
				{
					addReplyItem(item);
					updateReplyHint();
				}

			}
				return true;

		}
		return super.handleMessageImp(msg);
	}

	/**
	 * Finishes directly instead of calling super.onBackPressed().
	 */
	@Override
	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Rebuilds noteDetail from scratch, then merges the page's replies into replyItems according
	 * to mode. Mode 0 replaces the list, mode 1 appends or fills a status-2 placeholder, and mode
	 * 2 prepends an earlier page in place of the status-1 placeholder.
	 */
	@Override
	protected void parseDetail(JSONObject object, int mode, int statusFlag)
	{
		if(object == null)
			return;

		// optString returns an empty string when "nextCursor" is absent.
		nextCursor = object.optString("nextCursor");

		// A new CommentDetail replaces the previous one on every parse, so fields that are not set
		// below are reset.
		noteDetail = new CommentDetail();
		noteDetail.setIsManager(object.optInt("cmr") == 1);
		noteDetail.setAuthority(object.optLong("permissions"));
		noteDetail.setIsShowChapter(object.optInt("isShowChapter"));

		hasNextPageFlag = object.optInt("isHaveNext");
		hasPrevPageFlag = object.optInt("isHavePre");
		noteDetail.setIsHaveNext(hasNextPageFlag);
		noteDetail.setIsHavePre(hasPrevPageFlag);

		JSONObject infoObj = object.optJSONObject("noteInfo");
		if(infoObj != null)
		{
			CommentDetail.NoteInfo info = new CommentDetail.NoteInfo();
			JSONObject noteObj = infoObj.optJSONObject("note");
			if(noteObj != null)
			{
				// The total reply count is taken from the note object inside noteInfo, not from
				// the page.
				noteDetail.setTotalReply(noteObj.optInt("replyCount"));
			}
			CommentDetail.NoteBrief noteBrief = noteObj != null ? parseNote(noteObj) : null;
			if(noteBrief != null)
			{
				info.setNote(noteBrief);
				// loadBookAuthor is called with the book id of each parsed note, on every
				// successful page.
				loadBookAuthor(String.valueOf(noteBrief.getBookId()));
			}
			JSONObject userObj = infoObj.optJSONObject("user");
			CommentDetail.User user = parseUser(userObj);
			if(user != null)
			{
				info.setUser(user);
			}
			noteDetail.setNoteInfo(info);
		}
		// When the page has no replies, replyItems is left unchanged except in the mode 2 case
		// handled in the else branch.
		JSONArray replys = object.optJSONArray("replyList");
		if(replys != null && replys.length() > 0)
		{
			ArrayList<CommentDetail.ReplyItem> tmpReplys = new ArrayList<CommentDetail.ReplyItem>();
			for(int i = 0; i < replys.length(); i++)
			{
				JSONObject obj = replys.optJSONObject(i);
				CommentDetail.ReplyItem item = new CommentDetail.ReplyItem();
				item.setParaCmtId(obj.optString("paraCmtId"));
				item.setIsVisitor(obj.optInt("isVisitor") == 1);
				item.setAgreeCount(obj.optInt("agree"));
				item.setAgreeStr(obj.optString("agreeStr"));
				item.setCreateTime(obj.optLong("createTime"));
				item.setCreateTimeStr(obj.optString("createTimeStr"));
				item.setIsAgree(obj.optInt("isAgree"));
				item.setNoteLevel(obj.optInt("noteLevel"));

				item.setOriginalContent(obj.optString("originalContent"));
				// Every parsed reply is a regular row (status 0); placeholder rows are created
				// separately below.
				item.setStatus(0);
				item.setIndex(obj.optInt("index"));
				item.setOriginalPicInfos(PicInfo.parseArr(obj
						.optJSONArray("originalImages")));
				JSONObject originalUserObj = obj.optJSONObject("originalUser");
				CommentDetail.User originalUser = parseUser(originalUserObj);
				if(originalUser != null)
				{
					item.setOriginalUser(originalUser);
				}

				item.setReplyCount(obj.optInt("replyCount"));
				item.setReplyCountStr(obj.optString("replyCountStr"));
				item.setReplyOriginalContent(obj
						.optString("replyOriginalContent"));
				item.setReplyOriginalPicInfos(PicInfo.parseArr(obj
						.optJSONArray("replyOriginalImages")));
				JSONObject replyUserObj = obj
						.optJSONObject("replyOriginalUser");
				CommentDetail.User replyUser = parseUser(replyUserObj);
				if(replyUser != null)
				{
					item.setReplyOriginalUser(replyUser);
				}
				JSONObject replyRepliedUserObj = obj
						.optJSONObject("replyRepliedOriginalUser");
				CommentDetail.User replyRepliedOriginalUser = parseUser(replyRepliedUserObj);
				if(replyRepliedOriginalUser != null)
				{
					item.setReplyRepliedOriginalUser(replyRepliedOriginalUser);
				}
				tmpReplys.add(item);
			}
			if(tmpReplys.size() > 0)
			{
				if(mode == 0)
				{
					// replyItems now points to the same list as tmpReplys, so the placeholder
					// inserted into tmpReplys below also appears in the visible list.
					replyItems.clear();
					replyItems = tmpReplys;

					// headIndex is read before the placeholder is inserted, so it comes from the
					// first real reply.
					setHeaderBackgrounds();

					// When the server reports an earlier page, an empty status-1 item is put at
					// the top as the loader row for that page.
					if(noteDetail.getIsHavePre())
					{
						CommentDetail.ReplyItem replyItem = new CommentDetail.ReplyItem();
						replyItem.setStatus(1);
						tmpReplys.add(0, replyItem);
					}
				}
				else if(mode == 1)
				{
					// statusFlag 0 appends the page at the end. statusFlag 2 fills a placeholder,
					// and any other value leaves the list unchanged.
					if(statusFlag == 0)
					{
						replyItems.addAll(tmpReplys);
					}
					else if(statusFlag == 2)
					{
						// Insert the loaded page at the "load next" placeholder; if it overlaps
						// the items after it, replace everything from the placeholder on
						int loadPreviousIndex = 0;
						// Without a status-2 item, loadPreviousIndex stays 0.
						for(int i = 0; i < replyItems.size(); i++)
						{
							if(replyItems.get(i).getStatus() == 2)
							{
								loadPreviousIndex = i;
								break;
							}
						}

						// needAppend becomes true when the item right after the placeholder
						// appears again in the new page. Example: [a, b, P, x, y] with P at 2 and
						// page [c, d, x] gives [a, b, c, d, x]. Page [c, d] gives [a, b, c, d, P,
						// x, y], which keeps P.
						boolean needAppend = false;
						String tempId = replyItems.get(loadPreviousIndex + 1)
								.getParaCmtId();
						for(int i = 0; i < tmpReplys.size(); i++)
						{
							if(tempId.equals(tmpReplys.get(i).getParaCmtId()))
							{
								needAppend = true;
								break;
							}
						}
						if(needAppend)
						{
							List<CommentDetail.ReplyItem> temp = new ArrayList<CommentDetail.ReplyItem>();
							for(int j = 0; j < loadPreviousIndex; j++)
							{
								temp.add(replyItems.get(j));
							}
							temp.addAll(tmpReplys);
							replyItems = temp;
						}
						else
						{
							replyItems.addAll(loadPreviousIndex, tmpReplys);
						}
					}

				}
				else if(mode == 2)
				{
					// Element 0 is the status-1 loader row that triggered this request, so it is
					// dropped before the earlier page is put in front.
					replyItems.remove(0);
					replyItems.addAll(0, tmpReplys);

					// headIndex moves to the first reply of the prepended page, so the next
					// earlier-page request continues from there.
					setHeaderBackgrounds();

					if(noteDetail.getIsHavePre())
					{
						CommentDetail.ReplyItem replyItem = new CommentDetail.ReplyItem();
						replyItem.setStatus(1);
						replyItems.add(0, replyItem);
					}
				}
			}

			noteDetail.setReplyDetailList(replyItems);
		}
		else
		{
			// An empty earlier page with no further previous pages only removes the status-1
			// loader row from the top.
			if(mode == 2 && !noteDetail.getIsHavePre())
			{
				if(replyItems != null && replyItems.size() > 0)
				{
					CommentDetail.ReplyItem item = replyItems.get(0);
					if(item.getStatus() == 1)
					{
						replyItems.remove(0);
					}

				}
			}

		}
		// Blacklist state is updated only when the response contains "blackUser"; otherwise the
		// previous values stay.
		JSONObject blackUser = object.optJSONObject("blackUser");
		if(blackUser != null)
		{
			isBlackUser = blackUser.optBoolean("isBlack", false);
			blackExpireTime = blackUser.optLong("expireTime");
		}

	}

	/**
	 * Nothing is deleted until the positive button is pressed: the task is built up front and
	 * queued only in that click handler.
	 */
	@Override
	protected void showDeleteDialog(final String noteId,
			final int index)
	{
		// commentType is parsed now, when the dialog is built, rather than when the user confirms.
		DelReplyTask task = new DelReplyTask(bookId,
				noteId, Integer.valueOf(commentType));
		task.registerNetTaskListener(new NetTaskListener()
		{
			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task,
					String data, long cost)
			{
				try
				{
					JSONObject object = new JSONObject(data);
					// A missing "code" defaults to -1 and is reported through
					// errorMessages.get(-1).
					int flag = object.optInt("code", -1);
					if(flag == 0)
					{
						// index -1 means the chapter comment itself was deleted, which sends
						// message 200. Deleting a reply lowers newReplyCount and sends message
						// 201.
						if(index == -1)
						{
							Intent intent = new Intent();
							intent.setAction("com.qq.reader.chapterend.chaptercomment.refresh");
							sendBroadcast(intent);
							getHandler()
									.sendEmptyMessage(
											200);
						}
						else
						{
							newReplyCount--;
							
							Intent intent = new Intent();
							intent.setAction("com.qq.reader.chapterend.chaptercomment.refresh");
							sendBroadcast(intent);
							Message msg = getHandler().obtainMessage();
							msg.what = 201;
							// The reply is read from replyItems when the response arrives, using
							// the index captured when the dialog opened.
							msg.obj = replyItems.get(index);
							getHandler().sendMessage(msg);
						}

					}
					else
					{
						Message msg = getHandler().obtainMessage();
						msg.what = 12;
						msg.obj = errorMessages.get(flag);
						getHandler().sendMessage(msg);
					}
				}
				catch(JSONException e)
				{
					getHandler().sendEmptyMessage(
							104);
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectionError(ReaderProtocolTask task,
					Exception e)
			{
				getHandler().sendEmptyMessage(
						105);
			}
		});
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.am)
				.setTitle(R.string.gp)
				.setMessage("删除本章评吗？")
				.setPositiveButton(R.string.fc, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
                        ReaderTaskHandler.getInstance().addTask(task);

						EventTrackAgent.trackDialogButtonClick(dialog, which);
					}

				})
				.setNegativeButton(R.string.aw, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
							int which)
					{
						EventTrackAgent.trackDialogButtonClick(dialog, which);
					}
				}).create().show();
	}

	@Override
	protected void bindCollectButton()
	{
		// The collect icon is reused as a share button, and it is bound only once noteDetail has
		// loaded.
		if(noteDetail != null)
		{
			headerCollectIcon.setVisibility(View.VISIBLE);
			headerCollectIcon.setImageResource(R.drawable.bb9);
			StatisticsBinder.bindStatistical(headerCollectIcon, new DefaultItemStat("text", "分享"));
			headerCollectIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					RDM.stat("event_Z46", null, ReaderApplication
							.getApplicationImp());
					Note shareNote = new Note();
					shareNote.setBookName(noteDetail.getNoteBookName());
					shareNote.setAuthor(noteAuthor);
					shareNote.setSource(noteDetail.getNoteChapterName());
					// bookId is parsed from the intent string on each click, while
					// showNoteShareDialog takes the book id from noteDetail.
					shareNote.setBookId(Long.valueOf(bookId));
					shareNote.setUserNickname(noteDetail.getUserNickname());
					shareNote.setAvatarUrl(noteDetail.getUserIcon());
					shareNote.setComment(noteDetail.getNoteCommentContent());
					shareNote.setPublishTime(noteDetail.getNoteCreateTime());
					ShareStyleSelectDialog shareDialog = new ShareStyleSelectDialog(
							ChapterCommentDetailActivityOld.this, shareNote, 0, null);
					shareDialog.show();
					StatisticsBinder.trackClick(v);
				}
			});

		}
	}

	@Override
	protected void bindMoreButton()
	{
		super.bindMoreButton();
        // headerRightIcon is looked up again after super.bindMoreButton(), and the "more"
        // statistics are bound to that view.
        headerRightIcon = (ImageView) findViewById(R.id.profile_header_right_image);
		StatisticsBinder.bindStatistical(headerRightIcon, new DefaultItemStat("text", "更多"));
	}

	/**
	 * Shares a single reply, taking its author, avatar, text and time from the reply and the book
	 * and chapter fields from noteDetail.
	 */
	@Override
	protected void showNoteShareDialog(final int index)
	{
		CommentDetail.ReplyItem item = replyItems.get(index);
		Note content = new Note();
		content.setBookName(noteDetail.getNoteBookName());
		content.setAuthor(noteAuthor);
		content.setSource(noteDetail.getNoteChapterName());
		content.setBookId(noteDetail.getNoteBid());
		content.setUserNickname(item.getOriginalUserNickname());
		content.setAvatarUrl(item.getOriginalUserIcon());
		content.setComment(item.getOriginalContent());
		content.setPublishTime(item.getCreateTime());
		new ShareStyleSelectDialog(ChapterCommentDetailActivityOld.this, content, 0, null).show();
	}

	@Override
	protected void onDataLoaded(int loadMode, Object obj)
	{
		// Runs after each load: the header buttons are rebound and the views refreshed before
		// reply input visibility is decided.
		bindCollectButton();
		bindMoreButton();
		refreshAll();

		// Private notes hide the reply input entirely; all other notes show it.
		if(noteDetail != null && noteDetail.isNotePrivate())
		{
			hideReplyInput();
		}
		else
		{
			showReplyInput(false);
		}

		// Positioning happens only for mode 0 loads whose obj is a non-negative Integer.
		if(loadMode == 0 && (obj instanceof Integer))
		{
			Integer locateCommentIndex = (Integer)obj;
			if(locateCommentIndex >= 0)
			{
				int offset = -1;

				List<CommentDetail.ReplyItem> tempList = replyItems;
				if(tempList != null && tempList.size() > 0)
				{
					// The loop does not break, so when several items share the index, the last
					// match wins. Example: indices [10, 11, 12] with target 12 give offset 2.
					for(int i = 0, len = tempList.size(); i < len; i++)
					{
						CommentDetail.ReplyItem replyItem = tempList.get(i);
						if(replyItem.getIndex() == locateCommentIndex)
						{
							offset = i;
						}
					}
				}
				if(offset >= 0
						&& (offset < replyListView.getAdapter().getCount()))
				{
					// The list is scrolled to list position offset + 1; in the example above,
					// offset 2 selects position 3.
					final int pos = offset + 1;
					replyListView.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							replyListView.setSelectionFromTop(pos, 0);
						}
					}, 100);
				}
				else
				{
					// If the target is not found, position 1 is placed 40dp below the top.
					replyListView.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							replyListView.setSelectionFromTop(1, YWCommonUtil.dp2px(40.0F));
						}
					}, 100);
				}
			}
		}
	}

	@Override
	protected void showDeletedState()
	{
		contentLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		failedView.setVisibility(View.VISIBLE);
		failedView.getButtonView().setVisibility(View.VISIBLE);
		// The click listener is removed, so tapping the failure view does not trigger a reload.
		failedView.setOnClickListener(null);
		failedView.setContentText("章评被删除或不存在");
		failedView.setIconResource(R.drawable.b38);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatisticsBinder.bindPageStat(this, new DefaultPageStat("chapter_comment_detail"));
	}

	protected void setHeaderBackgrounds()
	{
		// A null or empty list leaves headIndex at its previous value.
		if(replyItems != null && replyItems.size() > 0)
		{
			headIndex = replyItems.get(0).getIndex();
		}
	}

	/**
	 * Maps placeholder row taps to page requests: loadMode 1 fetches the earlier page and loadMode
	 * 2 fills the gap after a row. Any other mode opens the item's more menu.
	 */
	protected class ChapterCommentAdapter extends ReplyAdapter
	{

		@Override
		protected void loadMoreReplies(int loadMode, TextView loadingView,
									   final int id, final View operationButton, final CommentDetail.ReplyItem currItem)
		{
			if(loadMode == 1)
			{
				loadingView.setText("加载中...");
				final int firstIndex = headIndex;
				// Earlier page: the cursor is headIndex with order 0 and mode 2, and the tapped
				// row's status is passed as statusFlag.
				requestCommentsPage(rid, chapterId, chapterUuid, nextParam,
						commentType, bookId,0,
						String.valueOf(firstIndex), 1, 2, currItem
						.getStatus());
			}
			else if(loadMode == 2)
			{
				loadingView.setText("加载中...");
				if(replyItems != null)
				{
					// id - 1 is the row before the tapped one. If it falls outside the list, no
					// request is sent. Example: id 5 uses the getIndex() of item 4 as the cursor.
					final int firstIndex = id - 1;
					if(firstIndex >= 0 && firstIndex < replyItems.size())
					{
						final CommentDetail.ReplyItem firstItem = replyItems.get(firstIndex);
						if(firstItem != null)
						{
							// Later page with mode 1: a status-2 row passes statusFlag 2, so
							// parseDetail merges the page into the gap.
							requestCommentsPage(rid, chapterId, chapterUuid,
									nextParam, commentType, bookId, 1, String
											.valueOf(firstItem.getIndex()), 1, 1, currItem
											.getStatus());
						}
					}
				}
			}
			else
			{
				// The button's bottom edge in window coordinates is stored in replyBottomY before
				// showMoreMenu is called.
				int[] location = new int[2];
				operationButton.getLocationInWindow(location);
				replyBottomY = location[1] + operationButton.getHeight();
				showMoreMenu(id);
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The focus change is also reported to AppMethodBeat after the parent handles it.
		AppMethodBeat.at(this, hasFocus);
	}
}
