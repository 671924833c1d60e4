package com.games.apps.main;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

// What the tests and the example do as the game's scripts, their player and the device.
final class Game {

    static MainPanelActivity start() {
        return Robolectric.buildActivity(MainPanelActivity.class).setup().get();
    }

    // The device on a connected Wi-Fi network, named as the framework names it.
    static void onWifi(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo sets no type name and the field has no setter, so it is set directly;
        // ConnectedType then reports "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    // The messages the plug-in sent under a log tag ("Unity": to the game's scripts, as gameObject.method(message)).
    static List<String> logged(String tag) {
        // Idles first so messages posted to the main thread are logged. Logs are not cleared here,
        // so they pile up across calls.
        idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    // The screen the activity started for a result, taken off its queue.
    static Intent started(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static void answer(Activity activity, int resultCode, Intent data) {
        // Game.started takes the intent off the queue, so each answer replies to the next screen,
        // in the order they were started.
        shadowOf(activity).receiveResult(started(activity), resultCode, data);
        idle();
    }

    // Signs in as the player would: silent sign-in fails, and the sign-in screen is answered with the account.
    static void signIn(MainPanelActivity activity, String email, String name) {
        activity.googlePlay.signIn();
        answer(activity, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email).putExtra("displayName", name));
    }

    // The media store's row for a picked image: its file path under MediaStore.Images.Media.DATA.
    static class PathCursor extends BaseCursor {
        private final String path;

        PathCursor(String path) {
            this.path = path;
        }

        @Override
        public boolean moveToFirst() {
            // A single row, always present.
            return true;
        }

        @Override
        public String getString(int column) {
            // Every column gives the path; the activity's query asks only for DATA.
            return path;
        }

        @Override
        public void close() {
        }
    }

    // The geocoder's answer for the device's place.
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setPostalCode("110001");
            return Collections.singletonList(address);
        }
    }
}
