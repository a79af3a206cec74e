// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import java.util.List;

public class CursorResult<T> {
    private final List<T> data;
    private final String cursor;

    CursorResult(List<T> data, String cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    public List<T> getData() {
        return data;
    }

    /** Where the next page starts; empty when there is none. */
    public String getCursor() {
        return cursor;
    }
}
