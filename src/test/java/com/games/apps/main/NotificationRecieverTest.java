/*
 * Sends the game's notification broadcasts with the activity paused, then checks the notifications
 * posted, the alarms scheduled and the prefs written. Keys join fields with =??=: a ten-field key
 * posts at once and may arm a repeat, and a fourteen-field key arms a follow-up as well. The
 * _NOTIFYME_GAME_10 broadcast asks a time server first on a thread of its own, so sendChecked
 * waits for it. With the activity resumed, the game gets a Unity message instead of a
 * notification.
 */
package com.games.apps.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationRecieverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ActivityController<MainPanelActivity> game;

    @Before
    public void gameInTheBackground() {
        // Set up, then paused, so each test starts with the game in the background.
        game = Robolectric.buildActivity(MainPanelActivity.class).setup().pause();
    }

    /**
     * No separator precedes the first field: key(7, "A", true) gives "7=??=A=??=true".
     */
    private static String key(Object... fields) {
        StringBuilder key = new StringBuilder();
        for (Object field : fields)
            key.append(key.length() == 0 ? "" : "=??=").append(field);
        return key.toString();
    }

    /**
     * The action is the package name plus the suffix, and the key travels in the notifykey extra.
     */
    private void send(String action, String key) {
        app.sendBroadcast(new Intent(app.getPackageName() + action).putExtra("notifykey", key));
        Game.idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Allows 5000 ms between the expected time computed here and the time the code scheduled.
     */
    private static void near(long expected, long actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 5000);
    }

    /**
     * One getAppDataFrmUrl line per time-server request, so a rising count shows a new request was
     * made.
     */
    private static int timeChecks() {
        int checks = 0;
        for (String message : Game.logged("GamesPlugin"))
            checks += message.startsWith("getAppDataFrmUrl") ? 1 : 0;
        return checks;
    }

    // The time-server broadcast checks on a thread of its own: wait until it has asked, then for what it posts.
    private void sendChecked(String key) throws Exception {
        int checks = timeChecks();
        send("_NOTIFYME_GAME_10", key);
        // Polls every 50 ms for up to 400 rounds, i.e. 20 seconds, then waits 300 ms more before
        // idling.
        for (int i = 0; i < 400 && timeChecks() == checks; i++)
            Thread.sleep(50);
        Thread.sleep(300);
        Game.idle();
    }

    @Test
    public void tenFieldKeyInTheBackgroundPostsTheNotificationAndArmsItsRepeat() {
        // Traced: id 7, title, text, four flags, ".mp3", 3600 and 1 give one alarm 3600000 ms
        // ahead and the whole key stored under pref "7".
        String key = key(7, "Daily bonus", "Your coins are waiting", true, true, true, true, ".mp3", 3600, 1);
        send("_NOTIFYME_GAME_0", key);
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Daily bonus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your coins are waiting", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppStatic.getIdentifier(app, "small", "drawable"), posted.getSmallIcon().getResId());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), posted.sound);
        assertTrue((posted.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        // Five 1000 ms entries form the vibration pattern.
        assertArrayEquals(new long[]{1000, 1000, 1000, 1000, 1000}, posted.vibrate);
        assertEquals(MainPanelActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, alarms().size());
        near(System.currentTimeMillis() + 3600000, alarms().get(0).triggerAtTime);
        assertEquals(key, AppStatic.getAppDataFromPrefs(app, "7"));
    }

    @Test
    public void tenFieldKeyWithoutRepeatArmsNothingAndPostsQuietly() {
        // With the first three flags false and a last field of 0 there is no sound, vibration,
        // lights or alarm.
        send("_NOTIFYME_GAME_0", key(7, "Daily bonus", "Your coins are waiting", false, false, false, true, "", 3600, 0));
        Notification posted = shadowOf(notifications).getNotification(7);
        assertNull(posted.sound);
        assertNull(posted.vibrate);
        assertEquals(0, posted.flags & Notification.FLAG_SHOW_LIGHTS);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void fourteenFieldKeyArmsTheRepeatAndTheFollowUpAndStoresTheNextTime() {
        long now = System.currentTimeMillis();
        // 600 and 60 count seconds: the alarms land 600000 ms and 60000 ms ahead, and the next
        // repeat time is also stored under notification pref "5".
        send("_NOTIFYME_GAME_0", key(5, "Energy", "Energy is full", true, false, false, false, ".mp3", 600, 1,
                "Come back", "A chest is waiting", 60, 9));
        assertEquals(2, alarms().size());
        near(now + 600000, Long.parseLong(AppStatic.getAppNotificationDataFromPrefs(app, "5")));
        long[] times = {alarms().get(0).triggerAtTime, alarms().get(1).triggerAtTime};
        // Sorted because the order of the two alarms is not asserted.
        Arrays.sort(times);
        near(now + 60000, times[0]);
        near(now + 600000, times[1]);
        assertEquals("Energy", shadowOf(notifications).getNotification(5).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void inTheForegroundTheGameIsToldInstead() {
        game.resume();
        // Resumed, the broadcast posts nothing and tells the game instead.
        send("_NOTIFYME_GAME_0", key(7, "Daily bonus", "Coins", true, true, true, true, "", 3600, 0));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(Arrays.asList("Engine.onNotificationResume(7)"), Game.logged("Unity"));
    }

    @Test
    public void malformedKeyPostsNothing() {
        // A two-field key, and a key with "soon" where a number is expected, neither post nor arm
        // anything.
        send("_NOTIFYME_GAME_0", key(7, "Daily bonus"));
        send("_NOTIFYME_GAME_0", key(7, "Daily bonus", "Coins", true, true, true, true, "", "soon", 1));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void withTheTimeServerUnreachableADueNotificationIsPostedBeforeItsEndTimeOnly() throws Exception {
        long now = System.currentTimeMillis();
        // The stored time is a second in the past, so notification 8 counts as due.
        AppStatic.setAppNotificationDataToPrefs(app, "8", String.valueOf(now - 1000));
        // These twelve-field keys carry three times after the sound; the end time now - 1 has
        // passed so nothing posts, while an end an hour ahead posts the text, and flag 0 arms no
        // alarm.
        sendChecked(key(8, "Event", "The event is over", false, false, false, true, "", now, now + 60000, now - 1, 0));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        sendChecked(key(8, "Event", "The event is on", false, false, false, true, "", now, now + 60000, now + 3600000, 0));
        assertEquals("The event is on", shadowOf(notifications).getNotification(8).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void notificationNotYetDueIsReArmedRepeating() throws Exception {
        long now = System.currentTimeMillis();
        // Stored ten minutes ahead, the notification is not yet due: nothing posts and one
        // repeating alarm is armed at that time.
        AppStatic.setAppNotificationDataToPrefs(app, "8", String.valueOf(now + 600000));
        sendChecked(key(8, "Event", "Soon", false, false, false, true, "", now, now + 600000, now + 3600000, 1));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, alarms().size());
        near(now + 600000, alarms().get(0).triggerAtTime);
        // The 600000 ms interval equals the gap between the key's first two times in this case.
        near(600000, alarms().get(0).interval);
        // Sending again with new text still leaves one alarm, whose intent now carries the newer
        // key.
        sendChecked(key(8, "Event", "Later", false, false, false, true, "", now, now + 600000, now + 7200000, 1));
        assertEquals(1, alarms().size());
        assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("notifykey").contains("=??=Later=??="));
    }
}
