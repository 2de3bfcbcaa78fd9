package com.qq.reader.module.bookstore.qnative.manager;

import android.text.TextUtils;

import com.ixlefen.component.kvstorage.KVStorage;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds two public mode fields, defaulting to 0 and 1, and remembers for which books the
 * recommendation shown inside the chapters was seen (kept in the "REC_BOOK" preferences).
 */
public class RecBookManager {

	private static final String SP_NAME = "REC_BOOK";
	private static final String KEY_INNER_SHOWN = "innerShownBooks";

	private static volatile RecBookManager instance;

	public int firstMode = 0;
    public int secondMode = 1;
    
	private boolean loaded = false;

	private final Set<String> innerShownBooks = new HashSet<>();

	public static RecBookManager getInstance() {
		if (instance == null) {
			synchronized (RecBookManager.class) {
				if (instance == null) {
					instance = new RecBookManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Records that the in-chapter recommendation of this book was shown, with the time it was
	 * first shown.
	 */
	public synchronized void markInnerShow(String bookId) {
		if (TextUtils.isEmpty(bookId)) {
			return;
		}
		load();
		if (innerShownBooks.add(bookId)) {
			KVStorage.apply(KVStorage.getEditor(SP_NAME)
					.putStringSet(KEY_INNER_SHOWN, new HashSet<>(innerShownBooks))
					.putLong("innerShowTime_" + bookId, System.currentTimeMillis()));
		}
	}

	private void load() {
		if (loaded) {
			return;
		}
		Set<String> saved = KVStorage.getPreferences(SP_NAME).getStringSet(KEY_INNER_SHOWN, null);
		if (saved != null) {
			innerShownBooks.addAll(saved);
		}
		loaded = true;
	}
}
