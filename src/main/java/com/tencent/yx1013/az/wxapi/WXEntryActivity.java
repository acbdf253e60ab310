package com.tencent.yx1013.az.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.gg.qipai.Land3;
import com.gg.qipai.Sdk;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat answers the app here. A granted login hands its auth code to the running Sdk, which
 * exchanges it for a game login.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sdk.wxApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
			((Sdk) Land3._activity).loginGame(((SendAuth.Resp) resp).code);
		}
	}
}
