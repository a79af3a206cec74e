package app.api;

import android.util.Log;

import app.log.AppLog;

import b4.x_2;

import f5.a0_2;
import f5.p_2;
import f5.r_2;
import f5.w_2;

import u4.l_2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class HeaderLogInterceptor implements r_2 {
    @Override
    public final a0_2 a(k5.f_2 chain) {
        w_2 request = chain.e;
        // When logging is off, headers are not copied and the request passes through unchanged.
        if (AppLog.enabled) {
            String method = request.b;
            String url = request.a_4.i;
            p_2 headers = request.c;
            Comparator<String> comparator = String.CASE_INSENSITIVE_ORDER;
            // Names are lowercased and grouped case-insensitively, so repeated headers share one
            // value list in arrival order and the log lists names alphabetically.
            TreeMap map = new TreeMap(comparator);
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String name = headers.i(i);
                Locale locale = Locale.US;
                String lowerCase = name.toLowerCase(locale);
                Object values = map.get(lowerCase);
                if (values == null) {
                    values = new ArrayList(2);
                    map.put(lowerCase, values);
                }
                ((List) values).add(headers.k(i));
            }
            if (AppLog.enabled) {
                int capacity = x_2.q0(map.size());
                LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
                for (Object item : map.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    String key = (String) entry.getKey();
                    // Each name is lowercased with Locale.ROOT and normalized before it is matched
                    // against the sensitive names.
                    String normalized = l_2.f0(l_2.f0(key.toLowerCase(Locale.ROOT), "-", ""), "_", "");
                    List list = a.a_2.I(new String[]{"authorization", "cookie", "token", "secret", "apikey", "password", "signature"});
                    Object value = entry.getValue();
                    // Hide values of headers whose name looks sensitive
                    if (!list.isEmpty()) {
                        Iterator it = list.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                if (u4.p_2.i0(normalized, (String) it.next(), false)) {
                                    // A match replaces the header's whole value list, and the
                                    // search stops at the first matching name.
                                    value = a.a_2.H("<redacted>");
                                    break;
                                }
                            }
                            else {
                                break;
                            }
                        }
                    }
                    // Insertion order keeps the alphabetical order of the sorted map in the logged
                    // output.
                    linkedHashMap.put(entry.getKey(), value);
                }
                Log.d("LiveSDK.HTTP", "→ " + method + " " + AppLog.describe(url) + "\nheaders=" + AppLog.describe(linkedHashMap));
            }
        }
        // The original request is forwarded whether or not it was logged.
        return chain.b(request);
    }
}
