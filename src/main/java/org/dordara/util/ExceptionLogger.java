/*
 * Reports each distinct exception once per window. saveException keeps these in the "exceptions"
 * shared preferences: the app version, the time of the last report, and one entry per exception
 * message holding its stack trace. The whole store is cleared when the stored version differs from
 * the installed one, or when the last report is older than Config.getMinExceptionTime() seconds. A
 * message not found in the store is then saved and sent in the background. The subject is built
 * from the user name, the version code and the message. logException applies this with the
 * application context.
 */
package org.dordara.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import app.device.DeviceInfo;
import app.util.DateUtils;
import org.dordara.App;
import org.dordara.Config;
import org.dordara.DordaraUtils;

public class ExceptionLogger {
	
	public static String getStackTraceString(Throwable e) {
		PrintWriter pw = null;
		try {
			StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return sw.toString();
		} catch (Throwable t) {
			return "";
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	public static void saveException(Context context, Throwable e) {
		try {
			String trace = getStackTraceString(e);
			String message = e.getMessage();
			
			final SharedPreferences prefs = context.getSharedPreferences("exceptions", Context.MODE_PRIVATE);
			final int appVersion = prefs.getInt("app_version", 0);
			final String lastUpdate = prefs.getString("last_update", "");
			
			if (appVersion != DeviceInfo.getInstance(context).getVersionCode()) {
				// clear saved messages
				prefs.edit().clear().commit();
			} else { 
				// For example, with a limit of 3600 and a last report 4000 seconds ago, the store
				// is cleared, so a repeated message is reported again.
				if (DateUtils.getSecondsSince(lastUpdate) > Config.getMinExceptionTime()) {
					// clear saved messages
					prefs.edit().clear().commit();
				}
			}
			
			// Deduplication is by message text. A second exception with the same message, arriving
			// before the store is cleared, is neither saved nor sent, even if its stack trace
			// differs.
			if (!prefs.contains(e.getMessage())) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("app_version", DeviceInfo.getInstance(context).getVersionCode());
				editor.putString("last_update", DateUtils.getCurrentDateTime());
				editor.putString(e.getMessage(), trace);
				editor.commit();
				
				String subject = String.format(Locale.US, "Exception: %s-%s-%s", 
						Config.getUsername(), DeviceInfo.getInstance(context).getVersionCode(), message);
				DordaraUtils.sendMessageInBackground(subject, trace);
			}
		} catch(Exception e1) {	
			e1.printStackTrace();
		}
	}
	
	public static void logException(Throwable e) {
		saveException(App.getContext(), e);
	}
	

}
