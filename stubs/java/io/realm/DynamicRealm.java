/*
 * Stand-in for io.realm.DynamicRealm (Realm Java): the schema-level view handed to a RealmMigration.
 * The in-memory store of this stand-in starts empty at the configured version in every process, so
 * it never has an older schema to migrate.
 */
package io.realm;

/**
 * Realm view that exposes an editable schema.
 */
public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
