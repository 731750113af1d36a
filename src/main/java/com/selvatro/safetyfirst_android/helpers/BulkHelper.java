package com.selvatro.safetyfirst_android.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIConstants;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.models.AccidentItem;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.BulkModel;
import com.selvatro.safetyfirst_android.models.FWTimeLog;
import com.selvatro.safetyfirst_android.models.FireWatchItemData;
import com.selvatro.safetyfirst_android.models.SafetyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the bodies of the bulk sync requests from the unsynced rows, and applies the server's
 * answers to them. Rows are read as unmanaged copies through their JSON form (the keys of the
 * models' SerializedName annotations, as in the server's lists); a field without a value is left
 * out of the body.
 */
@SuppressWarnings("unchecked")
public class BulkHelper {

    /**
     * Model key to body key of a safety item.
     */
    private static final String[][] SAFETY_ITEM_KEYS = {
            {"id", APIConstants.BULK_PARAM_ID},
            {"project_id", APIConstants.BULK_PARAM_PROJECT_ID},
            {"remarks", APIConstants.BULK_PARAM_REMARKS},
            {"remark_title", APIConstants.BULK_PARAM_REMARK_TITLE},
            {"assigned_to", APIConstants.BULK_PARAM_ASSIGNED_TO},
            {"assignee", APIConstants.BULK_PARAM_ASSIGNEE},
            {"created_date", APIConstants.BULK_PARAM_CREATED_DATE},
            {"status", APIConstants.BULK_PARAM_STATUS},
            {"due_date", APIConstants.BULK_PARAM_DUE_DATE},
            {"safety_owner", APIConstants.BULK_PARAM_SAFETY_OWNER},
            {"discipline", APIConstants.BULK_PARAM_DISCIPLINE},
            {"comments", APIConstants.BULK_PARAM_COMMENTS},
            {"area_manager", APIConstants.BULK_PARAM_AREA_MANAGER},
            {"area", APIConstants.BULK_PARAM_AREA},
            {"deck", APIConstants.BULK_PARAM_DECK}
    };

    /**
     * Model key to body key of an accident; accident type and contractor are sent as ids, as in
     * the accident form.
     */
    private static final String[][] ACCIDENT_ITEM_KEYS = {
            {"id", APIConstants.BULK_PARAM_ID},
            {"project_id", APIConstants.BULK_PARAM_PROJECT_ID},
            {"accident_description", APIConstants.ACCIDENT_PARAM_ACCIDENT_DESCRIPTION},
            {"accident_type_id", APIConstants.ACCIDENT_PARAM_ACCIDENT_TYPE},
            {"contractor_id", APIConstants.ACCIDENT_PARAM_CONTRACTOR},
            {"date_of_accident", APIConstants.ACCIDENT_PARAM_DATE_OF_ACCIDENT}
    };

    /**
     * {"access_token": T, "items": [{"id", "project_id", "remarks", ..., "area", "deck"}]} for
     * every unsynced safety item. A new item carries its temporary id.
     */
    public static String formatBulkActions(Context context) {
        SyncDBTransaction dbTransaction = new SyncDBTransaction(context);
        return formatItems(dbTransaction.copyFromRealmList(dbTransaction.getUnsyncObjects(SafetyItem.class)), SAFETY_ITEM_KEYS);
    }

    /**
     * The same envelope for every unsynced accident: {"access_token": T, "items": [{"id",
     * "project_id", "accident_description", "accident_type", "contractor", "date_of_accident"}]}.
     */
    public static String formatBulkAccidents(Context context) {
        SyncDBTransaction dbTransaction = new SyncDBTransaction(context);
        return formatItems(dbTransaction.copyFromRealmList(dbTransaction.getUnsyncObjects(AccidentItem.class)), ACCIDENT_ITEM_KEYS);
    }

    /**
     * {"access_token": T, "attachments": [{"id": uploadedId, "filename": uploadedName}]} for every
     * attachment deleted on the device.
     */
    public static String formatDeleteBulkAttachment(Context context) {
        SyncDBTransaction dbTransaction = new SyncDBTransaction(context);
        List<Attachment> deleted = dbTransaction.getDeletedObjects(Attachment.class);

        JsonArray attachments = new JsonArray();
        for (Attachment attachment : deleted) {
            JsonObject item = new JsonObject();
            item.addProperty(APIConstants.BULK_PARAM_ID, attachment.getUploadedId());
            item.addProperty(APIConstants.BULK_PARAM_FILENAME, attachment.getUploadedName());
            attachments.add(item);
        }

        JsonObject body = new JsonObject();
        body.addProperty("access_token", ApplicationClass.getInstance().getAccessToken());
        body.add(APIConstants.BULK_PARAM_ATTACHMENTS, attachments);
        return body.toString();
    }

