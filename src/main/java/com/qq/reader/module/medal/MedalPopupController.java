/*
 * Sends a report for a popped-up medal group as a protocol task, and may clear the pending report
 * ids kept in MedalPopupDataManager when the server accepts it.
 */
package com.qq.reader.module.medal;

import android.text.TextUtils;

import com.qq.reader.common.readertask.protocol.ReportPopupMedalTask;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

public class MedalPopupController {



    /**
     * type only decides what a successful reply does: with 0 the reply empties
     * MedalPopupDataManager's pending report list, and any other type leaves the list alone.
     * Connection errors are ignored.
     */
    public static void reportPopupMedal(String medalGroupId,int type){
        ReaderJSONNetTaskListener l = new ReaderJSONNetTaskListener()
        {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e)
            {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long recievedLength)
            {
                // An empty body changes nothing, so the pending ids stay queued.
                if(TextUtils.isEmpty(data)){
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt returns 0 when "code" is missing, so a reply without a code counts as
                    // success. A body that is not valid JSON is swallowed by the catch.
                    int code = jsonObject.optInt("code");
                    if(code == 0 && type  == 0){
                        MedalPopupDataManager.getInstance().cleanReportMedal();
                    }
                }catch (Exception e){

                }

            }
        };
        ReportPopupMedalTask task = new ReportPopupMedalTask(l,medalGroupId);
        ReaderTaskHandler.getInstance().addTask(task);

    }

    public static void getPopupMedal(){

    }
}
