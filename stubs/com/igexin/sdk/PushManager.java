// Replacement for the Getui push SDK: initialize registers this device with a generated client
// id, which getClientid returns from then on (null before initialize).
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();
	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Log.i("PushManager", "registered " + context.getPackageName() + ", client id " + clientId);
	}

	public synchronized String getClientid(Context context) {
		return clientId;
	}
}
