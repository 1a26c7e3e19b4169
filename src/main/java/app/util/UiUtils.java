/*
 * Android UI helpers for links that use the app's own scheme, for inflating a compiled layout file
 * at runtime, and for status-bar notifications and short toasts. The notification overloads all
 * lead into showNotificationWithFlags, and the shorter ones supply the auto-cancel and alert-once
 * flags and a non-silent alert.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import edu.uoft.logaday.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

public class UiUtils {
	public static Spanned createHtmlLinkById(Context context, String formattedString, int linkStringResId) {
		String linkString = context.getResources().getString(linkStringResId);
		return createHtmlLink(context, formattedString, linkString);
	}

	public static Spanned createHtmlLink(Context context, String formattedHref, String linkText) {
		// The package name becomes the link scheme, so href "detail/3" turns into
		// <package>://detail/3; Locale.US keeps the formatting independent of the device locale.
		return Html.fromHtml(String.format(Locale.US, "<a href='%s://%s'>%s</a>", context.getPackageName(), formattedHref, linkText));
	}

	/**
	 * Returns null when the file cannot be read, XmlBlock cannot be reached by reflection, or
	 * inflation throws; the stack trace is printed and nothing is rethrown.
	 */
	public static View inflateXmlFile(Context context, File xmlFile) {
		View root = null;
		try {
			byte[] xml = FileUtils.readBytes(xmlFile);

			// Compiled binary XML is parsed through the hidden XmlBlock class
			Class blockClass = Class.forName("android.content.res.XmlBlock");
			// xml.getClass() is byte[].class, so this finds the constructor that takes a byte
			// array.
			Constructor blockConstructor = blockClass.getDeclaredConstructor(xml.getClass());
			Object block = blockConstructor.newInstance(xml);

			Method getParserMethod = blockClass.getDeclaredMethod("newParser");
			XmlResourceParser resourceParser = (XmlResourceParser) getParserMethod.invoke(block);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the layout_ parameters on the root element are not applied.
			root = inflater.inflate(resourceParser, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return root;
	}

	public static void showNotification(Context context, int notificationId, String notificationTag, String title, String message,
			PendingIntent pendingIntent) {
		showNotification(context, notificationId, notificationTag, title, message, pendingIntent, false);
	}

	public static void showNotificationWithFlags(Context context, int notificationId, String notificationTag, String title, String message,
			PendingIntent pendingIntent, int flags, boolean silent) {
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		Notification notification = builder.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.abs__ab_bottom_solid_dark_holo)
				.setContentIntent(pendingIntent)
				.build();

		// DEFAULT_ALL turns on the default sound, vibration and lights; the silent path keeps only
		// vibration and clears the sound.
		notification.defaults = Notification.DEFAULT_ALL;
		if (silent) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
			notification.sound = null;
		}
		// Plain assignment replaces any flags that build() set instead of adding to them.
		notification.flags = flags;

		// Posting again with the same id replaces the notification already shown.
		notificationManager.notify(notificationId, notification);
	}

	public static void showNotification(Context context, int notificationId, String notificationTag, String title, String message,
			PendingIntent pendingIntent, boolean silent) {
		// Auto-cancel dismisses the notification on tap, and alert-once stops a repost under the
		// same id from alerting again.
		showNotificationWithFlags(context, notificationId, notificationTag, title, message, pendingIntent, Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE, silent);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
