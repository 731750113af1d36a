/*
 * Stand-in for io.realm.RealmQuery (Realm Java). Conditions name the models' Java fields.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A query over the stored objects of one class. Conditions are joined with AND; or() joins the
 * conditions before it and those after it with OR, and AND binds tighter, so
 * a.or().b.c matches a OR (b AND c). A query without conditions matches every object.
 */
public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<E> table;
    /** Groups of AND-ed conditions; the groups are OR-ed. */
    private final List<List<Predicate<E>>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz, List<E> table) {
        this.clazz = clazz;
        this.table = table;
        groups.add(new ArrayList<>());
    }

    /**
     * Matches objects whose field equals the value; a null value matches a null field.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    /**
     * Matches objects whose field contains the text, case-sensitively.
     */
    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, fieldValue -> fieldValue != null && ((String) fieldValue).contains(value));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, Objects::isNull);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        field(clazz, fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * @return the matching objects at the time of the call; the stored objects themselves
     */
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (E object : table) {
            if (matches(object)) {
                matches.add(object);
            }
        }
        RealmResults<E> results = new RealmResults<>(clazz, matches);
        return sortField == null ? results : results.sort(sortField, sortOrder);
    }

    /**
     * @return the first matching object, or null if none matches
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> condition) {
        Field field = field(clazz, fieldName);
        groups.get(groups.size() - 1).add(object -> condition.test(Realm.read(field, object)));
        return this;
    }

    private boolean matches(E object) {
        for (List<Predicate<E>> group : groups) {
            if (group.stream().allMatch(condition -> condition.test(object))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @throws IllegalArgumentException if the class has no such field
     */
    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : Realm.fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }
}
