/*
 * Ties notification scheduling to a Service lifetime. doStartService stores a new
 * NotificationHandler in a static field and then starts the service. onStartCommand asks that
 * handler to schedule, and onDestroy clears it and drops the reference.
 */
package com.gg.qipai;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service {
	
	private static final String TAG = "NotificationService";
	/**
	 * Static so the static start and stop methods and the service instance share one handler; it
	 * is set before startService.
	 */
	private static NotificationHandler mNotificationHandler = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "NotificationService onStartCommand");
		if (mNotificationHandler != null) {
			mNotificationHandler.doNotification();
		}
		// START_NOT_STICKY keeps the system from recreating the service after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "NotificationService onBind");
		// Binding is not supported, so it returns null.
		return null;
	}
	
	@Override
	public void onDestroy() {
		if (mNotificationHandler != null) {
			mNotificationHandler.doClearAll();
			mNotificationHandler = null;
		}
		Log.d(TAG, "NotificationService destroy");
	}
	
	public static boolean doStartService(Context packageContext, final NotificationInfo [] info) {
		// The handler is assigned before the start request, so onStartCommand finds it.
		mNotificationHandler = new NotificationHandler(packageContext, info);
		final Intent intent = new Intent(packageContext, NotificationService.class);
        packageContext.startService(intent);
        return true;
    }

	public static boolean doStopService(Context packageContext) {
		boolean stopped = false;
		// Returns false without calling stopService when no handler exists.
		if (mNotificationHandler != null) {
			Log.d(TAG, "NotificationService doStopService");
			final Intent intent = new Intent(packageContext, NotificationService.class);
			stopped = packageContext.stopService(intent);
		}
		return stopped;
	}
}
