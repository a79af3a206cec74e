/*
 * In debuggable builds, logs each outgoing request's method, URL and headers under the tag
 * "LiveSDK.HTTP", then passes the request on unchanged. Headers are first grouped by lowercased
 * name, so repeated headers become one list of values. Each name is then stripped of '-' and '_'
 * and checked for sensitive keywords; a match replaces all its values with one "<redacted>" entry.
 */
package app.api;

import kotlin.collections.MapsKt;

import android.util.Log;

import logging.AppLog;


import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class HeaderLogInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        if (AppLog.debuggable) {
            String method = request.method();
            String url = request.url().toString();
            Headers headers = request.headers();
            Comparator<String> comparator = String.CASE_INSENSITIVE_ORDER;
            // Case-insensitive ordering plus lowercased keys means "Set-Cookie" and "set-cookie"
            // share one entry, and output is sorted by name.
            TreeMap map = new TreeMap(comparator);
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String name = headers.name(i);
                Locale locale = Locale.US;
                String lowerCase = name.toLowerCase(locale);
                Object values = map.get(lowerCase);
                if (values == null) {
                    values = new ArrayList(2);
                    map.put(lowerCase, values);
                }
                ((List) values).add(headers.value(i));
            }
            if (AppLog.debuggable) {
                int capacity = MapsKt.mapCapacity(map.size());
                // Insertion order is kept, so the logged map keeps the TreeMap's sorted order.
                LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
                for (Object item : map.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    String key = (String) entry.getKey();
                    // Normalizing lets differently spelled names match, e.g. "X-Api-Key" becomes
                    // "xapikey", which contains "apikey".
                    String normalized = StringsKt.replace(StringsKt.replace(key.toLowerCase(Locale.ROOT), "-", "", false), "_", "", false);
                    List list = kotlin.collections.CollectionsKt.listOf(new String[]{"authorization", "cookie", "token", "secret", "apikey", "password", "signature"});
                    Object value = entry.getValue();
                    // Hide values of headers whose name looks sensitive
                    if (!list.isEmpty()) {
                        Iterator it = list.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                // This is a substring test, so "x_auth_token" (normalized
                                // "xauthtoken") matches "token"; the first match ends the scan.
                                if (StringsKt.contains(normalized, (String) it.next(), false)) {
                                    value = kotlin.collections.CollectionsKt.listOf("<redacted>");
                                    break;
                                }
                            }
                            else {
                                break;
                            }
                        }
                    }
                    linkedHashMap.put(entry.getKey(), value);
                }
                Log.d("LiveSDK.HTTP", "→ " + method + " " + AppLog.describe(url) + "\nheaders=" + AppLog.describe(linkedHashMap));
            }
        }
        // The original request proceeds whether or not anything was logged.
        return chain.proceed(request);
    }
}
