/*
 * Shows a dialog for a search code that resolved to a book or comic. SearchCodeBook parses the
 * book fields and builds this dialog, which binds the cover, texts and buttons. Showing the dialog
 * for an available, non-repeat code first adds the title to the bookshelf. The action button opens
 * the code's url. If the code is not available, it starts login instead and opens the url once the
 * login step reports 1.
 */
package com.qq.reader.module.bookstore.search.code;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class SearchCodeBookDialog extends BaseDialog
{
	private SearchCodeBook book;
	private WeakReference<Handler> handlerRef;

	private final ViewGroup rootView;

	public SearchCodeBookDialog(Activity actrivity, SearchCodeBook book, @NonNull Handler handler)
	{
		handlerRef = new WeakReference<>(handler);
		// initDialog inflates the layout, and the lookup of rootView below depends on it, so the
		// order matters.
		initDialog(actrivity, null, R.layout.dialog_search_code_book, 0, false);
		rootView = dialog.findViewById(R.id.root);
		this.book = book;

		bindViews(book);

		setCanceledOnTouchOutside(true);
		setStatistical(new IStatistical() {
			@Override
			public void collect(DataSet set) {
				// Yields keys such as "book_login_first" for a logged-in first use of a book code.
				set.put("pdid", book.buildStatKey());
			}
		});
	}

	private void bindViews(SearchCodeBook book)
	{
		ImageView ivCover = (ImageView) ViewHolder.findCachedView(rootView, R.id.iv_book_cover);
		String url;
		if (book.type == SearchCodeBook.TYPE_COMIC)
		{
			// Uses the view's measured size, which is zero until the view has been measured.
			url = Utility.getComicCoverUrl(book.bookId, ivCover.getMeasuredWidth(), ivCover.getMeasuredHeight());
		}
		else
		{
			url = UniteCover.getCoverUrl(book.bookId);
		}
		YWImageLoader.displayImageWithConfig(ivCover, url, YWImageOptionUtil.getInstance().defaultConfig());

		TextView tvTitle = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_title);
		tvTitle.setText(book.title);
		TextView tvName = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_book_name);
		tvName.setText(book.bookName);
		TextView tvInfo = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_book_intro);
		tvInfo.setText(book.desc);

		TextView tvBtn = (TextView) ViewHolder.findCachedView(rootView, R.id.tv_next_btn);
		tvBtn.setText(book.btnText);
		tvBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// There are three cases. An available code with a url opens the url. An
					// unavailable code starts login. An available code without a url only
					// dismisses.
					if (book.isAvailable() && !TextUtils.isEmpty(book.url))
					{
						URLCenter.excuteURL(getActivity(), book.url); // 跳Url
					}
					else if (!book.isAvailable()) // 登录
					{
						ILoginNextTask loginNextTask = new ILoginNextTask()
						{
							@Override
							public void onNextStep(int what)
							{
								// Only step value 1 opens the url, and any other value does
								// nothing.
								if (what == 1)
								{
									try
									{
										URLCenter.excuteURL(getActivity(), book.url);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
						};
						// The cast requires the host activity to be a ReaderBaseActivity. A
						// ClassCastException lands in the catch below, which skips the dismiss.
						loginThenRun((ReaderBaseActivity) getActivity(), loginNextTask);
					}
					// The dialog closes in both branches, so the login result is handled by the
					// stored task, not by the dialog.
					safeDismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The click is tracked even when the handling above threw.
				EventTrackAgent.onClick(v);
			}
		});

		ImageView ivClose = (ImageView) ViewHolder.findCachedView(rootView, R.id.iv_close_btn);
		ivClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				safeDismiss();
				EventTrackAgent.onClick(v);
			}
		});

		StatisticsBinder.bindStatistical(tvBtn, new DefaultItemStat("text", book.btnText));
	}

	protected void loginThenRun(ReaderBaseActivity act, ILoginNextTask nextTask)
	{
		// The task is stored on the activity before login starts, so the activity has it when
		// login finishes.
		act.setLoginNextTask(nextTask);
		act.startLogin();
	}

	@Override
	public void show()
	{
		// This runs on every show. Repeat or unavailable codes add nothing, and so does a type
		// other than 1 or 2.
		if (book.isAvailable() && !book.isRepeat())
		{
			JSAddToBookShelf add = new JSAddToBookShelf(getActivity());
			if (book.type == SearchCodeBook.TYPE_BOOK)
			{
				add.addById(String.valueOf(book.bookId), "0");
			}
			else if (book.type == SearchCodeBook.TYPE_COMIC)
			{
				add.addToBookshelf(String.valueOf(book.bookId), String.valueOf(3));
			}
		}
		super.show();
	}

	public static final class SearchCodeBook extends BaseSearchCodeData
	{

		public static final int TYPE_BOOK = 1;
		public static final int TYPE_COMIC = 2;
		/**
		 * 类型：1=book 2=comic
		 */
		private int type;
		/**
		 * 检索到的书的ID
		 */
		private long bookId;

		/**
		 * 书籍name
		 */
		private String bookName;
		/**
		 * 书籍简介
		 */
		private String desc;
		/**
		 * 按钮text
		 */
		private String btnText;

		@Override
		public BaseDialog createDialog(@NonNull Activity actrivity, @NonNull String code, @NonNull Handler handler)
		{
			return new SearchCodeBookDialog(actrivity, this, handler);
		}

		@Override
		protected void parseExtra(JSONObject data) throws Exception
		{
			bookId = data.optLong("bid");
			bookName = data.optString("bookName");
			desc = data.optString("desc");
			btnText = data.optString("btnText");
			// A missing type falls back to TYPE_BOOK, and a missing bid reads as 0.
			type = data.optInt("type", TYPE_BOOK);
		}
		
		protected String buildStatKey() {
			// Any type other than TYPE_BOOK is labelled "comic".
			return (type == TYPE_BOOK ? "book" : "comic") + "_" + (isAvailable() ? "login" : "nolog") + "_" + (isRepeat() ? "repeat" : "first");
		}
	}
}
