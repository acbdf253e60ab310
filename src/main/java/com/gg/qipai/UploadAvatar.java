package com.gg.qipai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.gg.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Lets the user pick an image, writes it as a small square avatar to picName and uploads it to the
 * game server. Success goes back to the game through the GL thread.
 */
public class UploadAvatar {
	private static final String TAG = "UploadAvatar";
	private static final int REQUEST_PICK_AVATAR = 0x4156;
	private static final int AVATAR_SIZE = 128;

	private Land3 mActivity;
	private String mPicName;
	private int mUid;
	private String mSession;
	private int mChannel;
	private int mVer;

	public UploadAvatar(Land3 activity) {
		mActivity = activity;
	}

	public void doUploadAvatar(String picName, int uid, String session, int channel, int ver) {
		mPicName = picName;
		mUid = uid;
		mSession = session;
		mChannel = channel;
		mVer = ver;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_PICK_AVATAR);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_AVATAR) {
			return;
		}
		try (InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
			 FileOutputStream out = new FileOutputStream(mPicName)) {
			Bitmap picked = BitmapFactory.decodeStream(in);
			Bitmap avatar = Bitmap.createScaledBitmap(picked, AVATAR_SIZE, AVATAR_SIZE, true);
			avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.d(TAG, "write avatar failed:" + e);
			Utils.showText("头像上传失败");
			return;
		}

		final int uid = mUid;
		String url = Land3.getWebRoot() + "uploadavatar.php?uid=" + uid + "&session=" + Uri.encode(mSession)
				+ "&channel=" + mChannel + "&ver=" + mVer;
		Utils.uploadFile(url, mPicName, new File(mPicName).getName(), new Utils.SHUploadCallback() {
			@Override
			public void OnResult(boolean rlt, String msg) {
				if (rlt && !msg.equalsIgnoreCase("fail")) {
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						public void run() {
							Land3.OnUploadAvatarSuccess(uid);
						}
					});
				} else {
					Utils.showText("头像上传失败");
				}
			}
		});
	}
}
