/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and share service that no registry
 * serves: only the members that the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public interface IMediaObject {
		void toBundle(Bundle b);
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	public void setThumbImage(Bitmap bitmap) {
		thumbData = png(bitmap);
	}

	static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	void toBundle(Bundle b) {
		b.putString("title", title);
		b.putString("description", description);
		b.putByteArray("thumbData", thumbData);
		mediaObject.toBundle(b);
	}
}
