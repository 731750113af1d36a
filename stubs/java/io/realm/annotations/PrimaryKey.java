/*
 * Stand-in for io.realm.annotations.PrimaryKey (Realm Java), which cannot be used on the JVM here.
 * Kept at run time so the in-memory store in io.realm.Realm can find the key field by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies a stored object: copyToRealmOrUpdate replaces the stored object
 * whose key field holds the same value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
