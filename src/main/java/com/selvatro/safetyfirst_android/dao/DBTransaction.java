/*
 * Declares the storage operations a Realm-backed data access class must provide for one
 * RealmObject type: adding, deleting, listing, checking existence by primary key and updating.
 */
package com.selvatro.safetyfirst_android.dao;

import io.realm.RealmObject;

import java.util.List;

public abstract class DBTransaction<T extends RealmObject> {
	public abstract boolean add(T anElement);
	public abstract boolean add(List<T> elements);
	public abstract boolean delete(Class<T> classType, T anElement);
	public abstract void deleteAll(Class<T> classType);
	public abstract List<T> getAll(Class<T> classType);
	public abstract boolean isExisting(Class<T> classType, Object primaryKey);
	public abstract boolean update(T anElement);
}
