package app.domain;

import java.util.Comparator;

public final class ResourceDomainComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        // Same ordering as the API comparator: priority alone decides.
        return a.a_2.o(((ClientDomainItem) t).priority, ((ClientDomainItem) t2).priority);
    }
}
