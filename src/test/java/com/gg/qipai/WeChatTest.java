package com.gg.qipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.gg.server.GameServer;
import com.tencent.yx1013.az.R;
import com.tencent.yx1013.az.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	private void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
	}

	/** The request that the app handed to WeChat, as its extras. */
	private Bundle sentToWeChat(Sdk sdk) throws InterruptedException {
		App.idleUntil(() -> true);
		Intent sent = shadowOf(sdk).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		return sent.getExtras();
	}

	/** Logs in with WeChat's answer code against a game server that checks keys with appKey. */
	private Sdk login(String appKey) throws Exception {
		installWeChat();
		Sdk sdk = App.launch();
		GameServer server = new GameServer(App.SERVER_PORT, appKey, tmp.getRoot());
		try {
			sdk.SDKLogin();
			assertEquals("snsapi_userinfo", sentToWeChat(sdk).getString("scope"));
			Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0).putExtra("code", "0a1Bc"))
					.setup();
			App.idleUntil(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
		} finally {
			server.stop();
		}
		return sdk;
	}

	@Test
	public void loginReachesTheGame() throws Exception {
		Sdk sdk = login(app.getString(R.string.app_key));
		assertTrue(App.game().toString(), App.game().contains("SDKStartGame(wx,{\"error_code\":0,\"uid\":"
				+ ("0a1Bc".hashCode() & 0x7fffffff) % 1000000 + "})"));
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(sdk).getNextStartedActivity());
	}

	@Test
	public void loginWithAWrongKeyFails() throws Exception {
		login("another key");
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(App.game().toString().contains("SDKStartGame"));
	}

	@Test
	public void withoutWeChatNothingIsSent() throws Exception {
		Sdk sdk = App.launch();
		sdk.SDKLogin();
		sdk.SDKShare();
		App.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("微信客户端未安装，请确认", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sdk).getNextStartedActivity());
	}

	@Test
	public void sharesSendTheirSceneAndContent() throws Exception {
		installWeChat();
		Sdk sdk = App.launch();
		sdk.SDKShare();
		Bundle timeline = sentToWeChat(sdk);
		assertEquals(1, timeline.getInt("scene"));
		assertEquals("https://download.example/app", timeline.getString("webpageUrl"));
		assertTrue(timeline.getByteArray("thumbData").length > 0);

		sdk.SDKShareFriend();
		Bundle friend = sentToWeChat(sdk);
		assertEquals(0, friend.getInt("scene"));
		assertEquals("风行蹦胡", friend.getString("title"));

		sdk.SDKShare1("三连胜*快来一起玩");
		Bundle titled = sentToWeChat(sdk);
		assertEquals(0, titled.getInt("scene"));
		assertEquals("三连胜", titled.getString("title"));
		assertEquals("快来一起玩", titled.getString("description"));
		assertEquals("https://download.example/app", titled.getString("webpageUrl"));
		sdk.SDKShare1("三连胜");
		assertEquals("", sentToWeChat(sdk).getString("description"));

		File shot = tmp.newFile("shot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		sdk.SDKShareSceen(shot.getPath());
		Bundle image = sentToWeChat(sdk);
		assertEquals(0, image.getInt("scene"));
		assertTrue(image.getString("transaction").startsWith("img"));
		assertTrue(image.getByteArray("imageData").length > 0);
		assertTrue(image.getByteArray("thumbData").length > 0);

		sdk.SDKShareSceen(new File(tmp.getRoot(), "missing.png").getPath());
		App.idleUntil(() -> true);
		assertNull(shadowOf(sdk).getNextStartedActivity());
	}
}
