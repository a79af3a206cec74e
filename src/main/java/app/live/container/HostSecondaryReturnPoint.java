/*
 * Immutable value holding a history index, an optional url and a required page string. It supports
 * equality, hashing and a readable toString. Equality and hashing use the same three fields, so
 * two instances built from equal values match as map keys.
 */
package app.live.container;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class HostSecondaryReturnPoint {
    public final int historyIndex;
    public final String page;
    /**
     * May be null; equals compares it with a null-tolerant check.
     */
    public final String url;

    public HostSecondaryReturnPoint(int historyIndex, String url, String page) {
        // Only page is null-checked, so url and historyIndex accept any value.
        Intrinsics.checkNotNullParameter(page, "page");
        this.historyIndex = historyIndex;
        this.url = url;
        this.page = page;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HostSecondaryReturnPoint)) {
            return false;
        }
        HostSecondaryReturnPoint hostSecondaryReturnPoint = (HostSecondaryReturnPoint) obj;
        if (this.historyIndex != hostSecondaryReturnPoint.historyIndex || !Intrinsics.areEqual(this.url, hostSecondaryReturnPoint.url) || !Intrinsics.areEqual(this.page, hostSecondaryReturnPoint.page)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // page can be hashed directly because the constructor rejects null. url and the index
        // scaled by 31 are mixed through HashUtils.combineHash. For example, historyIndex 2
        // contributes 62 before mixing.
        return this.page.hashCode() + HashUtils.combineHash(this.url, this.historyIndex * 31, 31);
    }

    @Override
    public String toString() {
        int historyIndex = this.historyIndex;
        String url = this.url;
        String page = this.page;
        StringBuilder sb = new StringBuilder("HostSecondaryReturnPoint(historyIndex=");
        sb.append(historyIndex);
        sb.append(", url=");
        sb.append(url);
        sb.append(", page=");
        sb.append(page);
        sb.append(")");
        return sb.toString();
    }
}
