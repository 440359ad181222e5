// Stand-in for Realm 0.x (not served): the objects a query found; clear() deletes them from the Realm.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> source;
    private final List<E> found;

    RealmResults(List<E> source) {
        this.source = source;
        // A snapshot; Realm's own results update live after later changes.
        this.found = new ArrayList<E>(source);
    }

    @Override
    public E get(int index) {
        return found.get(index);
    }

    @Override
    public int size() {
        return found.size();
    }

    @Override
    public void clear() {
        source.removeAll(found);
        found.clear();
    }
}
