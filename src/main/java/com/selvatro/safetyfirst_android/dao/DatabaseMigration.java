/*
 * Upgrades the stored Realm schema one version at a time, from whatever version the file has up to
 * the latest one known here. Each block checks oldVersion, applies its changes and then increments
 * oldVersion, so that the next block's check matches within the same call. A version 0 database
 * therefore passes through every step, while a version 3 one runs only the last three. newVersion
 * is not read; the steps stop after the version 5 to 6 change.
 */
package com.selvatro.safetyfirst_android.dao;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * Database migration is needed for version upgrade (database structure update)
 */
public class DatabaseMigration implements RealmMigration {

	/**
	 * Realm calls this when the stored schema version is lower than the configured one. For
	 * example, oldVersion 2 skips the first two blocks and runs every block from the third onward.
	 */
	@Override
	public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

		// DynamicRealm exposes an editable schema
		RealmSchema schema = realm.getSchema();

		// Changes must be made in SEQUENCE showing below:
		// A. Migrate to version 1: Add a "assignee" to SafetyItem
		if (oldVersion == 0) {
			// schema.get edits the existing class in place, so rows already stored keep their data
			// and gain the new column.
			schema.get("SafetyItem")
					.addField("assignee", String.class);
			// Without this increment the version 1 block below would not run for a version 0
			// database.
			oldVersion++;
		}

		// B. Migrate to version 2: Add "Supplier", "AccidentItem", "AccidentType" entity
		if (oldVersion == 1) {
			// Each class created here gets a String id as its primary key.
			schema.create("Supplier")
					.addField("company", String.class)
					.addField("id", String.class, FieldAttribute.PRIMARY_KEY);

			schema.create("AccidentType")
					.addField("accidentType", String.class)
					.addField("id", String.class, FieldAttribute.PRIMARY_KEY);

			schema.create("AccidentItem")
					.addField("id", String.class, FieldAttribute.PRIMARY_KEY)
					.addField("dateOfAccident", String.class)
					.addField("accidentDescription", String.class)
					.addField("accidentType", String.class)
					.addField("accidentTypeId", String.class)
					.addField("contractor", String.class)
					.addField("contractorId", String.class)
					.addField("projectId", String.class)
					.addField("isSync", boolean.class)
					.addField("createdDate", String.class)
					.addField("createdByName", String.class);

			// Moves the database on to version 2 for the next block.
			oldVersion++;
		}

		// C. Migrate to version 3: Add "FWTimeLog", "FWWorker", "HotWork" entity
		if (oldVersion == 2) {
			// Here the primary key is mobileId, not id as in the other new classes.
			schema.create("FWTimeLog")
					.addField("mobileId", String.class, FieldAttribute.PRIMARY_KEY)
					.addField("projectId", String.class)
					.addField("jdeNumber", String.class)
					.addField("platform", String.class)
					.addField("checkIn", String.class)
					.addField("checkOut", String.class)
					.addField("workerFullname", String.class)
					.addField("group", String.class)
					.addField("cabin", String.class)
					.addField("date", String.class)
					.addField("checkInTime", String.class)
					.addField("checkOutTime", String.class)
					.addField("name", String.class)
					.addField("logDate", String.class)
					.addField("position", String.class)
					.addField("isSync", boolean.class);

			// isDeleted is stored as a String, while isSync is a primitive boolean.
			schema.create("FWWorker")
					.addField("id", String.class, FieldAttribute.PRIMARY_KEY)
					.addField("jdeNumber", String.class)
					.addField("projectId", String.class)
					.addField("group", String.class)
					.addField("cc", String.class)
					.addField("workerFullname", String.class)
					.addField("cabin", String.class)
					.addField("position", String.class)
					.addField("timelogStatus", String.class)
					.addField("isDeleted", String.class)
					.addField("createdDate", String.class)
					.addField("createdBy", String.class)
					.addField("modifiedBy", String.class)
					.addField("modifiedDate", String.class)
					.addField("isSync", boolean.class);


			// Holds one permit record, with names alongside their matching id fields and a boolean
			// isExpanded flag.
			schema.create("HotWork")
					.addField("id", String.class, FieldAttribute.PRIMARY_KEY)
					.addField("referenceNo", String.class)
					.addField("projectId", String.class)
					.addField("contractorName", String.class)
					.addField("deckName", String.class)
					.addField("firezone", String.class)
					.addField("safetyOfficer", String.class)
					.addField("descriptionOfWork", String.class)
					.addField("workInstructions", String.class)
					.addField("comments", String.class)
					.addField("permitDate", String.class)
					.addField("createdBy", String.class)
					.addField("createdDate", String.class)
					.addField("permitStatus", String.class)
					.addField("deckId", String.class)
					.addField("areaId", String.class)
					.addField("contractorId", String.class)
					.addField("safetyOfficerId", String.class)
					.addField("createdById", String.class)
					.addField("isExpanded", boolean.class)
					.addField("isSync", boolean.class);

			// Moves the database on to version 3 for the next block.
			oldVersion++;
		}

		// D. Migrate to version 4: Add "projectId" to "Discipline"
		if (oldVersion == 3) {
			// Adds a column to an existing class instead of creating a new one.
			schema.get("Discipline")
					.addField("projectId", String.class);
			oldVersion++;
		}
		// E. Migrate to version 5: Add "assignedTo", "remarkTitle", "isSelected" to SafetyItem
		if (oldVersion == 4) {
			// isSelected uses the boxed Boolean, so the column can hold null, unlike the primitive
			// boolean isSync columns.
			schema.get("SafetyItem")
					.addField("assignedTo", String.class)
					.addField("remarkTitle", String.class)
					.addField("isSelected", Boolean.class);
			oldVersion++;
		}

		// F. Migrate to version 6: Add "areaManager", "areaManagerName", "company" to SafetyItem
		if (oldVersion == 5) {
			// Last step: nothing after this block reads oldVersion, so no increment follows.
			schema.get("SafetyItem")
					.addField("areaManager", String.class)
					.addField("areaManagerName", String.class)
					.addField("company", String.class);
		}
	}
}
