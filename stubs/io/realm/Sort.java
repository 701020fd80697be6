// Stands in for Realm's Sort: the order of RealmResults.sort.
package io.realm;

public enum Sort {
    DESCENDING
}
