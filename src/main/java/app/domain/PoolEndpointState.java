/*
 * Snapshot of pool origins with a version number, plus a strict parser.
 * SharedPreferencesConfigStore saves it as JSON under the keys "origins" and "snapshot_version"
 * and reads it back through Parser.
 */
package app.domain;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoolEndpointState {
    public final List<String> origins;
    public final long snapshotVersion;

    public PoolEndpointState() {
        // The no-argument and int constructors both yield an empty origin list with version 0; the
        // int value is ignored.
        this(0);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PoolEndpointState)) {
            return false;
        }
        PoolEndpointState poolEndpointState = (PoolEndpointState) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.origins, poolEndpointState.origins) && this.snapshotVersion == poolEndpointState.snapshotVersion;
    }

    public int hashCode() {
        // The list hash is combined with the folded long version; origins cannot be null because
        // the constructor checks it.
        return (this.origins.hashCode() * 31) + (int) (this.snapshotVersion ^ (this.snapshotVersion >>> 32));
    }

    public String toString() {
        return "PoolEndpointState(origins=" + this.origins + ", snapshotVersion=" + this.snapshotVersion + ')';
    }

    public PoolEndpointState(int ignored) {
        this(kotlin.collections.CollectionsKt.emptyList(), 0L);
    }

    public PoolEndpointState(List<String> origins, long snapshotVersion) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(origins, "origins");
        this.origins = origins;
        this.snapshotVersion = snapshotVersion;
    }

    public static final class Parser {

        /**
         * Unlike ClientDomainsResponse.Parser, this parser is strict: a missing key or a wrong
         * type throws JSONException. More than eight origins or a negative version throws
         * IllegalArgumentException, so nine origins or a snapshot_version of -1 both fail.
         */
        public static PoolEndpointState fromJson(JSONObject json) throws JSONException {
            JSONArray originsArray = json.getJSONArray("origins");
            // The pool holds at most eight origins.
            if (originsArray.length() > 8) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
            long snapshotVersion = json.getLong("snapshot_version");
            if (!(snapshotVersion >= 0)) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
            ArrayList<String> arrayList = new ArrayList<>(originsArray.length());
            for (int i = 0; i < originsArray.length(); i++) {
                // Origins are copied in array order, without trimming or deduplication.
                arrayList.add(originsArray.getString(i));
            }
            return new PoolEndpointState(arrayList, snapshotVersion);
        }
    }
}
