/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and share service that no registry
 * serves: only the members that the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		imageData = WXMediaMessage.png(bitmap);
	}

	public void toBundle(Bundle b) {
		b.putByteArray("imageData", imageData);
	}
}
