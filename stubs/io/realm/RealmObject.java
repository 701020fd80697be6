// Stands in for Realm's RealmObject: the base of stored classes, knowing the store that holds it.
package io.realm;

public abstract class RealmObject {

    Realm realm;

    public final void deleteFromRealm() {
        realm.delete(this);
    }
}
