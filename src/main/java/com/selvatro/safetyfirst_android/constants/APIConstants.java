/*
 * Gathers the fixed strings the app uses to talk to its backend: server addresses and sign-in and
 * refresh keys, remote method names, request field names, HTTP header names and values, and error
 * texts. Everything is a public static final String, so callers refer to the names while the
 * values live here in one place. The first four fields are not literals and are read from
 * ApplicationClass when this class is initialized. The rest are compile-time constants, which Java
 * copies into every class that uses them, so changing one means rebuilding those callers as well.
 */
package com.selvatro.safetyfirst_android.constants;

import com.selvatro.safetyfirst_android.business.ApplicationClass;

/**
 * Has only static fields and no methods, so no instance of it carries any state.
 */
public class APIConstants {


    /*
    ***************************************************************************************************
        API Domain for Backend communication.
    ***************************************************************************************************
    */
    public static final String DOMAIN = ApplicationClass.getDomain();
    public static final String DOWNLOAD_IMAGE_URL = ApplicationClass.getImageDomain();
    public static final String API_SIGN_IN_SECRET_KEY = ApplicationClass.getSignInSecretKey();
    public static final String API_REFRESH_SECRET_KEY = ApplicationClass.getRefreshSecretKey();
    public static final String VERSION_CODE = "3.10.3";

    /*
    ***************************************************************************************************
        Constants for API Parameters
    ***************************************************************************************************
    */
    // API NAMES
    public static final String API_GET_PROJECTS = "getProjects";
    public static final String API_GET_USERS = "getUsers";
    public static final String API_GET_AREAS = "getAreas";
    public static final String API_GET_DISCIPLINES = "getDisciplines";
    public static final String API_GET_DECKS = "getDecks";
    public static final String API_GET_SUPPLIERS = "getSuppliers";
    public static final String API_GET_ACCIDENT_TYPES = "getAccidentTypes";
    public static final String API_GET_ACCIDENT_CHART_DATA = "getAccidentChartData";
    public static final String API_SAVE_ACCIDENT_ITEM = "saveAccidentItem";
    public static final String API_UPDATE_ACCIDENT_ITEM = "updateAccidentItem";
    public static final String API_UPDATE_SAFETY_ITEM = "updateSafetyItem";
    public static final String API_GET_ACCIDENT_ITEMS = "getAccidentItems";

    public static final String API_GET_SAFETY_ITEMS = "getSafetyItems";
    public static final String API_GET_CHART_DATA_BY_STATUS = "getChartDataByStatus";
    public static final String API_IS_MOBILE_UPDATED = "isMobileUpdated";


    // error messages
    public static final String ERR_EXPIRED_TOKEN = "Expired token";
    public static final String ERR_CONNECTION_PROBLEM = "Problem Connecting to Server";
    public static final String ERR_WRONG_USERNAME_PASSWORD = "WRONG USERNAME/PASSWORD";
    public static final String ERR_ERROR= "Error";
    public static final String ERR_OFFLINE_MODE = "No Internet Connection.";
    public static final String ERR_SESSION_EXPIRED = "Session Expired. Please logout your account." ;
    public static final String ERR_FORBIDDEN = "Not authorized for the action.";

    //------------------------- attachment -------------
    public static final String ATTACHMENT_PARAM_ID="id";
    public static final String ATTACHMENT_PARAM_FILE="file";
    public static final String ATTACHMENT_PARAM_FILENAME="filename";
    public static final String ATTACHMENT_API_DELETE_ATTACHMENT = "deleteAttachment";
    public static final String ATTACHMENT_API_UPLOAD_ATTACHMENT = "uploadAttachment";

    // disposition list param
    public static final String DISPOSITION_LIST_PARAM_PROJECT_ID = "project_id";
    public static final String DISPOSITION_LIST_PARAM_IDS = "ids";
    public static final String DISPOSITION_LIST_GET_ATTACHMENTS = "getAttachments";
    /**
     * Holds the same method name as API_UPDATE_ACCIDENT_ITEM, so both constants address one remote
     * method.
     */
    public static final String DISPOSITION_LIST_UPDATE_DISPOSITION_ITEM = "updateAccidentItem";

    // COMMON API PARAMS
    public static final String ERROR_CONNECTION_PROBLEM = "Problem Connecting to Server";
    public static final String BULK_API_SYNC_SAFETY_ITEMS = "bulkSyncSafetyItem";
    public static final String BULK_API_SYNC_DELETE_ATTACHMENTS = "bulkDeleteAttachments";
    public static final String BULK_API_SYNC_ACCIDENT_ITEMS = "bulkSyncAccidentItem";

    // ACCIDENT ITEM PARAMETERS
    public static final String ACCIDENT_ITEM_PARAM_ACCIDENT_TYPE = "accident_type";
    public static final String ACCIDENT_ITEM_PARAM_CONTRACTOR = "contractor";

