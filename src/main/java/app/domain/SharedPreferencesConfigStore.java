/*
 * Implements ConfigStore on a private SharedPreferences file per pool suffix. It stores the domain
 * snapshot and pool endpoints as JSON strings and the two active base URLs as plain strings. URLs
 * are saved and returned without trailing slashes, and blank stored URLs read back as null. Reads
 * swallow parse errors and return null, and every write uses apply, so it reaches disk
 * asynchronously.
 */
package app.domain;

import android.content.Context;
import android.content.SharedPreferences;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SharedPreferencesConfigStore implements ConfigStore {

    public final SharedPreferences prefs;

    public SharedPreferencesConfigStore(Context context, String poolSuffix) {
        // Mode 0 is MODE_PRIVATE, and each suffix gets its own file: suffix "a" uses
        // "live_sdk_client_config_pool_a".
        this.prefs = context.getApplicationContext().getSharedPreferences("live_sdk_client_config_pool_".concat(poolSuffix), 0);
    }

    @Override
    public String getActiveBaseUrl() {
        String stored = this.prefs.getString("client.active_base_url", null);
        if (stored == null) {
            return null;
        }
        String trimmed = kotlin.text.StringsKt.trimEnd(stored, new char[]{'/'});
        if (trimmed == null || kotlin.text.StringsKt.isBlank(trimmed)) {
            trimmed = null;
        }
        return trimmed;
    }

    @Override
    public void setActiveBaseUrl(String baseUrl) {
        SharedPreferences.Editor editor = this.prefs.edit();
        String trimmed = null;
        if (baseUrl != null) {
            trimmed = kotlin.text.StringsKt.trimEnd(baseUrl, new char[]{'/'});
        }
        // A null baseUrl stores null, which SharedPreferences treats as removing the key, so a
        // later read returns null.
        editor.putString("client.active_base_url", trimmed).apply();
    }

    @Override
    public void setActiveResourceBaseUrl(String baseUrl) {
        this.prefs.edit().putString("client.active_resource_base_url", baseUrl == null ? null : kotlin.text.StringsKt.trimEnd(baseUrl, new char[]{'/'})).apply();
    }

    @Override
    public String getActiveResourceBaseUrl() {
        String trimmed;
        String stored = this.prefs.getString("client.active_resource_base_url", null);
        String result = null;
        if (stored != null && (trimmed = kotlin.text.StringsKt.trimEnd(stored, new char[]{'/'})) != null) {
            if (!(!kotlin.text.StringsKt.isBlank(trimmed))) {
                trimmed = null;
            }
            if (trimmed != null) {
                result = trimmed;
            }
        }
        return result;
    }

    @Override
    public ClientDomainsResponse getDomains() {
        // A missing key or any parse failure gives null, so a corrupt stored snapshot behaves as
        // if none had been saved.
        String json = this.prefs.getString("client.domains_json", null);
        if (json == null) {
            return null;
        }
        try {
            return ClientDomainsResponse.Parser.fromJson(new JSONObject(json));
        } catch (Throwable error) {
            return null;
        }
    }

    @Override
    public void saveDomains(ClientDomainsResponse domains) {
        // toJson leaves out poolEndpointUpdate, so it is not persisted with the snapshot; pool
        // endpoints are saved through savePoolEndpoints instead.
        this.prefs.edit().putString("client.domains_json", domains.toJson().toString()).apply();
    }

    @Override
    public void saveDomainsAndActiveBaseUrl(ClientDomainsResponse domains, String activeBaseUrl) {
        // Both keys go through one editor, so the snapshot and the active URL are applied
        // together.
        this.prefs.edit().putString("client.domains_json", domains.toJson().toString()).putString("client.active_base_url", activeBaseUrl == null ? null : kotlin.text.StringsKt.trimEnd(activeBaseUrl, new char[]{'/'})).apply();
    }

    @Override
    public PoolEndpointState getPoolEndpoints() {
        try {
            String json = this.prefs.getString("client.pool_endpoints", null);
            // Also returns null when the stored JSON fails the parser's checks, for example when
            // it holds more than eight origins.
            return json != null ? PoolEndpointState.Parser.fromJson(new JSONObject(json)) : null;
        } catch (Throwable error) {
            return null;
        }
    }

    @Override
    public void savePoolEndpoints(PoolEndpointState endpoints) {
        try {
            // Writes the same keys that PoolEndpointState.Parser reads; a JSONException from put
            // is rethrown unchecked.
            this.prefs.edit().putString("client.pool_endpoints", new JSONObject().put("origins", new JSONArray(endpoints.origins)).put("snapshot_version", endpoints.snapshotVersion).toString()).apply();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