    /**
     * One FireWatchItemData per unsynced time log; BulkAPI.bulkTimeLogs turns them into form keys.
     */
    public static List<FireWatchItemData> formatBulkTimeLogs(Context context) {
        SyncDBTransaction dbTransaction = new SyncDBTransaction(context);
        List<FWTimeLog> timeLogs = dbTransaction.copyFromRealmList(dbTransaction.getUnsyncObjects(FWTimeLog.class));

        List<FireWatchItemData> timeLogList = new ArrayList<>();
        for (FWTimeLog timeLog : timeLogs) {
            JsonObject row = new Gson().toJsonTree(timeLog).getAsJsonObject();
            FireWatchItemData data = new FireWatchItemData();
            data.setMobileId(getString(row, "mobile_id"));
            data.setProjectId(getString(row, "project_id"));
            data.setJdeNumber(timeLog.getJdeNumber());
            data.setCheckInTime(timeLog.getCheckInTime());
            data.setCheckOutTime(timeLog.getCheckOutTime());
            timeLogList.add(data);
        }
        return timeLogList;
    }

    /**
     * Marks the safety item the server saved as synced. An added item is found by the id the app
     * sent (mobileId) and stored again under the server's id, and its attachments follow it, since
     * they are uploaded with their rowId as the item id.
     */
    public static void addOrUpdateSafetyItems(Context context, BulkModel bulkModel, boolean isAdd) {
        SyncDBTransaction dbTransaction = new SyncDBTransaction(context);
        String localId = isAdd ? bulkModel.getMobileId() : bulkModel.getId();

        if (dbTransaction.getDynamicRealmObject(SafetyItem.class, "id", localId) == null) {
            return;
        }
        SafetyItem item = (SafetyItem) dbTransaction.getObjectCopy(SafetyItem.class, "id", localId);

        if (isAdd) {
            // The primary key changes, so the row under the temporary id is replaced.
            dbTransaction.deleteRealmObject(SafetyItem.class, localId, "id");
            item.setId(bulkModel.getId());

            List<Attachment> attachments = dbTransaction.copyFromRealmList(
                    dbTransaction.getDynamicRealmListObject(Attachment.class, "rowId", localId));
            for (Attachment attachment : attachments) {
                attachment.setRowId(bulkModel.getId());
            }
            dbTransaction.add(attachments);
        }

        item.setSync(true);
        dbTransaction.add(item);
    }

    /**
     * The same for an accident, which has no attachments.
     */
    public static void addOrUpdateAccidentItem(Context context, BulkModel bulkModel, boolean isAdd) {
        SyncDBTransaction dbTransaction = new SyncDBTransaction(context);
        String localId = isAdd ? bulkModel.getMobileId() : bulkModel.getId();

        if (dbTransaction.getDynamicRealmObject(AccidentItem.class, "id", localId) == null) {
            return;
        }
        AccidentItem item = (AccidentItem) dbTransaction.getObjectCopy(AccidentItem.class, "id", localId);

        if (isAdd) {
            dbTransaction.deleteRealmObject(AccidentItem.class, localId, "id");
            item.setId(bulkModel.getId());
        }

        item.setSync(true);
        dbTransaction.add(item);
    }

    private static String formatItems(List<?> rows, String[][] keys) {
        Gson gson = new Gson();
        JsonArray items = new JsonArray();
        for (Object object : rows) {
            JsonObject row = gson.toJsonTree(object).getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String[] key : keys) {
                if (row.has(key[0])) {
                    item.add(key[1], row.get(key[0]));
                }
            }
            items.add(item);
        }

        JsonObject body = new JsonObject();
        body.addProperty("access_token", ApplicationClass.getInstance().getAccessToken());
        body.add(APIConstants.BULK_PARAM_ITEMS, items);
        return body.toString();
    }

    private static String getString(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsString() : null;
    }
}
