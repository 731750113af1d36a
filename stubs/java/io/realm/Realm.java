/*
 * Stand-in for io.realm.Realm (Realm Java), which needs a native library and a bytecode
 * transformer that are not available here. It keeps the stored objects in memory for the life of
 * the process, shared by every Realm instance.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An object store. Stored ("managed") objects are the instances that queries return, so setters
 * called on them change the stored data. Objects passed in are copied into the store, and
 * copyFromRealm gives detached copies back. Each thread gets one cached instance, and close()
 * leaves it usable, so results read earlier stay valid.
 */
public class Realm {

    /** Stored objects by model class, in insertion order. */
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();

    private static final ThreadLocal<Realm> INSTANCES = ThreadLocal.withInitial(Realm::new);

    private static RealmConfiguration defaultConfiguration;

    private boolean inTransaction;

    private Realm() {
    }

    /**
     * The store lives in memory, so a process starts with it empty: the app calls init once when
     * it starts, and nothing stored before that remains.
     */
    public static void init(Context context) {
        STORE.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * @return this thread's instance
     */
    public static Realm getDefaultInstance() {
        return INSTANCES.get();
    }

    /**
     * Leaves the instance and the objects read through it usable.
     */
    public void close() {
    }

    /**
     * Runs the transaction; writes are allowed only while it runs.
     */
    public void executeTransaction(Transaction transaction) {
        inTransaction = true;
        try {
            transaction.execute(this);
        } finally {
            inTransaction = false;
        }
    }

    /**
     * Stores a copy of the object. If a stored object has the same primary key, that object takes
     * the new values instead. Objects without a primary key are always added.
     *
     * @return the stored object
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkInTransaction();
        List<RealmObject> table = table(object.getClass());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object id = read(key, object);
            for (RealmObject stored : table) {
                if (Objects.equals(read(key, stored), id)) {
                    copyFields(object, stored);
                    return (E) stored;
                }
            }
        }
        E stored = newInstance(object);
        table.add(stored);
        return stored;
    }

    /**
     * Stores each object as copyToRealmOrUpdate(E) does. A null list stores nothing.
     *
     * @return the stored objects
     */
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        if (objects == null) {
            return stored;
        }
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /**
     * @return a copy of the object that is not stored, so changing it leaves the store untouched
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return newInstance(object);
    }

    /**
     * @return detached copies of the objects, in the same order
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /**
     * Removes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        table(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, (List<E>) table(clazz));
    }

    /**
     * Removes the stored object.
     *
     * @return false if the object is not stored
     */
    boolean remove(RealmObject object) {
        checkInTransaction();
        List<RealmObject> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                return true;
            }
        }
        return false;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static List<RealmObject> table(Class<?> clazz) {
        return STORE.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * @return the instance fields of the class and its superclasses
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        if (from == to) {
            return;
        }
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A Realm model needs a no-argument constructor: " + object.getClass(), e);
        }
    }

    /**
     * Work done inside executeTransaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }
}
