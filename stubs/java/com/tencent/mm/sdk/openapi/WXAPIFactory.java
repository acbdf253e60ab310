/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and share service that no registry
 * serves: only the members that the app calls.
 * Requests go to the WeChat app (package com.tencent.mm) as an Intent whose extras carry the
 * request's fields; its answer comes back to the app's callback activity as the extras "code" and
 * "errCode".
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String ACTION_REQUEST = "com.tencent.mm.sdk.REQUEST";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered = appId;

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			public boolean sendReq(BaseReq req) {
				Bundle fields = new Bundle();
				req.toBundle(fields);
				Intent intent = new Intent(ACTION_REQUEST).setPackage(WX_PACKAGE).putExtras(fields)
						.putExtra("appId", registered).putExtra("callerPackage", context.getPackageName());
				context.startActivity(intent);
				return true;
			}

			// Here every intent becomes a SendAuth.Resp (errCode -1 if absent). The WeChat SDK
			// builds the type the intent names.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("errCode", -1);
				resp.code = intent.getStringExtra("code");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
