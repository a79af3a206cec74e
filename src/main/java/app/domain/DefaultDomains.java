/*
 * Holds the built-in pool URL list and a helper that reduces a URL to the part after its host.
 */
package app.domain;

import java.net.URI;
import java.util.List;

public final class DefaultDomains {
    public static final DefaultDomains INSTANCE = new DefaultDomains();
    /**
     * Two built-in pool origins, in fixed order.
     */
    public static final List<String> DEFAULT_POOL_URLS = kotlin.collections.CollectionsKt.listOf(new String[]{"https://pool-a.example", "https://pool-b.example"});

    // Returns the path, query and fragment of a URL, or null when it has no host or cannot be parsed.
    public static String toPathQueryFragment(String url) {
        try {
            // A malformed string throws URISyntaxException, which is caught below and yields null;
            // a URL with no host, such as a relative path, also yields null.
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null || kotlin.text.StringsKt.isBlank(host)) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            String rawPath = uri.getRawPath();
            if (rawPath != null) {
                if (!(true ^ kotlin.text.StringsKt.isBlank(rawPath))) {
                    rawPath = null;
                }
                if (rawPath == null) {
                    rawPath = "/";
                }
            } else {
                rawPath = "/";
            }
            sb.append(rawPath);
            // The raw accessors keep percent-escapes, so a "%20" in the query stays encoded in the
            // result.
            String rawQuery = uri.getRawQuery();
            if (rawQuery != null) {
                sb.append('?');
                sb.append(rawQuery);
            }
            String rawFragment = uri.getRawFragment();
            if (rawFragment != null) {
                sb.append('#');
                sb.append(rawFragment);
            }
            String pathQueryFragment = sb.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pathQueryFragment, "toString(...)");
            return pathQueryFragment;
        } catch (Throwable error) {
            return null;
        }
    }
}
