/*
 * Wraps a confirmation dialog. When confirmed, it queues a task supplied by the caller, sends a
 * request that ignores its result to the source string used as a URL, shows a toast, and records a
 * statistic whose type comes from that same source. Nothing appears until show is called, and the
 * cancel button only tracks the click.
 */
package com.qq.reader.module.booklist.square.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;

public class DeleteDialog {
    private AlertDialog dialog;

    public DeleteDialog(Activity activity, ReaderTask readerTask, final String source) {

        dialog = new AlertDialog.Builder(activity)
                .setTitle("删除")
                .setMessage("删除本条收藏吗")
                .setPositiveButton(R.string.test_blue_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's task is queued before the delete request, and the "已删除"
                        // toast appears at once without waiting for either to finish.
                        ReaderTaskHandler.getInstance().addTask(readerTask);
                        sendDeleteRequest(source);
                        ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                "已删除", Toast.LENGTH_SHORT).show();
                        statDelete(source);
                        EventTrackAgent.trackDialogButtonClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                EventTrackAgent.trackDialogButtonClick(dialog, which);
                            }
                        }).create();
        // The dialog height comes from a dimension resource instead of wrapping its content.
        dialog.setDialogHeight(activity.getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.main_back_dialog_height));
    }

    private void statDelete(String src) {
        HashMap<String, String> dataMap = new HashMap<>();

        // "bookSheetfocus" is tested first, so a source containing both markers reports type 0. A
        // source with neither marker sends the event with no type entry.
        if (src.contains("bookSheetfocus")) {
            dataMap.put("type", "0");
        } else if (src.contains("myfocus")) {
            dataMap.put("type", "1");
        }

        RDM.stat("event_D282", dataMap, ReaderApplication.getApplicationImp());
    }

    private void sendDeleteRequest(String url) {
        // Both callbacks are empty, so neither the response nor a connection error reaches the
        // dialog or the user.
        ReaderProtocolJSONTask readerTask = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
            }
        });

        readerTask.setFailedType(1);
        // The source passed to the constructor is the request URL, the same string that statDelete
        // classifies.
        readerTask.setUrl(url);
        ReaderTaskHandler.getInstance().addTask(readerTask);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
