/*
 * Lets the user report one paragraph comment. open shows a menu of three reasons. The picked
 * reason id, the comment id from the constructor, and the book id and target type passed to open
 * together make a report task on the ReaderTaskHandler singleton. The task's listener turns the
 * server's answer into a toast.
 */
package com.qq.reader.module.bookstore.link;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.qq.reader.common.readertask.protocol.ParaCommentReportTask;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfCommentReport;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

/**
 * Reports a paragraph comment (an idea or one of its replies, by its id) of a book: the user picks
 * a reason in the report menu and the report goes to the server with the target's type (190 an
 * idea, 1190 a reply to an idea); a toast tells how it went.
 */
public class BookstoreLinkHandler {
    private final Activity activity;
    private final String id;

    public BookstoreLinkHandler(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public void open(final String bid, final int typeId) {
        // Without a live activity, no menu is shown and nothing is sent.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final LinearMenuOfCommentReport menu = new LinearMenuOfCommentReport(activity);
        menu.clearMenuItems();
        menu.addMenuItem(2, "广告及垃圾信息", null);
        menu.addMenuItem(5, "灌水", null);
        menu.addMenuItem(3, "反动", null);
        menu.setMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int reason, Bundle extra) {
                menu.cancel();
                // The values are joined without encoding: for id "42", bid "1001" and typeId 190
                // the query is "paraCmtId=42&bid=1001&type=190".
                String query = "paraCmtId=" + id + "&bid=" + bid + "&type=" + typeId;
                ReaderTaskHandler.getInstance().addTask(new ParaCommentReportTask(query, reason, new ReaderJSONNetTaskListener() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                        boolean ok = false;
                        try {
                            // Only code 0 counts as success. A reply that is not JSON, or that has
                            // no code (read as -1), gives the failure toast.
                            ok = new JSONObject(data).optInt("code", -1) == 0;
                        } catch (Exception ignored) {
                        }
                        toast(ok ? "举报成功" : "举报失败，请稍后重试");
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                        toast("网络异常，请稍后重试");
                    }
                }));
                return true;
            }
        });
        menu.show();
    }

    private void toast(final String text) {
        // The thread the listener calls from is not known here, so the toast is posted to the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
