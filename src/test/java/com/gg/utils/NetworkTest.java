/*
 * Tests, under Robolectric, that SdkTask requests and Utils.uploadFile each end in exactly one
 * callback with the expected outcome. Before each test a fresh GameServer starts on port 18080
 * with a temporary uploads folder, and it is stopped afterwards; two tests add their own JDK
 * HttpServer on a free port. Listeners append "name:outcome" strings to the shared results list.
 * waitFor runs the app until the list holds a count, then asserts it holds exactly that count, so
 * an extra callback fails the test.
 */
package com.gg.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gg.qipai.App;
import com.gg.qipai.Land3;
import com.gg.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * Must match the port given to GameServer in startServer.
	 */
	private static final String ROOT = "http://localhost:18080/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> results = new ArrayList<>();
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(18080, "key", tmp.newFolder("uploads"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private SdkListener recorder(final String name) {
		return new SdkListener() {
			public void onResponse(String response) {
				results.add(name + ":" + response);
			}

			public void onCancelled() {
				results.add(name + ":cancelled");
			}
		};
	}

	/**
	 * idleUntil stops once at least count results exist; the equality check then catches any
	 * surplus callback delivered in the same pass.
	 */
	private void waitFor(int count) throws InterruptedException {
		App.idleUntil(() -> results.size() >= count);
		assertEquals(count, results.size());
	}

	@Test
	public void requestsEndInResponseOrCancelled() throws Exception {
		SdkTask task = SdkTask.newInstance();
		assertFalse("nothing pending", task.doCancel());
		// An empty code makes GameServer answer its "no code" error before it checks the key.
		task.doRequest(app, ROOT + "wx/sdklogin.php?code=", recorder("get"));
		waitFor(1);
		assertEquals("get:{\"error_code\":1,\"error\":\"no code\"}", results.get(0));

		// Nothing listens on port 1, so the connection is refused; this, like the 404 below,
		// reaches the listener as onCancelled rather than onResponse.
		task.doRequest(app, "http://localhost:1/sdklogin.php", recorder("refused"));
		waitFor(2);
		assertEquals("refused:cancelled", results.get(1));

		task.doRequest(app, ROOT + "missing.php", recorder("404"));
		waitFor(3);
		assertEquals("404:cancelled", results.get(2));

		// Both requests go to one task; the expected pair is one cancelled, one answered. The
		// TreeSet sorts the two strings so the check does not depend on the order of the
		// callbacks.
		task.doRequest(app, ROOT + "wx/sdklogin.php?code=", recorder("first"));
		task.doRequest(app, ROOT + "wx/sdklogin.php?code=", recorder("second"));
		waitFor(5);
		assertEquals("[first:cancelled, second:{\"error_code\":1,\"error\":\"no code\"}]",
				new TreeSet<>(results.subList(3, 5)).toString());
	}

	@Test
	public void anOlderRequestsEndLeavesTheNewOneCancellable() throws Exception {
		final CountDownLatch hold = new CountDownLatch(1);
		// Its handler blocks on hold, so any request sent here stays pending until the finally
		// block.
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		slow.start();
		String slowUrl = "http://localhost:" + slow.getAddress().getPort() + "/";
		SdkTask task = SdkTask.newInstance();
		try {
			task.doRequest(app, "http://localhost:1/", recorder("get"));
			task.doPostRequest(app, slowUrl, new ArrayList<>(), recorder("post"));
			// The older GET's failure must not clear the newer POST, which doCancel must still
			// find pending; the second half repeats this with the methods swapped.
			App.idleUntil(() -> results.contains("get:cancelled"));
			assertTrue("the POST is pending", task.doCancel());

			task.doPostRequest(app, "http://localhost:1/", new ArrayList<>(), recorder("post2"));
			task.doRequest(app, slowUrl, recorder("get2"));
			App.idleUntil(() -> results.contains("post2:cancelled"));
			assertTrue("the GET is pending", task.doCancel());
		} finally {
			// Releasing hold first lets the blocked handlers finish, so stop(1) does not wait out
			// its full delay.
			hold.countDown();
			slow.stop(1);
		}
	}

	@Test
	public void postSendsTheForm() throws Exception {
		final List<String> received = new ArrayList<>();
		HttpServer pay = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		pay.createContext("/", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		pay.start();
		try {
			Robolectric.buildActivity(Land3.class).setup();
			SdkTask.newInstance().doPostRequest(app, "http://localhost:" + pay.getAddress().getPort() + "/pay.php",
					Land3.makePlaceOrderParam("k", "wx", 600, 5, 1, 2, 1, "a b"), recorder("post"));
			waitFor(1);
		} finally {
			pay.stop(0);
		}
		assertEquals("post:ok", results.get(0));
		// The body is form-encoded in field order, and the space in "a b" becomes '+'. Tracing the
		// arguments (money 600, uid 5, payfor 1, id 2, receiver 1), the key is md5 of
		// "k"+5+1+2+600+1 = "k5126001".
		assertEquals("act=place_order&sdk=wx&ver=3&channel=1013&uid=5&key=" + Land3.md5("k5126001")
				+ "&money=600&payfor=1&id=2&receiver=1&sdkuid=a+b", received.get(0));
	}

	@Test
	public void uploadFileStoresTheFileUnderItsName() throws Exception {
		File voice = tmp.newFile("voice.raw");
		// Includes 0xff, CRLF and "--", which could be confused with multipart framing; GameServer
		// reads the body as ISO-8859-1, so the stored file must match byte for byte.
		byte[] bytes = {0, 1, 2, (byte) 0xff, '\r', '\n', '-', '-'};
		Files.write(voice.toPath(), bytes);
		Utils.SHUploadCallback callback = new Utils.SHUploadCallback() {
			public void OnResult(boolean rlt, String msg) {
				results.add(rlt + ":" + msg);
			}
		};
		// The file is stored under the given name "7.mp3", not the local name "voice.raw".
		Utils.uploadFile(ROOT + "upload.php?userid=7", voice.getPath(), "7.mp3", callback);
		waitFor(1);
		assertEquals("true:7.mp3", results.get(0));
		assertArrayEquals(bytes, Files.readAllBytes(new File(tmp.getRoot(), "uploads/7.mp3").toPath()));

		// A local file that does not exist must yield the callback false with message "fail".
		Utils.uploadFile(ROOT + "upload.php?userid=7", new File(tmp.getRoot(), "none").getPath(), "8.mp3", callback);
		waitFor(2);
		assertEquals("false:fail", results.get(1));
	}
}
