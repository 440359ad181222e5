// Stand-in for Realm 0.x (not served): a query over all objects of one class (no conditions).
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm.objectsOf(clazz));
    }

    public E findFirst() {
        List<E> objects = realm.objectsOf(clazz);
        return objects.isEmpty() ? null : objects.get(0);
    }
}
