/*
 * Names the local database's schema version and its column names, which use camelCase, plus a
 * label and value for an All choice. Columns that several tables share, such as rowId, id, status,
 * isSync and isDeleted, are declared once here rather than once per table. The request fields in
 * APIConstants use snake_case for similar data, so the two sets of names do not match one to one.
 */
package com.selvatro.safetyfirst_android.constants;

public class DatabaseConstants {
    public static final int SCHEMA_VERSION = 6;

    // default constants for 'ALL' option
    public static final String ALL = "All";
    public static final String ALL_VALUE = "-1000";

    /***** table columns and parent table name *****/
    // the row id of database table
    public static final String KEY_ROW_ID = "rowId";
    public static final String KEY_ID = "id";

    // status column
    public static final String KEY_STATUS = "status";
    public static final String KEY_IS_SELECTED = "isSelected";
    public static final String KEY_CREATED_DATE = "createdDate";
    public static final String KEY_UPLOADED_ID = "uploadedId";
    public static final String KEY_IS_DELETED = "isDeleted";
    public static final String KEY_MOBILE_ID = "mobileId";


    // Project table constants (master table)
    public static final String KEY_PROJECT_ID = "projectId";
    public static final String KEY_USER_ID = "userId";

    // area table constants
    public static final String KEY_AREA_ID = "areaId";
    public static final String KEY_AREA_NAME = "areaName";

    public static final String KEY_DISCIPLINE = "discipline";
    public static final String KEY_DISCIPLINE_ID = "disciplineId";
    /*
   Action Log table constants
    */
    public static final String KEY_DECK = "deck";
    public static final String KEY_DUE_DATE = "dueDate";
    public static final String KEY_IS_SYNC = "isSync";

    public static final String KEY_SAFETY_OWNER = "safetyOwner";
    public static final String KEY_DECK_ID = "deckId";
    public static final String KEY_DECK_NAME = "deckName";

    // Areas table constants
    public static final String KEY_AREA = "area";
    public static final String KEY_SHIP_ID = "shipId";

    public static final String KEY_MEETING_TYPE = "meetingType";
    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_EXECUTED_BY = "executedBy";

    // Accident Items table
    public static final String KEY_CONTRACTOR_ID = "contractorId";
    public static final String KEY_ASSIGNEE_ID = "assigneeId";
    public static final String KEY_ACCIDENT_TYPE_ID = "accidentTypeId";
    public static final String KEY_JDE_NUMBER = "jdeNumber";
}
