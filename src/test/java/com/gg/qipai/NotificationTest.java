package com.gg.qipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private static NotificationInfo entry(String info, int delay, int period) {
		NotificationInfo entry = new NotificationInfo();
		entry.info = info;
		entry.delay = delay;
		entry.period = period;
		return entry;
	}

	@Test
	public void scheduledNotificationsAreShownAndCleared() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Sdk sdk = App.launch();
		sdk.doStartNotificationService(new NotificationInfo[] {
				entry("比赛开始了", 60, 0), entry("明天再来", 600, 0), entry("每日奖励", 3600, 86400)});
		assertEquals(NotificationService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Notification shown = shadowOf(manager).getNotification(0);
		assertEquals("风行蹦胡", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("比赛开始了", shown.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		assertTrue(NotificationService.doStopService(sdk));
		service.destroy();
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertTrue("the scheduled one is removed too", shadowOf(manager).getAllNotifications().isEmpty());
	}
}
