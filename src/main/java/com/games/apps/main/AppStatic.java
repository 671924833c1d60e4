/*
 * Holds the preference keys and process-wide values the plug-in shares, and reads and writes
 * string values in two SharedPreferences files: AdsDataPrefs for device and user data and
 * AppNotificationPrefs for notification data. The two getters differ on missing keys:
 * getAppDataFromPrefs returns "0", getAppNotificationDataFromPrefs returns an empty string.
 */
package com.games.apps.main;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStatic {
    public static final String PREFS_NAME = "AdsDataPrefs";
    public static final String NOTIFICATION_PREFS_NAME = "AppNotificationPrefs";
    public static final String KEY_APPID = "AppId";
    public static final String NOTIFICATION_REPEAT = "notification_repeat_";

    public static final String PARAM_OSVER = "os_version";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_AID = "android_id";
    public static final String PARAM_CS = "connection_fast";
    public static final String PARAM_ORIENT = "orientation";
    public static final String PARAM_NETWORK = "network";
    public static final String PARAM_APPVER = "app_version";
    public static final String PARAM_TAB = "tablet";
    public static final String PARAM_MCC = "mcc";
    public static final String PARAM_MNC = "mnc";
    public static final String PARAM_MAKE = "make";
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_UA = "user_agent";
    public static final String PARAM_COUNTRY_CODE = "country_code";
    public static final String PARAM_LANGCODE = "language_code";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_CARRIER = "carrier";
    public static final String PARAM_ISD = "isd";
    public static final String PARAM_APP = "app_name";
    public static final String PARAM_ADID = "advertising_id";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_GENDER = "gender";
    public static final String PARAM_AGE = "age";
    public static final String PARAM_DOB = "dob";
    public static final String PARAM_LATI = "latitude";
    public static final String PARAM_LONGI = "longitude";
    public static final String PARAM_ZIP = "zip";

    /**
     * Mutable statics shared by the whole process; _USER_AGENT is sent as the User-Agent of every
     * ConnectionHandler request and is "NA" until something sets it.
     */
    public static String _APP_ID = "0";
    public static String _ADID = "null";
    public static String _USER_AGENT = "NA";
    /**
     * MainPanelActivity sets this true in onResume and false in onPause.
     */
    public static boolean appForeground = false;

    public static void setAppDataToPrefs(Context ctx, String key, String value) {
        // commit() writes synchronously before returning, so a read straight after sees the value.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getAppDataFromPrefs(Context ctx, String key) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // contains() tells a missing key, returned as "0", from one stored as an empty string,
        // returned as is; the example polls for the advertising id on this "0".
        return prefs.contains(key) ? prefs.getString(key, "") : "0";
    }

    public static void setAppNotificationDataToPrefs(Context ctx, String key, String value) {
        ctx.getSharedPreferences(NOTIFICATION_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getAppNotificationDataFromPrefs(Context ctx, String key) {
        // A missing key and a stored empty string both come back as an empty string.
        return ctx.getSharedPreferences(NOTIFICATION_PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static int getIdentifier(Context ctx, String name, String type) {
        // Looks the resource up by name in the application's own package; Resources.getIdentifier
        // returns 0 when no such resource exists.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }
}
