/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and share service that no registry
 * serves: only the members that the app calls.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public void toBundle(Bundle b) {
		b.putString("transaction", transaction);
	}
}
