/*
 * Stand-in for io.realm.RealmMigration (Realm Java).
 */
package io.realm;

/**
 * Upgrades a stored Realm from an older schema version to the configured one.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
