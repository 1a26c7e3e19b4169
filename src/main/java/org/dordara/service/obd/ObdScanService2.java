/*
 * An Android Service with no behaviour of its own, whose onBind returns null for every intent.
 */
package org.dordara.service.obd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ObdScanService2 extends Service {

        @Override
        public IBinder onBind(Intent intent) {
                // clients cannot connect to this service
                return null;
        }

}
