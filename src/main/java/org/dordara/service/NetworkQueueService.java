package org.dordara.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import app.util.FileUtils;
import app.util.StringUtils;
import app.util.WifiUtils;
import org.dordara.DordaraUtils;
import org.dordara.net.HttpException;
import org.dordara.net.HttpResponse;

/**
 * Sends queued GET-style URLs; URLs arriving while offline are appended to a cache file and
 * replayed, before the new URL, by a later intent that finds a connection.
 */
public class NetworkQueueService extends IntentService {
	
	public final static String serviceName = NetworkQueueService.class.getName();
	
	public NetworkQueueService() {
		this(serviceName);
	}
	
	public NetworkQueueService(String name) {
		super(name);
	}

	private void uploadCachedRequests()
	{
		File file = new File(getCacheDir(), "network_cach.txt");
		
		if(file.exists()) {
			try {
				// The cache is read and deleted, and each line that fails to send is queued again.
				String[] lines = StringUtils.splitLines(FileUtils.readString(file));
				file.delete();
				for(String line : lines) {
					if(!sendRequest(line) && !StringUtils.isBlank(line))
						FileUtils.appendLine(line, file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean sendRequest(String url) {
		boolean result = false;
		if(!StringUtils.isBlank(url)) {
			try {
				HttpResponse response = DordaraUtils.requestServer(url, new String[0]);
				result = response.isSuccess();
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	@Override
	protected void onHandleIntent(Intent intent) 
		{
			// Throws when the intent has no extras.
			String url = intent.getExtras().getString("URL");
			if(!WifiUtils.isConnected(this)) {
				Log.w("ONE-ITS", "NetworkQueueService, no connection");
				if(!StringUtils.isBlank(url)) {
					try {
						FileUtils.appendLine(url, new File(getCacheDir(), "network_cach.txt"));
					} catch (IOException e) {
					}
				}
			} else {
				uploadCachedRequests();
				sendRequest(url);
			}
		}
}
