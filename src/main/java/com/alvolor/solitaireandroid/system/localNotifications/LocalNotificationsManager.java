/*
 * Schedules the configured local notifications as one-shot alarms when the app enters the
 * background, and cancels them when it returns to the foreground. Entries are read from the
 * LocalNotifications config table at construction and on config updates. Each alarm is a broadcast
 * PendingIntent to LocalNotificationsReceiver whose request code is the entry's pk_id, which is
 * how cancelAlarms finds it again. The manager is a lazily created singleton, and
 * setUpMultitaskListeners must be called before onEvent receives foreground and background events.
 */
package com.alvolor.solitaireandroid.system.localNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.StringUtil;
import com.alvolor.sharedlibs.utils.TimeUtil;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.system.DeviceNotificationManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.PendingIntentHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationsManager extends ManagerBase {
	
	private static LocalNotificationsManager instance;
	private AlarmManager alarmManager;
	/**
	 * Replaced on each config load; scheduling and cancelling both walk the current contents.
	 */
	private List notificationDataList = new Vector();

	/**
	 * Cancels right away, so any alarm still pending under a loaded entry's pk_id is removed.
	 */
	public LocalNotificationsManager() {
		alarmManager = (AlarmManager) Application.getInstance().getSystemService(Context.ALARM_SERVICE);
		loadNotificationData();
		cancelAlarms();
	}

	/**
	 * Rechecks under the class lock, so two threads passing getInstance's unlocked check together
	 * create only one instance.
	 */
	private static synchronized void createInstance() {
		if (instance == null) {
			ManagerInstantiateRecorder.startInitialization("LocalNotificationsManager");
			instance = new LocalNotificationsManager();
			ManagerInstantiateRecorder.finishInitialization("LocalNotificationsManager");
		}
	}

	public static LocalNotificationsManager getInstance () {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}
	
	public void setUpMultitaskListeners() {
		EagerEventDispatcher.addUniqueListener(R.string.event_app_entered_foreground, this);
		EagerEventDispatcher.addUniqueListener(R.string.event_app_entered_background, this);
	}

	/**
	 * Both the config switch and the device-level notification setting must be on.
	 */
	public boolean isLocalNotificationsEnabled () {
		if (ConfigManager.getInstance().getBooleanConfig("enableFeatures", "localNotifications", "value") && DeviceNotificationManager.getInstance().isNotificationEnabled(Application.getInstance().getApplicationContext())) {
			return true;
		}
		return false;
	}

	/**
	 * Extras take no part in PendingIntent matching, so a bare intent to the receiver with the
	 * same pk_id request code matches the alarm that scheduleNotifications set.
	 */
	private void cancelAlarms() {
		Application app = Application.getInstance();
		for (Iterator iterator = notificationDataList.iterator(); iterator.hasNext();) {
			LocalNotificationData notificationData = (LocalNotificationData) iterator.next();
			Intent alarmIntent = new Intent(app, LocalNotificationsReceiver.class);
			int mutability = PendingIntentHelper.getMutability();
			PendingIntent pi = PendingIntent.getBroadcast(app, LocalNotificationData.getPkId(notificationData), alarmIntent, mutability);
			alarmManager.cancel(pi);
		}
	}

	/**
	 * A missing table is logged and leaves the previous list in place. Keys with a null value are
	 * skipped.
	 */
	private void loadNotificationData() {
		HashMap localNotificationsTable = ConfigManager.getInstance().getTable("LocalNotifications");
		if (localNotificationsTable == null) {
			KaErrorLog.getSharedInstance().logError("localNotificationsTable is null", DebugTool.getCallStackString(Thread.currentThread().getStackTrace()));
			return;
		}
		notificationDataList.clear();
		for (Iterator iterator = localNotificationsTable.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			JSONObject jsonObject = (JSONObject) localNotificationsTable.get(key);
			if (jsonObject == null) {
				continue;
			}
			LocalNotificationData notificationData = new LocalNotificationData(jsonObject);
			notificationDataList.add(notificationData);
		}
	}

	/**
	 * Title and text in config are keys, lowercased and looked up as string resources. An entry
	 * with no title, or with no matching title or text resource, is skipped without an alarm.
	 */
	private void scheduleNotifications () {
		if (isLocalNotificationsEnabled()) {
			Application app = Application.getInstance();
			for (Iterator iterator = notificationDataList.iterator(); iterator.hasNext();) {
				LocalNotificationData notificationData = (LocalNotificationData) iterator.next();

				Intent intent = new Intent(app, LocalNotificationsReceiver.class);
				intent.putExtra("pk_id", LocalNotificationData.getPkId(notificationData));
				intent.putExtra("action", LocalNotificationData.getAction(notificationData));
				if (LocalNotificationData.getTitle(notificationData) == null) {
					continue;
				}
				String stringKey = LocalNotificationData.getTitle(notificationData).toLowerCase(Locale.ENGLISH);
				int resourceID = Application.getInstance().getResources().getIdentifier(stringKey, "string", Application.getInstance().getPackageName());
				if (resourceID == 0) {
					continue;
				}
				String localizedTitle = Application.getInstance().getResources().getString(resourceID);
				intent.putExtra("title", localizedTitle);
				stringKey = LocalNotificationData.getText(notificationData).toLowerCase(Locale.ENGLISH);
				resourceID = Application.getInstance().getResources().getIdentifier(stringKey, "string", Application.getInstance().getPackageName());
				if (resourceID == 0) {
					continue;
				}
				String localizedText = Application.getInstance().getResources().getString(resourceID);
				intent.putExtra("text", localizedText);
				int mutability = PendingIntentHelper.getMutability();
				PendingIntent pi = PendingIntent.getBroadcast(app, LocalNotificationData.getPkId(notificationData), intent, mutability);

				//Checking how long until we get the specified interval from now
				long timeIntervalFromNow = TimeUtil.hoursToMillis(LocalNotificationData.getTimeIntervalInHours(notificationData));

				//Getting the current time
				long currentTime = System.currentTimeMillis();

				//Adding the time till the interval to the current time to get the date and time of the notification
				long notificationTime = currentTime + timeIntervalFromNow;

				//Scheduling the notification at notificationTime with the pending intent
				try {
					// RTC_WAKEUP counts in wall-clock time and wakes the device. For example, a
					// 24-hour interval sets the alarm 86,400,000 ms after now, and from API 19 set
					// may deliver it late.
					alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime, pi);
				} catch (Exception e) {
					// A failure for one entry is logged and the loop goes on to the next.
					KaErrorLog.getSharedInstance().logExceptionStack("Alarm error", "", e);
				}
			}
		}
	}

	/**
	 * Entering the background cancels and then reschedules, so each interval counts from the
	 * latest time the app left. Entering the foreground only cancels.
	 */
	@Override
	public void onEvent(@NonNull Event event) {
		if (event.getId() == R.string.event_app_entered_background) {
			cancelAlarms();
			scheduleNotifications();
			return;
		}
		if (event.getId() == R.string.event_app_entered_foreground) {
			cancelAlarms();
		}
	}

	@Override
	protected void onConfigUpdated() {
		// Only reloads the entries. Alarms already set stay until the next event cancels them
		// against the new list.
		loadNotificationData();
	}

	/* Embedded Class */
	public static class LocalNotificationData {
		private int pkId;
		private String title;
		private String text;
		private int timeIntervalInHours;
		private boolean repeating;
		private String action;

		/**
		 * A null object leaves every field at its default. A JSONException stops parsing at the
		 * missing or mistyped key, keeping the fields read before it, so a missing title key
		 * leaves title null.
		 */
		public LocalNotificationData(JSONObject notificationData) {
			if (notificationData == null){
				return;
			}

			try {
				pkId = notificationData.getInt("pk_id");
				text = StringUtil.unescapeJavaString(notificationData.getString("text"));
				timeIntervalInHours = notificationData.getInt("timeIntervalInHours");
				// Any non-zero isRepeating counts as true.
				repeating = notificationData.getInt("isRepeating")==0?false:true;
				action = notificationData.getString("action");

				// Build.VERSION_CODES.N is API 24, Android 7.0; older devices read their title
				// from a separate key.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					title = StringUtil.unescapeJavaString(notificationData.getString("titleAndroid6Below"));
				} else {
					title = StringUtil.unescapeJavaString(notificationData.getString("titleAndroid7Above"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		static int getPkId (LocalNotificationData notification) {
			return notification.pkId;
		}

		static String getTitle (LocalNotificationData notification) {
			return notification.title;
		}

		static String getText (LocalNotificationData notification) {
			return notification.text;
		}

		static int getTimeIntervalInHours (LocalNotificationData notification) {
			return notification.timeIntervalInHours;
		}

		static String getAction (LocalNotificationData notification) {
			return notification.action;
		}
	}
}
