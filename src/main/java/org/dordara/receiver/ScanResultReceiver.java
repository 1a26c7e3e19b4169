/*
 * A broadcast receiver whose onReceive ignores every broadcast it gets.
 */
package org.dordara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanResultReceiver extends BroadcastReceiver {

	public ScanResultReceiver(){
		super();
	}

	@Override
	public void onReceive(Context context,Intent intent){
	}
}
