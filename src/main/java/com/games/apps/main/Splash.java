/*
 * Collects device, locale, SIM, network and app facts once and saves each one to app preferences
 * under the AppStatic.PARAM_* keys through AppStatic.setAppDataToPrefs. onCreate stores the
 * context and runs _setNewParameter. That method reads each value in its own try block, so a
 * failed lookup leaves that field at "NA" and the remaining steps still run. The advertising ID is
 * fetched on a separate thread and written whenever that thread finishes, so it can arrive after
 * the other values. Screen orientation and the WebView user agent need an Activity context on a
 * thread that can create views.
 */
package com.games.apps.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Splash {
    private Context mContext;
    /**
     * Every field starts at "NA", which is the value stored when a lookup fails or returns empty
     * or "null".
     */
    private String carrierName = "NA";
    private String language = "NA";
    private String languageCode = "NA";
    private String country = "NA";
    private String ua = "NA";
    private String wifi = "NA";
    private String orient = "NA";
    private String deviceName = "NA";
    private String deviceMan = "NA";
    private String mcc = "NA";
    private String mnc = "NA";
    private String version = "NA";
    private String tablet = "NA";
    private String osversion = "NA";
    private String networkType = "NA";
    private String u_name = "NA";
    private String u_email = "NA";
    private String isd = "NA";
    public double lati = 0.0;
    public double longi = 0.0;
    public String zip = "NA";
    private Handler mHandler = new Handler();
    private LocationManager mLocationManager;

    public void onCreate(Context ctx) {
        mContext = ctx;
        _setNewParameter(ctx);
    }

    private void _setNewParameter(Context ctx) {
        try {
            try {
                // String.valueOf turns a null into the text "null", which is why this and the
                // later checks also reject strings that contain "null". The fallback here is
                // "8.0".
                String systemVersion = String.valueOf(Build.VERSION.RELEASE);
                if (systemVersion == null || systemVersion.isEmpty() || systemVersion.contains("null")) {
                    osversion = "8.0";
                } else {
                    osversion = systemVersion;
                }
            } catch (Exception e) {
                osversion = "8.0";
            }
            // The OS version is written right away, before the other steps and separately from the
            // batch that follows.
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_OSVER, osversion);

            _getAppId(ctx);
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                // The device identifiers and SIM fields are read only when READ_PHONE_STATE is
                // granted; otherwise carrier, mcc, mnc and country stay "NA". If getDeviceId
                // throws SecurityException, imei stays null and null is what gets stored.
                if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String imei = null;
                    try {
                        imei = tm.getDeviceId();
                    } catch (SecurityException e) {
                    }
                    String aid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                    AppStatic.setAppDataToPrefs(ctx, AppStatic.PARAM_IMEI, imei);
                    AppStatic.setAppDataToPrefs(ctx, AppStatic.PARAM_AID, aid);

                    String cname = tm.getNetworkOperatorName();
                    if (cname != null && !cname.isEmpty() && !cname.contains("null")) {
                        carrierName = cname;
                    }
                    String networkOperator = tm.getSimOperator();
                    if (!TextUtils.isEmpty(networkOperator) && networkOperator != null && !networkOperator.contains("null")) {
                        // The SIM operator string is a three-digit MCC followed by the MNC. For
                        // example, "310260" gives mcc "310" and mnc "260".
                        mcc = networkOperator.substring(0, 3);
                        mnc = networkOperator.substring(3);
                    }
                    String sim_country = tm.getSimCountryIso();
                    if (sim_country != null && !sim_country.isEmpty() && !sim_country.contains("null")) {
                        country = sim_country.toUpperCase();
                    }
                }
            } catch (Exception e) {
            }
            try {
                // Stored as "1" or "0". getAdid shares this try block, so if the connectivity
                // check throws, the advertising ID is never requested.
                String connectedFast = (Connectivity.isConnectedFast(ctx)) ? "1" : "0";
                AppStatic.setAppDataToPrefs(ctx, AppStatic.PARAM_CS, connectedFast);
                getAdid(ctx);
            } catch (Exception e) {
            }

            try {
                // getDisplayLanguage gives the language name in the current locale, such as
                // "English". The next block stores the code in upper case, so "en" becomes "EN".
                String systemLang = Locale.getDefault().getDisplayLanguage();
                if (systemLang != null && !systemLang.isEmpty() && !systemLang.contains("null")) {
                    language = systemLang;
                }
            } catch (Exception e) {
            }
            try {
                String systemLangCd = Locale.getDefault().getLanguage();
                if (systemLangCd != null && !systemLangCd.isEmpty() && !systemLangCd.contains("null")) {
                    languageCode = systemLangCd.toUpperCase();
                }
            } catch (Exception e) {
            }
            try {
                isd = GetCountryZipCode();
            } catch (Exception e) {
            }
            try {
                // A throwaway WebView is built only to read the default user-agent string, which
                // is also copied to AppStatic._USER_AGENT. Building it needs a thread with a
                // Looper, and any failure leaves ua at "NA".
                WebView webView = new WebView(mContext);
                @SuppressWarnings("deprecation")
                WebSettings webSettings = webView.getSettings();
                String userAgent = webSettings.getUserAgentString();
                if (userAgent != null && !userAgent.isEmpty() && !userAgent.contains("null")) {
                    ua = userAgent;
                }
                AppStatic._USER_AGENT = ua;
            } catch (Exception e) {
            }
            try {
                String model = Build.MODEL;
                if (model != null && !model.isEmpty() && !model.contains("null")) {
                    deviceName = model;
                }
            } catch (Exception e) {
            }
            try {
                String manufacturer = Build.MANUFACTURER;
                if (manufacturer != null && !manufacturer.isEmpty() && !manufacturer.contains("null")) {
                    deviceMan = manufacturer;
                }
            } catch (Exception e) {
            }
            try {
                // Stored as "1" or "0" from the screen-size class; see isTablet.
                if (isTablet(mContext)) {
                    tablet = "1";
                } else {
                    tablet = "0";
                }
            } catch (Exception e) {
            }

            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                if (pInfo.versionName != null) {
                    version = pInfo.versionName;
                }
            } catch (Exception e) {
            }
            try {
                networkType = Connectivity.ConnectedType(mContext);
            } catch (Exception e) {
            }
            try {
                // Compares the raw display size. For example, 1080x1920 gives "PORTRAIT" and
                // 1920x1080 gives "LANDSCAPE". The cast fails for a non-Activity context, which
                // leaves "NA".
                Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                if (display.getWidth() == display.getHeight()) {
                    orient = "SQUARE";
                } else if (display.getWidth() < display.getHeight()) {
                    orient = "PORTRAIT";
                } else {
                    orient = "LANDSCAPE";
                }
            } catch (Exception e) {
            }

            // The collected values are written together after every lookup has run, so each one
            // holds either what was found or "NA".
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_ORIENT, orient);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_NETWORK, networkType);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_APPVER, version);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_TAB, tablet);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_MCC, mcc);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_MNC, mnc);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_MAKE, deviceMan);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_MODEL, deviceName);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_UA, ua);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_COUNTRY_CODE, country);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_LANGCODE, languageCode);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_LANGUAGE, language);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_CARRIER, carrierName);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_ISD, isd);
            // getApplicationName sits outside the inner try blocks. If the app label is not a
            // string resource, labelRes is 0, getString throws, and the outer catch only prints
            // the stack trace.
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_APP, getApplicationName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void _getAppId(Context ctx) {
        // Copies the stored app ID into the static AppStatic._APP_ID so it can be read without
        // preferences.
        AppStatic._APP_ID = AppStatic.getAppDataFromPrefs(ctx, AppStatic.KEY_APPID);
    }

    /**
     * getAdvertisingIdInfo blocks and throws when called on the main thread, so it runs on a new
     * thread. The result is saved through UnityPlayer.currentActivity rather than ctx. On any
     * failure the static becomes the text "null" and nothing is saved.
     */
    public void getAdid(final Context ctx) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppStatic._ADID = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
                        AppStatic.setAppDataToPrefs(UnityPlayer.currentActivity, AppStatic.PARAM_ADID, AppStatic._ADID);
                    } catch (Exception e) {
                        AppStatic._ADID = "null";
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            AppStatic._ADID = "null";
        }
    }


    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits of screenLayout; LARGE and XLARGE count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private String getZipCodeFromLocation(Location location) {
        Address locationAddress = getAddressFromLocation(location);
        // An address with no postal code gives "" rather than null.
        String zipCode = (locationAddress.getPostalCode() == null) ? "" : locationAddress.getPostalCode();
        return zipCode;
    }

    /**
     * Asks the Geocoder for at most one match. When there is no match or an IOException occurs, it
     * returns an empty Address in the default locale, so callers never get null.
     */
    private Address getAddressFromLocation(Location location) {
        Geocoder geocoder = new Geocoder(mContext);
        Address addressRes = new Address(Locale.getDefault());
        try {
            List<Address> list = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (list.size() > 0) {
                addressRes = list.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addressRes;
    }

    public static String getApplicationName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Looks up the string array "CountryCodes" by name. Each entry is split on commas, and the
     * first field is returned for the first entry whose second field, trimmed, equals the SIM's
     * upper-cased ISO country. For example, an entry "44,GB" gives "44" for a GB SIM. If no entry
     * matches, it returns "NA". A missing array resource throws, and the caller's catch handles
     * that.
     */
    public String GetCountryZipCode() {
        String isdCode = "NA";
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = manager.getSimCountryIso().toUpperCase(Locale.getDefault());
        int countryCodesId = mContext.getResources().getIdentifier("CountryCodes", "array", mContext.getPackageName());
        String[] countryCodes = mContext.getResources().getStringArray(countryCodesId);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] fields = countryCodes[i].split(",");
            if (fields[1].trim().equals(simCountry.trim())) {
                isdCode = fields[0];
                break;
            }
        }
        return isdCode;
    }
}
