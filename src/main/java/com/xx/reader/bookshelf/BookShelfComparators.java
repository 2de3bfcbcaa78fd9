/*
 * Supplies shared comparators for sorting BookShelfNode lists, newest first. Three of them sort by
 * descending sortIndex and then by a descending timestamp: operate time, add time or last-update
 * time. byLastReadTime instead puts pinned nodes first and then orders by descending last-read
 * time.
 */
package com.xx.reader.bookshelf;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.model.BookShelfNode;

import java.util.Comparator;

public class BookShelfComparators {

	/**
	 * 按操作时间排序
	 */
	public static final Comparator<BookShelfNode> byOperateTime = new Comparator<BookShelfNode>() {

		@Override
		public int compare(BookShelfNode node1, BookShelfNode node2) {
			// Node2 is read against node1, which reverses the order: a sortIndex of 3 comes before
			// 1, and a time of 200 comes before 100.
			int param2Sort = node2.getSortIndex();
			int param1Sort = node1.getSortIndex();
			if (param2Sort == param1Sort) {
				long param2OperateTime = 0;
				// With equal sortIndex, a positive value uses getOperateTime and zero or negative
				// uses getLatestOperateTime; both nodes share the index, so they always read the
				// same kind of time.
				if ( param2Sort > 0){
					param2OperateTime = getRealTime(node2.getOperateTime());
				}else{
					param2OperateTime = getRealTime(node2.getLatestOperateTime());
				}

				long param1OperateTime = 0;
				if ( param1Sort > 0){
					param1OperateTime = getRealTime(node1.getOperateTime());
				}else{
					param1OperateTime = getRealTime(node1.getLatestOperateTime());
				}


				if (param2OperateTime > param1OperateTime)
					return 1;
				else if (param2OperateTime < param1OperateTime)
					return -1;
				else
					return 0;
			} else if (param2Sort > param1Sort)
				return 1;
			else
				return -1;
		}
		// Scales a timestamp down when it has more than two digits beyond the current time. With
		// now at 13 digits, a 16-digit value is divided by 1000, while a 15-digit one is kept.
		private long getRealTime(long inputTime){
			long nowTime = System.currentTimeMillis();
			String inputTimeStr = String.valueOf(inputTime);
			String nowTimeStr = String.valueOf(nowTime);
			int length = inputTimeStr.length();
			if (length > nowTimeStr.length() + 2){
				Logger.i("COMPARATOR_SORTBY_OPERATETIME","getRealTime inputTime = " + inputTime);
				inputTime = inputTime / 1000;//位数明显多于当前毫秒时间时，除以1000校准
			}
			return inputTime;
		}
	};

	/**
	 * 用户加入书架时间。
	 */
	public static final Comparator<BookShelfNode> byAddTime = new Comparator<BookShelfNode>() {

		@Override
		public int compare(BookShelfNode node1, BookShelfNode node2) {
			int param2Sort = node2.getSortIndex();
			int param1Sort = node1.getSortIndex();
			if (param2Sort == param1Sort) {
				long param2AddTime = node2.getAddBookShelfTime();
				long param1AddTime = node1.getAddBookShelfTime();

				if (param2AddTime > param1AddTime)
					return 1;
				else if (param2AddTime < param1AddTime)
					return -1;
				else
					return 0;
			} else if (param2Sort > param1Sort)
				return 1;
			else
				return -1;
		}
	};
	
    /**
     * 最后更新时间
     */
    public static final Comparator<BookShelfNode> byLastUpdateTime = new Comparator<BookShelfNode>() {

        @Override
        public int compare(BookShelfNode node1, BookShelfNode node2) {
            int param2Sort = node2.getSortIndex();
            int param1Sort = node1.getSortIndex();
            if (param2Sort == param1Sort) {
                long param2LatestUpateTime = node2.getLastUpdateTime();
                long param1LatestUpateTime = node1.getLastUpdateTime();

                if (param2LatestUpateTime > param1LatestUpateTime)
                    return 1;
                else if (param2LatestUpateTime < param1LatestUpateTime)
                    return -1;
                else
                    return 0;
            } else if (param2Sort > param1Sort)
                return 1;
            else
                return -1;
        }
    };

	/**
	 * 置顶优先，其次按最后阅读时间倒序
	 */
	public static final Comparator<BookShelfNode> byLastReadTime = new Comparator<BookShelfNode>() {

		@Override
		public int compare(BookShelfNode node1, BookShelfNode node2) {
			// If either node is null the pair counts as equal rather than throwing.
			if (node1!=null && node2!=null) {
				if (node1.isFixedAtTop() && !node2.isFixedAtTop()) {
					return -1;
				}
				if (!node1.isFixedAtTop() && node2.isFixedAtTop()) {
					return 1;
				}
				// Only reached when both or neither are pinned; a read time of 500 sorts before
				// 300.
				if (node1.getLastReadTime() > node2.getLastReadTime()) {
					return -1;
				}
				if (node1.getLastReadTime() < node2.getLastReadTime()) {
					return 1;
				}
			}
			return 0;
		}
	};
}
