package com.qq.reader.common.dialog.exit;

import android.app.Activity;

import com.qq.reader.view.AlertDialog;
import com.ixlefen.component.rdm.RDM;
import com.xx.reader.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The exit dialog of the reading page's A/B test "read_page_backpop": when the user leaves a book
 * it tells how long they read it this time and asks whether to go on; leaving runs the page's
 * exit action.
 */
public class BookExitDialog {

    private final Activity activity;
    private final boolean hasEndPage;
    private final long bookId;
    private final Runnable onExit;
    private long readTime;
    private AlertDialog dialog;

    public BookExitDialog(Activity activity, boolean hasEndPage, long bookId, Runnable onExit) {
        this.activity = activity;
        this.hasEndPage = hasEndPage;
        this.bookId = bookId;
        this.onExit = onExit;
    }

    /** The time read in this book (milliseconds). */
    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        long minutes = Math.max(0L, readTime) / 60000L;
        String message = minutes > 0
                ? activity.getString(R.string.read_exit_read_minutes, minutes)
                : activity.getString(R.string.read_exit_confirm);
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.read_exit_go_on, (d, which) -> d.dismiss())
                .setNegativeButton(R.string.read_exit_leave, (d, which) -> {
                    d.dismiss();
                    if (onExit != null) {
                        onExit.run();
                    }
                })
                .create();
        dialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bookId));
        map.put("endpage", hasEndPage ? "1" : "0");
        map.put("readtime", String.valueOf(readTime));
        RDM.stat("event_read_backpop_show", map, activity.getApplicationContext());
    }
}
