/*
 * Copies a database file to a backup path and back on background threads, reporting through
 * listener callbacks. copyFile and copyFileWithReport stream bytes the same way; the second also
 * returns an error message. Both treat an existing target as already done, so backupDatabase and
 * restoreDatabase delete the target first. Restore also removes the database's -journal file
 * before copying.
 */
package com.xx.reader.base.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class DBErrorHandler {
    private static DBErrorHandler instance;

    /**
     * Copy buffer of 50 * 1024 = 51200 bytes.
     */
    private static final int BUF = 50 * 1024;

    private DBErrorHandler() {
    }

    public static synchronized DBErrorHandler getInstance() {
        if (instance == null)
            instance = new DBErrorHandler();

        return instance;
    }

    /**
     * Returns true whenever dir exists, even if it is not a directory. The isDirectory check keeps
     * the result true when mkdirs fails because the directory appeared in the meantime.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir == null)
            return false;
        if (!dir.exists()) {
            synchronized (DBErrorHandler.class) {
                return dir.mkdirs() || dir.isDirectory();
            }
        }
        return true;
    }

    public static boolean copyFile(File oldfile, File newfile) {
        // An existing target is never overwritten and counts as success.
        if (newfile.exists())
            return true;

        boolean result = false;
        try {
            // If the parent directory can't be ensured, the method goes on anyway; opening the
            // output stream then throws and the result is false.
            if (ensureDirectory(newfile.getParentFile())) {
                newfile.createNewFile();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            int byteread = 0;
            in = new FileInputStream(oldfile);
            out = new FileOutputStream(newfile);
            byte[] buffer = new byte[BUF];
            // read returns -1 at end of input, and only the bytes actually read are written, so
            // the last partial chunk is not padded.
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            out.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Close errors are ignored; the result reflects only the copy.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns {Boolean success, String message}. The message is null on success and on the
     * existing-target shortcut.
     */
    public static Object[] copyFileWithReport(File oldfile, File newfile) {
        Object[] report = new Object[2];
        StringBuilder builder = new StringBuilder();
        if (newfile.exists()) {
            report[0] = true;
            return report;
        }

        try {
            if (ensureDirectory(newfile.getParentFile())) {
                newfile.createNewFile();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            // A file-creation failure gets a ";" prefix; a copy failure (354) does not.
            builder.append(";").append(e1.getMessage());
            report[0] = false;
            report[1] = builder.toString();
            return report;
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            int byteread = 0;
            in = new FileInputStream(oldfile);
            out = new FileOutputStream(newfile);
            byte[] buffer = new byte[BUF];
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            out.flush();
            report[0] = true; // 成功
        } catch (Exception e) {
            e.printStackTrace();
            builder.append(e.getMessage());
            report[0] = false;
            report[1] = builder.toString();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }
        return report;
    }

    public void backupDatabase(final String srcPath, final String bakDstPath,
                               final int currentminute, final DBBackupListener on) {
        new Thread() {
            public void run() {
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                // The backup runs only when both paths are non-null and the absolute difference
                // between the current minute of the hour (0..59) and currentminute exceeds 720.
                // For example, minute 10 and currentminute 800 gives 790, so it runs; otherwise
                // neither callback fires.
                if (Math.abs(Calendar.getInstance().get(Calendar.MINUTE) - currentminute) > 720
                        && srcPath != null && bakDstPath != null) {
                    File srcFile = new File(srcPath);
                    if (srcFile.exists()) {
                        File bakFile = new File(bakDstPath);
                        // The old backup is removed first; otherwise copyFile would find it and
                        // report success without copying.
                        if (bakFile.exists()) {
                            bakFile.delete();
                        }
                        boolean rs = DBErrorHandler.copyFile(srcFile, bakFile);
                        // The return keeps onFailure from also firing after onSuccess.
                        if (rs) {
                            if (on != null)
                                on.onSuccess();
                            return;
                        }
                    }
                    // missing source file or failed copy
                    if (on != null)
                        on.onFailure();
                }
            }
        }.start();
    }

    public void restoreDatabase(final String srcPath, final String bakDstPath,
                                final DBRestoreListener on) {
        // The try covers only creating and starting the thread, not the work done inside run.
        try {
            new Thread() {
                public void run() {
                    // Missing paths or a missing backup end silently, without a callback.
                    if (srcPath == null || bakDstPath == null)
                        return;

                    File bakFile = new File(bakDstPath);
                    if (!bakFile.exists()) {
                        return;
                    }
                    File srcFile = new File(srcPath);
                    // The live database is deleted so copyFileWithReport does not skip it as an
                    // existing target.
                    if (srcFile.exists()) {
                        srcFile.delete();
                    }

                    // Path derived from the live database, e.g. "/x/app.db" gives "/x/app.db-journal".
                    File journalFile = new File(srcFile.getAbsolutePath()
                            + "-journal");
                    // Removes the rollback journal left by the old database so SQLite doesn't
                    // apply it to the restored file.
                    if (journalFile.exists()) {
                        journalFile.delete();
                    }

                    Object[] report = DBErrorHandler.copyFileWithReport(
                            bakFile, srcFile);

                    // report[0] is set on every path of copyFileWithReport, so the cast always
                    // finds a Boolean.
                    if ((Boolean) report[0]) {
                        if (on != null)
                            on.onSuccess();
                    } else {
                        if (on != null)
                            on.onFailure(report[1]);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks run on the worker thread started by backupDatabase, not on the caller's thread.
     */
    public static interface DBBackupListener {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * onFailure receives report[1], the error message built by copyFileWithReport.
     */
    public static interface DBRestoreListener {
        public void onSuccess();

        public void onFailure(Object o);
    }

}
