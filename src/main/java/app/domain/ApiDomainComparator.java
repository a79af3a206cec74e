/*
 * Orders ClientDomainItem objects by ascending priority, so the lowest number sorts first.
 */
package app.domain;

import java.util.Comparator;

public final class ApiDomainComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((ClientDomainItem) t).priority, ((ClientDomainItem) t2).priority);
    }
}
