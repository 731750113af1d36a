/*
 * Stand-in for io.realm.FieldAttribute (Realm Java), used by schema migrations.
 */
package io.realm;

/**
 * Extra attributes of a field added through RealmObjectSchema.addField.
 */
public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
