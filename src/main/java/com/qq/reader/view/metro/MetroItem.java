/*
 * A serializable item with an id, a name, an optional count and a last-operation time. It reports
 * itself to statistics collection as a text element. The plus item is identified by a fixed id and
 * reports a fixed id string; every other item reports its name.
 */
package com.qq.reader.view.metro;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import java.io.Serializable;

public class MetroItem implements Serializable, IComponentData {

	private static final long serialVersionUID = 8509991005723638947L;
	
	/**
	 * 元素的ID
	 */
	private int mId;

	/**
	 * Stored and returned as given; nothing in this class reads it.
	 */
	private long latestOperateTime;

	public long getLatestOperateTime() {
		return latestOperateTime;
	}

	public void setLatestOperateTime(long latestOperateTime) {
		this.latestOperateTime = latestOperateTime;
	}
	/**
	 * 元素的名称
	 */
	private String mName;

	/**
	 * 元素对应的对象的个数计数
	 */
	private int mCount;

	/**
	 * 表示加号元素的ID
	 */
	public static final int METRO_PLUS = -100;

	public MetroItem(int id, String name) {
		this.mId = id;
		this.mName = name;
		// A count of -1 marks that no count was supplied.
		this.mCount = -1;
	}

	public MetroItem(int id, String name, int count) {
		this.mId = id;
		this.mName = name;
		this.mCount = count;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * 返回元素的显示名称
	 * 
	 */
	public String getDisplayName() {
		
		return mName;
	}
	
	public String getmEngineType(){
		return null;
	}

	public int getCount() {
		return mCount;
	}

	/**
	 * Always false for this class.
	 */
	public boolean isExpired() {
		return false;
	}

	@Override
	public void collect(DataSet ds) {
		ds.put("dt", "text");
		// Items with the plus id report a fixed did value in place of their name.
		if (mId == METRO_PLUS) {
			ds.put("did", "baidu_plus");
		} else {
			ds.put("did", mName);
		}
	}

}
