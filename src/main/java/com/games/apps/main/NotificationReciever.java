/*
 * Handles alarm broadcasts whose "notifykey" extra packs notification fields joined by "=??=". It
 * re-arms follow-up alarms through AlarmManager, then either posts a system notification while the
 * Unity app is in the background or sends the id to the Unity "Engine" object. Each action string
 * is the package name, a marker and the "AppId" read from the "AdsDataPrefs" preferences, so
 * senders and this receiver must see the same stored AppId. The "_NOTIFYME_GAME_1" action goes
 * instead through checkServerTime, which reads a server timestamp on a worker thread and then
 * posts the notification through the Handler or schedules again via setupNotification. Every
 * broadcast PendingIntent here uses the notification id times 7 as its request code with
 * FLAG_UPDATE_CURRENT, so a new schedule for the same id and action replaces the earlier one.
 */
package com.games.apps.main;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotificationReciever extends BroadcastReceiver {

	/**
	 * Set on each onReceive and read by every helper, so helpers only work after onReceive has
	 * stored it.
	 */
	Context context;
	/**
	 * Assigned only on the "_NOTIFYME_GAME_1" path and read later by checkServerTime's worker
	 * thread; the game path uses locals of the same name instead.
	 */
	String value;
	String[] tokens;
	String timestampURL = "http://www.timeserver.example/android/timestamp.aspx";
	private String sharedPrefName = "AdsDataPrefs";

	/**
	 * Bound to the Looper of the thread that constructs the receiver; checkServerTime posts
	 * through it to leave its worker thread before building the notification.
	 */
	Handler handler = new Handler();

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		this.context = context;
		// With no stored AppId, getDataFromSharedPrefs yields "0", so the expected action ends in
		// "_NOTIFYME_GAME_0".
		if (action.equals(context.getPackageName() + "_NOTIFYME_GAME_"
				+ getDataFromSharedPrefs(context, "AppId"))) {
			try {
				String value = intent.getExtras().getString("notifykey");
				Utility.logRC("value:" + value);
				// The '?' characters are escaped because they are regex quantifiers; "7=??=Hi"
				// splits into ["7", "Hi"]. Trailing empty fields are dropped by split, which
				// changes the token count.
				String[] tokens = value.split("=\\?\\?=");
				// Ten-field payload: index 0 id, 1 title, 2 text, 3 to 6 the play, led, vibrate
				// and default-sound flags, 7 sound suffix, 8 delay in seconds, 9 the re-arm flag.
				// With "1", the same payload is scheduled again, for example delay 3600 gives now
				// plus 3,600,000 ms.
				if (tokens.length == 10) {
					long delay = Long.parseLong(tokens[8]);
					if (tokens[9].equals("1")) {
						PendingIntent pending = PendingIntent.getBroadcast(
								context, Integer.parseInt(tokens[0]) * 7,
								new Intent(context.getPackageName()
										+ "_NOTIFYME_GAME_"
										+ getDataFromSharedPrefs(context,
												"AppId")).putExtra(
										NOTIFICATION_KEY_EXT, value),
								PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager newAlarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						long nextTime = System.currentTimeMillis() + delay
								* 1000;
						// Versions above KITKAT get an exact alarm; KITKAT and below use set.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
							newAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
									nextTime, pending);
						} else {
							newAlarmManager.set(AlarmManager.RTC_WAKEUP,
									nextTime, pending);
						}
					}
				} else if (tokens.length == 14) {
					// Fourteen-field payload: the first ten fields as above, plus 10 title, 11
					// text, 12 trigger delay in seconds and 13 id for a one-off notification.
					long delay = Long.parseLong(tokens[8]);
					long currentTime = System.currentTimeMillis();
					String title = tokens[10];
					String desc = tokens[11];
					int triggerTime = Integer.parseInt(tokens[12]);
					int notifyId = Integer.parseInt(tokens[13]);
					String repeatValue;
					// Builds a ten-field payload for the one-off alarm. It ends in "=??=0", so
					// when it fires the tokens[9] check does not re-arm it. The sound suffix is
					// kept only when the default-sound flag is false.
					if (!Boolean.valueOf(tokens[6])) {
						repeatValue = notifyId + "=??="
								+ title
								+ "=??="
								+ desc
								+ "=??="
								+ Boolean.valueOf(tokens[3])
								+ "=??="
								+ Boolean.valueOf(tokens[4])
								+ "=??="
								+ Boolean.valueOf(tokens[5])
								+ "=??="
								+ Boolean.valueOf(tokens[6])
								+ "=??="
								+ tokens[7]
								+ "=??="
								+ delay
								+ "=??=0";
					} else {
						repeatValue = notifyId + "=??="
								+ title
								+ "=??="
								+ desc
								+ "=??="
								+ Boolean.valueOf(tokens[3])
								+ "=??="
								+ Boolean.valueOf(tokens[4])
								+ "=??="
								+ Boolean.valueOf(tokens[5])
								+ "=??="
								+ Boolean.valueOf(tokens[6])
								+ "=??="
								+ ""
								+ "=??="
								+ delay
								+ "=??=0";
					}

					// get AlarmManager instance
					PendingIntent pending = PendingIntent.getBroadcast(
							context, Integer.parseInt(tokens[13]) * 7,
							new Intent(context.getPackageName()
									+ "_NOTIFYME_GAME_"
									+ getDataFromSharedPrefs(context, "AppId"))
									.putExtra(NOTIFICATION_KEY_EXT, repeatValue),
							PendingIntent.FLAG_UPDATE_CURRENT);
					// The one-off alarm uses tokens[13] times 7 and the re-arm uses tokens[0]
					// times 7 on the same action, so the two stay separate only while those ids
					// differ.
					AlarmManager newAlarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						if (tokens[9].equals("1")) {
							PendingIntent pendingRepeating = PendingIntent
									.getBroadcast(
											context,
											Integer.parseInt(tokens[0]) * 7,
											new Intent(
													context.getPackageName()
															+ "_NOTIFYME_GAME_"
															+ getDataFromSharedPrefs(
																	context,
																	"AppId"))
													.putExtra(
															NOTIFICATION_KEY_EXT,
															value),
											PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alarmManager = (AlarmManager) context
									.getSystemService(Context.ALARM_SERVICE);
							// Re-arms the whole fourteen-field payload, delay seconds from the
							// same currentTime used for the one-off trigger.
							long nextTime = currentTime + delay * 1000;
							alarmManager.setExact(AlarmManager.RTC_WAKEUP,
									nextTime, pendingRepeating);
						}
						// The 1000L keeps the product in long arithmetic. In int, a triggerTime
						// above 2,147,483 seconds would overflow.
						newAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
								currentTime + (triggerTime * 1000L), pending);
					} else {
						if (tokens[9].equals("1")) {
							PendingIntent pendingRepeating = PendingIntent
									.getBroadcast(
											context,
											Integer.parseInt(tokens[0]) * 7,
											new Intent(
													context.getPackageName()
															+ "_NOTIFYME_GAME_"
															+ getDataFromSharedPrefs(
																	context,
																	"AppId"))
													.putExtra(
															NOTIFICATION_KEY_EXT,
															value),
											PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alarmManager = (AlarmManager) context
									.getSystemService(Context.ALARM_SERVICE);
							long nextTime = currentTime + delay * 1000;
							alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime,
									pendingRepeating);
						}
						Utility.logEC("trigger kitkat and below :"
								+ triggerTime);
						newAlarmManager.set(AlarmManager.RTC_WAKEUP,
								currentTime + (triggerTime * 1000L), pending);
					}

					// Stores the next re-arm time in milliseconds under the plain id key.
					// checkServerTime later reads this value as lastUsedTime.
					AppStatic.setAppNotificationDataToPrefs(context, tokens[0],
							String.valueOf((currentTime + delay * 1000)));

				}
				// Both payload forms reach this step. A fourteen-field payload also shows a
				// notification at once from its tokens[1] and tokens[2].
				if (!AppStatic.appForeground) {
					if (tokens.length > 0) {
						// The large icon comes from asset "<id>.png"; it is null when the asset is
						// missing, because getBitmapFromAsset swallows the IOException.
						Bitmap bmp = getBitmapFromAsset(tokens[0] + ".png");
						if (tokens.length == 10) {
							BuildNotification(tokens[1], tokens[2], bmp,
									Integer.parseInt(tokens[0]),
									Boolean.valueOf(tokens[3]),
									Boolean.valueOf(tokens[4]),
									Boolean.valueOf(tokens[5]),
									Boolean.valueOf(tokens[6]), tokens[7]);
						} else {
							// An empty sound suffix makes a non-default sound look for the file
							// "not_<id>" with no suffix.
							BuildNotification(tokens[1], tokens[2], bmp,
									Integer.parseInt(tokens[0]),
									Boolean.valueOf(tokens[3]),
									Boolean.valueOf(tokens[4]),
									Boolean.valueOf(tokens[5]),
									Boolean.valueOf(tokens[6]), "");
						}
						// Keeps the raw payload in "AdsDataPrefs" under the id.
						setAppDataToPrefs(context, tokens[0], value);
					}
				} else {
					// Calls method onNotificationResume on the Unity GameObject "Engine", passing
					// the id string.
					UnityPlayer.UnitySendMessage("Engine",
							"onNotificationResume", tokens[0]);
				}

			} catch (Exception e) {
			}

		} else if (action.equals(context.getPackageName() + "_NOTIFYME_ADS_"
				+ getDataFromSharedPrefs(context, "AppId"))) {

		} else if (action.equals(context.getPackageName()
				+ "_NOTIFYME_GAME_destroy")) {

		} else if (action.equals("android.intent.action.BOOT_COMPLETED")) {

		} else if (action.equals(context.getPackageName()
				+ "_NOTIFYME_GAME_1" + getDataFromSharedPrefs(context, "AppId"))) {
			// Stored in fields because checkServerTime reads them from its own thread after
			// onReceive returns.
			value = intent.getExtras().getString("notifykey");
			tokens = value.split("=\\?\\?=");
			checkServerTime();
		}

		if (action.equals(context.getPackageName() + "_NOTIFYME_GAME_destroy")) {
		}
	}

	/**
	 * Counts each delivery per id under NOTIFICATION_REPEAT plus the id, then builds and posts the
	 * notification with the requested sound, light and vibration.
	 */
	private void BuildNotification(final String title, final String desc,
			Bitmap bmp, final int id, boolean play, boolean led,
			boolean vibrate, boolean def, String sound) {

		String repeat_time = AppStatic
				.getAppNotificationDataFromPrefs(
						context,
						AppStatic.NOTIFICATION_REPEAT
								+ id);
		Utility.logRC("RepeatTime:" + repeat_time);
		try {
			// An empty stored count starts at 0, so "" becomes "1" and "2" becomes "3". A parse
			// failure is swallowed, which leaves the count unchanged while the notification is
			// still built.
			int repeatTime = repeat_time.isEmpty() ? 0 : Integer
					.parseInt(repeat_time);
			AppStatic.setAppNotificationDataToPrefs(
					context,
					AppStatic.NOTIFICATION_REPEAT
							+ id,
					String.valueOf(repeatTime + 1));
			repeat_time = AppStatic
					.getAppNotificationDataFromPrefs(
							context,
							AppStatic.NOTIFICATION_REPEAT
									+ id);
			Utility.logRC(" After set RepeatTime:" + repeat_time);
		} catch (Exception e) {
		}

		NotificationCompat.Builder notBuilder = null;
		PendingIntent pending = null;
		// Looks up a drawable named "small" by name; getIdentifier returns 0 when no such resource
		// exists.
		int identifier = context.getResources().getIdentifier("small",
				"drawable", context.getPackageName());
		notBuilder = new NotificationCompat.Builder(context)
				.setLargeIcon(bmp).setContentTitle(title).setContentText(desc)
				.setColor(0xFF008000).setSmallIcon(identifier).setAutoCancel(true);

		Utility.logRC("sound:" + play);
		if (play) {
			Utility.logRC("def sound:" + def);
			// A custom sound must already exist in internal storage as "not_<id><sound>", for
			// example id 3 with ".mp3" gives "not_3.mp3". The system default sound is used when
			// that file is absent.
			if (def) {
				notBuilder.setSound(
						RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
						AudioManager.STREAM_NOTIFICATION);
			} else {

				Utility.logRC("name of sound:" + "/not_" + id + sound);
				// java.io.File resolves a child with a leading slash under the parent, so this
				// checks the same file as the Uri below.
				File f = new File(context.getFilesDir(), "/not_" + id + sound);
				if (f.exists()) {
					Utility.logRC("available sound");
					Uri uri = Uri.fromFile((new File(context.getFilesDir(),
							"not_" + id + sound)).getAbsoluteFile());
					notBuilder.setSound(uri, AudioManager.STREAM_NOTIFICATION);

				} else {
					Utility.logRC("not found sound");
					notBuilder.setSound(
							RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
							AudioManager.STREAM_NOTIFICATION);
				}
			}
		}

		if (led) {
			// White light, 1000 ms on and 1000 ms off.
			notBuilder.setLights(Color.WHITE, 1000, 1000);
		}
		if (vibrate) {
			// The first entry is the wait before vibrating; the rest alternate on and off, all one
			// second.
			long[] pattern = { 1000, 1000, 1000, 1000, 1000 };
			notBuilder.setVibrate(pattern);
		}
		Intent intent = new Intent(context, MainPanelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT shares one tap PendingIntent among all these
		// notifications. SINGLE_TOP reuses the activity when it is already on top.
		pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notBuilder.setContentIntent(pending);
		NotificationManager notManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = notBuilder.build();
		// Assigning flags replaces what the builder set, so FLAG_AUTO_CANCEL is added back here;
		// other builder defaults are replaced by DEFAULT_LIGHTS.
		if (led) {
			noti.defaults = Notification.DEFAULT_LIGHTS;
			noti.flags = Notification.FLAG_SHOW_LIGHTS
					| Notification.FLAG_AUTO_CANCEL;
		}
		// Notifying with an id already shown replaces that notification.
		notManager.notify(id, noti);
	}

	/**
	 * Plain variant: title, text, small icon and a tap that opens MainPanelActivity, with no
	 * sound, lights or vibration.
	 */
	private void BuildNotification(String title, String desc, int id) {
		NotificationCompat.Builder notBuilder = null;
		PendingIntent pending = null;
		int identifier = AppStatic.getIdentifier(context, "small", "drawable");
		notBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(title).setSmallIcon(identifier)
				.setContentText(desc).setAutoCancel(true);
		Intent intent = new Intent(context, MainPanelActivity.class);
		pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notBuilder.setContentIntent(pending);
		NotificationManager notManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = notBuilder.build();
		notManager.notify(id, n);
	}

	/**
	 * Returns null when the asset cannot be opened, and also when BitmapFactory cannot decode the
	 * stream.
	 */
	public Bitmap getBitmapFromAsset(String strName) {
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;
		InputStream istr;

		try {
			istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
		}

		return bitmap;
	}

	/**
	 * Returns "0" for an absent key, so action strings keep a fixed suffix before any AppId is
	 * saved.
	 */
	private String getDataFromSharedPrefs(Context context, String key) {

		SharedPreferences myPrefs = context.getSharedPreferences(
				sharedPrefName, Context.MODE_PRIVATE);
		if (myPrefs.contains(key)) {
			return myPrefs.getString(key, "");
		} else {
			return "0";
		}
	}

	/**
	 * commit writes synchronously and blocks the calling thread until the preferences are saved.
	 */
	public void setAppDataToPrefs(final Context context, final String key,
			final String value) {
		SharedPreferences prefs = context.getSharedPreferences(sharedPrefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Must equal the "notifykey" literal that onReceive reads back.
	 */
	final String NOTIFICATION_KEY_EXT = "notifykey";

	/**
	 * Reads tokens as setupNotification packs them: 0 id, 1 title, 2 text, 3 to 6 flags, 7 sound,
	 * 8, 10 and 11 as read below. The network call runs on a new thread, and the notification is
	 * built back on the Handler's thread.
	 */
	private void checkServerTime() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String time = null;
				String timeObj = ConnectionHandler.getAppDataFrmUrl(timestampURL);
				if (timeObj != null && !timeObj.isEmpty()) {
					// The reply must have at least three '#' parts, and the first part is taken as
					// seconds; "12345#a#b" gives 12345.
					String[] objArr = timeObj.split("#");
					if (objArr.length > 2) {
						time = objArr[0];
					}

				}
				// Falls back to the device clock in seconds when the reply is missing, short or
				// has an empty first part. A non-numeric first part throws and ends the whole run
				// through the outer catch.
				Long serverTime = 0L;
				try {
					if (time != null) {
						if (!time.isEmpty()) {
							serverTime = Long.parseLong(time);
						} else {
							serverTime = Calendar
									.getInstance(TimeZone.getTimeZone("UTC"))
									.getTimeInMillis() / 1000;
						}
					} else {
						serverTime = Calendar
								.getInstance(TimeZone.getTimeZone("UTC"))
								.getTimeInMillis() / 1000;
					}
					// Copies the server time's UTC year to second into cal, in the time zone found
					// for the given ID.
					Calendar cal = Calendar.getInstance(TimeZone
							.getTimeZone("LocalTimeZone"));
					// Create a Calendar object with UTC time zone
					Calendar cal_serverTime = Calendar
							.getInstance(TimeZone.getTimeZone("UTC"));
					cal_serverTime.clear();
					cal_serverTime.setTimeInMillis((serverTime * 1000));
					cal.set(cal_serverTime.get(Calendar.YEAR),
							cal_serverTime.get(Calendar.MONTH),
							cal_serverTime.get(Calendar.DAY_OF_MONTH),
							cal_serverTime.get(Calendar.HOUR_OF_DAY),
							cal_serverTime.get(Calendar.MINUTE),
							cal_serverTime.get(Calendar.SECOND));

					int vId = Integer.parseInt(tokens[0]);
					String title = tokens[1];
					String desc = tokens[2];
					boolean play = Boolean.parseBoolean(tokens[3]);
					boolean led = Boolean.parseBoolean(tokens[4]);
					boolean vibrate = Boolean.parseBoolean(tokens[5]);
					boolean def = Boolean.parseBoolean(tokens[6]);
					String name = tokens[7];
					String repeat = tokens[11];

					Long system_time = cal.getTimeInMillis();
					Long firsttime = Long.parseLong(tokens[10]);
					Long repeatTime = Long.parseLong(tokens[8]);
					// A stored value that is missing or not numeric throws NumberFormatException,
					// so nothing is posted or rescheduled.
					Long lastUsedTime = Long
							.parseLong(AppStatic
									.getAppNotificationDataFromPrefs(context,
											tokens[0]));
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd_HH-mm-ss");
					Date data = new Date();
					data.setTime(lastUsedTime);
					// A result at or below zero means the stored time has passed by server time.
					// For example, stored 1000 and server 1500 give -500, so the notification is
					// shown, but only while the device clock is before tokens[10].
					long diffMillis = lastUsedTime - system_time;
					long currentTime = System.currentTimeMillis();
					if (diffMillis <= 0) {
						if (currentTime < firsttime) {
							// Posting here leaves the worker thread before the notification is
							// built and the preferences are written.
							NotificationReciever.this.handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										if (!AppStatic.appForeground) {
											Bitmap bmp = getBitmapFromAsset(tokens[0]
													+ ".png");

											// When the default-sound flag is true, the sound name
											// is dropped, as on the onReceive path.
											if (!Boolean.valueOf(tokens[6])) {
												BuildNotification(title, desc,
														bmp, vId, play, led,
														vibrate, def, name);
											} else {
												BuildNotification(tokens[1],
														tokens[2], bmp, vId,
														play, led, vibrate,
														def, "");
											}
											// Saves the payload from the "value" field under the
											// id, as the game path does.
											setAppDataToPrefs(context,
													tokens[0], value);
										} else {
											UnityPlayer.UnitySendMessage(
													"Engine",
													"onNotificationResume",
													tokens[0]);
										}
									} catch (Exception e) {
									}

								}
							});
						}
					} else {
						// A stored time still in the future is scheduled again the same distance
						// from now: a diff of 60000 gives one minute from currentTime.
						long newTime = 0;
						if (diffMillis > 0) {
							newTime = diffMillis + currentTime;
						} else {
							newTime = (-1 * diffMillis) + currentTime;
						}
						Utility.logRC("set new time: "
								+ dateFormat.format(data));
						// Passes currentTime as firstTime, newTime as the trigger and tokens[10]
						// as endTime, so the reply comes back through checkServerTime.
						setupNotification(title, desc, currentTime, newTime,
								firsttime, vId, repeat.equals("1"),
								play, led, vibrate, def, "");
					}

				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Packs a twelve-field payload and schedules it on the "_NOTIFYME_GAME_1" action. repeatTime
	 * is an absolute time in milliseconds, and a repeating alarm uses repeatTime minus firstTime
	 * as its interval: firstTime 1000 and repeatTime 61000 fire at 61000, then every 60000 ms.
	 */
	@SuppressLint("NewApi")
	public void setupNotification(String title, String desc, long firstTime,
			long repeatTime, long endTime, int notId, boolean repeat,
			boolean play, boolean led, boolean vibrate, boolean def, String sound) {
		String key = "";
		if (repeat) {
			key = notId + "=??=" + title + "=??=" + desc + "=??=" + play
					+ "=??=" + led + "=??=" + vibrate + "=??=" + def + "=??="
					+ sound + "=??=" + firstTime + "=??=" + repeatTime + "=??="
					+ endTime + "=??=1";
		} else {
			key = notId + "=??=" + title + "=??=" + desc + "=??=" + play
					+ "=??=" + led + "=??=" + vibrate + "=??=" + def + "=??="
					+ sound + "=??=" + firstTime + "=??=" + repeatTime + "=??="
					+ endTime + "=??=0";
		}
		PendingIntent pending = PendingIntent.getBroadcast(context, notId * 7,
				new Intent(context.getPackageName() + "_NOTIFYME_GAME_1"
						+ getDataFromSharedPrefs(context, "AppId")).putExtra(
						NOTIFICATION_KEY_EXT, key), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The formatted date is only logged.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		Date date = new Date();
		date.setTime(repeatTime);
		String name = dateFormat.format(date);
		Utility.logRC("set now  time: " + name);
		if (!repeat) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, repeatTime,
						pending);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, repeatTime, pending);
			}
		} else {
			alarmManager
					.setRepeating(AlarmManager.RTC_WAKEUP, repeatTime,
							repeatTime - firstTime, pending);
		}
	}

	/**
	 * alarmValue is one id or several ids joined by '#', so "3#5" handles ids 3 and 5. Each id's
	 * stored time and its "<id>_value" payload are re-armed only when that time is still in the
	 * future. Parse errors in the '#' branch propagate to the caller, while the single-id branch
	 * swallows them.
	 */
	private void resetServerNotification(String alarmValue) {
		if (alarmValue.contains("#")) {
			String[] alarmEntries = alarmValue.split("#");
			for (String entry : alarmEntries) {
				String time = AppStatic.getAppNotificationDataFromPrefs(
						context, entry);
				String value = AppStatic.getAppNotificationDataFromPrefs(
						context, entry + "_value");
				long currentTime = System.currentTimeMillis();
				if (time.isEmpty()
						|| currentTime >= Long.parseLong(time)) {
					continue;
				}
				PendingIntent pending = PendingIntent
						.getBroadcast(context, Integer.parseInt(entry) * 7,
								new Intent(
										context.getPackageName()
												+ "_NOTIFYME_GAME_1"
												+ getDataFromSharedPrefs(
														context, "AppId"))
										.putExtra(NOTIFICATION_KEY_EXT, value),
								PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP,
							Long.parseLong(time), pending);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP,
							Long.parseLong(time), pending);
				}
			}
		} else {
			try {
				String time = AppStatic.getAppNotificationDataFromPrefs(
						context, alarmValue);
				String value = AppStatic.getAppNotificationDataFromPrefs(
						context, alarmValue + "_value");
				long currentTime = System.currentTimeMillis();
				if (time.isEmpty()
						|| currentTime >= Long.parseLong(time)) {
				} else {
					PendingIntent pending = PendingIntent.getBroadcast(context,
							Integer.parseInt(alarmValue) * 7,
							new Intent(context.getPackageName()
									+ "_NOTIFYME_GAME_1"
									+ getDataFromSharedPrefs(context, "AppId"))
									.putExtra(NOTIFICATION_KEY_EXT, value), PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						alarmManager.setExact(AlarmManager.RTC_WAKEUP,
								Long.parseLong(time), pending);
					} else {
						alarmManager.set(AlarmManager.RTC_WAKEUP,
								Long.parseLong(time), pending);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * value is an absolute trigger time in milliseconds and vId is the full payload whose first
	 * field is the id. A future time is re-armed on the "_NOTIFYME_GAME_" action, and the payload
	 * is saved under "<id>_value", the key resetServerNotification reads.
	 */
	private void TriggerOldAlarm(final String value, String vId) {
		try {
			String[] values = vId.split("=\\?\\?=");
			String id = values[0];
			PendingIntent pending = PendingIntent.getBroadcast(context,
					Integer.parseInt(id) * 7, new Intent(
							context.getPackageName() + "_NOTIFYME_GAME_"
									+ getDataFromSharedPrefs(context, "AppId"))
							.putExtra(NOTIFICATION_KEY_EXT, vId),
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			long currentTime = System.currentTimeMillis();
			if (currentTime >= Long.parseLong(value)) {

			} else {

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP,
							Long.parseLong(value), pending);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP,
							Long.parseLong(value), pending);
				}
				AppStatic.setAppNotificationDataToPrefs(context, id + "_value",
						vId);
			}
		} catch (Exception e) {
		}
	}

}