    // ACCIDENT PARAMETERS
    public static final String ACCIDENT_PARAM_ACCIDENT_DESCRIPTION = "accident_description";
    public static final String ACCIDENT_PARAM_ACCIDENT_TYPE = "accident_type";
    public static final String ACCIDENT_PARAM_COLUMN = "column";
    public static final String ACCIDENT_PARAM_COLUMN_VALUE_ACCIDENT_TYPE = "accident_type";
    public static final String ACCIDENT_PARAM_CONTRACTOR = "contractor";
    public static final String ACCIDENT_PARAM_DATE_OF_ACCIDENT = "date_of_accident";

    // SAFETY ITEM PARAMETERS
    public static final String SAFETY_ITEM_PARAM_AREA = "area";
    public static final String SAFETY_ITEM_PARAM_ASSIGNEE = "assignee";
    public static final String SAFETY_ITEM_PARAM_COMMENTS = "comments";
    public static final String SAFETY_ITEM_PARAM_DECK = "deck";
    public static final String SAFETY_ITEM_PARAM_DISCIPLINE = "discipline";
    public static final String SAFETY_ITEM_PARAM_DUE_DATE = "due_date";
    public static final String SAFETY_ITEM_PARAM_ID = "id";
    public static final String SAFETY_ITEM_PARAM_MODIFIED_BY = "modified_by";
    public static final String SAFETY_ITEM_PARAM_PROJECT_ID = "project_id";
    public static final String SAFETY_ITEM_PARAM_REMARKS = "remarks";
    public static final String SAFETY_ITEM_PARAM_SAFETY_OWNER = "safety_owner";
    public static final String SAFETY_ITEM_PARAM_STATUS = "status";

    public static final String SAFETY_FIRST_SAVE_SAFETY_ITEM = "saveSafetyItem";
    public static final String FIREBASE_API_SAVE_FIREBASE_TOKEN = "saveFirebaseToken";
    public static final String FIREBASE_API_UPDATE_FIREBASE_TOKEN = "updateFirebaseToken";
    public static final String FIREBASE_API_DELETE_FIREBASE_TOKEN = "deleteFirebaseToken";

    // FireWatch Parameters
    public static final String FW_PARAM_PROJECT_ID = "time_logs[0][project_id]";
    public static final String FW_PARAM_ACTION = "time_logs[0][action]";
    public static final String FW_PARAM_MOBILE_ID = "time_logs[0][mobile_id]";
    public static final String FW_PARAM_PLATFORM = "time_logs[0][platform]";
    public static final String FW_PARAM_CHECK_IN_TIME = "time_logs[0][check_in_time]";
    public static final String FW_PARAM_CHECK_OUT_TIME = "time_logs[0][check_out_time]";
    public static final String FW_PARAM_JDE_NUMBER = "time_logs[0][jde_number]";
    // Update check parameters
    public static final String UPDATE_PARAM_MODULE = "module";
    public static final String UPDATE_PARAM_PLATFORM = "platform";
    public static final String UPDATE_PARAM_VERSION_NUMBER = "version_number";


    // PARAMS FOR LOGIN METHOD API
    public static final String LOGIN_PARAM_EMAIL = "email";
    public static final String LOGIN_PARAM_PASSWORD = "password";
    public static final String LOGIN_PARAM_MODULE = "module";
    public static final String LOGIN_PARAM_CLIENT_SECRET = "secret_key";
    // PARAMS FOR LOGIN SUCCESS RESPONSE
    public static final String LOGIN_PARAM_REFRESH_TOKEN = "refresh_token";
    public static final String LOGIN_PARAM_ACCESS_TOKEN = "access_token";

    // MODULE VALUE
    public static final String LOGIN_PARAM_MODULE_VALUE = "safety first";

    // METHOD NAME FOR MODULES
    public static final String LOGIN_API_AUTH = "Auth";
    public static final String LOGIN_API_SIGNIN = "signin";
    public static final String LOGIN_API_LOGIN = "login";
    public static final String LOGIN_API_REFRESH_TOKEN = "refreshAccessToken";


