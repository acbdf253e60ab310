/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and share service that no registry
 * serves: only the members that the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt("scene", scene);
			message.toBundle(b);
		}
	}
}
