/*
 * Builds analytics event records, caches them on disk per event name and sends them to
 * SdkConfig.dcsUrl, retrying on a timer. A call to logEventWithParams goes through buildBaseInfo,
 * putParams and mergeCachedLogs, then saveLog, then starts a RetryTask that runs immediately and
 * every 8 seconds. Each run bumps the retry counters, rewrites the cache file and posts a signed
 * request whose SendLogCallback can stop the timer early. Role fields, msgId and enabled are
 * shared static state that other classes such as EventTracker set before logging, so they are read
 * into each record at build time.
 */
package com.rennonix.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.rennonix.sdk.SdkConfig;
import com.rennonix.sdk.XSDK;
import com.rennonix.sdk.account.LoginController;
import com.rennonix.sdk.account.base.LoginParams;
import com.rennonix.sdk.info.ClientInfoStore;
import com.rennonix.sdk.utils.FileUtils;
import com.rennonix.sdk.utils.Logger;
import com.rennonix.sdk.utils.QueryStringUtils;
import com.rennonix.xutils.HttpUtils;
import com.rennonix.xutils.http.RequestParams;
import com.rennonix.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功 能：数据采集事件上报
 * </p>
 * 
 * 
 */
public final class EventLogger
{
    /**
     * Event names are plain mutable strings. SendLogCallback matches against them
     * case-insensitively, and each one also picks the cache file, such as logFile_open_game.
     */
    public static String eventOpenGame = "open_game";
    
    public static String eventOpenLogin = "open_login";
    
    public static String eventSelectServer = "select_server";
    
    public static String eventCreateRole = "create_role";
    
    public static String eventRoleLevelChange = "role_level_change";
    
    public static String eventOnline = "online";
    
    /**
     * roleId, roleName and roleLevel are written by EventTracker and copied into every record by
     * buildBaseInfo, so they must be set before the event that should carry them is logged.
     */
    public static String roleId = "";
    
    public static String roleName = "";
    
    public static String roleLevel = "0"; //默认为0
    
    public static String msgId = "0";
    
    /**
     * When false, logEventWithParams returns before building anything, so nothing is cached or
     * sent.
     */
    public static boolean enabled = true;
    
    private static String sendLogName = "sendlog";
    
    /**
     * The cache file for an event is this prefix, an underscore and the event name, inside
     * context.getFilesDir(); saveLog, readCachedLog and deleteCachedLog all build the same path.
     */
    private static String logFilePrefix = "logFile";
    
    
    /**
     * 事件上报参数拼接
     * 
     * @param json
     *            上报数据Jsonobject
     */
    private static RequestParams buildRequestParams(JSONObject json)
    {
        // Seconds since the epoch. The same value is sent as "time" and fed into the signature, so
        // the two always agree.
        String timestamp = String.valueOf((int) (System.currentTimeMillis() / 1000L));
        
        String data = json.toString();
        
        StringBuffer signBuffer = new StringBuffer("");
        // The signature covers the exact JSON text, then the timestamp, then a fixed key, so data
        // must not change after this point or the flag no longer matches it.
        signBuffer.append(data).append(timestamp)
                .append("YOUR_SIGN_KEY");
        
        // 上报参数签名
        String sign = QueryStringUtils.digest(signBuffer.toString()).toLowerCase();
        
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("time", timestamp);
        params.addQueryStringParameter("flag", sign);
        
        // Short payloads go in the query string and longer ones in the POST body. For example, a
        // 127-character JSON string is sent as a query parameter, while a 128-character one is
        // sent in the body.
        if (data.length() < 128)
        {
            params.addQueryStringParameter("data", data);
        }
        else
        { // 数据过长时改用post参数
            params.addBodyParameter("data", data);
            Logger.logInfo("", "" + data);
        }
        
        return params;
    }
    