    /*
    ***************************************************************************************************
        MODULE NAMES
    ***************************************************************************************************
    */
    public static final String MODULE_NAME                = "com.selvatro.safetyfirst_android" ;
    public static final String COMMON_MOBILE              = "CommonMobile";
    /**
     * HTTP header names are case-insensitive under the HTTP standard, so the capitalisation used
     * here is not significant to a server that follows it. Each HEADER_VALUE entry gives a fixed
     * value for a header. The project, user and device id headers have no value constant here and
     * must be filled in per request.
     */
    public static final String HEADER_MODULE_NAME = "Module_name";
    public static final String HEADER_PLATFORM = "Platform";
    public static final String HEADER_GLOBAL_PROJECT_ID = "Global_project_id";
    public static final String HEADER_GLOBAL_USER_ID = "Global_user_id";
    public static final String HEADER_DEVICE_ID = "Device_id";
    public static final String HEADER_VALUE_MODULE_NAME = "safety_first";
    /**
     * The value is the text true, not a boolean, because header values are sent as strings.
     */
    public static final String HEADER_IS_I_95_MOBILE = "Isi95mobile";
    public static final String HEADER_VALUE_IS_MOBILE = "true";
    public static final String HEADER_VALUE_PLATFORM = "Android";
    public static final String SAFETYFIRST_URL              = "SafetyFirstMobile";
    public static final String FIREBASE_MOBILE              = "FireBaseMobile" ;



    /*
    ***************************************************************************************************
        FireBase API keys and values
    ***************************************************************************************************
    */
    public static final String FIREBASE_PARAM_MODULE = "module";
    public static final String FIREBASE_PARAM_TOKEN = "token";
    public static final String FIREBASE_VALUE_MODULE_VALUE = "SafetyItem Log";
    public static final String FIREBASE_PARAM_NEW_TOKEN = "new_token";
    public static final String FIREBASE_PARAM_OLD_TOKEN = "old_token";
    public static final String PARAM_URL_LINK = "url_link";
    public static final String PARAM_URL_LINK_VALUE = "ui.safety.landingpage";

    // ---- Bulk Sync API Parameters
    public static final String BULK_PARAM_ID = "id";
    public static final String BULK_FW_PARAM_PROJECT_ID = "][project_id]";
    public static final String BULK_PARAM_JDE_NUMBER = "][jde_number]";
    public static final String BULK_PARAM_ITEMS = "items";
    public static final String BULK_PARAM_FILENAME = "filename";
    public static final String BULK_PARAM_ATTACHMENTS = "attachments";
    public static final String BULK_PARAM_MOBILE_ID = "][mobile_id]";
    public static final String BULK_PARAM_PROJECT_ID = "project_id";
    public static final String BULK_PARAM_CHECK_IN_TIME = "][check_in_time]";
    public static final String BULK_PARAM_CHECK_OUT_TIME = "][check_out_time]";
    public static final String BULK_PARAM_DISCIPLINE = "discipline";
    public static final String BULK_PARAM_SAFETY_OWNER = "safety_owner";
    public static final String BULK_PARAM_DUE_DATE = "due_date";
    public static final String BULK_PARAM_STATUS = "status";
    public static final String BULK_PARAM_REMARKS = "remarks";
    public static final String BULK_PARAM_AREA = "area";
    public static final String BULK_PARAM_COMMENTS = "comments";
    public static final String BULK_PARAM_ASSIGNED_TO = "assigned_to";
    public static final String BULK_PARAM_DECK = "deck";
    public static final String BULK_PARAM_REMARK_TITLE = "remark_title";
    public static final String BULK_PARAM_CREATED_DATE = "created_date";
    /**
     * This is the opening half of every indexed time-log key; the ] fragments above supply the
     * closing half.
     */
    public static final String BULK_PARAM_TIME_LOG = "time_logs[";
    public static final String BULK_PARAM_AREA_MANAGER = "area_manager";
    public static final String BULK_PARAM_ASSIGNEE = "assignee";

    /*
    ***************************************************************************************************
         FireWatch API Parameters
    ***************************************************************************************************
    */
    public static final String API_GET_TIME_LOGS = "getTimeLogs";
    public static final String API_GET_WORKERS = "getWorkers";
    public static final String API_SAVE_TIME_LOGS = "saveTimeLogs";

    /*
    ***************************************************************************************************
         Hot Works API Parameters
    ***************************************************************************************************
    */
    public static final String HW_API_GET_WORK_PERMITS = "hotWorkPermit";
    public static final String HW_ID = "id";
    public static final String HW_PARAM_PERMIT_DATE = "data[permit_date]";
    public static final String HW_PARAM_PROJECT_ID = "project_id";
    public static final String HW_PARAM_PERMIT_STATUS = "permit_status";
    public static final String HW_PARAM_CONTRACTOR_ID = "data[contractor_id]";
    public static final String HW_PARAM_FIREZONE = "data[firezone]";
    public static final String HW_PARAM_DECK_ID = "data[deck_id]";
    public static final String HW_PARAM_AREA_ID = "data[area_id]";
    public static final String HW_PARAM_SAFETY_OFFICER_ID = "data[safety_officer_id]";
    public static final String HW_PARAM_COMMENTS = "data[comments]";
    public static final String HW_PARAM_DESCRIPTION_OF_WORK = "data[description_of_work]";
    public static final String HW_PARAM_WORK_INSTRUCTION = "data[work_instructions]";
    public static final String HW_PARAM_PERMIT_STATUS_VALUE = "submitted";
}
