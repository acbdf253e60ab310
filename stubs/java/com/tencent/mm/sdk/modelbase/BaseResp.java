/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and share service that no registry
 * serves: only the members that the app calls.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public static final int ERR_OK = 0;

	public int errCode;
}
