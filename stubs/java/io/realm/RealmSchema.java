/*
 * Stand-in for io.realm.RealmSchema (Realm Java).
 */
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * The classes of a Realm, by class name.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /**
     * @return the schema of the class, or null if the Realm has no such class
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /**
     * Adds a new, empty class.
     */
    public RealmObjectSchema create(String className) {
        RealmObjectSchema objectSchema = new RealmObjectSchema();
        classes.put(className, objectSchema);
        return objectSchema;
    }
}
