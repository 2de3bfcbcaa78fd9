/*
 * Maps a book path to its backup file, the same path plus ".del", and checks whether it exists.
 */
package com.xx.reader.base;

import java.io.File;

public final class BookType {

	public static File getBackupFile(String uri) {
		String strFile = uri + ".del";
		return new File(strFile);
	}

	public static boolean hasBackupFile(String uri){
		File f = getBackupFile(uri);
		return f.exists();
	}

}
