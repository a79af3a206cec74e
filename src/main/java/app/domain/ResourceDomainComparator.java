/*
 * Orders ClientDomainItem objects by ascending priority for getResourceDomains, the same way as
 * ApiDomainComparator.
 */
package app.domain;

import java.util.Comparator;

public final class ResourceDomainComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((ClientDomainItem) t).priority, ((ClientDomainItem) t2).priority);
    }
}
