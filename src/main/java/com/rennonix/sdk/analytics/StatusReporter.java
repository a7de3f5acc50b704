/*
 * Reports online status as repeated "online" events. setStatus stores a static status code, and
 * status 1 starts a timer whose task fires at once and then every five minutes. Each firing reads
 * the current status, maps it to a status parameter and logs it through
 * EventLogger.logEventWithParams. Codes other than 1 start nothing; they only change what the next
 * firing sends.
 */
package com.rennonix.sdk.analytics;

import android.content.Context;

import com.rennonix.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线统计
 * 
 */
public class StatusReporter
{
    private static final String TAG = "a";
    
    private static Timer timer;
    
    private static int status;
    
    private static class StatusTask extends TimerTask
    {
        private Context appContext;
        
        public StatusTask(Context context)
        {
            // The application context is kept so that the timer, which lasts for minutes, does not
            // hold on to an Activity.
            appContext = context.getApplicationContext();
        }
        
        @Override
        public void run()
        {
            Map<String, String> params = new HashMap<String, String>();
            String statusStr = "";
            // The mapping is 1 or 2 to "1", 3 to "2" and 4 to "0". Any other code skips that
            // firing, and the timer stays scheduled.
            if (status == 2 || status == 1)
            {
                statusStr = "1";
            }
            else if (status == 3)
            {
                statusStr = "2";
            }
            else if (status == 4)
            {
                statusStr = "0";
            }
            else
            {
                // 未处理状态不上报
                return;
            }
            params.put("status", statusStr);
            EventLogger.logEventWithParams(appContext, EventLogger.eventOnline, params);
        }
    }
    
    private static void startTimer(Context context)
    {
        // Stopping first ensures that repeated setStatus(context, 1) calls leave only one timer
        // running.
        stopTimer();
        Logger.logInfo(TAG, "startTimer");
        timer = new Timer();
        // The period is 5 * 60 * 1000 = 300000 ms, with the first firing immediate.
        timer.schedule(new StatusTask(context), 0, 5 * 60 * 1000);
    }
    
    private static void stopTimer()
    {
        Logger.logInfo(TAG, "stopTimer");
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * 更新sdk状态，定时上报状态，在线/离线
     * 
     * @param context
     * @param status
     */
    public static void setStatus(Context context, int status)
    {
        // The field is read by the timer thread on its next firing, so a new code takes effect
        // within five minutes without restarting the timer.
        StatusReporter.status = status;
        
        if (status == 1)
        {
            startTimer(context);
        }
        else if (status == 2)
        {
            return;
        }
    }
    
}