    /**
     * 通用上报参数统计
     * 
     * @param context
     *            contet
     * @return Jsonobject
     */
    private static JSONObject buildBaseInfo(Context context)
    {
        String eventTime = String.valueOf((int) (System.currentTimeMillis() / 1000L));
        
        ClientInfoStore clientInfoStore = ClientInfoStore.getInstance(context);
        
        // This may be null before login, which is why the uid choice below checks it first.
        LoginParams loginResultData = LoginController.getInstance().getLoginParams();
        
        JSONObject json = new JSONObject();
        try
        {
            json.put("eventId", "0");
            json.put("ip", "0");
            json.put("did", clientInfoStore.deviceId);
            json.put("appVersion", clientInfoStore.appVersion);
            json.put("sdkVersion",
                    XSDK.VERSION);
            json.put("channelId", clientInfoStore.channelId);
            json.put("gameId", clientInfoStore.clientId);
            json.put("os", "android");
            json.put("osVersion", clientInfoStore.osVersion);
            json.put("device", clientInfoStore.deviceName);
            json.put("deviceType", "android");
            json.put("screen", clientInfoStore.screen);
            json.put("mno", clientInfoStore.mno);
            json.put("nm", clientInfoStore.nm);
            // Records start at retry 0. incrementRetry adds one before every send, so the first
            // request already carries 1.
            json.put("retry", 0);
            json.put("areaId", "1");
            json.put("roleLevel", roleLevel);
            json.put("roleName", roleName);
            json.put("roleId", roleId);
            json.put("nickname", "");
            // An empty serverId, such as before EventTracker has stored one, is reported as "0".
            json.put("serverId",
                    TextUtils.isEmpty(clientInfoStore.serverId) ? "0"
                            : clientInfoStore.serverId);
            
            // The uid comes from the login result if it is non-empty, otherwise from
            // LoginController.getUid, and otherwise it is "0".
            if (loginResultData != null && !TextUtils.isEmpty(loginResultData.uid))
            {
                json.put("uid", loginResultData.uid);
            }
            else if (!TextUtils.isEmpty(LoginController.getInstance().getUid(context)))
            {
                
                json.put("uid", LoginController.getInstance().getUid(context));
            }
            else
            {
                json.put("uid", "0");
            }
            json.put("eventTime", eventTime);
            json.put("msgId", msgId);

            // 设备校验串
            String tempIc = String.format("%s|bk:%s|cd:%s",
                    ClientInfoStore.icHead, clientInfoStore.bk, clientInfoStore.cd);
            // The device check string joins ClientInfoStore.icHead, bk and cd, passes them through
            // QueryStringUtils.encode and adds an "M" prefix.
            json.put("ic",
                    "M" + new String(QueryStringUtils.encode(tempIc.getBytes())));
            
        }
        catch (JSONException e)
        {
            // On a JSONException the object is returned with only the fields put before the
            // failure.
            e.printStackTrace();
        }
        
        return json;
    }
    
