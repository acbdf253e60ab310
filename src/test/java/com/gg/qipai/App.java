package com.gg.qipai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Launches the app as Android does and reads what the game received. */
public final class App {
	static final int SERVER_PORT = 18080;

	static Sdk launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		return (Sdk) Robolectric.buildActivity(launcher.asSubclass(Land3.class), launch).setup().get();
	}

	/** The calls that reached the game's native half, in order. */
	static List<String> game() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowLand3.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** Runs the UI thread's queue until done holds, for at most ten seconds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the game got " + game());
			}
			Thread.sleep(10);
		}
	}

	private App() {
	}
}
