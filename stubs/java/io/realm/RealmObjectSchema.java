/*
 * Stand-in for io.realm.RealmObjectSchema (Realm Java).
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one class in a RealmSchema.
 */
public class RealmObjectSchema {

    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    /**
     * Adds a field of the given type and returns this schema, so calls can be chained.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fields.put(fieldName, fieldType);
        return this;
    }
}
