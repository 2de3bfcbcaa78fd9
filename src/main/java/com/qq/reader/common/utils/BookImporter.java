/*
 * Lists files in Constant.ebookDir ending in .qb or .txt, case-insensitively, for which
 * BookType.hasBackupFile is false. Returns null when the directory does not exist.
 */
package com.qq.reader.common.utils;

import com.xx.reader.base.BookType;
import com.xx.reader.common.Constant;

import java.io.File;
import java.io.FilenameFilter;

public class BookImporter {
	public static File[] listImportableFiles(){
		File dir = new File(Constant.ebookDir);
		return dir.exists() ? dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// E.g. "Novel.TXT" matches, while "a.epub" does not.
				return filename != null
				&& (filename.toLowerCase().endsWith(".qb") || filename.toLowerCase().endsWith(".txt"))
				&& !BookType.hasBackupFile(dir + "/" + filename);
			}
		}) : null;
	}
}
