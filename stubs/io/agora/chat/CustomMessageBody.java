// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import java.util.HashMap;
import java.util.Map;

public class CustomMessageBody extends MessageBody {
    private final String event;
    private final Map<String, String> params;

    public CustomMessageBody(String event, Map<String, String> params) {
        this.event = event;
        this.params = params != null ? new HashMap<>(params) : new HashMap<>();
    }

    public String event() {
        return event;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
