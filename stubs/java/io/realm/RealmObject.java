/*
 * Stand-in for io.realm.RealmObject (Realm Java), which needs a native library and a bytecode
 * transformer that are not available here. Base class of the app's stored models.
 */
package io.realm;

/**
 * Base class of every model kept in the Realm store. An instance returned by a query is the stored
 * object itself, so its setters change the stored data.
 */
public abstract class RealmObject {

    /**
     * Removes this stored object from the Realm. Must run inside a write transaction.
     *
     * @throws IllegalStateException if this object is not (or no longer) stored in the Realm
     */
    public final void deleteFromRealm() {
        if (!Realm.getDefaultInstance().remove(this)) {
            throw new IllegalStateException("Only objects stored in the Realm can be deleted from it.");
        }
    }
}
