package com.qq.reader.module.bookstore.qnative.manager;

/**
 * Holds two public mode fields, defaulting to 0 and 1.
 */
public class RecBookManager {
	
	public int firstMode = 0;
    public int secondMode = 1;
    
	private boolean loaded = false;
	
}
