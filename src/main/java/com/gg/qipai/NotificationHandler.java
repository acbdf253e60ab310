/*
 * Schedules local notifications from an array of NotificationInfo entries. doNotification turns
 * each entry's delay and period from seconds into milliseconds. Entries with a period repeat on
 * one shared Timer, and entries without one are posted once on this Handler. The entry's index is
 * its notification id, so repeated firings replace the earlier notification. doClearAll cancels
 * shown notifications, the timer and the pending posts.
 */
package com.gg.qipai;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationHandler extends Handler {
	private static final String TAG = "NotificationHandler";
	private Context mContext = null;
	private NotificationManager mNotificationManager = null;
	private Timer mTimer = null;
	private ArrayList<Runnable> mRunnableList = null;
	private NotificationInfo [] mNInfo = null;
	
	/**
	 * Only stores the arguments; no scheduling happens until doNotification runs.
	 */
	public NotificationHandler(Context packageContext, final NotificationInfo [] info) {
		mContext = packageContext;
		mNInfo = info;
	}
	
	/**
	 * Needs mNotificationManager, which doNotification sets; the shown time is fixed at now +
	 * delay, so repeated firings keep the first time.
	 */
	private void doCreateNotification(final int id, final String contentText, final long contentWhen) {
		if (mNotificationManager == null) {
			Log.d(TAG, "++++++++++++++doCreateNotification:mNotificationManager==null");
		} else {
			final Intent resultIntent = new Intent(mContext, Land3.class);
			// Tapping opens Land3; every id shares request code 0 with FLAG_UPDATE_CURRENT.
			final PendingIntent resultPending = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			final Notification notification = new Notification.Builder(mContext).setSmallIcon(Land3.getIconID())
					.setTicker(contentText).setWhen(contentWhen).setContentTitle(Land3.getAppName())
					.setContentText(contentText).setContentIntent(resultPending).build(); //通知对象
			// The notification disappears when tapped and plays the default sound.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
            
	        mNotificationManager.notify(id, notification);
		}
	}
	
	public void doNotification() {
		if (mNInfo == null || mNInfo.length == 0)
			return;
		
		mNotificationManager = (NotificationManager)mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		final long now = System.currentTimeMillis();
		for (int i = 0; i < mNInfo.length; i++) {
	        final int id = i;
	        final String info = mNInfo[i].info;
	        // The long multiply avoids int overflow; a delay of 3600 seconds becomes 3,600,000 ms.
	        final long delay = mNInfo[i].delay * 1000L;
	        final long period = mNInfo[i].period * 1000L;
	        if (period != 0) {
	        	if (mTimer == null) {
	        		mTimer = new Timer();
	        	}
	        	// Fires on the Timer's own thread, first after delay and then every period at a
	        	// fixed rate.
	        	mTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						doCreateNotification(id, info, now + delay);
					}
				}, delay, period);
	        } else {
	        	Runnable notifyOnce = new Runnable() {
					@Override
					public void run() {
						doCreateNotification(id, info, now + delay);
					}
	        	};
	    		// Kept in mRunnableList so doClearAll can remove the post if it has not run yet.
	    		postDelayed(notifyOnce, delay);
	    		if (mRunnableList == null) {
	    			mRunnableList = new ArrayList<Runnable>();
	    		}
	    		mRunnableList.add(notifyOnce);
	        }
	   }
		// Clearing the entries makes a second doNotification call return without scheduling
		// anything again.
		mNInfo = null;
	}

	public void doClearAll() {
		// If doNotification never set the manager, nothing is canceled here.
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
				
			if (mRunnableList != null) {
				int n = mRunnableList.size();
				for (int i = 0; i < n; i++) {
					removeCallbacks(mRunnableList.get(i));
				}
				mRunnableList.clear();
				mRunnableList = null;
			}
		}
	}
}
