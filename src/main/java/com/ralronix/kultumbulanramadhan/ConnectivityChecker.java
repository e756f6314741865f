/*
 * Answers connectivity questions through static methods that share one stored Context. Both checks
 * go through activeNetwork and return false whenever no context, manager or active network is
 * available.
 */
package com.ralronix.kultumbulanramadhan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, and on Wi-Fi. AudioCacheService hands it the application context
 * when it is created; before that it reports offline.
 */
final class ConnectivityChecker {

	private static Context context;

	private ConnectivityChecker() {
	}

	static void init(Context context) {
		// Keeps the application context rather than the caller, so the static field does not hold
		// on to a component.
		ConnectivityChecker.context = context.getApplicationContext();
	}

	private static NetworkInfo activeNetwork() {
		if (context == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager != null ? manager.getActiveNetworkInfo() : null;
	}

	static boolean isOnline() {
		NetworkInfo network = activeNetwork();
		return network != null && network.isConnected();
	}

	static boolean isWifi() {
		NetworkInfo network = activeNetwork();
		// Wi-Fi requires all three: an active network, that it is connected, and that its type is
		// TYPE_WIFI.
		return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
