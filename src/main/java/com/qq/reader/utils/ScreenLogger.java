/*
 * Shows the newest log lines in a translucent overlay TextView. log and refresh run under the
 * instance lock and rebuild a shared text buffer, then post updateTask to the main looper.
 * updateTask copies the buffer under the same lock and sets it on the view that attach supplied.
 * Nothing is displayed until attach has set logView.
 */
package com.qq.reader.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.xx.reader.R;
import com.xx.reader.appconfig.Debug;

import java.util.ArrayList;
import java.util.List;

public class ScreenLogger {
    private ScreenLogger() {
    }

    public static boolean enabled = false;

    // 可根据需要修改过滤条件
    public static String filter = "Default";

    public static boolean isEnabled() {
        return Debug.testBuild && enabled;
    }

    private static ScreenLogger instance;

    public static ScreenLogger getInstance() {
        if (instance == null) {
            synchronized (ScreenLogger.class) {
                if (instance == null) {
                    instance = new ScreenLogger();
                }
            }
        }
        return instance;
    }

    private TextView logView;

    private Handler handler = new Handler(Looper.getMainLooper());

    private int viewId = R.id.txt_log_screen_out;

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if(logView != null) {
                String text;
                synchronized (ScreenLogger.this) {
                    text = buffer.toString();
                }
                logView.setText(text);
            }
        }
    };
    private List<String> logs = new ArrayList<>();
    
    private StringBuilder buffer = new StringBuilder();

    private synchronized void refresh() {
        buffer.delete(0, buffer.length());
        for (String entry : logs) {
            // With filter "Default" every entry is shown; otherwise only entries that start with
            // the filter text appear. Each entry is cut to 300 characters and followed by a blank
            // line.
            if(filter.equals("Default")){
                buffer.append(entry.substring(0,Math.min(300,entry.length()))).append("\n").append("\n");
            } else{
                if(entry.startsWith(filter)){
                    buffer.append(entry.substring(0,Math.min(300,entry.length()))).append("\n").append("\n");
                }
            }
        }

        handler.post(updateTask);
    }

    public synchronized void log(String line) {
        if(logs != null) {
            // Both branches put the line first, so logs runs from newest to oldest. Past 100
            // entries the oldest one, at the end, is dropped.
            if(logs.size() >0) {
                logs.add(0,line);
            }else {
                logs.add(line);
            }
            if(logs.size() > 100) {
                logs.remove(logs.size() - 1);
            }
        }
        refresh();
    }

    public void attach(Activity activity) {
        if (activity != null) {
            View view = activity.findViewById(viewId);
            // A TextView already carrying viewId is reused, so repeated attaches to one activity
            // don't stack overlays. Otherwise a new view is added, sized to half the screen's
            // width and height.
            if (view instanceof TextView) {
                this.logView = (TextView) view;
            } else {
                logView = new HookTextView(activity);
                logView.setTextSize(8);
                logView.setTextColor(0xff00ff00);
                logView.setId(viewId);
                logView.setBackgroundColor(0x88000000);
                activity.getWindow().addContentView(logView, new ViewGroup.MarginLayoutParams(CommonConstant.screenWidth / 2, CommonConstant.screenHeight / 2));
            }
            refresh();
        }
    }
}
