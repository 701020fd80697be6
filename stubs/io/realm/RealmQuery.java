// Stands in for Realm's RealmQuery: filters a class's stored objects by field values.
package io.realm;

import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final RealmResults<E> results;

    RealmQuery(RealmResults<E> results) {
        this.results = results;
    }

    /**
     * Reads a field, or a dotted path through links; a null link gives null.
     */
    static Object value(Object object, String path) {
        // A path through a RealmList stops here with IllegalArgumentException, since the list has
        // no such field; Realm queries follow list links too.
        for (String name : path.split("\\.")) {
            try {
                object = object == null ? null : Realm.get(object.getClass().getField(name), object);
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return object;
    }

    private RealmQuery<E> filter(String field, Predicate<Object> test) {
        results.removeIf(object -> !test.test(value(object, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return filter(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return filter(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return filter(field, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return filter(field, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> lessThan(String field, int value) {
        return filter(field, v -> v != null && ((Number) v).intValue() < value);
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmResults<E> findAll() {
        return results;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }
}
