// Stands in for Realm's RealmResults: the objects a query found, taken when it ran.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    public E first() {
        return get(0);
    }

    /**
     * Nulls come first in ascending order.
     */
    public RealmResults<E> sort(String field, Sort order) {
        Comparator<E> comparator = Comparator.comparing(object -> (Comparable) RealmQuery.value(object, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        RealmResults<E> sorted = new RealmResults<>(this);
        sorted.sort(order == Sort.DESCENDING ? comparator.reversed() : comparator);
        return sorted;
    }

    public void deleteAllFromRealm() {
        for (E object : this) {
            object.deleteFromRealm();
        }
        clear();
    }
}
