package org.dordara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dordara.service.GcmIntentService;

/**
 * Receives a push message and hands its extras on to GcmIntentService, which runs its command.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // All extras are passed on unchanged. The command is read by GcmIntentService, not here.
        context.startService(new Intent(context, GcmIntentService.class).putExtras(intent));
    }
}
