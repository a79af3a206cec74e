package dedup;

import java.util.LinkedHashMap;
import java.util.Map;

/** Message ids already seen, per scope (a room or a chat pair); the oldest are forgotten past a bound. */
public final class MessageIdDeduplicator {
    private static final int MAX_IDS = 1000;
    private final LinkedHashMap<String, Boolean> seen = new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > MAX_IDS;
        }
    };

    /** True the first time this id is seen in this scope. */
    public synchronized boolean markSeen(String scope, String id) {
        return seen.put(scope + "\u0000" + id, Boolean.TRUE) == null;
    }
}
