/*
 * Schedules and cancels repeating wakeup alarms that broadcast to the OnAlarm receiver, one alarm
 * per target name: MonitorService, OBDService, DataSync and SurveyService. createAlarmIntent
 * builds every alarm's PendingIntent and uses the target name as the intent action, so the action
 * is what tells the alarms apart. With FLAG_NO_CREATE, the same builder also serves as the
 * existence test in isAlarmSet and as the lookup in cancelAlarm. The reset methods cancel before
 * they schedule, because scheduleAlarm skips every target except MonitorService when its alarm
 * already exists.
 */
package org.dordara.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import org.dordara.Config;
import org.dordara.receiver.OnAlarm;

public class AlarmScheduler {
	
	/**
	 * Builds the broadcast PendingIntent for targetService with request code 0. With createNew
	 * false, FLAG_NO_CREATE makes getBroadcast return null when no matching intent exists, instead
	 * of creating one. Intent matching ignores extras, so the interval extra does not tell alarms
	 * apart; the action does.
	 */
	private static PendingIntent createAlarmIntent(Context context, boolean createNew, String targetService) {
		int flags = 0;
		
		if (!createNew)
			flags |= PendingIntent.FLAG_NO_CREATE;
		
		Intent intent = new Intent(context, OnAlarm.class);
		intent.setAction(targetService);
		// Only the three names checked here get an interval extra; SurveyService and unknown names
		// get none.
		if ("MonitorService".equalsIgnoreCase(targetService)) {
			intent.putExtra("interval", Config.getMonitorInterval());
		} else if ("OBDService".equalsIgnoreCase(targetService)) {
			intent.putExtra("interval", Config.getObdInterval());
		} else if ("DataSync".equalsIgnoreCase(targetService)) {
			intent.putExtra("interval", Config.getSynchInterval());
		}
		
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}
	
	public static void resetAllAlarms(Context context) {
		Log.i("ONE-ITS", "resetAllAlarms");
		cancelAllAlarms(context);
		scheduleAllAlarms(context);
	}
	
	public static void scheduleAlarm(Context context, String targetService) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// MonitorService is scheduled without an existence check; setRepeating with an equal
		// PendingIntent replaces the existing alarm rather than adding a second one. The first
		// firing is immediate, at the current elapsedRealtime.
		if ("MonitorService".equalsIgnoreCase(targetService)) {
			alarmManager.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP,  
										SystemClock.elapsedRealtime(),
										Config.getMonitorInterval(),
										createAlarmIntent(context, true, targetService) );
		} else if ("OBDService".equalsIgnoreCase(targetService)) {
			// The OBD alarm is set only when none exists and Config allows automatic connection;
			// otherwise the call does nothing.
			if(!isAlarmSet(context, "OBDService") && Config.shouldConnectAutomatically()) {
				alarmManager.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP,  
						SystemClock.elapsedRealtime(),
						Config.getObdInterval(),
						createAlarmIntent(context, true, targetService) );
			}
		} else if ("DataSync".equalsIgnoreCase(targetService)) {
			if(!isAlarmSet(context, "DataSync")) {
				alarmManager.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP,  
						SystemClock.elapsedRealtime(),
						Config.getSynchInterval(),
						createAlarmIntent(context, true, targetService) );
			}
		} else if ("SurveyService".equalsIgnoreCase(targetService)) {
			if(!isAlarmSet(context, "SurveyService")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());

                // Worked example with a survey hour of 9: at 14:30 the hour 14 is at least 9, so
                // the date moves to tomorrow and the first alarm is tomorrow at 09:00:00. At 08:10
                // the first alarm is today at 09:00:00. Any time from 9:00 onward also goes to
                // tomorrow.
                if (cal.get(Calendar.HOUR_OF_DAY) >= Config.getDailySurveyHour())
                    cal.add(Calendar.DATE, 1);

                cal.set(Calendar.HOUR_OF_DAY, Config.getDailySurveyHour());
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                // Uses wall-clock RTC_WAKEUP, repeating every INTERVAL_DAY from that first time.
                alarmManager.setRepeating( AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                        createAlarmIntent(context, true, targetService) );
			}
		}
	}
	
	public static void scheduleAllAlarms(Context context) {
		scheduleAlarm(context, "MonitorService");
		scheduleAlarm(context, "DataSync");
		scheduleAlarm(context, "OBDService");
        scheduleAlarm(context, "SurveyService");
	}
	
	/**
	 * A null from the FLAG_NO_CREATE lookup means there is no alarm, so nothing is cancelled. The
	 * method cancels both the alarm and the PendingIntent itself, so later FLAG_NO_CREATE lookups
	 * return null, which isAlarmSet and scheduleAlarm rely on. Exceptions are printed and
	 * swallowed.
	 */
	public static void cancelAlarm(Context context, String targetService) {
		try {
			PendingIntent pendingIntent = createAlarmIntent(context, false, targetService);
			if (pendingIntent != null) {
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				pendingIntent.cancel();
				Log.i("ONE-ITS", "Alarm was cancelled: targetService=" + targetService);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void cancelAllAlarms(Context context) {
		cancelAlarm(context, "MonitorService");
		cancelAlarm(context, "DataSync");
		cancelAlarm(context, "OBDService");
        cancelAlarm(context, "SurveyService");
	}

	/**
	 * True while a matching PendingIntent exists. It becomes false once cancelAlarm has cancelled
	 * that PendingIntent.
	 */
	public static boolean isAlarmSet(Context context, String targetService) {
		return createAlarmIntent(context, false, targetService) != null;
	}
	
	/**
	 * Cancelling first keeps the existence checks in scheduleAlarm from skipping the target, so
	 * the alarm is rebuilt with the current Config values.
	 */
	public static void resetAlarm(Context context, String targetService) {
		Log.i("ONE-ITS", "reset Alarms for: " + targetService);
		cancelAlarm(context, targetService);
		scheduleAlarm(context, targetService);
	}
}
