/*
 * Groups the app's fixed values in one class: the preference and avatar directory names, build
 * details, notification ids and keys, and the SQLite database name, version and table-creation
 * statements for the notification, sales and product tables. Each table statement uses IF NOT
 * EXISTS, so running it against an existing table leaves that table as it is.
 */
package com.selrerel.spcmobile2.helper;

public class Constant {
    /** Application preferences name */
    public static final String PREF_NAMES = "SPCMOBILEPREF";

    /** Avatar directory name */
    public static final String AVATAR_DIRECTORY_NAME = "SPCMobile";

    /** Build information of the application. */
    public class BuildConfig {
        /**
         * These are fixed literals rather than generated values: debug is off and the build type
         * is release.
         */
        public static final boolean DEBUG = false;
        public static final String APPLICATION_ID = "com.selrerel.spcmobile2";
        public static final String BUILD_TYPE = "release";
        public static final String FLAVOR = "";
        /**
         * Version code 10 and name 1.0.0 change only when edited here.
         */
        public static final int VERSION_CODE = 10;
        public static final String VERSION_NAME = "1.0.0";
    }

    /**
     * Although Config is an inner class, its fields are compile-time constants, so they are read
     * as Constant.Config.NAME without any instance.
     */
    public class Config {
        // id to handle the notification in the notification tray
        public static final int NOTIFICATION_ID = 100;
        /**
         * One above NOTIFICATION_ID; the two must stay different to name separate notifications.
         */
        public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

        /**
         * A preferences name separate from PREF_NAMES, so these settings do not share that name.
         */
        public static final String SHARED_PREF = "ah_firebase";
        public static final String REGISTRATION_COMPLETE = "registrationComplete";
        public static final String PUSH_NOTIFICATION = "pushNotification";
        public static final String TOPIC_GLOBAL = "global";
    }

    /** The name of the database */
    public static final String DATABASE_NAME = "SPCMobile.db";
    /** The version of the database */
    public static final int DATABASE_VERSION = 1;

    /** Create notification table query */
    public static final String SQL_CREATE_ENTRIES_NOTIFICATION =
            "CREATE TABLE IF NOT EXISTS notification (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    "type TEXT,"+
                    "title TEXT,"+
                    "description TEXT,"+
                    "date_time TEXT,"+
                    "type_hex TEXT,"+
                    "status INTEGER );";

    /** Create sales table query */
    public static final String SQL_CREATE_ENTRIES_SALES =
            "CREATE TABLE IF NOT EXISTS sales (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    "server_id INTEGER,"+
                    "imei TEXT,"+
                    "dealer_id INTEGER,"+
                    "dealer_name TEXT,"+
                    "product_id INTEGER,"+
                    "product_name TEXT,"+
                    "date_time TEXT,"+
                    "price INTEGER,"+
                    "incentive INTEGER,"+
                    "incentiveDealer INTEGER,"+
                    "status INTEGER );";

    /** Create product table query; id is the server's product id */
    public static final String SQL_CREATE_ENTRIES_PRODUCT =
            "CREATE TABLE IF NOT EXISTS product (" +
                    "id INTEGER PRIMARY KEY,"+
                    "name TEXT,"+
                    "type TEXT,"+
                    "description TEXT,"+
                    "incentive INTEGER,"+
                    "incentiveDealer INTEGER );";

}
