/*
 * Sends analytics events as JSON to a server set by configure, and runs a timer that reports time
 * spent online at growing intervals. Until configure receives a non-empty URL, commitLog drops
 * every event. Each event gets install, device and version details from GleeCore, which therefore
 * must already be initialised, and is posted asynchronously with OkHttp. startReporting and
 * stopReporting switch a one-second tick counter on and off, and its totals are sent through
 * logEventLongValue.
 */
package com.dravitia.core;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogReporter {
    static String baseUrl = null;
    static String appId = null;
    public static boolean logTest = false;

    public static void configure(String url, String id, boolean test) {
        // A null or empty URL leaves the earlier configuration, including logTest, as it was.
        if (url == null || url.compareTo("") == 0) {
            return;
        }
        baseUrl = url;
        // The trailing slash lets the endpoint path be appended with exactly one separator.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        appId = id;
        logTest = test;
    }

    public static void commitLog(JSONObject data) {
        if (baseUrl == null) {
            return;
        }
        // The caller's object is modified in place and then nested under "data" in the posted
        // body.
        data.put("appId", appId);
        data.put("isNewInstall", GleeCore.isNewInstall());
        if (logTest) {
            data.put("logTest", logTest);
        }

        JSONObject systemInfo = new JSONObject();
        systemInfo.put("brand", GleeCore.getBrand());
        systemInfo.put("deviceId", GleeCore.getDeviceId());
        systemInfo.put("gameDeviceId", GleeCore.getGameDeviceId());
        systemInfo.put("model", GleeCore.getModel());
        systemInfo.put("versionName", GleeCore.getVersionName());
        systemInfo.put("versionCode", GleeCore.getVersionCode());
        systemInfo.put("t", System.currentTimeMillis());

        data.put("installTime", GleeCore.getInstallTime());
        data.put("systemInfo", systemInfo);

        JSONObject logData = new JSONObject();
        logData.put("point", 404);
        logData.put("data", data);
        logData.put("t", System.currentTimeMillis());

        String postBody = logData.toJSONString();
        Log.d("logcommit", postBody);
        // Each call builds a new client; the result is only logged, and failed posts are never
        // retried.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(baseUrl + "log/commonCommit")
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postBody))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("logcommit", "fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("logcommit", response.protocol() + " " + response.code() + " " + response.message() + " " + response.body().string());
            }
        });
    }

    public static void logEvent(int index, String name) {
        JSONObject data = new JSONObject();
        data.put("eventId", 1);
        data.put("index", index);
        data.put("eventName", name);
        commitLog(data);
    }

    public static void logEventLongValue(int value) {
        JSONObject data = new JSONObject();
        data.put("eventId", 10);
        data.put("eventLongValue", value);
        commitLog(data);
    }

    /**
     * Timer state is shared between the caller's thread and the timer thread, and it persists
     * across stop and start.
     */
    static Timer timer = null;
    static int tickCount = 0;
    static int reportInterval = -1;
    static int maxInterval = -1;
    static int totalTicks = 0;
    static boolean reporting = false;

    public static void startReporting() {
        float loop = GleeCore.getOnlineLoopTime();
        // A loop time of 0 disables reporting and leaves the flag false.
        if (loop == 0) {
            Log.d("logcommit", "onlineLoopTime is 0");
            return;
        }
        reporting = true;
        if (maxInterval == -1) {
            // A loop time of 8 gives maxInterval 480 and reportInterval 30; a loop of 1 gives
            // 60/16 = 3, which is raised to the floor of 5.
            maxInterval = (int) (GleeCore.getOnlineLoopTime() * 60);
        }
        if (reportInterval == -1) {
            reportInterval = maxInterval / 16;
            if (reportInterval < 5) {
                reportInterval = 5;
            }
        }
        // The timer is created only once, with the first tick after 500 ms and then one every
        // second; stopReporting only pauses the counting and leaves the timer running.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!reporting) {
                        return;
                    }
                    tickCount += 1;
                    totalTicks += 1;
                    if (tickCount >= reportInterval) {
                        // The interval doubles after each report up to maxInterval, so with 30 and
                        // 480 the reports come after 30, 60, 120, 240 and then every 480 ticks.
                        reportInterval = Math.min(maxInterval, reportInterval * 2);
                        LogReporter.logEventLongValue(tickCount);
                        tickCount = 0;
                    }
                }
            }, 500, 1000);
        }
    }

    public static void stopReporting() {
        reporting = false;
    }
}
