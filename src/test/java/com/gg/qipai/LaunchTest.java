package com.gg.qipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.tencent.yx1013.az.R;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launch() throws Exception {
		File old = new File(app.getFilesDir(), "old/res.bin");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());

		Sdk sdk = App.launch();
		assertEquals("SetWebRoot(http://localhost:18080/index.php)", App.game().get(0));
		assertTrue((sdk.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(0).getAction());
		assertEquals("风行蹦胡", broadcasts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertFalse("a version change wipes the files folder", old.exists());

		File kept = new File(app.getFilesDir(), "kept.bin");
		assertTrue(kept.createNewFile());
		App.launch();
		assertEquals("the shortcut is asked for on the first launch only", 1, shadowOf(app).getBroadcastIntents().size());
		assertTrue("the same version keeps the files", kept.exists());
	}

	@Test
	public void volumeKeysMoveMusicByOneStep() throws Exception {
		Sdk sdk = App.launch();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		sdk.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		sdk.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		sdk.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void backButtonAsksBeforeExit() throws Exception {
		App.launch().backButtonClicked();
		App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要退出游戏？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idleUntil(() -> !dialog.isShowing());
	}

	@Test
	public void appInfoComesFromTheManifest() throws Exception {
		App.launch();
		assertEquals(3, Land3.getVersionCode());
		assertEquals("1.0.3", Land3.getVersionName());
		assertEquals(1013, Land3.getChannelCode());
		assertEquals(7, Land3.getResVersion());
		assertEquals("http://localhost:18080/", Land3.getWebRoot());
		assertEquals("风行蹦胡", Land3.getAppName());
		assertEquals(R.drawable.icon, Land3.getIconID());
		assertNull(Land3.getMetaString("NO_SUCH_KEY"));
		assertEquals(0, Land3.getMetaInt("NO_SUCH_KEY"));
	}

	@Test
	public void deviceState() throws Exception {
		Sdk sdk = App.launch();
		assertTrue(Land3.isOpenNetwork());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertEquals(cm.getActiveNetworkInfo().getTypeName(), Land3.getNetworkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("无", Land3.getNetworkType());
		assertFalse(Land3.isOpenNetwork());

		assertFalse(Land3.isAirplaneMode());
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertTrue(Land3.isAirplaneMode());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(Land3.isSimReady());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(Land3.isSimReady());
		assertEquals(Build.MODEL, Land3.getPhoneType());
		assertEquals("android" + Build.VERSION.RELEASE, Land3.getSystemVer());

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", new String("unknown".toCharArray()));
		assertEquals("a1d", sdk.GetUUID());
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER1");
		assertEquals("SER1", sdk.GetUUID());
		shadowOf(tm).setDeviceId("86001");
		assertEquals("86001", sdk.GetUUID());
	}

	@Test
	public void openInBrowserStartsView() throws Exception {
		Sdk sdk = App.launch();
		Land3.openInBrowser("http://localhost:18080/news");
		App.idleUntil(() -> true);
		Intent view = shadowOf(sdk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:18080/news", view.getDataString());
	}

	@Test
	public void updateDialog() throws Exception {
		Sdk sdk = App.launch();
		sdk.ShowUpdateDlg("http://localhost:18080/new.apk", false);
		App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("稍后更新", later.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idleUntil(() -> !later.isShowing());
		assertTrue(App.game().contains("CancelUpdate()"));

		sdk.ShowUpdateDlg("http://localhost:18080/new.apk", true);
		App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != later);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本必须更新才能继续使用，是否立即更新？", shadowOf(forced).getMessage().toString());
		assertFalse(shadowOf(forced).isCancelable());
	}

	@Test
	public void vibrate() throws Exception {
		App.launch();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		Land3.openVibrate(300);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		Land3.stopVibrate();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void payParamsAreSigned() throws Exception {
		App.launch();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Land3.md5("abc"));

		List<NameValuePair> place = Land3.makePlaceOrderParam("k", "wx", 600, 5, 1, 2, 1, null);
		assertEquals("act=place_order,sdk=wx,ver=3,channel=1013,uid=5,key=" + Land3.md5("k5126001")
				+ ",money=600,payfor=1,id=2,receiver=1", join(place));
		List<NameValuePair> withSdkUid = Land3.makePlaceOrderParam("k", "wx", 600, 5, 1, 2, 1, "u9");
		assertEquals("sdkuid=u9", withSdkUid.get(withSdkUid.size() - 1).toString());

		assertEquals("act=cancel_order,sdk=wx,ver=3,channel=1013,uid=5,key=" + Land3.md5("k5A16000")
				+ ",money=600,flag=0,order=A1", join(Land3.makeCancelOrderParam("k", "wx", "A1", 600, 5, "0")));

		Land3.OnNotifyPayResult(1, 2, Land3.PAY_RLT_SUCCESSED, "ok");
		assertTrue(App.game().contains("OnPayResult(1,2,0,ok)"));
	}

	private static String join(List<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : pairs) {
			sb.append(sb.length() > 0 ? "," : "").append(pair);
		}
		return sb.toString();
	}
}
