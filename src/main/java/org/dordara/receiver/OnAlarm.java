/*
 * Dispatches alarm broadcasts by action name, matched case-insensitively. It starts the
 * location-change or OBD service, shows the morning survey, or starts a data sync only while Wi-Fi
 * is connected. Any other action, including a null one, does nothing.
 */
package org.dordara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dordara.Config;
import org.dordara.DordaraUtils;
import org.dordara.service.ServiceLauncher;

import app.util.WifiUtils;

public class OnAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("MonitorService".equalsIgnoreCase(action)) {
            ServiceLauncher.startLocationChange(context);
        } else if ("OBDService".equalsIgnoreCase(action)) {
            ServiceLauncher.startObdService(context);
        } else if ("SurveyService".equalsIgnoreCase(action)) {
        	DordaraUtils.showLocationSurvey(context, Config.getMorningSurveyFile(), "Morning Survey");
        } else if ("DataSync".equalsIgnoreCase(action)) {
            if (WifiUtils.isWifiConnected(context)) {
                ServiceLauncher.startDataSync(context);
            }
        } 
    }

}
