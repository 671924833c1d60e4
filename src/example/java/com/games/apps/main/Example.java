/*
 * Runs a single Robolectric test that walks the plug-in through each feature in turn, printing a
 * heading per job and then whatever the plug-in logged or the shadows recorded. The jobs share one
 * MainPanelActivity, its controller and its GooglePlay object, so their order matters:
 * achievements, leaderboards and saved games run on the session signed in earlier, and the
 * notification jobs pause and resume the same controller. Screens the activity starts for a result
 * are answered through answer(), which hands the oldest queued screen its result and then flushes
 * the log with show().
 */
package com.games.apps.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

// Plays the game's scripts and their player against the plug-in, one block per job, and prints what comes back.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.PlaceGeocoder.class)
public class Example {
    /**
     * The Robolectric application that every system service, preference file and broadcast below
     * goes through; it exists before the activity is built.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set once the activity is built in run(); started() and answer() read it, so neither may be
     * called before that.
     */
    private MainPanelActivity activity;

    /**
     * Only prints a heading; nothing is reset between jobs, so each job starts from the state the
     * previous one left.
     */
    private static void job(String title) {
        System.out.println("\n== " + title);
    }

    // Runs what waits on the main thread, then prints what the plug-in sent the game's scripts and Play Games.
    private static void show() {
        // Idling first lets work the plug-in posted to the main looper run and log before the log
        // is read.
        ShadowLooper.idleMainLooper();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only these two tags are printed; entries under any other tag are dropped unprinted
            // when the log is cleared below.
            if (item.tag.equals("Unity") || item.tag.equals("Games"))
                System.out.println("  " + item.tag + ": " + item.msg);
        }
        // Clearing makes each call print only what was logged since the previous call.
        ShadowLog.clear();
    }

    /**
     * Peeks without removing, so the same screen stays queued for a later answer(), which takes it
     * off the queue; with nothing started for a result the peek gives null and reading intent
     * throws.
     */
    private Intent started() {
        return shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    /**
     * Game.answer removes the oldest screen started for a result and delivers resultCode and data
     * to onActivityResult under that screen's request code; show() then prints what the answer
     * caused.
     */
    private void answer(int resultCode, Intent data) {
        Game.answer(activity, resultCode, data);
        show();
    }

    /**
     * Idles after the click so work that the button's handler posts runs before the caller reads
     * the results.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void run() throws Exception {
        job("start the game's activity");
        // The permissions, SIM values and Wi-Fi network are put in place before the activity is
        // built, so anything reading them during setup finds them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("in");
        shadowOf(phone).setSimOperator("40445");
        shadowOf(phone).setNetworkOperatorName("Airtel");
        Game.onWifi(app);
        // setup() runs create, start, post-create, resume and visible, so onResume has already set
        // AppStatic.appForeground to true by the print below.
        ActivityController<MainPanelActivity> controller = Robolectric.buildActivity(MainPanelActivity.class).setup();
        activity = controller.get();
        System.out.println("  " + activity.googlePlay + ", " + activity.splash + ", " + activity.photoSelect
                + "; in the foreground: " + AppStatic.appForeground);

        job("device profile");
        // Polls up to 50 times at 100 ms, about five seconds at most, while getAppDataFromPrefs
        // still returns "0", the value it gives for a key never stored; the loop ends early once
        // the advertising id is written.
        for (int i = 0; i < 50 && AppStatic.getAppDataFromPrefs(app, AppStatic.PARAM_ADID).equals("0"); i++)
            Thread.sleep(100);
        // Prints every entry of the AdsDataPrefs file as one map.
        System.out.println("  " + app.getSharedPreferences(AppStatic.PREFS_NAME, Context.MODE_PRIVATE).getAll());

        job("pick a photo");
        PhotoSelect.PhotoListener photos = new PhotoSelect.PhotoListener() {
            public void onPhotoSuccessfullyGet(String path) {
                Bitmap saved = BitmapFactory.decodeFile(path);
                System.out.println("  photo saved: " + path + " (" + saved.getWidth() + "x" + saved.getHeight() + ")");
            }

            public void onPhotoError(String msg) {
                System.out.println("  photo error: " + msg);
            }
        };
        // Saved photos are asked to go under files/photos, while the image handed back as picked
        // is a 300x200 PNG written to the cache directory.
        String dir = new File(app.getFilesDir(), "photos").getPath();
        File picked = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The first photoSelect call is answered through the positive button and a content URI,
        // the second through the negative button and a file at the started screen's EXTRA_OUTPUT
        // path.
        activity.photoSelect.photoSelect(activity, dir, photos);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Uri content = Uri.parse("content://gallery.example/images/1");
        // Registers PathCursor for that URI, so the media-store query in
        // MainPanelActivity.onActivityResult reads picked.png's path from the first row and passes
        // it to grabImage.
        shadowOf(app.getContentResolver()).setCursor(content, new Game.PathCursor(picked.getPath()));
        answer(Activity.RESULT_OK, new Intent().setData(content));
        activity.photoSelect.photoSelect(activity, dir, photos);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Takes the output URI from the started screen without removing it, so answer() below can
        // still deliver the result to that same request.
        File taken = new File(((Uri) started().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out = new FileOutputStream(taken);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(taken.getPath());
        // Orientation 6 is ExifInterface.ORIENTATION_ROTATE_90; the size printed by
        // onPhotoSuccessfullyGet shows whether the saved copy was turned from 300x200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Null data is enough here because the PHOTO_URL branch of onActivityResult never reads
        // the result intent.
        answer(Activity.RESULT_OK, null);

        job("HTML interstitial");
        // Built with both the HTML and the link it belongs to; the two later interstitials carry
        // only HTML.
        PotraitWebViewActivity ad = Robolectric.buildActivity(PotraitWebViewActivity.class,
                new Intent(app, PotraitWebViewActivity.class).putExtra("data", "<a href='https://games.example/'>Play</a>")
                        .putExtra("url", "https://games.example/")).setup().get();
        WebView web = ad.findViewById(AppStatic.getIdentifier(ad, "webView_intertital", "id"));
        // Prints the markup the WebView was given through loadDataWithBaseURL.
        System.out.println("  shows: " + shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Calls the activity's WebViewClient directly, as a tap on the link would, then prints the
        // screen that was started and whether the interstitial is finishing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://games.example/");
        System.out.println("  link opens " + shadowOf(ad).getNextStartedActivity().getData() + "; finishing: " + ad.isFinishing());
        ad = Robolectric.buildActivity(PotraitWebViewActivity.class, new Intent().putExtra("data", "<b>Ad</b>")).setup().get();
        // Only an ACTION_DOWN event is dispatched, at time 0 and position (0,0), with no matching
        // ACTION_UP.
        ad.findViewById(AppStatic.getIdentifier(ad, "closebutton", "id")).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        System.out.println("  close button: finishing " + ad.isFinishing());
        ad = Robolectric.buildActivity(PotraitWebViewActivity.class, new Intent().putExtra("data", "<b>Ad</b>")).setup().get();
        // DismissListener is called statically with no reference to an activity; the print shows
        // whether the newest interstitial finishes.
        PotraitWebViewActivity.DismissListener();
        System.out.println("  DismissListener: finishing " + ad.isFinishing());

        job("local notification");
        // Pausing runs onPause, so AppStatic.appForeground is false when the first broadcast
        // arrives; the same broadcast is sent again after resume to compare the foreground case.
        controller.pause();
        // Fields are joined by "=??="; the notification is read back below under id 7, the same
        // number the record starts with.
        String key = "7=??=Daily bonus=??=Your coins are waiting=??=true=??=true=??=true=??=true=??=.mp3=??=3600=??=1";
        app.sendBroadcast(new Intent(app.getPackageName() + "_NOTIFYME_GAME_0").putExtra("notifykey", key));
        show();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Title, text, sound and vibration pattern are read back from the posted notification's
        // extras and fields.
        Notification posted = shadowOf(notifications).getNotification(7);
        System.out.println("  posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                + posted.extras.getString(Notification.EXTRA_TEXT) + ", sound " + posted.sound + ", vibrate "
                + Arrays.toString(posted.vibrate));
        // Counts every alarm the AlarmManager holds, not only those armed by this broadcast.
        System.out.println("  alarms armed: " + shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        controller.resume();
        app.sendBroadcast(new Intent(app.getPackageName() + "_NOTIFYME_GAME_0").putExtra("notifykey", key));
        show();

        job("notification checked against server time");
        controller.pause();
        long now = System.currentTimeMillis();
        // Stores a timestamp one second in the past under key "8" of the notification preferences
        // before the record beginning with 8 is broadcast; that record's three later number fields
        // are now, now plus one minute and now plus one hour.
        AppStatic.setAppNotificationDataToPrefs(app, "8", String.valueOf(now - 1000));
        app.sendBroadcast(new Intent(app.getPackageName() + "_NOTIFYME_GAME_10").putExtra("notifykey",
                "8=??=Event=??=The event is on=??=false=??=false=??=false=??=true=??==??=" + now + "=??=" + (now + 60000) + "=??=" + (now + 3600000) + "=??=0"));
        // Runs what is already posted, waits 1.5 seconds and lets show() idle again, so work
        // posted to the main looper during the wait also runs before the log is read.
        ShadowLooper.idleMainLooper();
        Thread.sleep(1500);
        show();
        posted = shadowOf(notifications).getNotification(8);
        // Prints null rather than failing when nothing was posted under id 8.
        System.out.println("  posted: " + (posted == null ? null : posted.extras.getString(Notification.EXTRA_TITLE)));
        controller.resume();

        job("sign in / out, location on sign-in");
        // The last known GPS fix is set before sign-in; the @Config shadow Game.PlaceGeocoder
        // answers any reverse lookup with postal code 110001, to compare with the zip printed
        // after sign-in.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.61);
        here.setLongitude(77.21);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        GooglePlay play = activity.googlePlay;
        play.signIn();
        show();
        // Only peeks at the sign-in screen, leaving it queued for the answer below.
        System.out.println("  sign-in screen: " + started().getAction());
        // If the sign-in screen was started under GooglePlay.RC_SIGN_IN, onActivityResult passes
        // this account name and display name to OnSuccessfullySignIn without checking the result
        // code.
        answer(Activity.RESULT_OK, new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "asha@games.example")
                .putExtra("displayName", "Asha"));
        System.out.println("  signed in: " + play.isLogin() + " as " + play.getPlayerName() + "; location prefs: "
                + AppStatic.getAppDataFromPrefs(app, AppStatic.PARAM_LATI) + ", " + AppStatic.getAppDataFromPrefs(app, AppStatic.PARAM_LONGI)
                + ", zip " + AppStatic.getAppDataFromPrefs(app, AppStatic.PARAM_ZIP));

        job("achievements");
        // The unlocks and the load below run on the session signed in above; show() after the load
        // prints what the callbacks and the plug-in logged.
        play.CallUnlockAchievement("First Win", activity);
        play.CallUnlockIncrementalAchievements("Ten Wins", 4, activity);
        play.loadAchievements(new MainPanelActivity.loadAchievementcallback() {
            public void onCallback(String[] data) {
                System.out.println("  " + Arrays.toString(data));
            }

            public void onFailedback() {
                System.out.println("  achievements failed to load");
            }
        });
        show();
        play.showAchievements();
        show();
        // Takes the achievements screen off the queue, so a later answer() cannot pick it up by
        // mistake.
        System.out.println("  screen: " + shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        job("leaderboards");
        // Submits 1200 under the name "Best Score", then opens the board by its id.
        play.submitScoreOnGBoard(1200, "Best Score", activity);
        play.showLeaderboard("CgkI_best_score");
        show();
        // Removed from the queue like the achievements screen; getLongExtra gives -1 below when no
        // score extra is present.
        Intent board = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("  screen: " + board.getAction() + " " + board.getStringExtra("leaderboardId") + " best " + board.getLongExtra("score", -1));

        job("saved games");
        // Saves the string under slot1 with no cover image and then loads the same slot, so the
        // two show() calls print the save and the load of one slot.
        play.saveGameState(activity, "slot1", "level=3;coins=120", null, "Level 3");
        show();
        play.loadGameState(activity, "slot1");
        show();

        job("real-time multiplayer");
        // Every listener method only prints its name and argument, so the log shows the order in
        // which the plug-in calls them.
        play.setMultipartListener(new GooglePlay.MultiplayerListener() {
            public void onScreenStart(boolean startGame) { System.out.println("  onScreenStart " + startGame); }
            public void onScreenWait() { System.out.println("  onScreenWait"); }
            public void onUpdateData(String[] data) { System.out.println("  onUpdateData " + Arrays.toString(data)); }
            public void onPlayerDisconnected(String id) { System.out.println("  onPlayerDisconnected " + id); }
            public void onDataReset() { System.out.println("  onDataReset"); }
            public void onInvitationRecieved(String id) { System.out.println("  onInvitationRecieved " + id); }
            public void onInvitationRemoved() { System.out.println("  onInvitationRemoved"); }
            public void onFinalScoreRecieved(String string) { System.out.println("  onFinalScoreRecieved " + string); }
        });
        play.setDelegate("Board", "onPeerScore");
        play.startQuickGame(activity, 1, 1, 2);
        show();
        play.startGame(true, "score:40");
        show();
        // Each participant entry holds fields joined by "##"; the first field of the second entry
        // is taken as the peer's id, so at least two participants must be present.
        String peer = play.getRealTimeParticipants()[1].split("##")[0];
        // Feeds a message as if the peer had sent it, by calling the room's message listener field
        // directly with the UTF-8 bytes of "F:55".
        play.mOnRealTimeMessageReceivedListener.onRealTimeMessageReceived(new RealTimeMessage(peer, "F:55".getBytes("UTF-8")));
        show();
        System.out.println("  participants " + Arrays.toString(play.getRealTimeParticipants()) + ", peer connected " + play.isPariticipantsConnected(peer));
        play.leaveRoom();
        show();
        // The inbox screen is answered with one invitation from participant p_9, which reaches
        // handleInvitationInboxResult if the inbox was started under
        // GooglePlay.RC_INVITATION_INBOX.
        play.seeInvitation(activity);
        Invitation invitation = new Invitation("inv-1", new Participant("p_9", "g-ravi", "Ravi", Participant.STATUS_JOINED));
        answer(Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
        play.leaveRoom();
        show();
        // The player picker is answered with a one-entry list of player ids, passed on to
        // handleSelectPlayersResult for GooglePlay.RC_SELECT_PLAYERS.
        play.inviteFriends(activity, 1, 1);
        answer(Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Collections.singletonList("g-ravi"))));

        job("turn-based multiplayer");
        play.setTurnBaseListener(new GooglePlay.TurnBaseListener() {
            public void onInvitationRecieved(String message) { System.out.println("  onInvitationRecieved " + message); }
            public void onShowWaiting() { System.out.println("  onShowWaiting"); }
            public void onStartScreen() { System.out.println("  onStartScreen"); }
            public void onStartGameUi(String data) { System.out.println("  onStartGameUi " + data); }
        });
        // The turn-based steps run in order on one match: quick match, a move, reading it back,
        // then the match inbox, the start screen and finishing.
        play.onQuickMatchClicked();
        show();
        play.onDoneClicked("move e4");
        show();
        // mMatch is the match as it stands after the move; its data is decoded as UTF-8 and
        // printed with isDoingTurn.
        TurnBasedMatch match = play.mMatch;
        System.out.println("  turn taken: " + new String(match.getData(), "UTF-8") + ", still my turn: " + play.isDoingTurn);
        play.onCheckGamesClicked();
        show();
        // Hands the same match back as the matches inbox's result; onActivityResult passes it to
        // updateMatch only on RESULT_OK, and the newest dialog's message is printed afterwards.
        answer(Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, match));
        System.out.println("  warning: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        play.onStartMatchClicked();
        show();
        // Game.started takes the opponents screen off the queue, so it is not answered later.
        System.out.println("  opponents screen: " + Game.started(activity).getAction());
        play.onFinishClicked();
        show();
        // Presses the positive button of the newest dialog after onFinishClicked.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        show();

        job("G+ button area");
        play.hideGButton(true);
        // getVisibility prints as a number: 0 for VISIBLE, 4 for INVISIBLE, 8 for GONE.
        System.out.println("  pluslayout visibility " + activity.findViewById(AppStatic.getIdentifier(activity, "pluslayout", "id")).getVisibility());
        play.signOut();
        show();
        // Prints isLogin once work posted by signOut has run.
        System.out.println("  signed in after signOut: " + play.isLogin());
    }
}
