/*
 * Stand-in for the game's native half (the Cocos2d-x library that implements Land3's native
 * methods), as a Robolectric shadow registered in robolectric.properties. Each native that the Java
 * side calls logs its name and arguments under the tag "Game", so runs and tests see what the game
 * received.
 */
package com.gg.qipai;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Land3.class)
public class ShadowLand3 extends ShadowActivity {
	public static final String TAG = "Game";

	@Implementation
	protected static void SetWebRoot(String webroot) {
		Log.i(TAG, "SetWebRoot(" + webroot + ")");
	}

	@Implementation
	protected static void CancelUpdate() {
		Log.i(TAG, "CancelUpdate()");
	}

	@Implementation
	protected static void OnPayResult(int payfor, int pid, int rlt, String info) {
		Log.i(TAG, "OnPayResult(" + payfor + "," + pid + "," + rlt + "," + info + ")");
	}

	@Implementation
	protected static boolean SDKStartGame(String appKey, String otherInfo) {
		Log.i(TAG, "SDKStartGame(" + appKey + "," + otherInfo + ")");
		return true;
	}

	@Implementation
	protected static void OnUserVoiceResult(int uid, boolean success, String info) {
		Log.i(TAG, "OnUserVoiceResult(" + uid + "," + success + "," + info + ")");
	}

	@Implementation
	protected static void OnUploadAvatarSuccess(int uid) {
		Log.i(TAG, "OnUploadAvatarSuccess(" + uid + ")");
	}
}