    /**
     * 合并缓存上报数据
     * 
     * @param newjson
     *            newjson
     * @param name
     *            name
     */
    public static JSONObject mergeCachedLogs(Context context,
            JSONObject newjson, String name)
    {
        // The result has the shape {"data": {"common": {...}, "<name>": [record, ...]}}. Shared
        // device fields are stored once under common, and each event's records are kept in the
        // array named after the event.
        JSONObject result = null;
        JSONObject commonobj = null;
        String commonkeys[] = new String[] { "client_secret", "client_id",
                "did", "device", "redirect_uri", "eventId", "os",
                "response_type", "osVersion", "mac", "mno", "screen",
                "gameId", "areaId", "deviceType", "device_id" };
        
        try
        {// 采取合并，而非以新覆盖旧的方式
            String cachedLogStr = readCachedLog(context, name);
            // With no cache file or an empty one, a new envelope is started.
            if ((cachedLogStr == null) || ("".equals(cachedLogStr)))
            {
                result = new JSONObject();
            }
            else
            {
                try
                {
                    // A cache that fails to parse is deleted and replaced by an empty envelope, so
                    // one broken file does not block later events.
                    result = new JSONObject(cachedLogStr);
                }
                catch (Exception e)
                {
                    // 缓存损坏时删除并重新开始
                    deleteCachedLog(context, name);
                    e.printStackTrace();
                    result = new JSONObject();
                }
            }
            JSONObject dataObj = null;
            JSONArray data = null;
            if (!result.isNull("data"))
            {
                dataObj = result.getJSONObject("data");
            }
            if (dataObj == null)
            {
                dataObj = new JSONObject();
            }
            if (!dataObj.isNull("common"))
            {
                commonobj = dataObj.getJSONObject("common");
            }
            if (commonobj == null)
            {
                commonobj = new JSONObject();
            }
            
            if (!dataObj.isNull(name))
            {
                data = dataObj.getJSONArray(name);
            }
            if (data == null)
            {
                data = new JSONArray();
            }
            
            for (Iterator<String> iter = newjson.keys(); iter.hasNext();)
            {
                String keyarg = iter.next();
                // getString turns any value into its string form, so fields moved into common are
                // stored as strings.
                String valuearg = newjson.getString(keyarg);
                for (int i = 0; i < commonkeys.length; i++)
                {
                    // Only keys in commonkeys are copied into common. A new record with did, os
                    // and uid puts did and os into common, and only uid stays in the record.
                    if (keyarg.equals(commonkeys[i]))
                    {
                        commonobj.put(keyarg, valuearg);
                    }
                }
            }
            // Every key already in common is removed from the record, including keys carried over
            // from earlier cached records, so the record keeps only its own fields.
            for (Iterator<String> iter = commonobj.keys(); iter.hasNext();)
            {
                newjson.remove(iter.next());
            }
            // The new record is appended after the cached ones, so each send carries all records
            // of this event that are still in the cache.
            data.put(newjson);
            dataObj.put(name, data);
            dataObj.put("common", commonobj);
            result.put("data", dataObj);
            
        }
        catch (Exception e)
        {
            // On any other exception, result is returned as it stood when the exception occurred.
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * 事件统计上报
     * 
     * @param context
     *            context
     */
    public static void logEvent(Context context, String name)
    {
        logEventWithParams(context, name, null);
    }
    
    public static void logEventWithParams(Context context, String name,
            Map<String, String> extraParams)
    {
        // A null context or an empty name, such as the empty name EventTracker passes for an
        // unknown type, ends the call with nothing logged.
        if (context == null || TextUtils.isEmpty(name))
        {
            return;
        }
        
        if (!enabled)
        {
            return;
        }
        final String url = SdkConfig.dcsUrl;
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        
        // The base fields go in first and putParams may then overwrite them. The merge happens
        // after both, so common keys are split out of the final record.
        JSONObject json = buildBaseInfo(context);
        
        putParams(name, json, extraParams);
        
        json = mergeCachedLogs(context, json, name);
        
        final Timer timer = new Timer();
        // The merged envelope is written to disk before any send, so it survives if every attempt
        // fails and the next logEvent of the same name picks it up again.
        saveLog(context, json, name);
        // The first run has no delay and later runs come every 8000 ms. Each call gets its own
        // Timer, which RetryTask or SendLogCallback cancels.
        timer.schedule(
                new RetryTask(context,json,url,name,timer),
                0, 8 * 1000);
    }
    
    private static void putParams(String name, JSONObject json,
            Map<String, String> extraParams)
    {
        if (TextUtils.isEmpty(name) || json == null || extraParams == null)
        {
            return;
        }
        
        // Extra parameters overwrite base fields with the same key. StatusReporter uses this to
        // add "status" to online events.
        for (Map.Entry<String, String> entry : extraParams.entrySet())
        {
            try
            {
                json.put(entry.getKey(), entry.getValue());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    static boolean isSameEvent(String eventName, String name)
    {
        // The comparison ignores case, so "Online" matches "online".
        return eventName.equalsIgnoreCase(name);
    }
    
    private static class RetryTask extends TimerTask
    {
        JSONObject logObject;
        
        Timer timer = null;
        
        /**
         * Starting at 3, this allows three runs, at 0, 8 and 16 seconds. The third run brings it
         * to 0 and cancels the timer after posting.
         */
        int retriesLeft = 3;
        
        String url;
        
        Context context;
        
        String name;
        
        RetryTask(Context context, JSONObject logObject, String url,
                String name, Timer timer)
        {
            this.context = context;
            this.logObject = logObject;
            this.url = url;
            this.name = name;
            this.timer = timer;
        }
        
        @Override
        public void run()
        {
            retriesLeft--;
            JSONObject finaljson = incrementRetry(logObject, name);
            // The bumped retry counts are saved before posting, so the cache on disk always
            // reflects the number of attempts made so far.
            saveLog(context, finaljson, name);
            
            // The post is asynchronous. A success response can arrive after a later run has
            // already started, and the timer is then cancelled by the callback.
            postLog(context, finaljson, url, name, timer);
            
            if (retriesLeft <= 0)
            {
                if (timer != null)
                {
                    timer.cancel();
                }
            }
        }
        
    }
    
    /**
     * Changes the envelope in place and returns the same object. Every record in the named array
     * that has a "retry" field gains one, including cached records from earlier calls; records
     * without the field are left alone.
     */
    private static JSONObject incrementRetry(JSONObject json, String name)
    {
        
        try
        {
            if (!json.isNull("data"))
            {
                JSONObject dataObj = json.getJSONObject("data");
                if (!dataObj.isNull(name))
                {
                    JSONArray data = dataObj.getJSONArray(name);
                    int len = data.length();
                    for (int i = 0; i < len; i++)
                    {
                        JSONObject item = data.getJSONObject(i);
                        if (!item.isNull("retry"))
                        {
                            item.put("retry", item.getInt("retry") + 1);
                        }
                    }
                }
            }
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        return json;
    }
    
    private static void postLog(Context context, JSONObject json, String url,
            String name, Timer timer)
    {
        Logger.logDebug("sendLog, name: " + name + " ,url: " + url
                + " ,json: " + json.toString());
        // Each attempt is signed again with a new timestamp, because the retry counts in the data
        // change between runs.
        RequestParams params = buildRequestParams(json);
        
        HttpUtils http = new HttpUtils();
        
        // The callback gets the timer so that an accepted response can stop the remaining retries.
        http.send(HttpRequest.HttpMethod.POST, url, params, new SendLogCallback(name, timer, context));
    }
    
    static void deleteCachedLog(Context context, String name)
    {
        File f = new File(context.getFilesDir(), logFilePrefix + "_" + name);
        // This is called after an accepted response, or when the cache cannot be parsed, so the
        // next event of this name starts a new envelope.
        FileUtils.deleteQuietly(f);
    }
    
    private static void saveLog(Context context, JSONObject json, String name)
    {
        File f = new File(context.getFilesDir(), logFilePrefix + "_" + name);
        String log = json.toString();
        // The whole envelope, common block included, is stored as JSON text at the same path
        // readCachedLog uses.
        FileUtils.writeFile(log, f.getAbsolutePath());
    }
    
    private static String readCachedLog(Context context, String name)
    {
        File f = new File(context.getFilesDir(), logFilePrefix + "_" + name);
        return FileUtils.readFile(f.getAbsolutePath());
    }
    
}
