/*
 * Singleton that measures app use time. onResume marks a start time and schedules a handler tick
 * every three minutes, and each tick and each onPause records the time since the last mark. Each
 * recorded span first updates the younger-mode time limit. It is then reported as statistic 104
 * with its duration in seconds, or held back while reporting is not allowed.
 */
package com.xx.reader.app;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.utils.YoungerModeTimeLimitController;

/**
 * 总使用时长统计
 */
public class AppUseTimeStatController {

    private Handler handler;
    private long lastResumeTime,pauseTime;
    private boolean paused=false;
    /**
     * Identifies tick messages.
     */
    private final int  messageWhat=99;
    /**
     * 180 × 1000 ms, i.e. three minutes between ticks.
     */
    private final int  checkIntervalMs=180*1000;

    /**
     * Milliseconds held back while Config disallows reporting and added to the next allowed
     * report.
     */
    private long pendingUseTime = 0;

    public static AppUseTimeStatController getInstance(){
        return HOLDER.INSTANCE;
    }
    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * then.
     */
    public static class HOLDER{
        public static AppUseTimeStatController INSTANCE=new AppUseTimeStatController();
    }

    private AppUseTimeStatController(){
        if(handler == null){
            handler =new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Ticks that arrive while paused record nothing but still reschedule, so the
                    // chain keeps running after onPause until onResume clears it.
                    if(!paused){
                        long nowTime=System.currentTimeMillis();
                        // Non-positive spans, such as after a backward clock change, are skipped,
                        // but the mark still moves forward.
                        if(nowTime>lastResumeTime){
                            long duringTime = nowTime-lastResumeTime;
                            recordUseTime(duringTime);
                        }
                        // Moving the mark means a later pause counts only time since the last
                        // tick. For example, resume at 0 s, tick at 180 s records 180 s, and pause
                        // at 200 s records 20 s.
                        lastResumeTime=nowTime;
                    }

                    if(handler!=null){
                        handler.sendEmptyMessageDelayed(messageWhat,checkIntervalMs);
                    }
                }
            };
        }
    }
    private void recordUseTime(long duringTime){
        Logger.d("AppUseTimeStatController","usertime:"+duringTime,true);
        // Each span reaches the younger-mode limiter whether or not reporting is allowed.
        YoungerModeTimeLimitController.Companion.getInstance().updateLeftTime(duringTime);

        // 不允许上报时先累计，允许后合并上报
        if (!Config.isStatReportAllowed()) {
            pendingUseTime+=duringTime;
        } else {
            if (pendingUseTime > 0) {
                // For example, 30 s pending plus 180 s now gives one report of dt=210.
                duringTime+=pendingUseTime;
                pendingUseTime=0;
            }
            // Integer division drops the sub-second part, so a 1,500 ms span reports dt=1.
            StatisticsManager.getInstance().put("dt",duringTime / 1000).put("st", System.currentTimeMillis() / 1000).setStatId(104).commit();
        }
    }

    public void onResume(){
       lastResumeTime=System.currentTimeMillis();

       paused=false;
       if(handler!=null){
           // Clearing queued messages keeps a single tick chain alive when onResume is called
           // repeatedly.
           handler.removeCallbacksAndMessages(null);
           handler.sendEmptyMessageDelayed(messageWhat,checkIntervalMs);
       }
    }

    public void onPause(){
        paused=true;
        pauseTime=System.currentTimeMillis();
        if(pauseTime>lastResumeTime){
          long  duringTime = pauseTime-lastResumeTime;
                recordUseTime(duringTime);
        }
    }
        

}
