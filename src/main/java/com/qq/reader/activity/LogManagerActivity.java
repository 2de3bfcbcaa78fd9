/*
 * Lists the .xlog files in Constant.xlogDir on a ReaderTaskHandler task, turns the date at the end
 * of each file name into a midnight timestamp, sorts the entries newest first and posts the list
 * to mHandler as message 13. handleMessageImp stores that list and bindLogs picks a starting day.
 * The date picker then narrows currentLogs to the files of one chosen day. The upload button
 * reaches checkUploadPermission only once the user is logged in, logsLoaded is true and
 * currentLogs is non-empty. Messages 14 to 17 close the progress dialog and then show a toast or
 * the success view.
 */
package com.qq.reader.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LogManagerActivity extends ReaderBaseActivity
{
    /**
     * Every parsed log, newest first, as delivered by message 13; null when the message carried no
     * list.
     */
    private List<LogInfo> allLogs;

    /**
     * Files of the selected day. bindLogs and the date picker replace it, and set it to null when
     * nothing matches, which the upload click reports as no logs for the date.
     */
    private List<LogInfo> currentLogs;

    /**
     * Set only after message 13 is handled; until then the upload click shows a loading toast
     * instead of uploading.
     */
    private boolean logsLoaded;

    /**
     * yyyyMMdd text of the selected day, set and cleared together with currentLogs.
     */
    private String currentDate;

    /**
     * Used by both parseLogFile and the picker callback, so a parsed file date and a picked day at
     * midnight give the same millisecond value, which getLogs compares exactly.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * Returns null for any file not ending in .xlog, or whose last underscore-separated piece
     * doesn't parse as yyyyMMdd. For a name shaped like app_yyyyMMdd.xlog, removing .xlog and
     * splitting on _ leaves the date as the last piece; a name with no underscore is taken whole.
     */
    @Nullable
    private LogInfo parseLogFile(File e)
    {
        String fileName = e.getName();
        String dateStr;
        try
        {
            if (!fileName.endsWith(".xlog"))
            {
                return null;
            }
            // replace removes every occurrence of .xlog in the name, not only the suffix.
            fileName = fileName.replace(".xlog", "");
            String[] names = fileName.split("_");
            dateStr = names[names.length - 1];
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        
        long time;
        try
        {
            // The parsed Date is midnight at the start of that day in the default time zone; any
            // parse error skips the file.
            time = dateFormat.parse(dateStr).getTime();
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
            return null;
        } 
        
        LogInfo logInfo = new LogInfo();
        logInfo.filePath = e.getAbsolutePath();
        logInfo.date = dateStr;
        logInfo.timestamp = time;

        return logInfo;
    }

    /**
     * The upload click checks login, then load state, then an empty selection, in that order, and
     * only the final branch reaches checkUploadPermission.
     */
    private void initViews()
    {
        TextView title = findViewById(R.id.profile_header_title);
        title.setText("日志上传");
        uploadContainer = findViewById(R.id.upload_container);
        chooseDateView = findViewById(R.id.choose_date);
        dateText = findViewById(R.id.date);
        uploadButton = findViewById(R.id.upload);
        uploadSuccessView = findViewById(R.id.upload_success);

        uploadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!LoginManager.isLogin())
                {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "上传日志需要登录，请登录后重试", 0).show();
                    // Login opens after the toast; nothing retries the upload, so the user has to
                    // click again after logging in.
                    startLogin();
                    EventTrackAgent.onClick(v);
                }
                else if (!logsLoaded)
                {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "正在加载，请稍后重试", 0).show() ;
                    EventTrackAgent.onClick(v);
                }
                else if (currentLogs == null || currentLogs.size() == 0)
                {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "所选日期无日志", 0).show() ;
                    EventTrackAgent.onClick(v);
                }
                else
                {
                    checkUploadPermission();
                    EventTrackAgent.onClick(v);
                }
            }
        });

        // The header back arrow and the success view share this listener, so both close the
        // activity.
        View.OnClickListener backClick  = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                EventTrackAgent.onClick(v);
            }
        };
        findViewById(com.qq.reader.ad.R.id.profile_header_left_back).setOnClickListener(backClick);
        uploadSuccessView.setOnClickListener(backClick);
    }

    /**
     * The list is built inside a ReaderShortTask and handed back only through mHandler message 13,
     * so fields and views change in handleMessageImp rather than in the task.
     */
    private void loadLogFiles()
    {
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask()
        {

            @Override
            public void run()
            {
                super.run();
                // Logger is flushed first so entries it still holds can reach the files before the
                // directory is listed.
                Logger.flush(true);
                List<LogInfo> all = new ArrayList<LogInfo>();
                final File dir = new File(Constant.xlogDir);
                // A missing directory or a null or empty listing leaves the list empty; it still
                // goes out as message 13 and ends in the empty state of bindLogs.
                if (dir.exists())
                {
                    LogInfo logInfo;
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0)
                    {
                        for (int i = 0; i < files.length; i++)
                        {
                            logInfo = parseLogFile(files[i]);
                            if (logInfo != null)
                            {
                                all.add(logInfo);
                            }
                        }
                    }
                    
                }
                // newest first
                Collections.sort(all, new Comparator<LogInfo>()
                {

                    @Override
                    public int compare(LogInfo lhs, LogInfo rhs)
                    {
                        // Comparing rhs to lhs gives descending order: index 0 is the newest day
                        // and the last index the oldest, which showDatePicker uses as its upper
                        // and lower bounds.
                        return Long.compare(rhs.timestamp, lhs.timestamp);
                    }
                    
                });
                
                Message msg = mHandler.obtainMessage(13);
                msg.obj = all;
                mHandler.sendMessage(msg);
            }
        
        });
    }

    /**
     * Non-empty: selects the last entry's day, which after the newest-first sort is the oldest,
     * enables upload and lets the date row open the picker with the full list. Empty or null:
     * shows -, disables upload, clears the selection and makes the date row only toast.
     */
    private void bindLogs(final List<LogInfo> logs)
    {
        if (logs != null && logs.size() > 0)
        {
            LogInfo logInfo = logs.get(logs.size() - 1);
            // Several files can share one day, so every entry with that same midnight timestamp is
            // collected.
            currentLogs = getLogs(logInfo.timestamp, logs);
            currentDate = logInfo.date;
            dateText.setText(logInfo.date);
            uploadButton.setEnabled(true);
            
            chooseDateView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDatePicker(logs);
                    EventTrackAgent.onClick(v);
                }
            });
        }
        else 
        {
            dateText.setText("-");
            uploadButton.setEnabled(false);
            currentLogs = null;
            currentDate = null;
            chooseDateView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ReaderToast.makeText(v.getContext(), "暂无日志", 0).show();
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * Linear filter that keeps entries whose timestamp equals the given value exactly. logs must
     * not be null; the result is never null and is empty when nothing matches. Two files named for
     * the same day share one midnight value, so both are returned.
     */
    public List<LogInfo> getLogs(long timestamp, List<LogInfo> logs)
    {
        int size = logs.size();
        List<LogInfo> list = new ArrayList<LogInfo>();
        LogInfo item;
        for (int i = 0; i < size; i++)
        {
            item = logs.get(i);
            if (item.timestamp == timestamp)
            {
                list.add(item);                
            }
        }
        return list;
    }

    @Override
    protected boolean handleMessageImp(Message msg)
    {
        switch (msg.what)
        {
            case 13:
            {
                List<LogInfo> list = null;
                try
                {
                    // The cast checks only List at run time; a non-list obj is caught, list stays
                    // null and bindLogs shows the empty state.
                    list = (List<LogInfo>) msg.obj;
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                allLogs = list;
                bindLogs(list);
                // A null or empty list still counts as loaded, so the upload click then reports
                // that the chosen date has no logs.
                logsLoaded = true;
                return true;
            }
            // Messages 14 to 17 each close the progress dialog first; 15 swaps the upload form for
            // the success view, whose click closes the activity.
            case 14:
            {
                progressCancel();
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), "日志文件压缩失败", 0).show();
                return true;
            }
            case 15:
            {
                progressCancel();
                uploadContainer.setVisibility(View.GONE);
                uploadSuccessView.setVisibility(View.VISIBLE);
                return true;
            }
            case 16:
            {
                progressCancel();
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), R.string.not_available, 0).show();
                return true;
            }
            case 17:
            {
                progressCancel();
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), "您暂无权限上传日志", 0).show();
                return true;
            }
            default:
            {
                break;
            }
        }
        return super.handleMessageImp(msg);
    }

    private View uploadContainer;
    private TextView dateText;
    private View chooseDateView;
    private View uploadButton;
    private View  uploadSuccessView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logmanager_layout);
        initViews();
        loadLogFiles();
    }

    /**
     * Opens on today's date. dateLogs must be non-empty and sorted newest first; this holds
     * because only the non-empty branch of bindLogs calls it.
     */
    public void showDatePicker(final List<LogInfo> dateLogs)
    {
        final Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        int theme;
        if (Build.VERSION.SDK_INT >= 21)
        {
            theme = android.R.style.Theme_Material_Light_Dialog_Alert;
        }
        else
        {
            // 0 leaves the choice of theme to DatePickerDialog's default.
            theme = 0;
        }
        
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Zeroing the time of day makes selectTime equal to what parseLogFile produced for
                // that day, so the exact comparison in getLogs can match.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                
                long selectTime = calendar.getTimeInMillis();
                List<LogInfo> selectLogs = getLogs(selectTime, dateLogs);
                if (selectLogs != null && selectLogs.size() > 0)
                {
                    currentLogs = selectLogs;
                    // Formatting the calendar gives the same yyyyMMdd text as the date field of
                    // the matching entries.
                    currentDate = dateFormat.format(calendar.getTime());
                    dateText.setText(selectLogs.get(0).date);
                }else
                {
                    // A day without files clears the selection, so a later upload click reports no
                    // logs instead of using the previously chosen day.
                    currentLogs = null;
                    currentDate = null;
                    ReaderToast.makeText(view.getContext(), "未找到当前日期日志",0).show();
                    dateText.setText("-");
                }
            }
            
        };
        
        DatePickerDialog dateDialogRef = new DatePickerDialog(this, theme, onDateSetListener, y, m, d);
        
        DatePicker datePicker = dateDialogRef.getDatePicker();
        // The oldest entry is the lower bound and the newest the upper one, following the
        // descending sort.
        long minDayTimestamp = dateLogs.get(dateLogs.size() - 1).timestamp;
        long maxDayTimestamp = dateLogs.get(0).timestamp;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(maxDayTimestamp);
        
        // Moves the upper bound from midnight to 23:59:59 of the newest day, i.e. midnight plus
        // 86,399,000 ms, so that whole day stays selectable.
        c.set(Calendar.HOUR_OF_DAY , 23);
        c.set(Calendar.MINUTE,59);
        c.set(Calendar.SECOND,59 );
        c.set(Calendar.MILLISECOND,0 );
        maxDayTimestamp = c.getTimeInMillis();
        // The range is applied only when the end of the first entry's day (23:59:59) is not before
        // the last entry's timestamp. Otherwise the picker stays unbounded.
        if (maxDayTimestamp >= minDayTimestamp)
        {
            // An exception from setting the bounds is only printed; the dialog is still shown.
            try
            {
                datePicker.setMaxDate(maxDayTimestamp);
                datePicker.setMinDate(minDayTimestamp);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        dateDialogRef.show();
    }

    @Override
    public void showProgress(String msg)
    {
        // Once the base class has shown mProgressDialog, this listener consumes the Back key, so
        // Back can't dismiss the dialog.
        super.showProgress(msg);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (KeyEvent.KEYCODE_BACK == keyCode)
                {
                    return true;// 用户按了返回键，不响应
                }
                return false;
            }
        });
    }
    
    public void checkUploadPermission()
    {
    }

    /**
     * One parsed .xlog file: timestamp is midnight of the file's day, date is the yyyyMMdd text
     * from its name, and filePath is its absolute path.
     */
    private static class LogInfo
    {

        private long timestamp;

        private String date;

        private String filePath;
        
        @Override
        public String toString()
        {
            return "date :" + date;
        }
    }
    
    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * This overload goes to ProgressDialogHelper and never calls the String overload, so the
     * Back-key listener isn't set on this path.
     */
    @Override
    public void showProgress(@StringRes int i) {
        ProgressDialogHelper.show(this, i);
    }
}
