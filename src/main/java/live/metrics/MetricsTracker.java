/*
 * Collects analytics context for events: a random session id made fresh for each instance, and a
 * device id kept across launches in the private "live_sdk_metrics" preferences. The constructor
 * sets both ids, leaves the user id empty and takes the app id from the config. track merges fixed
 * context fields with the caller's fields, drops null values, and logs the result when the config
 * is debuggable. The id fields are public and volatile, so another thread may replace them and the
 * next track call reads the new value.
 */
package live.metrics;

import kotlin.random.Random;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.zb.live.sdk.LiveConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import logging.AppLog;


import kotlin.ranges.RangesKt;

import kotlin.text.StringsKt;

public final class MetricsTracker {
    public final LiveConfig config;
    public volatile String sessionId;
    public volatile String deviceId;
    public volatile String userId;
    public volatile String appId;

    public MetricsTracker(Context context, LiveConfig config) {
        this.config = config;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("live_sdk_metrics", Context.MODE_PRIVATE);
        StringBuilder sb = new StringBuilder("s_");
        Random.Default randomSourceProvider = Random.Default;
        // Joins 12 two-digit hex bytes with no separator and no limit (-1), giving 24 hex digits,
        // so the id is "s_" plus 24 characters, 26 in all.
        sb.append(CollectionsKt.joinToString(RangesKt.until(0, 12), "", "", "", -1, "...", new RandomHexByte(randomSourceProvider)));
        this.sessionId = sb.toString();
        String deviceId = sharedPreferences.getString("device_id", null);
        if (deviceId == null) {
            String uuid = UUID.randomUUID().toString();
            // Removing the dashes turns the 36-character UUID into 32 hex characters.
            String generatedId = StringsKt.replace(uuid, "-", "", false);
            // apply writes in the background, so the new id is used from the local variable rather
            // than read back.
            sharedPreferences.edit().putString("device_id", generatedId).apply();
            deviceId = generatedId;
        }
        this.deviceId = deviceId;
        this.userId = "";
        this.appId = config.getAppId();
    }

    // Builds the event payload without null values and logs it when debugging.
    public final void track(String event, Map<String, ? extends Object> map) {
        // Events that are empty or only whitespace are ignored without logging.
        if (StringsKt.isBlank(event)) {
            return;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        kotlin.Pair[] pairArr = new kotlin.Pair[8];
        pairArr[0] = new kotlin.Pair("platform", "android");
        pairArr[1] = new kotlin.Pair("event_time", Long.valueOf(System.currentTimeMillis()));
        pairArr[2] = new kotlin.Pair("device", this.deviceId);
        pairArr[3] = new kotlin.Pair("app_ver", "live-sdk");
        pairArr[4] = new kotlin.Pair("session_id", this.sessionId);
        pairArr[5] = new kotlin.Pair("user_id", this.userId);
        String merchantId = this.appId;
        // Falls back to the config's app id when the stored one fails the StringsKt.isBlank check.
        if (StringsKt.isBlank(merchantId)) {
            merchantId = this.config.getAppId();
        }
        pairArr[6] = new kotlin.Pair("merchant_id", merchantId);
        String osVersion = Build.VERSION.RELEASE;
        pairArr[7] = new kotlin.Pair("os_ver", osVersion == null ? "" : osVersion);
        linkedHashMap.putAll(MapsKt.mapOf(pairArr));
        // Caller entries go in after the fixed fields, so a caller key such as "user_id" replaces
        // the built-in value and keeps its first position in the map.
        linkedHashMap.putAll(map);
        Iterable keys = linkedHashMap.keySet();
        // Keys with null values are collected first and removed in a second pass, because removing
        // them while iterating the key set would throw ConcurrentModificationException.
        ArrayList arrayList = new ArrayList();
        for (Object key : keys) {
            if (linkedHashMap.get(key) == null) {
                arrayList.add(key);
            }
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            linkedHashMap.remove(it.next());
        }
        if (this.config.getDebuggable()) {
            String message = "track " + event + " " + linkedHashMap;
            AppLog.log("Metrics", message);
        }
    }
}
