package com.gg.qipai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.gg.server.GameServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UploadAvatarTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Asks Land3 for an avatar upload and answers the picker with resultCode and a picked photo. */
	private void pick(Sdk sdk, File picName, int resultCode) throws Exception {
		sdk.UploadAvatar(77, "s/1", picName.getPath());
		App.idleUntil(() -> true);
		ShadowActivity.IntentForResult picker = shadowOf(sdk).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());

		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		Uri picked = Uri.parse("content://media/external/images/media/5");
		shadowOf(sdk.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo.toByteArray()));
		shadowOf(sdk).receiveResult(picker.intent, resultCode, new Intent().setData(picked));
	}

	@Test
	public void pickedImageIsUploaded() throws Exception {
		File uploads = tmp.newFolder("uploads");
		File picName = new File(tmp.getRoot(), "head_77.png");
		GameServer server = new GameServer(App.SERVER_PORT, "key", uploads);
		try {
			pick(App.launch(), picName, Activity.RESULT_OK);
			App.idleUntil(() -> App.game().contains("OnUploadAvatarSuccess(77)"));
		} finally {
			server.stop();
		}
		Bitmap avatar = BitmapFactory.decodeFile(picName.getPath());
		assertEquals(128, avatar.getWidth());
		assertEquals(128, avatar.getHeight());
		assertArrayEquals(Files.readAllBytes(picName.toPath()), Files.readAllBytes(new File(uploads, "head_77.png").toPath()));
	}

	@Test
	public void cancelledPickerUploadsNothing() throws Exception {
		File picName = new File(tmp.getRoot(), "head_77.png");
		pick(App.launch(), picName, Activity.RESULT_CANCELED);
		App.idleUntil(() -> true);
		assertFalse(picName.exists());
		assertTrue(App.game().toString(), App.game().size() == 1);
	}
}
