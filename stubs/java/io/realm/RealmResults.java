/*
 * Stand-in for io.realm.RealmResults (Realm Java).
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stored objects a query matched, as a read-only list.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Class<E> clazz, List<E> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * @return new results holding the same objects sorted by the field; nulls come first in
     * ascending order
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Field field = RealmQuery.field(clazz, fieldName);
        Comparator<E> comparator = Comparator.comparing(object -> (Comparable<Object>) Realm.read(field, object),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> sorted = new ArrayList<>(objects);
        sorted.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return new RealmResults<>(clazz, sorted);
    }

    /**
     * Removes these objects from the Realm and empties the results. Must run inside a write
     * transaction.
     *
     * @return false if there was nothing to delete
     */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        Realm realm = Realm.getDefaultInstance();
        for (E object : objects) {
            realm.remove((RealmObject) object);
        }
        objects.clear();
        return true;
    }
}
