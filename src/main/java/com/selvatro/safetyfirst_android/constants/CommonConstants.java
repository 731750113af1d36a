/*
 * Collects app-wide values that are not part of the backend protocol: a General id and label, file
 * type suffixes, int codes for option pickers and screens, keys for data passed between screens,
 * request codes for camera, gallery and file viewing, and progress texts. It also holds the
 * on-disk location of the saved signature image. The last three fields are not final. They are
 * computed once, when the class is initialized, from the device's public Downloads directory.
 */
package com.selvatro.safetyfirst_android.constants;

import android.os.Environment;

public class CommonConstants {
    /**
     * The id and label are kept as Strings, so -99 matches only through string comparison, never
     * against an int.
     */
    public static final String GENERAL_ID= "-99" ;
    public static final String GENERAL_VALUE= "General" ;

    /**
     * The _TYPE entries include the leading dot, which suits endsWith checks on file names, while
     * the _FORMAT entries have no dot. DOCX has only the dotted form.
     */
    public static final String DOC_FILE_TYPE = ".doc";
    public static final String DOC_FILE_FORMAT = "doc";
    public static final String DOCX_FILE_TYPE = ".docx";
    public static final String IMAGE_FILE_FORMAT = "png";
    public static final String STATUS_NO_STATUS = "No Status";

    // options type
    public static final String DATA_KEY_OPTION_TYPE = "option_type";
    public static final int OPTION_TYPE_PROJECT = 1001;
    public static final int OPTION_TYPE_AREA = 1002;
    public static final int OPTION_TYPE_DISCIPLINE = 1003;
    public static final int OPTION_TYPE_DECK = 1004;
    public static final int OPTION_TYPE_MEETING_TYPE = 1005;
    public static final int OPTION_TYPE_STATUS = 1009;
    public static final int OPTION_TYPE_PEOPLE = 1010;
    public static final int OPTION_TYPE_AREA_MANAGER = 1011;
    public static final int OPTION_TYPE_ACCIDENT_TYPES = 1014;
    public static final int OPTION_TYPE_SUPPLIERS = 1015;

    // activity type
    public static final String DATA_KEY_ACTIVITY = "activity-type";
    public static final int ACTIVITY_TYPE_DIALOG_EXPORT = 1011;
    /**
     * 10111 is 1011 with a 1 appended, which puts it outside the 1006 to 1020 run used by the
     * other screen codes.
     */
    public static final int ACTIVITY_TYPE_DIALOG_EXPORT_SIGNATURE = 10111;
    public static final int ACTIVITY_MAIN_DASHBOARD = 1016;
    public static final int ACTIVITY_ACCIDENT_DETAILS = 1013;
    public static final int ACTIVITY_ACCIDENT_LIST = 1012;
    public static final int ACTIVITY_ACCIDENT_DASHBOARD = 1017;
    public static final int ACTIVITY_DASHBOARD = 1008;
    public static final int ACTIVITY_REVIEW_LIST = 1007;
    public static final int ACTIVITY_ADD_ACTION = 1006;
    public static final int ACTIVITY_FIREWATCH = 1018;
    public static final int ACTIVITY_HOT_WORKS = 1019;
    public static final int ACTIVITY_HOT_WORK_DETAILS = 1020;

    // key for intent data
    public static final String KEY_DATE = "selected-date";
    public static final String DATA_KEY_PARENT_ID = "parent-id";
    /**
     * The key text is is-full-screen, which reads differently from the constant's name, so both
     * the sending and the receiving side must use the constant.
     */
    public static final String DATA_KEY_IS_WITH_ALL_SELECTION = "is-full-screen";
    public static final String KEY_IS_ADD_REMARK = "is-add-remark";
    public static final String KEY_REMARK_ID = "remark-id";
    public static final String KEY_SEARCH_TEXT = "search-text";
    public static final String KEY_FILTER_PARAM = "key-filter-param";
    public static final String KEY_MULTIPLE_SELECTION = "multiple-selection";
    public static final String KEY_FILTER_DATA_LIST = "filter-data-list";
    /**
     * Three distinct request codes. A new one added alongside them should not reuse any of these
     * numbers.
     */
    public static final int CAMERA_TARGET_REQUEST_CODE = 333;
    public static final int GALLERY_TARGET_REQUEST_CODE = 222;
    public static final int VIEW_FILE_TARGET_REQUEST_CODE = 111;
    /**
     * These are plain string literals rather than Android string resources, so they are shown as
     * written and are not localized.
     */
    public static final String LOADER_DOWNLOADING_MEETING_TYPES ="Downloading Providers ..." ;
    public static final String LOADER_DOWNLOADING_ATTACHMENTS ="Downloading Attachments ...";
    public static final String LOADER_UPLOADING_ATTACHMENTS ="Uploading Attachments ...";
    public static final String LOADER_DELETING_ATTACHMENTS ="Deleting Attachment ..." ;
    public static final String LOADER_UPLOADING_ACTION ="Saving Safety Item ..." ;
    public static final String LOADER_UPLOADING_ACCIDENT_ITEM ="Saving SafetyItem ..." ;
    public static final String LOADER_DOWNLOADING_SUPPLIERS ="Downloading Suppliers ..." ;
    public static final String LOADER_DOWNLOADING_ACCIDENT_TYPES ="Downloading Accident Types ..." ;
    public static final String LOADER_DOWNLOADING_CHART_DATA ="Downloading Pie Data ..." ;
    public static final String LOADER_DOWNLOADING_ACTION_LIST ="Downloading SafetyItem List ..." ;
    public static final String LOADER_DOWNLOADING_OWNER_LIST ="Downloading People List ..." ;
    public static final String LOADER_DOWNLOADING_DISCIPLINES ="Downloading Decks ..." ;
    public static final String LOADER_DOWNLOADING_AREAS ="Downloading Areas ..." ;
    public static final String LOADER_DOWNLOADING_PROJECT ="Downloading Projects ..." ;
    public static final String LOADER_DOWNLOADING_ACCIDENT_ITEMS ="Downloading Accident Items" ;
    public static final String LOADER_DOWNLOADING_WORKERS ="Downloading workers..." ;
    public static final String LOADER_DOWNLOADING_TIME_LOGS ="Downloading time logs..." ;
    public static final String LOADER_SAVING_TIME_LOGS = "Saving Time Log..." ;
    public static final String LOADER_DOWNLOADING_HOT_WORKS = "Downloading Hot Works...";
    public static final String LOADER_SAVING_HOT_WORK = "Saving hot works...";

    //Download directory and signature storage
    public static String DIRECTORY = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+"/Signature/";
    /**
     * Static fields are initialized in the order they are written, so this must stay above
     * storedPath. If it were declared below, it would still be null when storedPath is built, and
     * the path would end in null.png.
     */
    private static String signatureName = "SafetySignature";
    /**
     * The format %s%s.png joins DIRECTORY, the name and .png. With Downloads at
     * /storage/emulated/0/Download, this gives
     * /storage/emulated/0/Download/Signature/SafetySignature.png.
     */
    public static String storedPath = String.format("%s%s.png", CommonConstants.DIRECTORY, CommonConstants.signatureName);

}
