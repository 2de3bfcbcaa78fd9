/*
 * Saves a limit-free online book's read permission to the database through ReaderTaskHandler.
 * execute queues the task, and run later stores the book through the permission handler for its
 * book id.
 */
package com.qq.reader.common.readertask.shorttask;

import com.qq.reader.common.db.handle.BookReadPermissionHandler;
import com.qq.reader.module.bookchapter.online.OnlineNoPayBook;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

public class AddLimitFreeBook2DBTask extends ReaderDBTask{

	private OnlineNoPayBook mOnlineNoPayBook;

	
	public AddLimitFreeBook2DBTask(OnlineNoPayBook onlineNoPayBook){
		mOnlineNoPayBook = onlineNoPayBook;
	}
	
	public void execute() {
		ReaderTaskHandler.getInstance().addTask(this);
	}
	
	@Override
	public void run() {
		// The parent's run goes first; a null book then ends the task without touching the
		// database.
		super.run();
		if(mOnlineNoPayBook ==null)
			return;
		BookReadPermissionHandler.getInstance(mOnlineNoPayBook.getBookId()).saveOnlineNoPayBook(mOnlineNoPayBook);
	}

}
