/*
 * Wraps the default Realm database in a generic data-access class for the app's models. Each write
 * opens the default instance, runs one executeTransaction and then closes the instance. Most
 * lookups return live results or objects straight from Realm.getDefaultInstance(), and
 * copyFromRealm gives detached copies that callers can edit freely. Model-specific helpers copy
 * form data onto stored safety, accident, hot-work and fire-watch time-log rows and set their sync
 * flag. Those helpers call getDynamicRealmObject from inside an open transaction. Attachments are
 * queried by OR-joined row ids and by their isSync and isDeleted flags.
 */
package com.selvatro.safetyfirst_android.dao;

import android.content.Context;
import android.support.annotation.Nullable;

import com.selvatro.safetyfirst_android.helpers.StringHelper;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.FilterDataList;
import com.selvatro.safetyfirst_android.models.FireWatchItemData;
import com.selvatro.safetyfirst_android.models.HotWork;
import com.selvatro.safetyfirst_android.models.HotWorkItemData;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.SafetyItemData;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

/**
 * @param <T>
 * Realm transactions on the default Realm instance.
 */

public class SyncDBTransaction<T extends RealmObject> extends DBTransaction<T> {

	private Context context;

	public SyncDBTransaction(Context context) {
		this.context = context;
	}

    /**
     * Adds class object to Realm database
     * @param object
     * @return
     */
	@Override
	public boolean add(final T object) {
		// copyToRealmOrUpdate inserts the object or replaces the stored row with the same primary
		// key, so adding the same key twice leaves one row.
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				realm.copyToRealmOrUpdate(object);
			}
		});

		// Closing after the transaction releases the reference this call took on the default
		// instance.
		realm.close();

        return false;
	}

	/**
	 * Add list of Class object to Realm database
	 * @param objects
	 * @return
	 */
	@Override
	public boolean add(final List<T> objects) {
		// All elements are inserted or replaced by primary key inside one transaction; if any
		// element fails, executeTransaction cancels the transaction and none of them are written.
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				realm.copyToRealmOrUpdate(objects);
			}
		});

		realm.close();

		return false;
	}

	/**
	 * Delete specific object
	 * @param clazz
	 * @param object
	 * @return
     */
	@Override
	public boolean delete(final Class<T> clazz, final T object) {

		// object has to be a managed Realm object for deleteFromRealm; a null object leaves the
		// transaction empty and nothing is deleted.
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				if(object != null){
					object.deleteFromRealm();
				}
			}
		});

		realm.close();

		return false;
	}

	/**
	 * Updates entry
	 * @param object
	 * @return
     */
	@Override
	public boolean update(final T object) {
		// Same insert-or-replace as add: the stored row with the object's primary key gets every
		// field of object.
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				realm.copyToRealmOrUpdate(object);
			}
		});

		realm.close();

		return false;
	}

	/**
	 * Get all entries of specific Class object
	 * @param clazz
	 * @return
     */
	@Override
	public List<T> getAll(Class<T> clazz) {
		// Returns live results from a default instance that this method does not close, so the
		// results stay readable for the caller.
		return Realm.getDefaultInstance().where(clazz).findAll();
	}

	/**
	 * Only String values are looked up, against the id column; any other type, or null, leaves
	 * results null and yields false. Example: value "42" with one stored row whose id is "42"
	 * gives size 1 and true.
	 */
	@Override
	public boolean isExisting(Class<T> clazz, Object value) {
		Realm realm = Realm.getDefaultInstance();

		RealmResults<T> results = null;
		if (value instanceof String) {
			String id = (String) value;
			results = realm.where(clazz).equalTo("id", id).findAll();
		}
		// Counted before the instance is closed, while the results can still be read.
		boolean isExisting = results != null && results.size() > 0;
		realm.close();
		return isExisting;
	}
	
	@Override
	public void deleteAll(final Class<T> className) {
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// realm.delete(className) removes every row of that model class in one
				// transaction; other classes are untouched.
				realm.delete(className);
			}
		});
		realm.close();
	}

	/**
	 * Get first entry of specific Class object
	 * @param clazz
	 * @return
     */
	public T getFirstObject(Class<T> clazz){
		// findFirst returns null when the class has no rows.
		return Realm.getDefaultInstance().where(clazz).findFirst();
	}

	/**
	 * Delete the first entry whose key column matches id
	 * @param className
	 * @param id
	 * @param key
     */
	public void deleteRealmObject(final Class<T> className, final String id, final String key){

		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// Only the first row whose key column equals id is deleted; with no match obj is
				// null and nothing changes.
				RealmObject obj = realm.where(className).equalTo(key, id).findFirst();
				if(obj != null){
					obj.deleteFromRealm();
				}
			}
		});

		realm.close();
	}

	/**
	 * Get specific entry from database by column key and value.
	 * @param clazz
	 * @param colKey
	 * @param value
     * @return
     */
	public T getDynamicRealmObject(Class<T> clazz, String colKey, String value){
		// Returns null when no row has colKey equal to value.
		return Realm.getDefaultInstance().
				where(clazz).equalTo(colKey, value).findFirst();
	}

	/**
	 * Get list of specific entries by column key and value
	 * @param clazz
	 * @param colKey
	 * @param value
	 * @return
     */
	public List<T> getDynamicRealmListObject(Class<T> clazz, String colKey, String value){
		return Realm.getDefaultInstance().where(clazz)
				.equalTo(colKey, value).findAll();
	}

	/**
	 * Get entries by column key and value, sorted by area name
	 * @param clazz
	 * @param key
	 * @param areaId
	 * @return
     */
	public List<T> getAreaListSorted(Class<T> clazz, String key, String areaId){
		// Rows whose key column equals areaId, ordered A to Z by areaName; the deck and discipline
		// variants below do the same with deckName and discipline.
		return Realm.getDefaultInstance().where(clazz)
				.equalTo(key, areaId).sort("areaName",Sort.ASCENDING).findAll();
	}

	/**
	 * Get entries by column key and value, sorted by deck name
	 * @param clazz
	 * @param key
	 * @param deckId
	 * @return
     */
	public List<T> getDeckListSorted(Class<T> clazz, String key, String deckId){
		return Realm.getDefaultInstance().where(clazz)
				.equalTo(key, deckId).sort("deckName",Sort.ASCENDING).findAll();
	}

	/**
	 * Get entries by column key and value, sorted by discipline
	 * @param clazz
	 * @param key
	 * @param disciplineId
	 * @return
     */
	public List<T> getDisciplineListSorted(Class<T> clazz, String key, String disciplineId){
		return Realm.getDefaultInstance().where(clazz)
				.equalTo(key, disciplineId).sort("discipline",Sort.ASCENDING).findAll();
	}

	/**
	 * Get realm object copy. Realm database still has
	 * the original copy, making it safe to edit the object data.
	 * @param obj
	 * @return
     */
	public T copyFromRealm(T obj){
		Realm realm = Realm.getDefaultInstance();
		T object = realm.copyFromRealm(obj);
		// The copy is detached, so the instance opened for it is closed.
		realm.close();
		return object;
	}

	/**
	 * Realm objectsList get copy.
	 * @param objects
     */
	public List<T> copyFromRealmList(List<T> objects){
		// Detaches every element so callers can edit them outside a transaction; the stored rows
		// stay as they are until written back with update or add.
		Realm realm = Realm.getDefaultInstance();
		List<T> newObj = realm.copyFromRealm(objects);
		realm.close();
		return newObj;
	}

	/**
	 * Get all object by shipId.
	 * @param clazz
	 * @param shipId
	 */
	public List<T> getAllByShipId(Class<T> clazz, String shipId){
		List<T> objects;

		Realm realm = Realm.getDefaultInstance();

		// shipId is compared with the id column, so the results hold the rows whose own id equals
		// it.
		objects = realm.where(clazz)
				.equalTo("id", shipId).findAll();

		return  objects;
	}

	/**
	 * Get all issues filtered by date.
	 * @param clazz
	 */
	public List<T> getActionsByDate(Class<T> clazz, SafetyItemData objData,
									List<FilterDataList> filterDataLists){
		List<T> objects;

		Realm realm = Realm.getDefaultInstance();
		RealmQuery<T> query = realm.where(clazz);

		// A null objData applies no filter and returns every row of clazz.
		if(objData != null){
			// Only an exactly empty project id skips this filter.
			if(!"".equals(objData.getProjectId())){
				query.equalTo("projectId", objData.getProjectId());
			}

			if(!"".equals(objData.getDueDate())){
				// contains does a substring match, so the row is selected when the due-date value
				// appears anywhere inside createdDate; for example a value of "05" matches any
				// createdDate that contains "05".
				query.contains("createdDate", objData.getDueDate());
			}
		}

		objects = query.findAll();
		return  objects;
	}

	public List<T> getSelectedSafetyItems(Class<T> clazz){
		List<T> objects;
		Realm realm = Realm.getDefaultInstance();
		RealmQuery<T> query = realm.where(clazz);
		// Keeps only rows flagged isSelected and orders them by createdDate, highest first.
		query.equalTo("isSelected", true);
		objects = query.findAll().sort("createdDate", Sort.DESCENDING);
		return  objects;
	}

	/**
	 * Get all issues filtered.
	 * @param clazz
	 */
	public List<T> getActionsWithFilter(Class<T> clazz, SafetyItemData objData,
									List<FilterDataList> filterDataLists){
		List<T> objects;

		Realm realm = Realm.getDefaultInstance();
		RealmQuery<T> query = realm.where(clazz);

		// Each filter that is present adds another equalTo, and Realm joins consecutive conditions
		// with AND, so a row must match all of them. Null or empty values are skipped. Example:
		// projectId "p1" and status "open" with every other field empty returns the rows of
		// project p1 whose status is open.
		if(objData != null){
			if(!"".equals(objData.getProjectId())){
				query.equalTo("projectId", objData.getProjectId());
			}

			if(objData.getAreaId() != null){
				if(!objData.getAreaId().isEmpty()){
					query.equalTo("areaId", objData.getAreaId());
				}
			}

			if(objData.getDeckId() != null){
				if(!objData.getDeckId().isEmpty()){
					query.equalTo("deckId", objData.getDeckId());
				}
			}

			// disciplineId is compared against the discipline column.
			if(objData.getDisciplineId() != null){
				if(!objData.getDisciplineId().isEmpty()){
					query.equalTo("discipline", objData.getDisciplineId());
				}
			}

			if(objData.getStatus() != null) {
				if (!objData.getStatus().isEmpty()) {
					query.equalTo("status", objData.getStatus());
				}
			}

			if(objData.getAccidentTypeId() != null) {
				if (!objData.getAccidentTypeId().isEmpty()) {
					query.equalTo("accidentTypeId", objData.getAccidentTypeId());
				}
			}

			if(objData.getContractorId() != null) {
				if (!objData.getContractorId().isEmpty()) {
					query.equalTo("contractorId", objData.getContractorId());
				}
			}
		}

		// The sort is applied to the found results, highest createdDate first.
		objects = query.findAll().sort("createdDate", Sort.DESCENDING);
		return  objects;
	}

	public List<T> getItemsByStatusAndProjectId(Class<T> clazz, String
			projectId, @Nullable String status){
		Realm realm = Realm.getDefaultInstance();
		RealmQuery<T> query = realm.where(clazz);
		query.equalTo("projectId", projectId);
		// A null status matches only rows whose status is null, not rows of every status.
		if(status == null){
			query.isNull("status");
		}else{
			query.equalTo("status", status);
		}
		return query.findAll();
	}

	public List<T> getTimeLogsByProjectId(Class<T> clazz, String
			projectId){
		Realm realm = Realm.getDefaultInstance();
		RealmQuery<T> query = realm.where(clazz);
		query.equalTo("projectId", projectId);
		return query.findAll();
	}

	/**
	 * Both conditions must hold: this returns the first worker with this jdeNumber in this
	 * project, or null.
	 */
	public T getWorker(Class<T> clazz, String jdeNumber, String projectId){
		T obj;
		Realm realm = Realm.getDefaultInstance();
		RealmQuery<T> query = realm.where(clazz);
		query.equalTo("projectId", projectId);
		query.equalTo("jdeNumber", jdeNumber);
		obj = query.findFirst();
		return obj;
	}

	/**
	 * Returns the first time log with this mobileId in this project, or null.
	 */
	public T getTimeLog(Class<T> clazz, String mobileId,
						String projectId){
		T obj;
		Realm realm = Realm.getDefaultInstance();
		RealmQuery<T> query = realm.where(clazz);
		query.equalTo("projectId", projectId);
		query.equalTo("mobileId", mobileId);
		obj = query.findFirst();

		return obj;
	}


	public void updateTimeLogOffline(final Class<T> className,
									 final FireWatchItemData fireWatchItemData){

		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// getDynamicRealmObject fetches the default instance again on this thread, and
				// Realm hands back the same instance whose transaction is open, so the setters
				// below are written by this transaction.
				FWTimeLog obj = (FWTimeLog)getDynamicRealmObject(className,
						"mobileId", fireWatchItemData.getMobileId());

				// With no match obj is null and the first setter throws; executeTransaction then
				// cancels the transaction and rethrows.
				obj.setMobileId(fireWatchItemData.getMobileId());
				obj.setCheckInTime(fireWatchItemData.getCheckInTime());
				obj.setCheckOutTime(fireWatchItemData.getCheckOutTime());
				obj.setJdeNumber(fireWatchItemData.getJdeNumber());
				obj.setProjectId(fireWatchItemData.getProjectId());
				// Unlike the other offline updates, which copy the sync flag from the incoming
				// data, this one always clears it.
				obj.setSync(false);
			}
		});
		realm.close();
	}

	/**
	 * Get specific object copy from Realm database
	 * @param clazz
	 * @param key
	 * @param value
     * @return
     */
	public T getObjectCopy(Class<T> clazz, String key, String value){
		Realm realm = Realm.getDefaultInstance();
		// findFirst yields null when no row has key equal to value, and that null is what
		// copyFromRealm then receives.
		T obj = realm.copyFromRealm(
				realm.where(clazz)
				.equalTo(key, value).findFirst()
		);
		realm.close();

		return obj;
	}

	/**
	 * Update class object on Realm database and mark it with the sync flag of the given data
	 * @param className
	 * @param actionData
     */
	public void updateSafetyItemOffline(final Class<T> className,
								final SafetyItemData actionData){

		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// Uses the same same-thread lookup as updateTimeLogOffline; the item is found by
				// id and has to exist.
				SafetyItem item = (SafetyItem) getDynamicRealmObject(className,
						"id", actionData.getId());

				item.setProjectId(actionData.getProjectId());
				item.setRemarks(actionData.getRemark());
				item.setAssignedTo(actionData.getAssignedTo());
				item.setRemarkTitle(actionData.getRemarkTitle());

				// The id setters take the ...Id getters and the name setters take the plain ones:
				// setArea gets getAreaId, while setAreaName gets getArea.
				item.setArea(actionData.getAreaId());
				item.setAreaName(actionData.getArea());
				item.setDeck(actionData.getDeckId());
				item.setDeckName(actionData.getDeck());
				item.setDiscipline(actionData.getDisciplineId());
				item.setDisciplineName(actionData.getDiscipline());
				item.setSafetyOwner(actionData.getSafetyOwner());
				item.setComments(actionData.getComment());
				item.setStatus(actionData.getStatus());
				item.setDueDate(actionData.getDueDate());
				item.setAssignee(actionData.getAssignee());
				item.setAreaManager(actionData.getAreaManager());
				// The sync flag is copied from actionData rather than cleared.
				item.setSync(actionData.isSync());

			}
		});
		realm.close();
	}

	public void updateAccidentItemOffline(final Class<T> className,
										  final SafetyItemData actionData){

		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// The accident is looked up by actionData's id. Only the accident fields, the
				// project and the sync flag are overwritten; every other column keeps its stored
				// value.
				AccidentItem item = (AccidentItem) getDynamicRealmObject(className,
						"id", actionData.getId());

				item.setProjectId(actionData.getProjectId());
				item.setAccidentDescription(actionData.getAccident());
				item.setAccidentType(actionData.getAccidentType());
				item.setAccidentTypeId(actionData.getAccidentTypeId());
				item.setContractor(actionData.getContractor());
				item.setContractorId(actionData.getContractorId());
				item.setDateOfAccident(actionData.getDateOfAccident());
				item.setSync(actionData.isSync());

			}
		});
		realm.close();
	}

	public void updateHotWorkItemOffline(final Class<T> className,
										 final HotWorkItemData itemData){

		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				// Same lookup-by-id and field-by-field overwrite for hot work; setSafetyOfficer
				// receives the officer's name and setDescriptionOfWork receives getDescription.
				HotWork hotWorkItem = (HotWork) getDynamicRealmObject(className,
						"id", itemData.getId());

				hotWorkItem.setProjectId(itemData.getProjectId());
				hotWorkItem.setPermitDate(itemData.getPermitDate());
				hotWorkItem.setAreaId(itemData.getAreaId());
				hotWorkItem.setAreaName(itemData.getAreaName());
				hotWorkItem.setDeckId(itemData.getDeckId());
				hotWorkItem.setDeckName(itemData.getDeckName());
				hotWorkItem.setContractorId(itemData.getContractorId());
				hotWorkItem.setContractorName(itemData.getContractorName());
				hotWorkItem.setSafetyOfficerId(itemData.getSafetyOfficerId());
				hotWorkItem.setSafetyOfficer(itemData.getSafetyOfficerName());
				hotWorkItem.setWorkInstructions(itemData.getWorkInstruction());
				hotWorkItem.setDescriptionOfWork(itemData.getDescription());
				hotWorkItem.setComments(itemData.getComments());
				hotWorkItem.setFirezone(itemData.getFirezone());
				hotWorkItem.setSync(itemData.isSync());

			}
		});
		realm.close();
	}

	public List<T> getUploadFileList(Class<T> clazz, String rowIds){
		List<T> objects ;

		Realm realm = Realm.getDefaultInstance();
		// The query is built on Attachment, whatever clazz is passed.
		RealmQuery query = realm.where(Attachment.class);

		String [] array = StringHelper.splitStringArrayToArray(rowIds);

		// Attachments matching any of the given row ids
		boolean isAdd = false;
		// The first id starts the condition and each later one is joined with or(), so ids a, b
		// and c give rowId = a OR rowId = b OR rowId = c. If the split yields no ids, no condition
		// is added and every attachment is returned.
		for(String idStr : array){
			if(!isAdd){
				query.equalTo("rowId", idStr);
				isAdd = true;
			}
			else{
				query  = query.or().equalTo("rowId", idStr);
			}
		}

		objects = query.findAll();

		return objects;
	}

	public void deleteFileList(Class<T> clazz, String rowIds){

		Realm realm = Realm.getDefaultInstance();
		RealmQuery query = realm.where(Attachment.class);

		String [] array = StringHelper.splitStringArrayToArray(rowIds);

		// Attachments matching any of the given row ids
		boolean isAdd = false;
		// Same OR chain as getUploadFileList; an empty id list adds no condition, so it matches,
		// and therefore deletes, every attachment.
		for(String idStr : array){
			if(!isAdd){
				query.equalTo("rowId", idStr);
				isAdd = true;
			}
			else{
				query  = query.or().equalTo("rowId", idStr);
			}
		}

		// The results are found before the transaction and deleted inside it; they belong to this
		// instance, which stays open until the deletion is done.
		final RealmResults<T> results =query.findAll();

		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				results.deleteAllFromRealm();
			}
		});
		realm.close();
	}

	/**
	 * Marks the attachment with the given uploadedId as deleted
	 * and not synced.
	 * @param clazz
	 * @param uploadedId
     */
	public void deleteUploadFileOffline(Class<T> clazz, String uploadedId){
		Realm realm = Realm.getDefaultInstance();
		// The row is kept rather than removed. The flag setters run inside a transaction because
		// uploadFile is a managed object; if no row has this uploadedId, uploadFile is null and
		// the first setter throws.
		final T uploadFile = realm.where(clazz)
				.equalTo("uploadedId", uploadedId).findFirst();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				((Attachment)uploadFile).setDeleted(true);
				((Attachment)uploadFile).setSync(false);
			}
		});
		realm.close();
	}

	public List<T> getUnsyncObjects(Class<T> clazz){
		// Returns rows whose isSync is false, as live results.
		return Realm.getDefaultInstance()
				.where(clazz)
				.equalTo("isSync", false)
				.findAll();
	}

	public List<T> getUnsyncAttachments(Class<T> clazz){
		// Returns unsynced rows that are not flagged isDeleted, so rows flagged as deleted are
		// left out.
		return Realm.getDefaultInstance()
				.where(clazz)
				.equalTo("isSync", false)
				.equalTo("isDeleted", false)
				.findAll();
	}

	public List<T> getDeletedObjects(Class<T> clazz){
		// Returns every row flagged isDeleted, whatever its sync state.
		return Realm.getDefaultInstance()
				.where(clazz)
				.equalTo("isDeleted", true)
							.findAll();
	}

	public T getAttachmentItem(Class<T> clazz, String key, String value){

		// Works like getDynamicRealmObject but skips rows flagged isDeleted; returns null when
		// only deleted rows match.
		return Realm.getDefaultInstance().where(clazz)
				.equalTo(key, value)
				.equalTo("isDeleted", false)
				.findFirst();
	}
}
