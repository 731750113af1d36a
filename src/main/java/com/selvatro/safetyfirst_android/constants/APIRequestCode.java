/*
 * Labels outgoing backend requests in three ways. The REQUEST_TAG strings group calls by area,
 * such as bulk, list, dashboard, service or PDF. The TAG strings name single calls. The int CODE
 * values also name single calls and are grouped in hundreds by kind. Tags and codes are
 * independent constants: nothing here ties a tag to a code.
 */
package com.selvatro.safetyfirst_android.constants;

public class APIRequestCode {
    // request tag
    public static final String REQUEST_TAG = "UNIVERSAL-REQUEST-TAG";
    public static final String REQUEST_TAG_BULK = "REQUEST-BULK";
    public static final String REQUEST_TAG_LIST = "REQUEST-LIST";
    public static final String REQUEST_TAG_DASHBOARD = "REQUEST-DASHBOARD";
    public static final String REQUEST_TAG_DETAILS = "REQUEST-DETAILS";
    public static final String REQUEST_TAG_MAIN_DASHBOARD = "REQUEST-TAG-MAIN-DASHBOARD";
    public static final String REQUEST_TAG_SERVICE = "REQUEST_TAG_SERVICE";
    public static final String REQUEST_TAG_PDF = "REQUEST-PDF";
    public static final String REQUEST_TAG_FIREWATCH = "REQUEST-TAG-FIRE_WATCH";
    public static final String REQUEST_TAG_HOTWORKS = "REQUEST-TAG-HOT-WORKS";

    /**
     * Codes fall into hundreds by kind: 100s for sign-in and token refresh, 200s for file
     * downloads, 300s for lookup lists and chart data, 400s for item lists, 500s for saves,
     * updates and attachments, 600s for bulk sync, 700s for push tokens, 800s for workers and time
     * logs, and 900s for hot works. CODE_GET_UPDATE_VERSION (309) sits with the lookups.
     */
    public static final int CODE_LOGIN = 100;
    public static final int CODE_REFRESH_TOKEN = 101;

    // request tags per call
    public static final String TAG_LOGIN = "login-tag";
    public static final String TAG_REFRESH_TOKEN = "refresh-token-tag";
    public static final String TAG_GET_PROJECT_LIST = "get-project-list";
    public static final String TAG_GET_USERS = "get-users";
    public static final String TAG_GET_VENUES = "get-venues";
    public static final String TAG_GET_DISCIPLINES = "get-disciplines";
    public static final String TAG_GET_SUPPLIERS = "get-suppliers";
    public static final String TAG_GET_ACCIDENT_TYPES = "get-accident_types";
    public static final String TAG_GET_ACCIDENT_ITEMS = "get-accident_items";
    public static final String TAG_GET_ACTION_LOGS = "get-safety-logs";
    public static final String TAG_GET_MEETING_TYPE = "get-meeting-types";


   /**
    * Every int code in this class is distinct from the others, but they are not listed in numeric
    * order (302 comes after 303). Check the full list before adding a new code.
    */
   public static final int CODE_GET_PROJECT_LIST = 301;
   public static final int CODE_GET_AREAS = 303;
   public static final int CODE_GET_USERS = 302;
   public static final int CODE_GET_ALL_DISCIPLINES = 305;
   public static final int CODE_GET_DECKS = 304;
   public static final int CODE_GET_ALL_SUPPLIERS = 307;
   public static final int CODE_GET_ACCIDENT_TYPES = 308;
   public static final int CODE_GET_CHART_DATA = 306;
   public static final int CODE_GET_SAFETY_ITEMS = 401;
   public static final int CODE_GET_ACCIDENT_ITEMS = 402;
   public static final int CODE_SAVE_ACTION = 501;
   public static final int CODE_UPDATE_ACTION = 502;
   public static final int CODE_UPLOAD_ATTACHMENT = 503;
   public static final int CODE_DELETE_ATTACHMENT = 504;
   public static final int CODE_GET_ATTACHMENTS = 506;
   public static final int CODE_SAVE_ACCIDENT = 507;
    public static final int CODE_UPDATE_ACCIDENT = 508;
    public static final int CODE_DOWNLOAD_IMAGE = 201;
    public static final int CODE_DOWNLOAD_DOC_FILE = 202;

    // bulk sync and version check codes
    public static final int CODE_BULK_SAFETY_ITEMS = 601 ;
    public static final int CODE_BULK_SYNC_DELETE_ATTACHMENTS = 602 ;
    public static final int CODE_BULK_ACCIDENT_ITEMS = 603;
    public static final int CODE_GET_UPDATE_VERSION = 309;

    public static final int CODE_FIREBASE_SAVE_TOKEN = 701;
    public static final int CODE_FIREBASE_UPDATE_TOKEN = 703;
    public static final int CODE_FIREBASE_DELETE_TOKEN = 704;

    // FireWatch api code
    public static final int CODE_GET_WORKERS = 802;
    public static final int CODE_GET_TIME_LOGS = 801;
    public static final int CODE_SAVE_TIME_LOG = 803;

    // Hot works api code
    public static final int CODE_GET_HOT_WORKS = 901;
}
