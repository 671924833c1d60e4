/*
 * Robolectric tests of the device profile that Game.start() writes to the app's preferences, read
 * back through AppStatic.getAppDataFromPrefs. Before each test, sim() gives the shadow
 * TelephonyManager a SIM country, an operator code and a carrier name. Each test then varies the
 * READ_PHONE_STATE grant or the SIM country to see which values fall back to "NA". The advertising
 * id is the only value a test waits for; every other value is checked as soon as start() returns.
 */
package com.games.apps.main;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * JUnit makes a new instance per test, so these are fetched again each time from the
     * application Robolectric sets up for that test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    private String pref(String key) {
        return AppStatic.getAppDataFromPrefs(app, key);
    }

    @Before
    public void sim() {
        // The operator "40445" is split by the profile into MCC "404" and MNC "45", the first
        // three digits and the rest, as the first test asserts.
        shadowOf(phone).setSimCountryIso("in");
        shadowOf(phone).setSimOperator("40445");
        shadowOf(phone).setNetworkOperatorName("Airtel");
    }

    @Test
    public void profileFillsThePrefs() throws Exception {
        // The grant goes on the application's shadow; without it the carrier fields stay "NA", as
        // withoutPhoneStatePermissionTheCarrierStaysUnknown shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Game.onWifi(app);
        // The app id stored here ends up in AppStatic._APP_ID, checked at the end as "12".
        AppStatic.setAppDataToPrefs(app, AppStatic.KEY_APPID, "12");
        shadowOf(phone).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Game.start();
        // Polls every 50 ms for at most 100 rounds, about 5 s, while the advertising id still
        // reads "0"; it is filled in the background, and once set it is a 36-character UUID
        // string.
        for (int i = 0; i < 100 && pref(AppStatic.PARAM_ADID).equals("0"); i++)
            Thread.sleep(50);

        assertEquals(Build.VERSION.RELEASE, pref(AppStatic.PARAM_OSVER));
        assertEquals("1.0", pref(AppStatic.PARAM_APPVER));
        assertEquals(Build.MANUFACTURER, pref(AppStatic.PARAM_MAKE));
        assertEquals(Build.MODEL, pref(AppStatic.PARAM_MODEL));
        assertEquals(AppStatic._USER_AGENT, pref(AppStatic.PARAM_UA));
        assertEquals("English", pref(AppStatic.PARAM_LANGUAGE));
        assertEquals("EN", pref(AppStatic.PARAM_LANGCODE));
        // The SIM country "in" becomes the country code "IN", and the ISD "91" is looked up from
        // it.
        assertEquals("IN", pref(AppStatic.PARAM_COUNTRY_CODE));
        assertEquals("91", pref(AppStatic.PARAM_ISD));
        assertEquals("0", pref(AppStatic.PARAM_TAB));
        assertEquals("WIFI", pref(AppStatic.PARAM_NETWORK));
        assertEquals("1", pref(AppStatic.PARAM_CS));
        assertEquals("PORTRAIT", pref(AppStatic.PARAM_ORIENT));
        assertEquals("Airtel", pref(AppStatic.PARAM_CARRIER));
        assertEquals("404", pref(AppStatic.PARAM_MCC));
        assertEquals("356938035643809", pref(AppStatic.PARAM_IMEI));
        assertEquals("9774d56d682e549c", pref(AppStatic.PARAM_AID));
        assertEquals("45", pref(AppStatic.PARAM_MNC));
        assertEquals("Games", pref(AppStatic.PARAM_APP));
        assertEquals("12", AppStatic._APP_ID);
        assertEquals(36, pref(AppStatic.PARAM_ADID).length());
    }

    @Test
    public void deviceIdRefusedToTheAppLeavesTheCarrierCollected() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The app holds the permission but the telephony shadow refuses phone-state reads, so only
        // reading the device id fails; carrier, MCC and country are still collected.
        shadowOf(phone).setReadPhoneStatePermission(false);
        Game.start();
        assertEquals("Airtel", pref(AppStatic.PARAM_CARRIER));
        assertEquals("404", pref(AppStatic.PARAM_MCC));
        assertEquals("IN", pref(AppStatic.PARAM_COUNTRY_CODE));
    }

    @Test
    public void withoutPhoneStatePermissionTheCarrierStaysUnknown() {
        Game.start();
        assertEquals("NA", pref(AppStatic.PARAM_CARRIER));
        assertEquals("NA", pref(AppStatic.PARAM_MCC));
        assertEquals("NA", pref(AppStatic.PARAM_COUNTRY_CODE));
        // The country code is "NA" here, yet the ISD is still "91", so the ISD is not derived from
        // the collected country code.
        assertEquals("91", pref(AppStatic.PARAM_ISD));
    }

    @Test
    public void simCountryMissingFromCountryCodesHasNoIsd() {
        shadowOf(phone).setSimCountryIso("zz");
        Game.start();
        // "zz" is not among the known country codes, so the ISD lookup finds nothing and gives
        // "NA".
        assertEquals("NA", pref(AppStatic.PARAM_ISD));
    }
}
