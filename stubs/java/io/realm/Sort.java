/*
 * Stand-in for io.realm.Sort (Realm Java).
 */
package io.realm;

/**
 * Sort order of RealmQuery.sort and RealmResults.sort.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
