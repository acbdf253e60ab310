package com.gg.qipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.gg.server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UserVoiceTest {
	private static final String ROOT = "http://localhost:18080/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final AtomicInteger samples = new AtomicInteger();
	private Sdk sdk;

	@Before
	public void launchWithAMicrophone() throws Exception {
		sdk = App.launch();
		// A 440 Hz tone read in real time, as a microphone gives it.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int n = 0; n < size; n++) {
					data[offset + n] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples.getAndIncrement() / 8000));
				}
				return size;
			}
		});
	}

	private void waitForGame(String call) throws InterruptedException {
		App.idleUntil(() -> App.game().contains(call));
	}

	@Test
	public void recordAndUpload() throws Exception {
		File uploads = tmp.newFolder();
		GameServer server = new GameServer(App.SERVER_PORT, "key", uploads);
		try {
			sdk.SDKUserVoice(42, UserVoice.VOICE_OP_START, "go");
			assertEquals("请说话", ShadowToast.getTextOfLatestToast());
			App.idleUntil(() -> samples.get() >= 8000);
			sdk.SDKUserVoice(42, UserVoice.VOICE_OP_STOP, ROOT);
			waitForGame("OnUserVoiceResult(2,true,42.mp3)");
		} finally {
			server.stop();
		}
		byte[] mp3 = Files.readAllBytes(new File(uploads, "42.mp3").toPath());
		// At 8 kHz LAME encodes 64 kbps, a byte a sample: every sample read is in the file.
		assertTrue(mp3.length + " bytes for " + samples + " samples", mp3.length >= samples.get());
		assertEquals("MP3 frame sync", 0xffe0, ((mp3[0] & 0xff) << 8 | mp3[1] & 0xe0));

		int read = samples.get();
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_START, "go");
		App.idleUntil(() -> samples.get() > read);
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_STOP, "http://localhost:1/");
		waitForGame("OnUserVoiceResult(2,false,fail)");
	}

	@Test
	public void cancelDropsTheRecording() throws Exception {
		File raw = new File(Environment.getExternalStorageDirectory(), "uid.mp3.raw");
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_START, "go");
		App.idleUntil(() -> raw.exists() && samples.get() > 0);
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_CANCEL, "");
		int read = samples.get();
		waitForGame("OnUserVoiceResult(3,true,null)");
		assertFalse(raw.exists());
		// Longer than one read of the microphone: a read still running would end in this time.
		Thread.sleep(700);
		assertEquals("microphone reads after the cancel", read, samples.get());
	}

	@Test
	public void cancelOrStartWhileTheUploadRuns() throws Exception {
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_START, "go");
		App.idleUntil(() -> samples.get() > 0);
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_STOP, "http://localhost:1/");
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_CANCEL, "");
		waitForGame("OnUserVoiceResult(2,false,fail)");

		File raw = new File(Environment.getExternalStorageDirectory(), "uid.mp3.raw");
		int read = samples.get();
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_START, "go");
		App.idleUntil(() -> samples.get() > read);
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_STOP, "http://localhost:1/");
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_START, "go");
		App.idleUntil(() -> App.game().stream().filter("OnUserVoiceResult(2,false,fail)"::equals).count() == 2);
		// The upload may fail before the new writer has opened its file; a closed recorder reads no more.
		int reading = samples.get();
		App.idleUntil(() -> samples.get() > reading);
		assertTrue("the new recording goes on", raw.exists());
		sdk.SDKUserVoice(42, UserVoice.VOICE_OP_CANCEL, "");
	}

	@Test
	public void play() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ROOT + "9.mp3"), new ShadowMediaPlayer.MediaInfo(800, 0));
		sdk.SDKUserVoice(9, UserVoice.VOICE_OP_PLAY, ROOT + "9.mp3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(App.game().contains("OnUserVoiceResult(4,true,9)"));

		sdk.SDKUserVoice(9, UserVoice.VOICE_OP_PLAY, ROOT + "broken.mp3");
		waitForGame("OnUserVoiceResult(4,false,9)");
	}

	@Test
	public void badRequestsReturnFalse() throws Exception {
		sdk.SDKUserVoice(9, UserVoice.VOICE_OP_START, "");
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		assertFalse(sdk.mUV.Execute(9, UserVoice.VOICE_OP_START, null));
		assertFalse(sdk.mUV.Execute(9, UserVoice.VOICE_OP_PLAY, ""));
		assertFalse(sdk.mUV.Execute(9, 5, "x"));
	}
}
